/*
 * Shows a dialog-style card that offers either free time for a rewarded video or a paid upgrade,
 * with its content chosen by the page_type extra. onCreate reads that type, then buildLayout
 * creates the views in code, updateTexts fills in texts for the type and bindListeners attaches
 * handlers. They run in that order because each later step uses fields the earlier one assigns.
 * Types 1 and 2 stack the two action buttons vertically, while types 3 and 4 place them side by
 * side. For type 2, when the video is not ready, the time button shows a loading dialog and a
 * main-thread handler checks again after three seconds, then either adds free time without a video
 * or shows a notice.
 */
package encrypt.vpn.main.ui.view.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.expressvpn.modyolo.R;

import encrypt.vpn.main.ui.view.BaseActivity;
import encrypt.vpn.main.ui.view.dialog.LoadingDialog;

import g.a.ads.AdHelper;
import app.core.vpn.analytics.Analytics;
import app.core.vpn.billing.PaymentManager;
import g.a.b.j.loading.FreeTimeManager;
import g.a.b.j.loading.EventTracker;
import g.a.b.j.loading.UserPlanManager;
import g.a.b.j.loading.VpnManager;
import app.core.vpn.util.Logger;
import app.core.vpn.util.drawable.DrawableLoader;

public class VideoConfirmActivity extends BaseActivity {

    /**
     * Set to the instance in onCreate and cleared in onDestroy; being static, it is shared by
     * every instance of this page.
     */
    public static Activity currentActivity = null;
    private ImageView closeButton = null;
    private RelativeLayout timeLayout = null;
    private RelativeLayout payLayout = null;

    private TextView titleText = null;
    private TextView messageText = null;
    private TextView primaryText = null;
    private TextView secondaryText = null;

    /**
     * Read from the page_type extra before buildLayout, which depends on it; values 1 to 4 select
     * the layout and the texts.
     */
    private int pageType = -1;
    /**
     * Builds the whole view tree in code and sets it as the content. For a type outside 1 to 4,
     * timeLayout and payLayout stay null, so bindListeners then throws and onCreate's catch
     * finishes the activity.
     */
    public void buildLayout(){
        getWindow().setBackgroundDrawable(DrawableLoader.getInstance().loadDrawable(VideoConfirmActivity.this,"assets/res/common_drawable/self_translate.png"));
        RelativeLayout contentLayout = new RelativeLayout(this);
        RelativeLayout parentLayout = new RelativeLayout(this);
        // The card is scaleWidth(290) wide and centred; the outer content layout, set as the
        // content view, surrounds it.
        RelativeLayout.LayoutParams parentLayoutParam = new RelativeLayout.LayoutParams(scaleWidth(290),wrapContent);
        parentLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentLayout.setLayoutParams(parentLayoutParam);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams linearLayoutParam = new RelativeLayout.LayoutParams(scaleWidth(290),wrapContent);
        linearLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setBackgroundResource(R.drawable.charge_layout_bg);
        linearLayout.setLayoutParams(linearLayoutParam);

        LinearLayout.LayoutParams everyLPParam = new LinearLayout.LayoutParams(wrapContent,wrapContent);
        everyLPParam.gravity = Gravity.CENTER_HORIZONTAL;

        //添加标题
        everyLPParam.setMargins(0,scaleHeight(33),0,0);
        titleText = new TextView(this);
        titleText.setTextColor(0xFF333333);
        titleText.setTextSize(18);
        applyLayoutParams(titleText,everyLPParam);

        //添加消息
        LinearLayout.LayoutParams messageLPParam = new LinearLayout.LayoutParams(wrapContent,wrapContent);
        messageLPParam.gravity = Gravity.CENTER_HORIZONTAL;
        messageLPParam.setMargins(0,scaleHeight(8),0,0);
        messageText = new TextView(this);
        messageText.setTextColor(0xFF606060);
        // Type 1 uses 15 sp message text; every other type uses 18.
        if(pageType == 1){
            messageText.setTextSize(15);
        } else {
            messageText.setTextSize(18);
        }

        applyLayoutParams(messageText,messageLPParam);

        //创建ICON（未添加到布局）。
        ImageView iconIV = new ImageView(this);
        LinearLayout.LayoutParams iconIVLPParam = new LinearLayout.LayoutParams(scaleWidth(196),scaleHeight(230));
        iconIVLPParam.setMargins(0,scaleHeight(20),0,0);
        iconIVLPParam.gravity = Gravity.CENTER_HORIZONTAL;
        iconIV.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this,"assets/res/video_drawable/time_icon.png"));
        applyLayoutParams(iconIV,iconIVLPParam);

        linearLayout.addView(titleText);
        linearLayout.addView(messageText);
        // Types 1 and 2: the time and pay buttons are stacked, each 196 by 38 scaled, and the pay
        // button carries the card's bottom margin.
        if(pageType == 1 || pageType == 2){
            //添加time_layout
            timeLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams timeLayoutLPParam = new LinearLayout.LayoutParams(scaleWidth(196),scaleHeight(38));
            timeLayoutLPParam.setMargins(0,scaleHeight(15),0,0);
            timeLayoutLPParam.gravity = Gravity.CENTER_HORIZONTAL;
            applyLayoutParams(timeLayout,timeLayoutLPParam);
            timeLayout.setBackgroundResource(R.drawable.faq_answer_question);

            ImageView videoIV = new ImageView(this);
            RelativeLayout.LayoutParams videoIVRLParam = new RelativeLayout.LayoutParams(scaleWidth(27),scaleWidth(27));
            videoIVRLParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            videoIVRLParam.addRule(RelativeLayout.CENTER_VERTICAL);
            videoIVRLParam.setMargins(scaleWidth(10),0,0,0);
            applyLayoutParams(videoIV,videoIVRLParam);
            videoIV.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this,"assets/res/video_drawable/video_img.png"));

            primaryText = new TextView(this);
            RelativeLayout.LayoutParams primaryTextRLParam = new RelativeLayout.LayoutParams(wrapContent,wrapContent);
            primaryTextRLParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Initial label; updateTexts replaces it only for types 3 and 4.
            primaryText.setText(getString(R.string.add_30mins));
            primaryText.setTextColor(0xFF4B607B);
            primaryText.setTextSize(15);

            applyLayoutParams(primaryText,primaryTextRLParam);

            //添加pay_layout
            payLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams payLayoutLPParam = new LinearLayout.LayoutParams(scaleWidth(196),scaleHeight(38));
            payLayoutLPParam.setMargins(0,scaleHeight(20),0,scaleHeight(30));
            payLayoutLPParam.gravity = Gravity.CENTER_HORIZONTAL;
            applyLayoutParams(payLayout,payLayoutLPParam);
            payLayout.setBackgroundResource(R.drawable.home_get_vip_bg);

            ImageView vipIV = new ImageView(this);
            RelativeLayout.LayoutParams vipIVRLParam = new RelativeLayout.LayoutParams(scaleWidth(27),scaleWidth(27));
            vipIVRLParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            vipIVRLParam.addRule(RelativeLayout.CENTER_VERTICAL);
            vipIVRLParam.setMargins(scaleWidth(10),0,0,0);
            applyLayoutParams(vipIV,vipIVRLParam);
            vipIV.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this,"assets/res/home_drawable/vip_icon.png"));

            secondaryText = new TextView(this);
            RelativeLayout.LayoutParams secondaryTextRLParam = new RelativeLayout.LayoutParams(wrapContent,wrapContent);
            secondaryTextRLParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            secondaryText.setText(getString(R.string.get_vip));
            secondaryText.setTextSize(15);
            secondaryText.setTextColor(Color.WHITE);
            applyLayoutParams(secondaryText,secondaryTextRLParam);

            timeLayout.addView(primaryText);
            // The video icon is attached only for type 2, the one type whose time button plays a
            // video; for type 1 the icon is built but left out.
            if(pageType == 2){
                timeLayout.addView(videoIV);
            }
            payLayout.addView(secondaryText);
            payLayout.addView(vipIV);

            linearLayout.addView(timeLayout);
            linearLayout.addView(payLayout);
        } else if(pageType == 3 || pageType == 4){
            LinearLayout twoButtonLayout = new LinearLayout(this);
            twoButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams twoButtonLPParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            twoButtonLPParam.setMargins(0,scaleHeight(20),0,scaleHeight(20));
            twoButtonLayout.setLayoutParams(twoButtonLPParam);

            timeLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams timeLayoutLLParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,scaleHeight(38));
            timeLayoutLLParam.weight = 1;
            timeLayoutLLParam.setMargins(0,0,scaleWidth(10),0);
            timeLayoutLLParam.gravity = Gravity.CENTER_HORIZONTAL;

            applyLayoutParams(timeLayout,timeLayoutLLParam);
            timeLayout.setBackgroundResource(R.drawable.faq_answer_question);

            primaryText = new TextView(this);
            RelativeLayout.LayoutParams primaryTextRLParam = new RelativeLayout.LayoutParams(wrapContent,wrapContent);
            primaryTextRLParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            primaryText.setText(getString(R.string.add_30mins));
            primaryText.setTextColor(0xFF4B607B);
            primaryText.setTextSize(15);
            applyLayoutParams(primaryText,primaryTextRLParam);

            payLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams payLayoutLLParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,scaleHeight(38));
            payLayoutLLParam.weight = 1;
            payLayoutLLParam.setMargins(scaleWidth(10),0,0,0);
            payLayoutLLParam.gravity = Gravity.CENTER_HORIZONTAL;
            applyLayoutParams(payLayout,payLayoutLLParam);
            payLayout.setBackgroundResource(R.drawable.home_get_vip_bg);

            secondaryText = new TextView(this);
            RelativeLayout.LayoutParams secondaryTextRLParam = new RelativeLayout.LayoutParams(wrapContent,wrapContent);
            secondaryTextRLParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            secondaryText.setText(getString(R.string.get_vip));
            secondaryText.setTextSize(15);
            secondaryText.setTextColor(Color.WHITE);
            applyLayoutParams(secondaryText,secondaryTextRLParam);

            timeLayout.addView(primaryText);
            payLayout.addView(secondaryText);

            twoButtonLayout.addView(timeLayout);
            twoButtonLayout.addView(payLayout);

            linearLayout.addView(twoButtonLayout);
        }

        //关闭按钮。
        closeButton = new ImageView(this);
        RelativeLayout.LayoutParams closeButtonRLParam = new RelativeLayout.LayoutParams(scaleWidth(20),scaleWidth(20));
        closeButtonRLParam.setMargins(0,scaleHeight(20),scaleWidth(25),0);
        closeButtonRLParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonRLParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeButtonRLParam);
        closeButton.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this,"assets/res/review_drawable/review_close.png"));

        parentLayout.addView(linearLayout);
        parentLayout.addView(closeButton);
        contentLayout.addView(parentLayout);

        setContentView(contentLayout);

    }


    /**
     * Sets the title and message for each type; types 3 and 4 also relabel both buttons. A type
     * outside 1 to 4 sets no text here.
     */
    public void updateTexts(){
        if(pageType == 1) {
            titleText.setText(getString(R.string.congratulation));
            messageText.setText(getString(R.string.you_get_30mins));
        } else if (pageType == 2) {
            titleText.setText(getString(R.string.watch_a_video));
            messageText.setText(getString(R.string.mins_free_time));
        } else if (pageType == 3) {
            titleText.setText(getString(R.string.video_not_loaded));
            messageText.setText(getString(R.string.wait_a_moment));
            primaryText.setText(getString(R.string.ok));
            secondaryText.setText(getString(R.string.free_vip));
        } else if (pageType == 4) {
            titleText.setText(getString(R.string.video_not_loaded));
            // The configured no-ad time is converted to whole minutes by integer division, e.g.
            // 1800 gives 30 and 90 gives 1.
            int freeMins = UserPlanManager.getInstance().getPlanConfig(this).getNoAdFreeTime() / 60;
            messageText.setText(String.format(getString(R.string.get_minutes),freeMins));
            primaryText.setText(getString(R.string.ok));
            secondaryText.setText(getString(R.string.free_vip));
        }
    }

    //绑定监听事件
    public void bindListeners(){
        // Needs buildLayout to have created payLayout and timeLayout, which exist only for types 1
        // to 4.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent(VideoConfirmActivity.this,"click_reward_video_close");
                finish();
            }
        });

        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent(VideoConfirmActivity.this,"click_reward_video_pay");
                // Every type buys the same id here, the one the store page uses for its year plan.
                PaymentManager.getInstance().purchase(VideoConfirmActivity.this, "encrypt0003",false);
            }
        });

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent(VideoConfirmActivity.this,"click_reward_video_time");
                // Only type 2 plays a video; for every other type this button just closes the
                // page.
                if(pageType == 2){
                    if(AdHelper.getInstance().isRewardedReady(VideoConfirmActivity.this)){
                        AdHelper.getInstance().showRewarded(VideoConfirmActivity.this);
                    } else {
                        // The video is not ready yet, so input is blocked by a dialog the user
                        // cannot dismiss, and the handler checks again after 3000 ms under message
                        // code 7.
                        progressDialog = new LoadingDialog(VideoConfirmActivity.this, R.style.progressDialog);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        handler.sendEmptyMessageDelayed(7,3000);
                    }
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Created anew for each wait; the handler and onDestroy dismiss it.
     */
    private LoadingDialog progressDialog;
    /**
     * Bound to the main looper so the delayed check runs on the UI thread, where the dialog can be
     * dismissed and the activity finished.
     */
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Code 7 is the only message handled; it is sent by the time button's delayed call.
            if(msg.what == 7){
                try{
                    progressDialog.dismiss();
                    // This is a single second check: if the video is still not ready, no further
                    // retry is scheduled.
                    if(AdHelper.getInstance().isRewardedReady(VideoConfirmActivity.this)) {
                        AdHelper.getInstance().showRewarded(VideoConfirmActivity.this);
                    } else {
                        // Below the configured free-time limit, the reward seconds are added
                        // without a video and page 4 is shown. At or above the limit, page 3 is
                        // shown and no time is added.
                        if(FreeTimeManager.getInstance().getRemainingTime() < UserPlanManager.getInstance().getPlanConfig(VideoConfirmActivity.this).getMaxFreeTime()){
                            // Both branches finish the page first. For example, with a limit of
                            // 3600 and 1200 remaining, the no-ad time is added and notice 4 is
                            // shown; with 3600 remaining, only notice 3 is shown.
                            finish();
                            VpnManager.getInstance().showNotice(4);
                            FreeTimeManager.getInstance().addTime(UserPlanManager.getInstance().getPlanConfig(VideoConfirmActivity.this).getNoAdFreeTime());
                        } else {
                            finish();
                            VpnManager.getInstance().showNotice(3);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    finish();
                }catch(Error e2){
                    e2.printStackTrace();
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            currentActivity = VideoConfirmActivity.this;
            // Defaults to 0 when the extra is missing, which matches none of the four types.
            pageType = this.getIntent().getIntExtra("page_type",0);

            // Only the video-offer types log entry and tracking, but onDestroy logs close and
            // tracks home for every type.
            if(pageType == 1 || pageType ==2){
                Analytics.getInstance().logEvent(this,"enter_reward_video_page");
                EventTracker.getInstance().track(this, "video");
            }

            // The order is required: updateTexts and bindListeners use the views that buildLayout
            // creates.
            buildLayout();
            updateTexts();
            bindListeners();
        }catch (Exception e){
            Logger.error(e);
            finish();
        } catch (Error e){
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Analytics.getInstance().logEvent(this,"close_reward_video_page");
        EventTracker.getInstance().track(this, "home");
        currentActivity = null;
        // A wait still under way ends with the page.
        handler.removeMessages(7);
        // progressDialog stays null unless a wait was started; dismissing it here keeps the dialog
        // from outliving the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
