/*
 * Shows a full-screen subscription offer: a three-page image pager with matching dot indicators, a
 * feature title and subtitle that follow the selected page, a pay button and a close button.
 * onCreate sets window flags, inflates the layout, then runs initViews, setPageContent and
 * setListeners in that order, because each later step uses views the earlier ones looked up. A
 * background thread advances the pager every three seconds while the running flag is true, and
 * onDestroy clears that flag, resets the static instance and logs the exit. The page-change
 * listener keeps currentDot, the dot highlights and the feature text in step with the shown page.
 */
package encrypt.vpn.main.ui.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.expressvpn.modyolo.R;

import encrypt.vpn.main.ui.view.BaseActivity;

import app.core.vpn.analytics.Analytics;
import app.core.vpn.billing.PaymentManager;
import g.a.b.j.loading.EventTracker;
import vpnkit.app.core.ui.serverlist.ImagePagerAdapter;
import app.core.vpn.util.drawable.DrawableLoader;

import java.util.ArrayList;

public class PushOfferActivity extends BaseActivity {

    private ViewPager pager;
    /**
     * One view per pager page; its size sets where the auto-advance thread wraps and what
     * onPageSelected takes the modulo by.
     */
    private ArrayList<ImageView> pageImages;

    private LinearLayout dotsLayout;
    /**
     * Index of the dot that shows the highlighted image, so onPageSelected knows which one to
     * reset before highlighting the next.
     */
    private int currentDot = 0;

    private Button closeButton;

    /**
     * Kept as fields because setListeners and setFeatureText use these views after initViews has
     * looked them up.
     */
    private LinearLayout payLayout = null;
    private TextView titleText = null;
    private TextView subtitleText = null;
    private TextView extraText = null;

    /**
     * Loop flag for the auto-advance thread. It is set to true before the thread starts, and
     * onDestroy clears it, which ends the loop after the current sleep.
     */
    boolean running = false;

    /**
     * Looks up views from the inflated layout and sizes them from screenWidth and screenHeight. It
     * must run after setContentView, or findViewById returns null and the first call on a view
     * throws, which onCreate catches and turns into finish().
     */
    private void initViews() {

        LinearLayout layout_top = findViewById(R.id.layout_top);
        FrameLayout.LayoutParams layout_top_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout_top_params.setMargins(0, scaleHeight(60), 0, 0);
        layout_top.setLayoutParams(layout_top_params);

        LinearLayout text_content = findViewById(R.id.text_content);
        LinearLayout.LayoutParams text_content_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        text_content.setLayoutParams(text_content_params);

        pager = findViewById(R.id.loopviewpager);
        // Height is a fixed share of the screen with integer division, e.g. screenHeight 1334
        // gives 1334 * 380 / 667 = 760 pixels.
        LinearLayout.LayoutParams pager_params = new LinearLayout.LayoutParams(screenWidth, screenHeight * 380 / 667);
        pager_params.setMargins(0, scaleHeight(10), 0, 0);
        pager.setLayoutParams(pager_params);

        dotsLayout = findViewById(R.id.ll_dots_loop);

        TextView price_trial = findViewById(R.id.price_trial);
        LinearLayout.LayoutParams price_params = new LinearLayout.LayoutParams(scaleWidth(206), LinearLayout.LayoutParams.WRAP_CONTENT);
        price_params.setMargins(0, screenHeight * 20 / 667, 0, 0);
        price_trial.setLayoutParams(price_params);
        price_trial.setTextSize(16);
        price_trial.setTextColor(0xFF37587A);

        payLayout = findViewById(R.id.pay_layout);
        payLayout.setGravity(Gravity.CENTER);
        // Same scaling as the pager, e.g. screenWidth 750 gives 750 * 303 / 375 = 606 pixels wide.
        LinearLayout.LayoutParams payLayoutParams = new LinearLayout.LayoutParams(screenWidth * 303 / 375, screenHeight * 52 / 667);
        payLayoutParams.gravity = Gravity.CENTER;
        payLayoutParams.setMargins(0, screenHeight * 10 / 667, 0, 0);
        payLayout.setLayoutParams(payLayoutParams);
        payLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/common_drawable/button_bg.png"));

        TextView pay_button_text = findViewById(R.id.pay_button_text);
        pay_button_text.setTextSize(20);
        pay_button_text.getPaint().setFakeBoldText(true);
        pay_button_text.setTextColor(Color.WHITE);
        pay_button_text.setText("Mod by appmods.example");

        closeButton = findViewById(R.id.close_push);
        RelativeLayout.LayoutParams close_button_params = new RelativeLayout.LayoutParams(scaleWidth(25), scaleWidth(25));
        close_button_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The status bar height is added to the top margin so the close button is placed below the
        // status bar.
        close_button_params.setMargins(0, getStatusBarHeight() + 20, screenWidth / 20, 0);
        closeButton.setLayoutParams(close_button_params);
        closeButton.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/push_drawable/close.png"));

        titleText = findViewById(R.id.text_1);
        titleText.setTextColor(0xFF1749BA);
        titleText.setTextSize(24);
        titleText.getPaint().setFakeBoldText(true);

        subtitleText = findViewById(R.id.text_2);
        subtitleText.setTextColor(0xFF1749BA);
        subtitleText.setTextSize(14);

        extraText = findViewById(R.id.text_3);
        extraText.setTextColor(0xFF85AED8);
        extraText.setTextSize(18);
        extraText.getPaint().setFakeBoldText(true);

        TextView subDescrib = findViewById(R.id.sub_desc);
        subDescrib.setTextColor(0xFF888888);
        subDescrib.setTextSize(12);
        // The leading tabs indent the first line, and the trailing newlines leave blank space
        // after the text.
        subDescrib.setText("\t\tTypes of auto-renewable subscriptions: $0.99/week with 3-day free trial, $1.99/month with 3-day free trial, $9.99/year with 7-day free trial. Subscription payments will be charged to your Google account at confirmation of purchase. Subscription automatically begins after the period of free trial unless auto-renew is turned off at least 24 hours before the end of the period of free trial. Account will be charged for renewal within 24-hours prior to the end of the current period,and identify the cost of the renewal. Subscription may be managed and auto-renewal may be turned off by going to Google Play - Subscriptions. Please note: If you cancel a subscription purchased on Google Play, you will not receive a refund for the current billing period, but will continue to receive the subscription content for the remainder of the current billing period, regardless of the cancellation date.The cancellation goes into effect after the current billing period has passed.You may contact the developer to get refund if you need.\n\n\n\n\n");

        // Matches the text to page 0, the pager's first item, before any page change is reported.
        setFeatureText(0);
    }

    /**
     * Always hides extraText, then fills the title and subtitle for page 0, 1 or 2; any other
     * index leaves the previous text in place.
     */
    private void setFeatureText(int index) {
        extraText.setVisibility(View.GONE);

        if (index == 0) {
            titleText.setText(getString(R.string.fast_and_stable));
            subtitleText.setText(getString(R.string.dozens_of_servers));

        } else if (index == 1) {
            titleText.setText(getString(R.string.unlimited_flow));
            subtitleText.setText(getString(R.string.really_unlimited_traffic));

        } else if (index == 2) {
            titleText.setText(getString(R.string.protect_you_privacy));
            subtitleText.setText(getString(R.string.protect_personal_data));
        }
    }

    private void setPageContent() {
        // Page order here sets the order of setFeatureText's cases, so picture i is shown with
        // feature text i.
        String pics[] = new String [] { "assets/res/push_drawable/logo_1.png", "assets/res/push_drawable/logo_2.png", "assets/res/push_drawable/logo_3.png" };

        pageImages = new ArrayList<ImageView>();
        // Each pass adds one page image and one dot, so the loop count has to stay equal to the
        // length of pics.
        for (int index = 0; index < 3; index++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this, pics[index]));
            pageImages.add(imageView);

            ImageView point = new ImageView(this);
            point.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/push_drawable/pic_hidden.png"));
            LinearLayout.LayoutParams dotsLayoutParams = new LinearLayout.LayoutParams(scaleWidth(10), scaleWidth(10));
            // The left margin spaces the dots apart in the row.
            dotsLayoutParams.setMargins(scaleWidth(20), screenHeight * 16 / 667, 0, 0);
            dotsLayout.addView(point, dotsLayoutParams);
        }

        // Highlights the first dot only after all three dots exist, matching the pager's starting
        // page.
        dotsLayout.getChildAt(0).setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/push_drawable/pic_show.png"));
        currentDot = 0;

        pager.setAdapter(new ImagePagerAdapter(pageImages));

        // Advances the pager every three seconds, wrapping to the first page
        Thread pagerThread = new Thread() {
            @Override
            public void run() {
                while (running) {
                    try {
                        Thread.sleep(3000);
                        // setCurrentItem has to run on the UI thread, so each step is posted
                        // there; at the last index, 2, it jumps back to 0, otherwise it adds one.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pager.getCurrentItem() == pageImages.size() - 1) {
                                    pager.setCurrentItem(0);
                                } else {
                                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            }

        };
        // Set before start so the thread's first check of the loop condition passes.
        running = true;
        pagerThread.start();
    }

    private void setListeners() {
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent(PushOfferActivity.this, "sub_page_click_pay");
                PaymentManager.getInstance().purchase(PushOfferActivity.this, "encrypt0002", false);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() leads to onDestroy, which clears running and so stops the pager thread.
                finish();
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The modulo keeps the dot index within 0 to size - 1. setFeatureText still gets
                // the raw position, not selectIndex.
                int selectIndex = position % pageImages.size();
                // The old dot is reset before the new one is set, so when both indexes are the
                // same the highlighted image wins.
                dotsLayout.getChildAt(currentDot).setBackground(DrawableLoader.getInstance().loadDrawable(PushOfferActivity.this, "assets/res/push_drawable/pic_hidden.png"));
                dotsLayout.getChildAt(selectIndex).setBackground(DrawableLoader.getInstance().loadDrawable(PushOfferActivity.this, "assets/res/push_drawable/pic_show.png"));
                currentDot = selectIndex;
                setFeatureText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Holds the live activity from the end of layout inflation in onCreate until onDestroy, and
     * null at any other time.
     */
    public static PushOfferActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Hides the navigation bar, using immersive mode, while this page is shown.
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.setAttributes(lp);

            // Tracks "sub" on entry; onDestroy tracks "home" when the page goes away.
            EventTracker.getInstance().track(this, "sub");

            setContentView(R.layout.activity_push);
            // Assigned only after the layout is inflated, so a failed setContentView leaves it
            // null.
            instance = this;

            initViews();
            setPageContent();
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } catch (Error e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        instance = null;
        // Ends the auto-advance loop after its current sleep; a step that was already posted can
        // still run.
        running = false;

        Analytics.getInstance().logEvent(this, "close_sub_page");
        EventTracker.getInstance().track(this, "home");
    }
}
