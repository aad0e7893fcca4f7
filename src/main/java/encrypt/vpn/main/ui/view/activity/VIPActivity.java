/*
 * Shows a subscription store page where the user picks one of three plans and starts a purchase
 * for it. onCreate records entry analytics, then builds and sizes the views in setupViews,
 * highlights the current plan with updateSelection and attaches click handlers in bindListeners.
 * That order matters because the later two use view fields the first assigns. The integer
 * selectedPlan is the state shared by the plan buttons, the highlight and the subscribe button. A
 * static reference to the live instance is set in onCreate and cleared in onDestroy.
 */
package encrypt.vpn.main.ui.view.activity;

import android.app.Activity;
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
import app.core.vpn.billing.PaymentManager;
import g.a.b.j.loading.EventTracker;
import app.core.vpn.util.drawable.DrawableLoader;

public class VIPActivity extends BaseActivity {

    /**
     * Points at the instance between onCreate and onDestroy and is null otherwise; because it is
     * static, a second store page opened later overwrites it, and the first page's onDestroy still
     * sets it to null.
     */
    public static Activity currentActivity = null;
    private RelativeLayout backLayout = null;
    /**
     * Containers whose background image marks the chosen plan; the separate button views below are
     * what the user taps to change the choice.
     */
    private LinearLayout weekLayout = null;
    private LinearLayout monthLayout = null;
    private LinearLayout yearLayout = null;
    private LinearLayout yearButton = null;
    private LinearLayout monthButton = null;
    private LinearLayout weekButton = null;
    private LinearLayout subNowLayout = null;


    /**
     * Inflates activity_vip and replaces the layout params of its views so sizes follow the
     * screen; it must run before updateSelection and bindListeners, which dereference the fields
     * assigned here.
     */
    private void setupViews(){
        setContentView(R.layout.activity_vip);

        // The top spacer is the status bar height plus 10 px, so the content starts below the
        // status bar.
        LinearLayout.LayoutParams topLLParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight() + 10);
        LinearLayout topLayout = findViewById(R.id.top_layout);
        topLayout.setLayoutParams(topLLParam);

        LinearLayout.LayoutParams listLayoutLLParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, wrapContent);
        RelativeLayout listLayoutRL = findViewById(R.id.list_layout);
        listLayoutRL.setLayoutParams(listLayoutLLParam);

        backLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams backLayoutRLParam = new RelativeLayout.LayoutParams(scaleWidth(30), scaleWidth(30));
        backLayoutRLParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayoutRLParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left margin is 17/375 of the screen width; multiplying before dividing keeps integer
        // precision, e.g. a 1080 px width gives 18360 / 375 = 48 px, with 48.96 truncated.
        backLayoutRLParam.setMargins(screenWidth * 17 / 375, 0,0,0);
        backLayout.setLayoutParams(backLayoutRLParam);

        ImageView backIconIV = findViewById(R.id.back_listview);
        // The back icon is 16 by 27 in the same 375-wide proportion, so its aspect ratio holds at
        // any screen width.
        RelativeLayout.LayoutParams backIconIVRLParam = new RelativeLayout.LayoutParams(screenWidth * 16 / 375, screenWidth * 27 / 375);
        backIconIVRLParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        backIconIV.setLayoutParams(backIconIVRLParam);
        backIconIV.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this,"assets/res/common_drawable/common_back.png"));

        TextView titleTV = findViewById(R.id.title);
        RelativeLayout.LayoutParams titleTVRLParam = new RelativeLayout.LayoutParams(widthPercent(60), heightPercent(6));
        titleTVRLParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleTVRLParam.addRule(RelativeLayout.CENTER_VERTICAL);
        titleTV.setLayoutParams(titleTVRLParam);
        titleTV.setTextSize(20);
        titleTV.setGravity(Gravity.CENTER);

        LinearLayout contentLayout = findViewById(R.id.store_ad);
        LinearLayout.LayoutParams adLayoutLLParam = new LinearLayout.LayoutParams(matchParent,scaleHeight(170));

        contentLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this,"assets/res/store_drawable/ad_bg.png"));
        applyLayoutParams(contentLayout,adLayoutLLParam);

        weekLayout = findViewById(R.id.week_ll);
        monthLayout = findViewById(R.id.month_ll);
        yearLayout = findViewById(R.id.year_ll);
        // All three start with the unselected image; updateSelection, called right after
        // setupViews, then swaps in the selected one.
        weekLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this,"assets/res/store_drawable/store_unselect.png"));
        monthLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this,"assets/res/store_drawable/store_unselect.png"));
        yearLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this,"assets/res/store_drawable/store_unselect.png"));

        yearButton = findViewById(R.id.btn_year);
        monthButton = findViewById(R.id.btn_month);
        weekButton = findViewById(R.id.btn_week);

        subNowLayout = findViewById(R.id.sub_now_layout);
        subNowLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams subNowParam = new LinearLayout.LayoutParams(scaleWidth(303), scaleHeight(52));
        subNowParam.gravity = Gravity.CENTER_HORIZONTAL;
        // Vertical margins are fractions of a 667-high reference, e.g. a 1920 px height gives 1920
        // * 20 / 667 = 57 px above and 1920 * 15 / 667 = 43 px below.
        subNowParam.setMargins(0,screenHeight * 20 / 667,0,screenHeight * 15 / 667);
        subNowLayout.setLayoutParams(subNowParam);
        subNowLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this,"assets/res/common_drawable/button_bg.png"));

        TextView subNowTV = findViewById(R.id.sub_now_text);
        subNowTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        subNowTV.setTextSize(20);
        subNowTV.setText("Mod by SampleSite.example");

        TextView descTV = findViewById(R.id.sub_desc);
        descTV.setTextColor(Color.GRAY);
        descTV.setTextSize(12);
        // Fixed disclosure text; the leading tabs indent its first line and the trailing newlines
        // leave blank space below it.
        descTV.setText("\t\tTypes of auto-renewable subscriptions: " +
                "$0.99/week with 3-day free trial, " +
                "$1.99/month with 7-day free trial, " +
                "$9.99/year with 7-day free trial. " +
                "Subscription payments will be charged to your Google " +
                "account at confirmation of purchase. " +
                "Subscription automatically begins after the period of free trial " +
                "unless auto-renew is turned off at least 24 hours before " +
                "the end of the period of free trial. Account will be charged " +
                "for renewal within 24-hours prior to the end of the current period," +
                "and identify the cost of the renewal. Subscription may be managed and " +
                "auto-renewal may be turned off by going to Google Play - " +
                "Subscriptions. Please note: If you cancel a subscription " +
                "purchased on Google Play, you will not receive a refund " +
                "for the current billing period, but will continue to receive " +
                "the subscription content for the remainder of the current billing" +
                " period, regardless of the cancellation date.The cancellation goes" +
                " into effect after the current billing period has passed.You may " +
                "contact the developer to get refund if you need.\n\n");


    }

    /**
     * Resets all three containers to unselected, then highlights one: 1 is year, 2 is month, and
     * any other value, including 3, is week. Because of the reset, exactly one container is
     * highlighted after each call, whatever was highlighted before.
     */
    private void updateSelection(){
        yearLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this,"assets/res/store_drawable/store_unselect.png"));
        monthLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this,"assets/res/store_drawable/store_unselect.png"));
        weekLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this,"assets/res/store_drawable/store_unselect.png"));
        if(selectedPlan == 1){
            yearLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this,"assets/res/store_drawable/store_selected.png"));
        } else if (selectedPlan == 2){
            monthLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this,"assets/res/store_drawable/store_selected.png"));
        } else {
            weekLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this,"assets/res/store_drawable/store_selected.png"));
        }
    }

    private void bindListeners(){
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plan codes are 1 for year, 2 for month and 3 for week; the subscribe handler
                // below relies on the same numbering.
                selectedPlan = 1;
                updateSelection();
            }
        });
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 2;
                updateSelection();
            }
        });
        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 3;
                updateSelection();
            }
        });

        subNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only codes 1 to 3 start a purchase, each logging its own event first; any other
                // value makes the tap do nothing. The third argument is false for every plan.
                if(selectedPlan == 1){
                    Analytics.getInstance().logEvent(VIPActivity.this,"store_page_click_year");
                    PaymentManager.getInstance().purchase(VIPActivity.this, "encrypt0003",false);
                } else if (selectedPlan == 2){
                    Analytics.getInstance().logEvent(VIPActivity.this,"store_page_click_month");
                    PaymentManager.getInstance().purchase(VIPActivity.this,"encrypt0002",false);
                } else if (selectedPlan == 3) {
                    Analytics.getInstance().logEvent(VIPActivity.this,"store_page_click_week");
                    PaymentManager.getInstance().purchase(VIPActivity.this,"encrypt0001",false);
                }
            }
        });

    }
    /**
     * Defaults to 1, so the year plan is highlighted, and is the one bought if the user taps
     * subscribe without choosing.
     */
    private int selectedPlan = 1;
    /**
     * Holds the page_from extra, which is null when the extra is absent; this is why both checks
     * test for null first.
     */
    private String pageFrom = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any Exception or Error during setup closes the page instead of leaving a half-built
        // screen.
        try{
            currentActivity = this;
            pageFrom = this.getIntent().getStringExtra("page_from");

            //统计页面事件。
            Analytics.getInstance().logEvent(this,"enter_store_page");
            // Only visits from home record the store tracking event; onDestroy records the
            // matching return to home under the same condition.
            if(null != pageFrom && pageFrom.equals("home") ){
                EventTracker.getInstance().track(this, "store");
            }

            //加载界面。
            setupViews();
            updateSelection();

            //绑定监听事件。
            bindListeners();
        }catch(Exception e){
            e.printStackTrace();
            finish();
        }catch(Error e){
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //统计页面事件。
        Analytics.getInstance().logEvent(this,"close_store_page");
        if(null != pageFrom && pageFrom.equals("home") ){
            EventTracker.getInstance().track(this, "home");
        }
        try{
            currentActivity = null;
            // Drops the views' background drawables. If onCreate failed before setupViews assigned
            // these fields, they are still null, and the catch below absorbs the resulting
            // exception.
            yearButton.setBackground(null);
            monthButton.setBackground(null);
            weekButton.setBackground(null);
            subNowLayout.setBackground(null);

            System.gc();
        }catch(Exception e){
            e.printStackTrace();
        }catch(Error e){
            e.printStackTrace();
        }
    }
}
