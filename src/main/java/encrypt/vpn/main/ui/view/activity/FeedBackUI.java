/*
 * Builds the screen in code: a vertical layout, padded below the status bar, holding a multi-line
 * text box and a send button. Sending trims the text and ignores it when empty. Otherwise it posts
 * the stored user id and the text as JSON to the feedback URL, then closes the screen even if
 * building the request failed.
 */
package encrypt.vpn.main.ui.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.expressvpn.modyolo.R;

import org.json.JSONObject;

import app.core.account.data.UserInfoManager;
import app.core.vpn.util.Logger;
import app.vpn.core.net.api.ApiConfig;
import encrypt.vpn.main.ui.view.BaseActivity;
import g.a.b.j.loading.UserPlanManager;

/**
 * Contact us: a text box and a send button that posts the text to the backend and closes. An empty
 * text sends nothing.
 */
public class FeedBackUI extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The top padding adds the status bar height so the text box is not drawn under it.
        layout.setPadding(dp(16), getStatusBarHeight() + dp(16), dp(16), dp(16));

        // Declared final so the click listener can read it.
        final EditText text = new EditText(this);
        text.setHint(R.string.feedback_hint);
        text.setMinLines(5);
        layout.addView(text, new LinearLayout.LayoutParams(matchParent, wrapContent));

        Button send = new Button(this);
        send.setText(R.string.send);
        layout.addView(send, new LinearLayout.LayoutParams(matchParent, wrapContent));
        setContentView(layout);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim makes whitespace-only text count as empty.
                String content = text.getText().toString().trim();
                if (content.isEmpty()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("user_id", UserInfoManager.getInstance().getUserInfo().getId());
                    json.put("content", content);
                    UserPlanManager.getInstance().upload(ApiConfig.getInstance().getFeedbackUrl(), json, FeedBackUI.this);
                } catch (Exception e) {
                    Logger.error(e);
                }
                // This sits outside the try, so the screen closes whether or not the upload was
                // handed off.
                finish();
            }
        });
    }
}
