package app.core.vpn.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;

public class VpnPermissionRequester {
    private static final int REQUEST_VPN_PERMISSION = 2;

    // Asks for the VPN permission when it is not granted yet.
    public void request(Activity activity) {
        Intent intent = VpnService.prepare(activity);
        if (intent != null) {
            activity.startActivityForResult(intent, REQUEST_VPN_PERMISSION);
        }
    }
}
