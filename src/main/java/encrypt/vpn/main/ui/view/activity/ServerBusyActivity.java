/*
 * Builds a server-busy dialog entirely in code: a centered card with a top image, a hint message
 * and an upgrade button, plus a close icon at the top right of the outer container. onCreate calls
 * buildContent and then setupListeners, and that order is required because the listeners attach to
 * closeButton and vipLayout, which only buildContent assigns. Close just finishes the page, while
 * the upgrade button opens VIPActivity and then finishes; both log an analytics event. Any
 * Exception or Error during setup is logged and the page finishes.
 */
package encrypt.vpn.main.ui.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.expressvpn.modyolo.R;

import encrypt.vpn.main.ui.view.BaseActivity;

import app.core.vpn.analytics.Analytics;
import app.core.vpn.util.Logger;
import app.core.vpn.util.drawable.DrawableLoader;

public class ServerBusyActivity extends BaseActivity {

    /**
     * Null until buildContent assigns them; setupListeners reads them, so it must be called
     * afterwards.
     */
    private ImageView closeButton = null;
    private RelativeLayout vipLayout = null;
    private TextView vipText = null;

    public void buildContent() {
        Analytics.getInstance().logEvent(this, "enter_server_busy_page");
        // The window background is what shows around the centered card.
        getWindow().setBackgroundDrawable(DrawableLoader.getInstance().loadDrawable(this, "assets/res/common_drawable/self_translate.png"));

        RelativeLayout layout = new RelativeLayout(this);

        RelativeLayout contentLayout = new RelativeLayout(this);
        // The container is bigger than the card it centers (330 by 390 scaled units against 271 by
        // 332), which leaves room around the card for the close icon.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(scaleWidth(330), scaleHeight(390));
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(contentParams);

        LinearLayout busyLayout = new LinearLayout(this);
        busyLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams busyLayoutParams = new RelativeLayout.LayoutParams(scaleWidth(271), scaleHeight(332));
        busyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        busyLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/busy_drawable/busy_bg.png"));
        busyLayout.setLayoutParams(busyLayoutParams);

        ImageView topPic = new ImageView(this);
        // Height keeps the picture's 373:254 ratio with integer division, e.g. a scaled width of
        // 542 gives 542 * 254 / 373 = 369.
        LinearLayout.LayoutParams topPicParams = new LinearLayout.LayoutParams(scaleWidth(271), scaleWidth(271) * 254 / 373);
        topPicParams.gravity = Gravity.CENTER_HORIZONTAL;
        topPic.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this, "assets/res/busy_drawable/busy_top.png"));
        applyLayoutParams(topPic, topPicParams);

        LinearLayout.LayoutParams hintTextParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        hintTextParams.setMargins(scaleWidth(15), scaleHeight(20), scaleWidth(15), 0);
        TextView hintText = new TextView(this);
        hintText.setTextColor(Color.BLACK);
        hintText.setTextSize(13);
        applyLayoutParams(hintText, hintTextParams);
        hintText.setText("Ooops!!! Node has reached the limit,get premium to unlock exclusive high-speed channel.");

        // The vertical LinearLayout stacks children in the order they are added: image, hint, then
        // the button below them.
        busyLayout.addView(topPic);
        busyLayout.addView(hintText);

        vipLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams vipLayoutParams = new LinearLayout.LayoutParams(scaleWidth(217), scaleHeight(39));
        vipLayoutParams.setMargins(0, scaleHeight(20), 0, 0);
        vipLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(vipLayout, vipLayoutParams);
        vipLayout.setBackgroundResource(R.drawable.server_busy_vip_button);

        vipText = new TextView(this);
        RelativeLayout.LayoutParams vipTextParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        vipTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        vipText.setText("Upgrade to Premium");
        vipText.setTextColor(Color.WHITE);
        vipText.setTextSize(15);
        vipText.getPaint().setFakeBoldText(true);
        applyLayoutParams(vipText, vipTextParams);
        vipLayout.addView(vipText);

        busyLayout.addView(vipLayout);

        closeButton = new ImageView(this);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(scaleWidth(24), scaleWidth(24));
        closeParams.setMargins(0, 0, scaleWidth(10), 0);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeParams);
        closeButton.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this, "assets/res/busy_drawable/busy_close.png"));

        // The close icon is added after the card, so the RelativeLayout draws it on top where the
        // two overlap.
        contentLayout.addView(busyLayout);
        contentLayout.addView(closeButton);

        layout.addView(contentLayout);
        setContentView(layout);
    }

    public void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent(ServerBusyActivity.this, "server_busy_click_close_button");
                ServerBusyActivity.this.finish();
            }
        });

        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent vipIntent = new Intent(ServerBusyActivity.this, VIPActivity.class);
                // Tells VIPActivity the visit came from "home" through the page_from extra.
                vipIntent.putExtra("page_from", "home");
                startActivity(vipIntent);
                Analytics.getInstance().logEvent(ServerBusyActivity.this, "server_busy_click_vip_button");
                // Finishing after starting VIPActivity removes this page from the back stack, so
                // Back does not return to it.
                ServerBusyActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            buildContent();
            setupListeners();
        }  catch (Exception e) {
            Logger.error(e);
            finish();
        } catch (Error e) {
            e.printStackTrace();
            finish();
        }
    }
}
