/*
 * Hands out the app-wide user whose id lives in the "user" preferences: it is made once from a
 * random UUID and then read back on every later call.
 */
package app.core.account.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.bige0.shadowsocksr.SpddeyVpnApplication;

import java.util.UUID;

import app.core.account.model.UserInfo;

public class UserInfoManager {
    private static UserInfoManager instance;

    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    // The stored user; the first call creates it with a new id.
    public UserInfo getUserInfo() {
        SharedPreferences prefs = SpddeyVpnApplication.instance.getSharedPreferences("user", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            // The id is the first 8 characters of a random UUID, which are the 8 hex digits before
            // its first dash.
            id = UUID.randomUUID().toString().substring(0, 8);
            // commit writes synchronously, so a call right after this one reads the same id back.
            prefs.edit().putString("id", id).commit();
        }
        return new UserInfo(id);
    }
}
