/*
 * Shows the server picker: a free list cut to its first four entries unless expanded, a full VIP
 * list, a smart-connect row and a button that pings every server again. onCreate builds and sizes
 * the views, then setUp fills both lists from PingColors, queues an ad and binds the click
 * handlers. A main-looper Handler runs each ping round as timed messages: 10001 starts pinging and
 * 10002 reloads the lists eight seconds later. A choice is passed back through the static
 * MainActivity.pendingHost, with the global AppConfig.refreshAllowed and pinging flags set along
 * the way, and onDestroy clears pendingHost unless a server was really chosen.
 */
package encrypt.vpn.main.ui.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.expressvpn.modyolo.R;

import encrypt.vpn.main.ui.view.BaseActivity;
import encrypt.vpn.main.ui.view.dialog.ConfirmDialog;
import encrypt.vpn.main.ui.view.dialog.LoadingDialog;
import encrypt.vpn.main.ui.view.dialog.ConnectingDialog;

import app.core.vpn.AppConfig;
import g.a.ads.AdHelper;
import app.core.vpn.listener.DialogListener;
import app.core.vpn.analytics.Analytics;
import app.core.vpn.model.ServerInfo;
import app.vpn.core.net.api.ApiConfig;
import g.a.b.j.loading.VpnManager;
import g.a.b.j.loading.UserPlanManager;
import g.a.b.j.loading.ServerManager;
import g.a.b.j.loading.PingColors;
import g.a.b.j.loading.EventTracker;
import g.a.b.j.serverlist.ServerListAdapter;
import g.a.b.j.loading.ConnectionChecker;
import app.core.vpn.util.ui.UiUtils;
import app.core.vpn.util.drawable.DrawableLoader;
import vpnlib.VpnController;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONObject;

public class ServerListActivity extends BaseActivity {

    private ListView freeList;
    /**
     * The full free list from PingColors; item positions from freeList index into it, which works
     * because the adapter shows either this list or a copy of its first four entries, both
     * starting at index 0.
     */
    private ArrayList<ServerInfo> freeServers;
    private ServerListAdapter freeAdapter;
    private ListView vipList;
    private ArrayList<ServerInfo> vipServers;
    private ServerListAdapter vipAdapter;
    private LoadingDialog loadingDialog;
    private ImageView pingButton;
    private RelativeLayout backLayout;
    /**
     * Stays null until the first ping round, so onDestroy checks for null; the handler's 10002
     * case relies on it having been created before 10001 was sent.
     */
    private ConnectingDialog connectingDialog = null;
    private RelativeLayout smartConnectLayout = null;
    private ImageView fastServerImage = null;
    private ScrollView listScrollView = null;
    /**
     * Set by each selection path just before finish(); onDestroy reads it to decide whether
     * MainActivity.pendingHost keeps the chosen host or is cleared.
     */
    boolean serverChosen = false;
    /**
     * False means the free list is cut to four entries; the switch row toggles it and loadServers
     * reads it, so a reload after pinging keeps the current mode.
     */
    private boolean showingFreeServers = false;
    private RelativeLayout switchLayout = null;

    /**
     * Bound to the main looper, so handleMessage always runs on the UI thread and may touch views
     * and dialogs directly.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // dismiss the loading dialog and set up the page
                case 10003:
                    loadingDialog.dismiss();
                    setUp();
                    break;
                // start pinging, finish after 8 seconds
                case 10001:
                    ServerManager.getInstance().pingServers(ServerListActivity.this, true);
                    // The round ends on a fixed eight-second timer, not when the pings finish, so
                    // slow servers may still be unmeasured when 10002 reloads the lists.
                    handler.sendEmptyMessageDelayed(10002 ,8 * 1000);
                    break;
                // pinging finished, reload the lists
                case 10002:
                    connectingDialog.dismiss();
                    // Cleared here, on the main thread, once the round's time is up.
                    AppConfig.pinging = false;
                    loadServers(true);
                    break;
                case 10004:
                    // Sent by setUp 100 ms after the lists load, so the interstitial opens only
                    // after the first layout pass has been queued.
                    AdHelper.getInstance().showInterstitial(ServerListActivity.this, 4);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before setUp, because setUp binds listeners to the views found there;
        // catching Error as well as Exception means any failure while building the screen closes
        // it instead of crashing the app.
        try {
            // Stays false while this screen is open; the ping path sets it true and onDestroy
            // always sets it back to true.
            AppConfig.refreshAllowed = false;
            Analytics.getInstance().logEvent(ServerListActivity.this, "enter_server_list_page");
            EventTracker.getInstance().track(this, "server");
            initViews();
            setUp();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } catch (Error e) {
            e.printStackTrace();
            finish();
        }
    }

    private void initViews() {
        // Must come before every findViewById below, or those calls return null.
        setContentView(R.layout.app_server_list);

        // 顶部标题
        LinearLayout headerView = findViewById(R.id.top_layout);
        // Header height is the status bar height plus 10 pixels, so the title sits below the
        // system bar.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, this.getStatusBarHeight() + 10);
        headerView.setLayoutParams(headerParams);

        // list layout
        RelativeLayout listLayout = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, this.contentHeight);
        listLayout.setLayoutParams(listLayoutParams);

        // 返回按钮
        backLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.scaleWidth(30), this.scaleWidth(30));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Sizes are scaled from a 375-unit design width; multiplying before dividing keeps integer
        // precision, e.g. screenWidth 1080 gives 17*1080/375 = 48, while 17/375 alone would be 0.
        params.setMargins(17 * this.screenWidth / 375, 0, 0, 0);
        backLayout.setLayoutParams(params);
        ImageView back = findViewById(R.id.back_listview);
        RelativeLayout.LayoutParams backPar = new RelativeLayout.LayoutParams(20 * this.screenWidth / 375, 30 * this.screenWidth / 375);
        backPar.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(backPar);
        back.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this, "assets/res/common_drawable/common_back.png"));

        // Ping 按钮
        pingButton = findViewById(R.id.start_ping);
        RelativeLayout.LayoutParams pingParams = new RelativeLayout.LayoutParams(this.dp(30), this.dp(30));
        pingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pingParams.addRule(RelativeLayout.CENTER_VERTICAL);
        pingParams.setMargins(0, 0, widthPercent(5),
                0);
        pingButton.setLayoutParams(pingParams);
        pingButton.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this, "assets/res/server_drawable/refresh_ping.png"));

        // 顶部标题
        TextView title = findViewById(R.id.title);
        RelativeLayout.LayoutParams titlePar = new RelativeLayout.LayoutParams(this.widthPercent(60), this.heightPercent(6));
        titlePar.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titlePar.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(titlePar);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);

        // FREE 文本
        TextView free = findViewById(R.id.free_tv);
        // At screenWidth 1080 this gives 330*1080/375 = 950 pixels wide.
        LinearLayout.LayoutParams freePar = new LinearLayout.LayoutParams(330 * this.screenWidth / 375, this.dp(20));
        freePar.setMargins(0,
                this.dp(10), 0, 0);
        applyLayoutParams(free, freePar);
        free.setText("Free");
        free.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/server_drawable/text_bg.png"));

        // FREE 的 ListView
        this.freeList = findViewById(R.id.free_list);
        // Each list is given the full content height as its own height, and the enclosing scroll
        // view scrolls across both lists.
        LinearLayout.LayoutParams freeListPar = new LinearLayout.LayoutParams(330 * this.screenWidth / 375, this.contentHeight);
        freeListPar.setMargins(0, this.dp(10), 0, 0);
        freeListPar.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(freeList, freeListPar);

        LinearLayout freeListBg = findViewById(R.id.list_layout_bg);
        LinearLayout.LayoutParams freeListBgPar = new LinearLayout.LayoutParams(351 * this.screenWidth / 375,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        freeListBgPar.setMargins(0, 0, 0, 14 * this.screenWidth / 375);

        // fast servers
        smartConnectLayout = findViewById(R.id.fast_servers);
        smartConnectLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Row height also scales with width: at screenWidth 1080 it is 50*1080/375 = 144 pixels.
        LinearLayout.LayoutParams fastPar = new LinearLayout.LayoutParams(330 * screenWidth / 375, 50 * screenWidth / 375);
        fastPar.gravity = Gravity.CENTER_HORIZONTAL;
        fastPar.setMargins(0, dp(12), 0, 0);
        smartConnectLayout.setLayoutParams(fastPar);
        smartConnectLayout.setBackgroundResource(R.drawable.server_list_item);

        TextView fastServerText = findViewById(R.id.fast_server_text);
        fastServerText.setTextSize(16);

        ImageView smartFlag = findViewById(R.id.iv_fast);
        smartFlag.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this, "assets/res/country_drawable/default_country@2x.png"));

        fastServerImage = findViewById(R.id.fast_server_img);
        // The tick icon reflects the global smart-connect flag only at creation time; nothing
        // later in this screen refreshes it.
        if (AppConfig.smartConnectSelected) {
            fastServerImage.setImageDrawable(DrawableLoader.getInstance().loadDrawable(ServerListActivity.this, "assets/res/server_drawable/server_clicked.png"));
        } else {
            fastServerImage.setBackground(DrawableLoader.getInstance().loadDrawable(ServerListActivity.this, "assets/res/server_drawable/server_not_clicked.png"));
        }

        // Server 切换
        switchLayout = findViewById(R.id.server_switch_layout);
        LinearLayout.LayoutParams serverLayoutParams = new LinearLayout.LayoutParams(330 * screenWidth / 375, dp(24));
        serverLayoutParams.setMargins(0, dp(15), 0, dp(15));
        applyLayoutParams(switchLayout, serverLayoutParams);
        switchLayout.setBackground(DrawableLoader.getInstance().loadDrawable(ServerListActivity.this, "assets/res/server_drawable/server_switch_bg.png"));

        TextView serverText = findViewById(R.id.free_server_switch);
        ImageView serverLine1 = findViewById(R.id.server_line_1);
        serverLine1.setBackground(DrawableLoader.getInstance().loadDrawable(ServerListActivity.this, "assets/res/server_drawable/hidden_server.png"));
        ImageView serverLine2 = findViewById(R.id.server_line_2);
        serverLine2.setBackground(DrawableLoader.getInstance().loadDrawable(ServerListActivity.this, "assets/res/server_drawable/hidden_server.png"));

        // vip
        TextView vipText = findViewById(R.id.vip_tv);
        LinearLayout.LayoutParams vipTextPar = new LinearLayout.LayoutParams(330 * this.screenWidth / 375, this.dp(20));
        applyLayoutParams(vipText, vipTextPar);
        vipText.setText("VIP");
        vipText.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/server_drawable/text_bg.png"));

        /* vip list */
        this.vipList = findViewById(R.id.vip_list_1);
        LinearLayout.LayoutParams leftVipListPar = new LinearLayout.LayoutParams(330 * this.screenWidth / 375, this.contentHeight);
        leftVipListPar.setMargins(0, this.dp(10), 0, 0);
        leftVipListPar.gravity = Gravity.CENTER_HORIZONTAL;
        // Forced visible in code whatever the layout file declares.
        vipList.setVisibility(View.VISIBLE);
        applyLayoutParams(vipList, leftVipListPar);

        // Kept so the collapse action can scroll back to the top after the free list shrinks.
        listScrollView = findViewById(R.id.free_list_layout);
    }

    /**
     * Called from setUp; each setOn...Listener call replaces any earlier listener, so running
     * setUp again does not stack handlers.
     */
    private void bindListeners() {
        // 开启隐藏服务器
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showingFreeServers) {
                    Analytics.getInstance().logEvent(ServerListActivity.this, "hidden_free_server");
                    showingFreeServers = false;
                    // Scrolls to the top first so the view is not left past the end of the now
                    // shorter list.
                    listScrollView.fullScroll(ScrollView.FOCUS_UP);

                    try {
                        // Copies the first four entries into a new list for the adapter; with
                        // fewer than four the whole list is shown, and a null freeServers throws
                        // here, which the catch absorbs and leaves the old adapter in place.
                        if (freeServers.size() >= 4) {
                            ArrayList<ServerInfo> data = new ArrayList<ServerInfo>();
                            data.add(freeServers.get(0));
                            data.add(freeServers.get(1));
                            data.add(freeServers.get(2));
                            data.add(freeServers.get(3));

                            freeAdapter = new ServerListAdapter(ServerListActivity.this, data);
                            freeList.setAdapter(freeAdapter);
                        } else {
                            freeAdapter = new ServerListAdapter(ServerListActivity.this, freeServers);
                            freeList.setAdapter(freeAdapter);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Analytics.getInstance().logEvent(ServerListActivity.this, "show_free_server");
                    showingFreeServers = true;
                    // Expanding hands the adapter the full list, so positions match freeServers
                    // one to one.
                    freeAdapter = new ServerListAdapter(ServerListActivity.this, freeServers);
                    freeList.setAdapter(freeAdapter);
                }
            }
        });

        // back button
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // free 列表被点击
        freeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Analytics.getInstance().logEvent(ServerListActivity.this,
                            "click_select_free_server_button");
                    serverChosen = true;
                    MainActivity.pendingHost = freeServers.get(position).getHost();
                    // Marks the chosen free entry and clears any VIP mark, so only one server is
                    // selected across both lists.
                    PingColors.getInstance().select(freeServers, position);
                    PingColors.getInstance().clearSelection(vipServers);
                    // upload user free data info
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("country_name", freeServers.get(position).getCountryName());
                    jsonObject.put("ip", freeServers.get(position).getHost());
                    jsonObject.put("click_vip_state", freeServers.get(position).getVipType());
                    UserPlanManager.getInstance().upload(ApiConfig.getInstance().getServerClickUrl(), jsonObject, ServerListActivity.this);

                    // Finishing runs onDestroy, where serverChosen being true keeps the
                    // pendingHost set just above.
                    ServerListActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                    ServerListActivity.this.finish();
                }
            }
        });

        // vip 1 列表被点击
        vipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Analytics.getInstance().logEvent(ServerListActivity.this, "click_select_vip_server_button");
                    // upload user click vip info
                    JSONObject jsonObject = new JSONObject();
                    // The VIP adapter always holds the full vipServers list, so position indexes
                    // it directly.
                    jsonObject.put("country_name", vipServers.get(position).getCountryName());
                    jsonObject.put("ip", vipServers.get(position).getHost());
                    jsonObject.put("click_vip_state", vipServers.get(position).getVipType());
                    UserPlanManager.getInstance().upload(ApiConfig.getInstance().getServerClickUrl(), jsonObject, ServerListActivity.this);

                    // plan 100 may use VIP servers, others are sent to the VIP page
                    if (UserPlanManager.getInstance().getUserLevel() == 100) {
                        MainActivity.pendingHost = vipServers.get(position).getHost();
                        serverChosen = true;
                        PingColors.getInstance().select(vipServers, position);
                        PingColors.getInstance().clearSelection(freeServers);
                        ServerListActivity.this.finish();
                    } else {
                        Intent intent = new Intent(ServerListActivity.this, VIPActivity.class);
                        intent.putExtra("page_from", "server_list");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 刷新 pings
        pingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent(ServerListActivity.this,
                        "server_list_lick_ping");
                // Network is checked first; the type-8 dialog has empty callbacks, so it only
                // informs the user, and the return stops any ping round from starting.
                if (!ConnectionChecker.getInstance().isNetworkAvailable(ServerListActivity.this)) {
                    // dialog type 8: no network
                    new ConfirmDialog(ServerListActivity.this, 8, new DialogListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                    return;
                }
                // Pinging while connected first asks to disconnect; cancelling does nothing, while
                // confirming disconnects, stops the connect timing and cancels the free-time timer
                // before starting the same round as the else branch.
                if (VpnController.isConnected()) {
                    // dialog type 1: disconnect the VPN before pinging
                    new ConfirmDialog(ServerListActivity.this, 1, new DialogListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            AppConfig.refreshAllowed = true;
                            VpnController.disconnect();
                            VpnManager.getInstance().stopConnectTiming();
                            Timer timer = MainActivity.freeTimeTimer;
                            // The shared timer may never have been started, so it is null-checked
                            // before cancel.
                            if(timer != null) {
                                timer.cancel();
                            }
                            connectingDialog = new ConnectingDialog(ServerListActivity.this);
                            connectingDialog.show();

                            // The round takes 1.5 s before pinging starts plus the 8 s set by
                            // message 10001, so the lists reload about 9.5 s after the tap.
                            handler.sendEmptyMessageDelayed(10001, 1500);
                        }
                    }).show();
                } else {
                    AppConfig.refreshAllowed = true;
                    connectingDialog = new ConnectingDialog(ServerListActivity.this);
                    connectingDialog.show();
                    // Same round without a VPN to drop: flag, dialog, then 10001 after 1.5 s.
                    handler.sendEmptyMessageDelayed(10001, 1500);
                }
            }
        });

        // 智能连接
        smartConnectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent(ServerListActivity.this, "server_list_lick_smart_connect");

                // Stores the text "Smart Connect" in place of a host, so whatever reads
                // pendingHost can tell this choice from a real server.
                MainActivity.pendingHost = "Smart Connect";
                serverChosen = true;
                PingColors.getInstance().selectSmartConnect();
                ServerListActivity.this.finish();
            }
        });

    }

    /**
     * Order matters: the lists are filled before listeners are bound, so an early click cannot
     * index a null freeServers or vipServers.
     */
    private void setUp() {
        loadServers(true);
        // 开启广告
        handler.sendEmptyMessageDelayed(10004, 100);
        bindListeners();
    }

    /**
     * Reloads both lists from PingColors each time; sorting applies only when the UI language is
     * zh-CN, and with load false only the fields change and the adapters keep their old data,
     * though both shown callers pass true.
     */
    private void loadServers(boolean load) {
        PingColors.getInstance().load(this);
        freeServers = PingColors.getInstance().getFreeServers();
        vipServers = PingColors.getInstance().getVipServers();
        if ("zh-CN".equals(UiUtils.getLanguage(this))) {
            freeServers = PingColors.getInstance().sortServers(freeServers);
            vipServers = PingColors.getInstance().sortServers(vipServers);
        }
        if(load) {
            // Reset to false because a ping round sets it true; it stays false while this screen
            // shows results.
            AppConfig.refreshAllowed = false;
            // Callers already run on the main thread, where runOnUiThread runs the block at once
            // instead of posting it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // free server
                        if (showingFreeServers){
                            freeAdapter = new ServerListAdapter(ServerListActivity.this, freeServers);
                            freeList.setAdapter(freeAdapter);
                        } else {
                            try {
                                // A null or short free list is passed through whole; otherwise
                                // only entries 0 to 3 are shown until the user expands the list.
                                if (freeServers == null || freeServers.size() < 4) {
                                    freeAdapter = new ServerListAdapter(ServerListActivity.this, freeServers);
                                    freeList.setAdapter(freeAdapter);
                                } else {
                                    ArrayList<ServerInfo> data = new ArrayList<ServerInfo>();
                                    data.add(freeServers.get(0));
                                    data.add(freeServers.get(1));
                                    data.add(freeServers.get(2));
                                    data.add(freeServers.get(3));
                                    freeAdapter = new ServerListAdapter(ServerListActivity.this, data);
                                    freeList.setAdapter(freeAdapter);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // vip
                        vipAdapter = new ServerListAdapter(ServerListActivity.this, vipServers);
                        vipList.setAdapter(vipAdapter);
                    } catch (Exception e) {
                        // A failure while building the adapters closes the screen instead of
                        // leaving empty or stale lists.
                        e.printStackTrace();
                        ServerListActivity.this.finish();
                    } catch (Error e) {
                        e.printStackTrace();
                        ServerListActivity.this.finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without a choice, whether by the back button, a system back or a failure, clears
        // pendingHost so nothing stale is picked up later.
        if (!serverChosen) {
            MainActivity.pendingHost = "";
        }
        // Set back to true whatever path closed the screen, matching the false set in onCreate and
        // loadServers.
        AppConfig.refreshAllowed = true;
        // A ping round still under way ends with the screen.
        handler.removeCallbacksAndMessages(null);
        // Dismissed here because a round cut short by removing its messages never reaches the
        // 10002 dismissal.
        if (connectingDialog != null) {
            connectingDialog.dismiss();
        }
        Analytics.getInstance().logEvent(ServerListActivity.this,
                "server_list_click_back");
        // Tracks the return to the home page, paired with the server-page event tracked in
        // onCreate.
        EventTracker.getInstance().track(this, "home");
    }
}
