/*
 * Runs the main VPN screen. It lays out the home view and a left drawer menu sized from the screen
 * width, attaches every click listener, and drives the connect and disconnect flow. A connect tap
 * goes to startConnection. That method posts message 1 to the main-thread handler for smart
 * connect, which walks candidate servers by connectIndex, or message 3 for a chosen server.
 * connectToServer then configures and starts VpnController, whose results come back through the
 * VpnStateListener callbacks. The connecting and connected flags, the static host strings and
 * freeTimeTimer are the state these steps share. For users below level 100 a once-a-second timer
 * spends free time and disconnects at zero, while rewarded ads and purchases add time or lift the
 * limit.
 */
package encrypt.vpn.main.ui.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.expressvpn.modyolo.R;

import encrypt.vpn.main.ui.view.BaseActivity;
import encrypt.vpn.main.ui.view.dialog.ConfirmDialog;
import encrypt.vpn.main.ui.view.dialog.LoadingDialog;

import app.core.account.data.UserInfoManager;
import app.core.account.model.UserInfo;
import app.core.vpn.AppConfig;
import g.a.ads.AdHelper;
import app.core.vpn.analytics.Analytics;
import app.core.vpn.billing.PaymentManager;
import app.core.vpn.helper.VpnPermissionRequester;
import app.core.vpn.listener.DialogListener;
import app.core.vpn.listener.PaymentCallback;
import app.core.vpn.listener.RewardedAdListener;
import app.core.vpn.listener.VpnStateListener;
import g.a.b.j.loading.ConnectionChecker;
import g.a.b.j.loading.EventTracker;
import g.a.b.j.loading.FreeTimeManager;
import g.a.b.j.loading.ServerManager;
import app.core.vpn.logic.manager.ServerSelection;
import g.a.b.j.loading.UserPlanManager;
import g.a.b.j.loading.VpnConnector;
import g.a.b.j.loading.VpnManager;
import g.a.b.j.loading.VpnStateNotifier;
import app.core.vpn.model.ServerInfo;
import app.core.vpn.util.Logger;
import app.core.vpn.util.drawable.DrawableLoader;
import app.core.vpn.util.ui.UiUtils;
import vpnlib.VpnController;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The static fields are shared with other screens and outlive any one call. onCreate must run
 * setupMainLayout and setupMenuLayout before initServices and setupListeners, because those later
 * steps dereference freeTimeText, connectImage and the menu views that the layout methods look up.
 */
public class MainActivity extends BaseActivity implements VpnStateListener {

    // 记录当前所在的Activity
    public static Activity currentActivity;
    /**
     * Set in initServices together with currentActivity. Both are static, so they keep pointing at
     * this activity until another instance runs initServices.
     */
    public static MainActivity instance;

    // 当前服务器域名
    public static String currentHost = "";

    /**
     * onVpnConnected copies currentHost into this field, and onVpnStopped reports it. The stop
     * report therefore names the host that actually connected, even if currentHost has since moved
     * to another server.
     */
    private static String connectedHost = "";

    // 用户当前选择的服务器域名
    public static String lastHost = "";

    // 用户等待连接的服务器域名
    public static String pendingHost = "";

    // 当前选择的连接服务器名称
    public static String selectedLocation = "";

    // 正在连接的服务器列表中按顺序连接的索引
    public static int connectIndex = 0;

    /**
     * initServices fills this with rewardAdListener. Because the slot is static, code holding no
     * reference to the activity can still reach the listener through the class.
     */
    public static RewardedAdListener currentAdListener;

    // 记录当前连接开始时间
    public static long connectStartTime = 0L;

    /**
     * Static, and set in setupMainLayout. updateConnectImage swaps its image drawable on the UI
     * thread between the connected and disconnected pictures.
     */
    public static ImageView connectImage = null;

    // 倒计时计时器
    public static Timer freeTimeTimer = null;

    /**
     * Stays null until initServices opens the "full_ad_close" preferences.
     * rewardAdListener.onAdClosed writes the ad close time here.
     */
    private SharedPreferences prefs = null;

    // 当前选择的服务器
    private ServerInfo selectedServer = null;

    // 标记当前是否正在连接中
    private boolean connecting = false;
    // 标记当前连接状态
    private boolean connected = false;

    /**
     * A one-shot skip flag. onVpnCancelled sets it to false, so the next refreshConnectionState
     * call only sets it back to true and changes nothing else; every later refresh runs in full.
     */
    private boolean shouldUpdate = true;
    private ImageView menuButton = null;
    private ImageView vipButton = null;
    private RelativeLayout channelLayout;
    private ScrollView scrollView;
    private TextView connectStateText = null;

    private RelativeLayout connectLayout;

    /**
     * Set to true just before this screen opens the VIP, feedback or server-list screens, and for
     * menu types 4 and 6. onResume clears it. onVpnCancelled also consumes it, so a cancel that
     * arrives while another screen is opening does not roll back a connect attempt.
     */
    public boolean launchingActivity = false;

    // 侧边菜单布局
    private DrawerLayout drawerLayout = null;

    // 返回按钮
    private ImageView backButton;

    private LinearLayout premiumLayout = null;
    private ImageView premiumIcon = null;
    private TextView premiumText = null;
    private LinearLayout contactLayout = null;
    private ImageView contactIcon = null;
    private TextView contactText = null;
    // 评分layout
    private LinearLayout rateLayout = null;
    private ImageView rateIcon = null;
    private TextView rateText = null;
    // 更新layout
    private LinearLayout upgradeLayout = null;
    private ImageView upgradeIcon = null;
    private TextView upgradeText = null;
    private LinearLayout userLayout = null;

    /**
     * Counts the half-second ticks of connectingTimer. Its value mod 3 picks one, two or three
     * trailing dots.
     */
    private int dotTick = 0;
    /**
     * Non-null while the dot animation runs. setStatusText cancels it and sets it back to null,
     * and only then can showConnectingStatus build a fresh timer.
     */
    private CountDownTimer connectingTimer = null;
    /**
     * The timer's Runnable reads this on every tick, so assigning a new message changes the
     * animated text without restarting the timer.
     */
    private String connectingMessage = "";

    private RelativeLayout freeTimeLayout;
    private TextView freeTimeText;
    // 连接按钮布局
    private RelativeLayout clickConnectLayout;

    // 用户ID显示布局
    private ImageView userIcon = null;
    private TextView userIdText = null;
    // 请求广告控件
    private LoadingDialog progressDialog;

    // handler 事件
    public Handler handler = new Handler(Looper.getMainLooper()) {

        // The handler is built on the main looper, so every case runs on the UI thread. That holds
        // whether the message came from this class, from the freeTimeTimer thread, or from the
        // VpnManager calls that receive this handler (setHandler and onConnected). This class
        // itself sends codes 1, 3, 4 and 7; it never sends codes 2, 10 or 11.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // startConnection posts this code for smart connect. The delay is 2000 ms on the
                // first auto-connect of the process and 1000 ms on later ones.
                case 1:
                    // 开始连接
                    startConnecting();
                    break;
                // Clears the status task and offers a choice. Confirm opens the server list with
                // request code 1, and cancel falls back to the smart-connect placeholder. Both
                // paths then request interstitial slot 4.
                case 2:
                    VpnManager.getInstance().setStatusTask(null);
                    // 显示操作框
                    new ConfirmDialog(MainActivity.this, 5, new DialogListener() {
                        @Override
                        public void onConfirm() {
                            startActivityForResult(new Intent(MainActivity.this, ServerListActivity.class), 1);
                            // 加载广告
                            AdHelper.getInstance().showInterstitial(MainActivity.this, 4);
                        }

                        @Override
                        public void onCancel() {
                            selectSmartConnect();
                            // 加载广告
                            AdHelper.getInstance().showInterstitial(MainActivity.this, 4);
                        }
                    }).show();
                    break;
                // Posted by startConnecting for each server tried, and by startConnection 1000 ms
                // after a manual pick. showDisconnectDialog removes pending 1 and 3 messages, so a
                // cancelled attempt never reaches connectToServer.
                case 3:
                    // 直接连接服务器
                    connectToServer();
                    break;
                // Arrives once a second from freeTimeTimer while a user below level 100 is
                // connected. Each tick makes FreeTimeManager count down and then shows the
                // formatted remainder. Once the remainder is zero or less, the VPN is dropped and
                // the label is pinned at 00:00:00; disconnectVpn cancels the timer, so no further
                // ticks follow.
                case 4:
                    FreeTimeManager.getInstance().tick();
                    // 显示倒数时剩余时间
                    final String freeTime = FreeTimeManager.getInstance().getFormattedTime(MainActivity.this);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            freeTimeText.setText("Free Time : " + freeTime);
                        }
                    });

                    // 判断免费时间是否已经使用完
                    if (FreeTimeManager.getInstance().getRemainingTime() <= 0L) {
                        // 停止连接
                        disconnectVpn(false);
                        freeTimeText.setText("Free Time : 00:00:00");
                    }
                    break;
                // Fires 3000 ms after the free-time button found no rewarded ad ready and opened
                // the loading dialog. The dialog closes and readiness is checked again, and a
                // ready ad is shown. Otherwise, if remaining time is below the plan maximum, the
                // plan's no-ad time is added and notice 4 is shown. At or above the maximum only
                // notice 3 appears. Example: with a maximum of 60, remaining 59 gets time and
                // remaining 60 gets notice 3.
                case 7:
                    progressDialog.dismiss();

                    if (AdHelper.getInstance().isRewardedReady(MainActivity.this)) {
                        AdHelper.getInstance().showRewarded(MainActivity.this);
                    } else if (FreeTimeManager.getInstance().getRemainingTime()
                            < UserPlanManager.getInstance().getPlanConfig(MainActivity.this).getMaxFreeTime()) {
                        VpnManager.getInstance().showNotice(4);
                        // 自动获取免费时间
                        FreeTimeManager.getInstance().addTime(UserPlanManager.getInstance().getPlanConfig(MainActivity.this).getNoAdFreeTime());
                        // 显示可用空闲时间
                        freeTimeText.setText("Free Time : " + FreeTimeManager.getInstance().getFormattedTime(MainActivity.this));
                    } else {
                        // 免费时间已到最大值
                        VpnManager.getInstance().showNotice(3);
                    }
                    break;
                // The sender must place a String in msg.obj, because this cast has no surrounding
                // catch.
                case 10:
                    // 显示当前选择的连接位置
                    String city = (String) msg.obj;
                    VpnManager.getInstance().updateLocation(city);
                    break;
                // Shows interstitial slot 1 on currentActivity, the static last set in
                // initServices, not on MainActivity.this.
                case 11:
                    // 加载广告
                    AdHelper.getInstance().showInterstitial(currentActivity, 1);
                    break;
            }
        }
    };

    /**
     * Performs one step of smart connect. Once per process, guarded by AppConfig.pingReported, it
     * logs whether ping results exist. It then asks ServerManager for the server at connectIndex.
     * A server becomes current, connectIndex advances and code 3 is posted. A null result resets
     * the attempt and shows the server dialog. Example: after startConnection resets connectIndex
     * to 0, the first call picks index 0 and leaves connectIndex at 1, so the next call would pick
     * index 1.
     */
    private void startConnecting() {
        try {
            showConnectingStatus(getString(R.string.start_connecting));

            if (!AppConfig.pingReported) {
                AppConfig.pingReported = true;

                boolean pinged = ServerManager.getInstance().hasPingResults(this);
                if (pinged) {
                    Analytics.getInstance().logEvent(this, "ping_completed");
                } else {
                    Analytics.getInstance().logEvent(this, "ping_undone");
                }
            }

            ServerInfo vpnServer = ServerManager.getInstance().pickServer(this, connectIndex);
            if (vpnServer == null) {
                resetConnectionState();
                // 显示服务器选择弹窗
                showServerSelectDialog();
            } else {
                selectedServer = vpnServer;
                currentHost = selectedServer.getHost();
                connectIndex += 1;
                // This start time is later handed to VpnManager.onConnected, so connect duration
                // counts from the moment this particular server was picked, not from the tap.
                connectStartTime = System.currentTimeMillis();
                // 直接开始连接
                handler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wrapped in runOnUiThread so any thread can call it. setupMainLayout set the first disconnect
     * picture as the background; this method changes the image drawable drawn over it.
     */
    private void updateConnectImage(final boolean connectedState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connectedState) {
                    connectImage.setImageDrawable(DrawableLoader.getInstance().loadDrawable(MainActivity.this, "assets/res/home_drawable/connected.png"));
                } else {
                    connectImage.setImageDrawable(DrawableLoader.getInstance().loadDrawable(MainActivity.this, "assets/res/home_drawable/disconnect.png"));
                }
            }
        });
    }

    // 重置连接状态
    private void resetConnectionState() {
        // Clears both local flags and VpnController.starting, and setStatusText also stops any dot
        // animation. Used when no server can be picked, no host is set, or the chosen server is
        // busy.
        connecting = false;
        connected = false;
        VpnController.starting = false;
        setStatusText(getString(R.string.tap_to_connect));
        VpnManager.getInstance().setStatusTask(null);
        updateConnectImage(false);
    }

    /**
     * Configures VpnController for currentHost and connects. A null or empty host aborts into the
     * server-selection dialog. A custom server entry uses its own host, port and password only
     * when all three are non-empty. Otherwise currentHost is used with AppConfig's default port
     * and password. Ports go through Integer.valueOf, so a port that does not parse lands in the
     * catch below before connect is called.
     */
    private void connectToServer() {
        VpnManager.getInstance().prepareConnect(this);
        // 记录点击连接按钮事件
        Analytics.getInstance().logEvent(this, "click_connect_button");
        // Level 100 is the level the code pairs with vip_ analytics events and with no free-time
        // limit.
        if (UserPlanManager.getInstance().getUserLevel() == 100) {
            Analytics.getInstance().logEvent(this, "vip_click_connect_button");
        }

        try {
            Logger.log("CommonLog---------------->" + "host" + currentHost);
            if (currentHost == null || "".equals(currentHost)) {
                // 取消连接
                VpnManager.getInstance().setStatusTask(null);
                resetConnectionState();
                showServerSelectDialog();
                return;
            }

            // 判断是否是自定义服务器选择
            ServerInfo serverInfo = ServerManager.getInstance().findByHost(currentHost);
            if (serverInfo != null && serverInfo.isCustom()) {
                String customHost = serverInfo.getCustomHost();
                String customPassword = serverInfo.getCustomPassword();
                String customPort = serverInfo.getCustomPort();

                // 自定义服务器配置完整时使用其配置
                if (!"".equals(customHost) && !"".equals(customPassword) && !"".equals(customPort)) {
                    VpnController.configure(this, customHost, Integer.valueOf(customPort), customPassword, AppConfig.encryptMethod);
                } else {
                    // 默认服务器配置
                    VpnController.configure(this, currentHost, Integer.valueOf(AppConfig.defaultPort), AppConfig.defaultPassword, AppConfig.encryptMethod);
                }
            } else {
                // 默认服务器配置
                VpnController.configure(this, currentHost, Integer.valueOf(AppConfig.defaultPort), AppConfig.defaultPassword, AppConfig.encryptMethod);
            }
            // The attempt is reported before VpnController.connect starts it. The outcome comes
            // back later through onVpnConnected, onVpnCancelled or onVpnStopped.
            VpnManager.getInstance().reportConnect(currentHost, AppConfig.defaultPort, 1, 0L);

            VpnController.connect(this);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    // 获取服务器连接状态
    private void refreshConnectionState() {
        // Rebuilds the home view from ServerSelection and VpnController. The server shown is
        // chosen in this order. No selection means smart connect, keeping selectedServer if set or
        // else a placeholder. A changed selection is adopted and its host made current. A switch
        // to smart connect shows the placeholder. Otherwise the existing selectedServer, or the
        // placeholder, stays. The changed flags are cleared only in onVpnConnected, so the same
        // branch repeats on every resume until a connection succeeds.
        try {
            if (shouldUpdate) {
                ServerInfo newSelectedServer;
                if (ServerSelection.getInstance().server == null) {
                    selectedLocation = getString(R.string.smart_connect);
                    if (selectedServer != null) {
                        newSelectedServer = selectedServer;
                    } else {
                        newSelectedServer = new ServerInfo();
                        newSelectedServer.setName(getString(R.string.smart_connect));
                        newSelectedServer.setCountryCode("default_country");
                    }
                } else if (ServerSelection.getInstance().serverChanged) {
                    newSelectedServer = ServerSelection.getInstance().server;
                    selectedLocation = newSelectedServer.getName();
                    currentHost = newSelectedServer.getHost();
                } else if (ServerSelection.getInstance().smartChanged) {
                    selectedLocation = getString(R.string.smart_connect);
                    newSelectedServer = new ServerInfo();
                    newSelectedServer.setName(getString(R.string.smart_connect));
                    newSelectedServer.setCountryCode("default_country");
                } else if (selectedServer != null) {
                    newSelectedServer = selectedServer;
                } else {
                    newSelectedServer = new ServerInfo();
                    newSelectedServer.setName(getString(R.string.smart_connect));
                    newSelectedServer.setCountryCode("default_country");
                }
                refreshUserProfile();

                VpnManager.getInstance().showServer(newSelectedServer);
                // Level 100 shows dashes instead of a countdown; every other level shows the
                // formatted remaining time.
                if (UserPlanManager.getInstance().getUserLevel() == 100) {
                    freeTimeText.setText("Free Time : -- --");
                } else {
                    // 显示应免费时间
                    freeTimeText.setText("Free Time : " + FreeTimeManager.getInstance().getFormattedTime(this));
                }

                // Skipped while an attempt runs, so the "connecting" display is not overwritten.
                // Otherwise the button and status follow VpnController. pendingHost is read here
                // but never assigned in this class.
                if (!connecting) {
                    if (VpnController.isConnected()) {
                        updateConnectImage(true);
                        setStatusText(getString(R.string.connected));
                    } else {
                        updateConnectImage(false);
                        setStatusText(getString(R.string.tap_to_connect));
                    }

                    // Host switch rule: a non-empty pendingHost that differs from lastHost is
                    // adopted, and a live tunnel is torn down so the user reconnects to the new
                    // host. Example: lastHost "a" and pendingHost "b" make lastHost "b" and stop
                    // the VPN. pendingHost "a" changes nothing. An empty lastHost adopts any
                    // non-empty pendingHost the same way.
                    if ("".equals(lastHost)) {
                        if (!"".equals(pendingHost)) {
                            lastHost = pendingHost;
                            // 当用户选择了新的server时，断开VPN
                            if (VpnController.isConnected()) {
                                VpnManager.getInstance().stopConnectTiming();
                                VpnController.disconnect();
                                // 停止计数
                                if (freeTimeTimer != null) {
                                    freeTimeTimer.cancel();
                                }
                                connecting = false;
                                connected = false;
                                updateConnectImage(false);
                                setStatusText(getString(R.string.tap_to_connect));
                                VpnManager.getInstance().setStatusTask(null);
                            }
                        }
                    } else if (!"".equals(pendingHost) && !lastHost.equals(pendingHost)) {
                        lastHost = pendingHost;
                        if (VpnController.isConnected()) {
                            VpnManager.getInstance().stopConnectTiming();
                            VpnController.disconnect();
                            // 停止计数
                            if (freeTimeTimer != null) {
                                freeTimeTimer.cancel();
                            }
                            connecting = false;
                            connected = false;
                            updateConnectImage(false);
                            setStatusText(getString(R.string.tap_to_connect));
                            VpnManager.getInstance().setStatusTask(null);
                        }
                    }
                }
            } else {
                // This is the refresh skipped after onVpnCancelled; re-arming here lets the next
                // resume refresh normally.
                shouldUpdate = true;
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Sizes the drawer to the full screen width and lays out the menu rows. Sizes come from
     * scaleWidth, scaleHeight and ratios against a 375-wide base. Example: the text margin 11 *
     * screenWidth / 375 on a 1080-px screen is 11880 / 375, which is 31 px after integer division.
     * It must run before setupListeners, which attaches listeners to the views looked up here.
     */
    private void setupMenuLayout() {
        LinearLayout menuLayout = findViewById(R.id.menu_layout);
        ViewGroup.LayoutParams linearMenuLayoutParam = menuLayout.getLayoutParams();
        // The full-width menu pairs with onDrawerSlide, which shifts the content by slideOffset *
        // screenWidth. When the menu is fully open, the home view is pushed completely off screen.
        linearMenuLayoutParam.width = screenWidth;
        linearMenuLayoutParam.height = matchParent;
        menuLayout.setLayoutParams(linearMenuLayoutParam);

        menuLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/home_bg.jpg"));
        // ---------------------------侧边菜单顶部布局-----------------------------//
        RelativeLayout menuTop = findViewById(R.id.menu_top);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
        // A top margin equal to the status-bar height keeps the back button below the status bar.
        linearLayoutParams.setMargins(scaleWidth(20), getStatusBarHeight(), 0, 0);
        menuTop.setLayoutParams(linearLayoutParams);
        backButton = findViewById(R.id.back);
        backButton.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/menu_back.png"));

        // ---------------------用户信息布局-----------------------------//
        userLayout = findViewById(R.id.menu_user);
        LinearLayout.LayoutParams linear_user_Params = new LinearLayout.LayoutParams(matchParent, wrapContent);
        linear_user_Params.setMargins(0, scaleHeight(20), 0, 0);
        userLayout.setLayoutParams(linear_user_Params);

        // 用户圖示
        userIcon = findViewById(R.id.user_icon);
        // Square 88-unit icon. refreshUserProfile shrinks it to 60 when no user info exists.
        LinearLayout.LayoutParams linear_icon_Params = new LinearLayout.LayoutParams(scaleWidth(88), scaleWidth(88));
        userIcon.setLayoutParams(linear_icon_Params);
        userIcon.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/menu_icon.png"));

        // 用戶ID
        userIdText = findViewById(R.id.user_id);
        // ---------------------完成--用户信息布局-----------------------------//

        // ----------------------升级为高级版本----------------------------//
        premiumLayout = findViewById(R.id.layout_go_premium);
        premiumLayout.setClickable(true);

        LinearLayout.LayoutParams linear_premiumLayout_Params = new LinearLayout.LayoutParams(matchParent, scaleHeight(60));
        premiumLayout.setLayoutParams(linear_premiumLayout_Params);
        // ----------------------图标-----------------------------//
        premiumIcon = findViewById(R.id.go_premium);
        LinearLayout.LayoutParams premiumIcon_Params = new LinearLayout.LayoutParams(scaleWidth(22), scaleWidth(19));
        premiumIcon.setLayoutParams(premiumIcon_Params);
        // ----------------------文字-----------------------------//
        premiumText = findViewById(R.id.tv_go_premium);
        LinearLayout.LayoutParams premiumText_Params = new LinearLayout.LayoutParams(scaleWidth(150), LinearLayout.LayoutParams.WRAP_CONTENT);
        premiumText_Params.setMargins(11 * screenWidth / 375, 0, 0, 0);
        premiumText.setLayoutParams(premiumText_Params);
        premiumText.setTextSize(17);
        // 完成---提升为高级用户选项------------------------------------------//

        // 联系我们
        contactLayout = findViewById(R.id.layout_contact_us);
        contactLayout.setClickable(true);
        LinearLayout.LayoutParams contactLayoutParams = new LinearLayout.LayoutParams(matchParent, scaleHeight(60));
        contactLayout.setLayoutParams(contactLayoutParams);
        // 图标
        contactIcon = findViewById(R.id.contact_us);
        LinearLayout.LayoutParams contactIcon_Params = new LinearLayout.LayoutParams(scaleWidth(22), scaleWidth(19));
        contactIcon.setLayoutParams(contactIcon_Params);
        // 文字
        contactText = findViewById(R.id.tv_contact_us);
        LinearLayout.LayoutParams contactText_Params = new LinearLayout.LayoutParams(scaleWidth(150), LinearLayout.LayoutParams.WRAP_CONTENT);
        contactText_Params.setMargins(11 * screenWidth / 375, 0, 0, 0);
        contactText.setLayoutParams(contactText_Params);
        contactText.setTextSize(17);
        // 完成------------联系我们选项--------------------------//

        // ---------------------评分选项-------------------------------//
        rateLayout = findViewById(R.id.layout_rate_us);
        rateLayout.setClickable(true);
        LinearLayout.LayoutParams rateLayoutParams = new LinearLayout.LayoutParams(matchParent, scaleHeight(60));
        rateLayout.setLayoutParams(rateLayoutParams);
        // 图标
        rateIcon = findViewById(R.id.rate_us);
        LinearLayout.LayoutParams rateIcon_Params = new LinearLayout.LayoutParams(scaleWidth(20), scaleWidth(20));
        rateIcon.setLayoutParams(rateIcon_Params);
        // 文字
        rateText = findViewById(R.id.tv_rate_us);
        LinearLayout.LayoutParams rateText_Params = new LinearLayout.LayoutParams(scaleWidth(150), LinearLayout.LayoutParams.WRAP_CONTENT);
        rateText_Params.setMargins(11 * screenWidth / 375, 0, 0, 0);
        rateText.setLayoutParams(rateText_Params);
        rateText.setTextSize(17);

        // ----------------完成----评分选项-------------------------------//

        // ---------------------------- 更新程序 --------------------------------//
        upgradeLayout = findViewById(R.id.layout_upgrade_app);
        upgradeLayout.setClickable(true);
        LinearLayout.LayoutParams upgradeLayoutParams = new LinearLayout.LayoutParams(matchParent, scaleHeight(60));
        upgradeLayout.setLayoutParams(upgradeLayoutParams);
        // 图标
        upgradeIcon = findViewById(R.id.upgrade_app);
        LinearLayout.LayoutParams upgradeIcon_Params = new LinearLayout.LayoutParams(scaleWidth(22), scaleWidth(19));
        upgradeIcon.setLayoutParams(upgradeIcon_Params);
        // 文字
        upgradeText = findViewById(R.id.tv_upgrade_app);
        LinearLayout.LayoutParams upgradeText_Params = new LinearLayout.LayoutParams(scaleWidth(150), LinearLayout.LayoutParams.WRAP_CONTENT);
        upgradeText_Params.setMargins(11 * screenWidth / 375, 0, 0, 0);
        upgradeText.setLayoutParams(upgradeText_Params);
        upgradeText.setTextSize(17);
        // 完成------------------------更新---------------------------------------//

        // 设置图标
        premiumIcon.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/go_premium.png"));
        contactIcon.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/feed_back.png"));
        rateIcon.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/rate_us.png"));
        upgradeIcon.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/upgrade_app.png"));

        // ------------------完成--侧边菜单布局-------------------------//
    }

    private void initServices() {
        // Publishes the statics, then starts VpnController with init followed by bindService.
        // FreeTimeManager is initialised before its formatted time is read. The handler is
        // registered with VpnManager before loadData and checkServers run. freeTimeText must
        // already exist, so setupMainLayout has to come first.
        currentActivity = this;
        instance = this;
        currentAdListener = rewardAdListener;

        // 初始化VPN控制器
        VpnController.init(this);

        VpnController.bindService(this);

        FreeTimeManager.getInstance().init(this);
        if (UserPlanManager.getInstance().getUserLevel() == 100) {
            freeTimeText.setVisibility(View.GONE);
        } else {
            // Shows only the bare formatted time, without the "Free Time : " prefix the other
            // paths add. The next refresh or tick replaces it.
            freeTimeText.setVisibility(View.VISIBLE);
            freeTimeText.setText(FreeTimeManager.getInstance().getFormattedTime(this));
        }

        // 初始化SharedData
        prefs = getSharedPreferences("full_ad_close", MODE_PRIVATE);

        // 初始化VPN管理器数据
        VpnManager.getInstance().init(this);
        // The same handler later carries codes posted by VpnManager, if any, back to handleMessage
        // on the main thread.
        VpnManager.getInstance().setHandler(handler);
        VpnManager.getInstance().loadData();
        VpnManager.getInstance().checkServers();
    }

    /**
     * Lays out the home screen from the screen size. Example on a 1080-px-wide screen: the menu
     * and VIP buttons are 36 * 1080 / 375 = 103 px square, the connect area is 200 * 1080 / 375 =
     * 576 px square, and vertical ratios use a 667 base, so 20 * 1920 / 667 = 57 px on a
     * 1920-px-tall screen.
     */
    private void setupMainLayout() {
        scrollView = findViewById(R.id.scroll);
        scrollView.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/home_bg.jpg"));
        drawerLayout = findViewById(R.id.drawer_layout);
        // 处理半透明遮罩层
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        // ----------------------------完成根目录布局------------------------------//

        // 免费时长Text
        freeTimeText = findViewById(R.id.user_free_time);
        LinearLayout.LayoutParams freeTimeParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        freeTimeParams.gravity = Gravity.CENTER_HORIZONTAL;
        freeTimeParams.setMargins(0, scaleHeight(50), 0, 0);
        applyLayoutParams(freeTimeText, freeTimeParams);
        freeTimeText.setTextColor(Color.WHITE);
        freeTimeText.setTextSize(24.0F);
        freeTimeText.getPaint().setFakeBoldText(true);

        // ---------------------home页顶部框select bar-----------------------------//
        RelativeLayout homeTop = findViewById(R.id.home_top);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        linearLayoutParams.setMargins(0, getStatusBarHeight() + scaleHeight(15), 0, 0);
        homeTop.setLayoutParams(linearLayoutParams);

        // ---------------------完成home页顶部框select bar-----------------------------//
        // 获取打开左のMenu键
        menuButton = findViewById(R.id.email_suggest);
        RelativeLayout.LayoutParams leftButtonParams = new RelativeLayout.LayoutParams(36 * screenWidth / 375, 36 * screenWidth / 375);
        leftButtonParams.setMargins(screenWidth * 20 / 375, 0, 0, 0);
        leftButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        menuButton.setLayoutParams(leftButtonParams);
        menuButton.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/open_left.png"));
        // ----------------------------------完成设置Menu键------------------------------//

        // ----------------------------------获取VIP按钮------------------------------//
        vipButton = findViewById(R.id.vip_click);

        RelativeLayout.LayoutParams vipParams = new RelativeLayout.LayoutParams(36 * screenWidth / 375, 36 * screenWidth / 375);
        vipParams.setMargins(0, 0, screenWidth * 20 / 375, 0);
        vipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vipParams.addRule(RelativeLayout.CENTER_VERTICAL);
        vipButton.setLayoutParams(vipParams);
        vipButton.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/home_vip.png"));
        // ----------------------------------完成获取VIP按钮------------------------------//

        // ---------------------国家列表顶部--------------------------//
        channelLayout = findViewById(R.id.channel_chose);

        LinearLayout.LayoutParams linearChoseParams = new LinearLayout.LayoutParams(scaleWidth(303), scaleHeight(52));
        linearChoseParams.setMargins(0, scaleHeight(30), 0, 0);
        channelLayout.setLayoutParams(linearChoseParams);
        channelLayout.setBackgroundResource(R.drawable.home_country_bg);

        // channel right icon --icon-more
        ImageView homeMore = findViewById(R.id.home_more);
        RelativeLayout.LayoutParams channelRightParams = new RelativeLayout.LayoutParams(21 * screenWidth / 375, 19 * screenHeight / 667);
        channelRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        channelRightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        channelRightParams.setMargins(0, 0, 18 * screenWidth / 375, 0);
        homeMore.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/home_more.png"));
        homeMore.setLayoutParams(channelRightParams);
        // ---------------------完成--国家列表顶部--------------------------//

        // ---------------------连接按钮布局-------------------------------//
        connectLayout = findViewById(R.id.connect_relative);
        LinearLayout.LayoutParams connectLayoutParams = new LinearLayout.LayoutParams(200 * screenWidth / 375, 200 * screenWidth / 375);
        connectLayoutParams.setMargins(0, scaleHeight(10), 0, 0);
        connectLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        connectLayout.setLayoutParams(connectLayoutParams);

        // 点击连接按钮
        connectImage = findViewById(R.id.open_click);
        // The starting picture is a background. Later states set the image drawable through
        // updateConnectImage, which draws over this background.
        connectImage.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/disconnect.png"));

        ImageView videoImage = findViewById(R.id.video_img);
        LinearLayout.LayoutParams videoImageParams = new LinearLayout.LayoutParams(scaleWidth(29), scaleWidth(22));
        videoImage.setLayoutParams(videoImageParams);
        videoImage.setImageDrawable(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/video_icon.png"));

        freeTimeLayout = findViewById(R.id.free_time_rl);
        LinearLayout.LayoutParams freeTimeParam = new LinearLayout.LayoutParams(scaleWidth(266), scaleHeight(54));
        freeTimeParam.setMargins(0, 20 * screenHeight / 667, 0, 0);
        freeTimeLayout.setLayoutParams(freeTimeParam);
        freeTimeLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/button_click_get_time.png"));

        clickConnectLayout = findViewById(R.id.click_connect_layout);
        LinearLayout.LayoutParams clickConnectParam = new LinearLayout.LayoutParams(scaleWidth(266), scaleHeight(54));
        clickConnectParam.setMargins(0, 40 * screenHeight / 667, 0, 0);
        clickConnectLayout.setLayoutParams(clickConnectParam);
        clickConnectLayout.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/button_click_connect.png"));
        // 底部状态显示文本
        connectStateText = findViewById(R.id.connect_state);
        RelativeLayout.LayoutParams stateTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        stateTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        connectStateText.setTextSize(15);
        // An opaque ARGB colour for the status line under the connect button.
        connectStateText.setTextColor(0xff3d4e84);
        connectStateText.getPaint().setFakeBoldText(true);
        connectStateText.setLayoutParams(stateTextParams);

        // ---------------------完成--连接按钮布局-------------------------------//
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including the server list's request code 1, is forwarded so that
        // VpnController sees each one whatever request started it.
        super.onActivityResult(requestCode, resultCode, data);
        VpnController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: main layout, then menu layout, then services, then listeners, then the
        // payment callback and VIP state. One try wraps it all, so a failure stops the remaining
        // steps but keeps the activity alive; Error is caught too.
        super.onCreate(savedInstanceState);
        try {
            EventTracker.getInstance().track(this, "home");

            setContentView(R.layout.activity_main);

            setupMainLayout();
            setupMenuLayout();

            handleMenuAction(0);
            initServices();

            setupListeners();
            PaymentManager.getInstance().setCallback(paymentListener);
            updateVipState();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // freeTimeTimer is static, so cancelling it here also stops ticks that would keep
            // posting code 4 to this activity's handler.
            VpnManager.getInstance().release();
            // Closing the home screen also stops any running VPN, its countdown, and releases the
            // controller.
            VpnController.disconnect();
            if (freeTimeTimer != null) {
                freeTimeTimer.cancel();
            }

            VpnController.destroy(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the task to the background instead of finishing. Finishing would run
        // onDestroy, which stops the VPN, so the tunnel and the free-time countdown keep running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Forwards the lifecycle to VpnController and clears launchingActivity, since any screen
        // it opened has returned. It then refreshes the view. The two calls sit in separate try
        // blocks, so a failure in VpnController does not skip the refresh.
        super.onResume();
        try {
            VpnController.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        launchingActivity = false;

        try {
            refreshConnectionState();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        // Only forwards the start event to VpnController; a failure is logged and the activity
        // goes on starting.
        super.onStart();

        try {
            VpnController.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Only forwards the stop event to VpnController, in the same guarded way as onStart.
        super.onStop();

        try {
            VpnController.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // handle left侧边Menu方法动作监听
    private void handleMenuAction(int type) {
        // Type codes: 1 opens VIP with page_from "left", 2 opens feedback, 3 opens rating, 5 opens
        // upgrade, and 4 and 6 only set launchingActivity. Any other value does nothing. Types 1
        // and 2 set launchingActivity before startActivity so onVpnCancelled can tell the screen
        // change apart. Types 3 and 5 go through UiUtils and leave the flag alone.
        try {
            if (type == 1) {
                launchingActivity = true;
                Intent intent = new Intent(this, VIPActivity.class);
                intent.putExtra("page_from", "left");
                startActivity(intent);

                Analytics.getInstance().logEvent(this, "left_page_click_vip_button");
            } else if (type == 2) {
                launchingActivity = true;
                startActivity(new Intent(this, FeedBackUI.class));
            } else if (type == 3) {
                UiUtils.openRateUs(this);
            } else if (type == 4) {
                launchingActivity = true;
            } else if (type == 5) {
                UiUtils.openUpgrade(this);
            } else if (type == 6) {
                launchingActivity = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    // 显示正在连接状态
    private void showConnectingStatus(String message) {
        // Trace: the first call shows "msg.", then every 500 ms dotTick rises, so 1 shows "msg..",
        // 2 shows "msg..." and 3 shows "msg." again. The timer's 86400000 ms span is 24 hours, so
        // in practice it runs until setStatusText cancels it. A call made while it runs only swaps
        // connectingMessage.
        try {
            connectingMessage = message;
            // 定时循环显示连接状态
            if (connectingTimer == null) {
                dotTick = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectStateText.setText(connectingMessage + ".");
                    }
                });

                connectingTimer = new CountDownTimer(86400000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dotTick += 1;
                                if (dotTick % 3 == 0) {
                                    connectStateText.setText(connectingMessage + ".");
                                } else if (dotTick % 3 == 1) {
                                    connectStateText.setText(connectingMessage + "..");
                                } else if (dotTick % 3 == 2) {
                                    connectStateText.setText(connectingMessage + "...");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                connectingTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void selectSmartConnect() {
        // Changes only what is displayed and selectedLocation. It leaves ServerSelection and
        // currentHost as they are.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectedLocation = getString(R.string.smart_connect);
                ServerInfo server = new ServerInfo();
                server.setName(getString(R.string.smart_connect));
                server.setCountryCode("default_country");
                VpnManager.getInstance().showServer(server);
            }
        });
    }

    // 设置点击链接
    private void setupListeners() {
        // 连接按钮
        connectImage.setOnClickListener(new View.OnClickListener() {
            // Each tap first clears clickHandled and then asks canConnectClick. During an attempt
            // the tap offers to cancel it. With a live tunnel, connecting is set and cleared at
            // once and the VPN disconnects. Otherwise connected is cleared and startConnection
            // runs, and that method resets connecting itself on each early exit.
            @Override
            public void onClick(View view) {
                VpnManager.getInstance().clickHandled = false;
                if (VpnManager.getInstance().canConnectClick()) {
                    // 统计点击事件
                    EventTracker.getInstance().track(MainActivity.this, "connect");

                    // 判断当前是否正在连接
                    if (connecting) {
                        // 断开连接
                        showDisconnectDialog();
                    } else {
                        // 开始连接
                        connecting = true;
                        if (VpnController.isConnected()) {
                            connecting = false;
                            cancelConnection();
                        } else {
                            connected = false;
                            startConnection();
                        }
                    }
                }
            }
        });

        // 连接按钮
        clickConnectLayout.setOnClickListener(new View.OnClickListener() {

            // Same behaviour as the connect image, so either control starts, cancels or stops a
            // connection.
            @Override
            public void onClick(View view) {
                VpnManager.getInstance().clickHandled = false;
                if (VpnManager.getInstance().canConnectClick()) {
                    // 统计点击事件
                    EventTracker.getInstance().track(MainActivity.this, "connect");

                    // 判断当前是否正在连接
                    if (connecting) {
                        // 断开连接
                        showDisconnectDialog();
                    } else {
                        // 开始连接
                        connecting = true;
                        if (VpnController.isConnected()) {
                            connecting = false;
                            cancelConnection();
                        } else {
                            connected = false;

                            startConnection();
                        }
                    }
                }
            }
        });

        //  侧边菜单连接监听
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
                try {
                    Analytics.getInstance().logEvent(MainActivity.this, "show_left");
                    // 统计用户点击左侧边栏事件
                    EventTracker.getInstance().track(MainActivity.this, "user");

                    refreshUserProfile();
                    VpnManager.getInstance().onMenuOpened(MainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                EventTracker.getInstance().track(MainActivity.this, "home");
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                MainActivity.this.drawerLayout.getChildAt(0).setTranslationX(slideOffset * screenWidth);

                Logger.log("mMenu width:" + view.getMeasuredWidth() + " : window width" + screenWidth);
            }
        });


        // 免费时间点击listener
        freeTimeLayout.setOnClickListener(new View.OnClickListener() {
            // With an ad ready, it plays at once. Otherwise a dialog that cannot be dismissed by
            // the user appears, and only code 7, posted 3000 ms later, closes it and decides what
            // happens. Each such tap builds a new dialog into progressDialog.
            @Override
            public void onClick(View view) {
                VpnManager.getInstance().clickHandled = false;
                Analytics.getInstance().logEvent(MainActivity.this, "click_get_free_time_button");
                // 统计用户点击获取免费时间事件
                EventTracker.getInstance().track(MainActivity.this, "get");
                boolean canPlay = AdHelper.getInstance().isRewardedReady(MainActivity.this);
                if (canPlay) {
                    // 播放广告
                    AdHelper.getInstance().showRewarded(MainActivity.this);
                } else {
                    // 弹出等待dialog
                    progressDialog = new LoadingDialog(MainActivity.this, R.style.progressDialog);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    handler.sendEmptyMessageDelayed(7, 3000);
                }
            }
        });

        // Menu按钮
        menuButton.setOnClickListener(new View.OnClickListener() {
            // Unlike the VIP and server buttons, this one asks canClick without clearing
            // clickHandled first.
            @Override
            public void onClick(View view) {
                if (VpnManager.getInstance().canClick()) {
                    try {
                        if (drawerLayout != null) {
                            // 打开侧边菜单
                            drawerLayout.openDrawer(Gravity.LEFT, true);
                        }
                        Analytics.getInstance().logEvent(MainActivity.this, "click_left_button");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // VIP按钮
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VpnManager.getInstance().clickHandled = false;
                if (VpnManager.getInstance().canClick()) {
                    launchingActivity = true;
                    Intent intent = new Intent(MainActivity.this, VIPActivity.class);
                    intent.putExtra("page_from", "home");
                    startActivity(intent);

                    Analytics.getInstance().logEvent(MainActivity.this, "home_page_click_vip_button");
                }
            }
        });

        // 打开国家选择列表按钮
        channelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 sends the result through onActivityResult. On return, onResume
                // runs refreshConnectionState, which picks up the new ServerSelection.
                VpnManager.getInstance().clickHandled = false;
                if (VpnManager.getInstance().canClick()) {
                    launchingActivity = true;
                    Analytics.getInstance().logEvent(MainActivity.this, "click_select_server_button");
                    startActivityForResult(new Intent(MainActivity.this, ServerListActivity.class), 1);
                }
            }
        });

        // 返回主页面
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer is closed through VpnManager rather than directly, so the closing is
                // gated by canClick like the other menu actions.
                if (VpnManager.getInstance().canClick()) {
                    // 关闭侧边栏
                    VpnManager.getInstance().closeMenu(drawerLayout);
                }
            }
        });

        // 侧边菜单premium选项
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracks and logs the tap before delegating, so both events are recorded even if
                // opening VIP fails.
                if (VpnManager.getInstance().canClick()) {
                    // 统计用户点击升级为高级用户事件
                    EventTracker.getInstance().track(MainActivity.this, "premium");
                    Analytics.getInstance().logEvent(MainActivity.this, "click_get_premium_button");
                    handleMenuAction(1);
                }
            }
        });

        //  侧边菜单联系我们选项
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VpnManager.getInstance().canClick()) {
                    handleMenuAction(2);
                }
            }
        });

        // 侧边菜单评分选项
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VpnManager.getInstance().canClick()) {
                    // 统计用户点击评分事件
                    EventTracker.getInstance().track(MainActivity.this, "rate");
                    Analytics.getInstance().logEvent(MainActivity.this, "click_rate_us_button");
                    handleMenuAction(3);
                }
            }
        });

        // 侧边菜单更新选项
        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VpnManager.getInstance().canClick()) {
                    // 统计用户点击更新事件
                    EventTracker.getInstance().track(MainActivity.this, "upgrade");
                    // 检测网络连接状态
                    boolean isConnected = ConnectionChecker.getInstance().isNetworkAvailable(MainActivity.this);
                    if (!isConnected) {
                        return;
                    }

                    Analytics.getInstance().logEvent(MainActivity.this, "click_upgrade_app_button");
                    handleMenuAction(5);
                }
            }
        });
    }

    // 显示操作框
    private void showServerSelectDialog() {
        // Wrapped in runOnUiThread so it can be called from any thread. Same dialog type 5 as
        // handler code 2, but no interstitial follows either choice.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ConfirmDialog(MainActivity.this, 5, new DialogListener() {
                    @Override
                    public void onConfirm() {
                        startActivityForResult(new Intent(MainActivity.this, ServerListActivity.class), 1);
                    }

                    @Override
                    public void onCancel() {
                        selectSmartConnect();
                    }
                }).show();
            }
        });

    }

    // 显示操作框
    private void showDisconnectDialog() {
        // Dialog type 7. Confirm clears connecting before removing the queued steps, so nothing
        // re-enters the attempt. Cancel leaves the attempt running unchanged.
        new ConfirmDialog(this, 7, new DialogListener() {
            @Override
            public void onConfirm() {
                connecting = false;
                // An attempt still waiting on message 1 or 3 is dropped.
                handler.removeMessages(1);
                handler.removeMessages(3);
                setStatusText(getString(R.string.tap_to_connect));
                VpnManager.getInstance().stopConnectTiming();
                disconnectVpn(false);
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * Prefers AppConfig.userInfo, then UserInfoManager. With neither, the ID line is hidden and
     * the icon is re-laid at 60 units instead of 88.
     */
    private void refreshUserProfile() {
        try {
            UserInfo userInfo = AppConfig.userInfo;
            if (userInfo != null) {
                showUserId(userInfo);
            } else {
                userInfo = UserInfoManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    showUserId(userInfo);
                } else {
                    userIdText.setVisibility(View.GONE);
                    userIcon = findViewById(R.id.user_icon);
                    LinearLayout.LayoutParams linear_icon_Params = new LinearLayout.LayoutParams(scaleWidth(60), scaleWidth(60));
                    userIcon.setLayoutParams(linear_icon_Params);
                    userIcon.setBackground(DrawableLoader.getInstance().loadDrawable(this, "assets/res/home_drawable/menu_icon.png"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 跳转到服务器忙 页面
    private void startServerBusy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(MainActivity.this, ServerBusyActivity.class));
            }
        });
    }

    // 显示用户ID信息
    private void showUserId(UserInfo userInfo) {
        userIdText.setVisibility(View.VISIBLE);
        userIdText.setText("ID:" + userInfo.getId());
    }

    /**
     * Shared teardown: stops the countdown, shows the disconnected picture and stops the VPN. It
     * leaves the connecting and connected flags to the caller. Only cancelConnection passes true,
     * which adds interstitial slot 3; free-time expiry and the disconnect dialog pass false.
     */
    private void disconnectVpn(boolean onCancel) {
        // 停止计数
        if (MainActivity.freeTimeTimer != null) {
            MainActivity.freeTimeTimer.cancel();
        }
        updateConnectImage(false);
        VpnManager.getInstance().setStatusTask(null);
        VpnController.disconnect();

        if (onCancel) {
            // 加载广告
            AdHelper.getInstance().showInterstitial(MainActivity.this, 3);
        }
    }

    /**
     * Posted to the UI thread. It also ends the connecting-dots animation, so any final status
     * passed here stays on screen.
     */
    private void setStatusText(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectStateText.setText(status);
                if (connectingTimer != null) {
                    connectingTimer.cancel();
                    connectingTimer = null;
                }
            }
        });
    }

    /**
     * A tap on a live tunnel ends up here. In smart-connect mode selectedServer is cleared and the
     * view refreshed, so the placeholder replaces the last server used.
     */
    private void cancelConnection() {
        // 取消VPN连接
        VpnManager.getInstance().stopConnectTiming();
        disconnectVpn(true);
        if (getString(R.string.smart_connect).equals(selectedLocation)) {
            selectedServer = null;
            refreshConnectionState();
        }
    }

    // handle start connecting vpn process
    private void startConnection() {
        // Each early exit resets connecting, which the click handlers set before calling.
        if (!ConnectionChecker.getInstance().isNetworkAvailable(this)) {
            connecting = false;
            return;
        }

        // Below level 100 with no remaining time, notice 2 is shown and nothing connects.
        if (UserPlanManager.getInstance().getUserLevel() != 100) {
            if (FreeTimeManager.getInstance().getRemainingTime() <= 0) {
                connecting = false;
                VpnManager.getInstance().showNotice(2);
                return;
            }
        }

        connecting = true;

        updateConnectImage(false);

        VpnManager.getInstance().startConnectTiming();
        VpnManager.getInstance().setStatusTask(null);

        VpnConnector.getInstance().setActivity(currentActivity);

        // Smart versus manual is decided by comparing selectedLocation with the smart-connect
        // label text.
        if (getString(R.string.smart_connect).equals(selectedLocation)) {
            VpnConnector.getInstance().setConnectType("auto_connect");

            // Each smart attempt restarts the walk from the first candidate, which startConnecting
            // advances.
            connectIndex = 0;
            Analytics.getInstance().logEvent(MainActivity.this, "click_auto_connect");
            if (UserPlanManager.getInstance().getUserLevel() == 100) {
                Analytics.getInstance().logEvent(MainActivity.this, "vip_click_auto_connect");
            }
            // AppConfig.autoConnectStarted is process-wide, so only the first auto-connect since
            // launch waits 2000 ms; later ones wait 1000 ms.
            if (!AppConfig.autoConnectStarted) {
                AppConfig.autoConnectStarted = true;
                handler.sendEmptyMessageDelayed(1, 2000);
            } else {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        } else {
            VpnConnector.getInstance().setConnectType("select_connect");

            // Manual mode uses the server held in ServerSelection. Below level 100 a busy server
            // ends the attempt and opens the busy screen instead.
            selectedServer = ServerSelection.getInstance().server;
            if (UserPlanManager.getInstance().getUserLevel() != 100) {
                if (selectedServer.isBusy()) {
                    // 显示服务器忙
                    resetConnectionState();
                    startServerBusy();
                    return;
                }
            }

            showConnectingStatus(getString(R.string.start_connecting));

            Analytics.getInstance().logEvent(MainActivity.this, "click_manual_connect");
            if (UserPlanManager.getInstance().getUserLevel() == 100) {
                Analytics.getInstance().logEvent(MainActivity.this, "vip_click_manual_connect");
            }
            // 记录连接开始时间
            connectStartTime = System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    /**
     * Only hides the free-time UI for level 100. Nothing here shows it again for other levels.
     */
    public void updateVipState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UserPlanManager.getInstance().getUserLevel() == 100) {
                    freeTimeText.setText("Free Time : -- --");
                    freeTimeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onVpnStopped() {
        try {
            // 显示连接按钮状态
            setStatusText(getString(R.string.tap_to_connect));
            VpnConnector.getInstance().reportDisconnect(MainActivity.this, connectedHost, connected);

            // AppConfig.stopHandled makes this permission request happen at most once per process,
            // on the first stop seen.
            if (!AppConfig.stopHandled) {
                AppConfig.stopHandled = true;
                new VpnPermissionRequester().request(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVpnCancelled() {
        try {
            // A cancel seen while launchingActivity is set is treated as side effect of opening
            // another screen: the flag is consumed and nothing else changes.
            if (launchingActivity) {
                launchingActivity = false;
            } else {
                // A cancel during an attempt rolls it back. It also sets shouldUpdate to false so
                // the next onResume refresh does not redraw over this state, and in smart-connect
                // mode it drops selectedServer.
                if (connecting) {
                    connecting = false;
                    connected = false;
                    shouldUpdate = false;
                    setStatusText(getString(R.string.tap_to_connect));

                    VpnManager.getInstance().setStatusTask(null);

                    Analytics.getInstance().logEvent(this, "VpnPermissionNotGranted");

                    if (getString(R.string.smart_connect).equals(selectedLocation)) {
                        selectedServer = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVpnConnected() {
        try {
            // lastHost is set here so refreshConnectionState compares later pendingHost values
            // against the host that actually connected.
            lastHost = MainActivity.currentHost;
            connectedHost = MainActivity.currentHost;

            // Clearing both change flags makes refreshConnectionState stop re-adopting the
            // selection on later resumes.
            if (ServerSelection.getInstance().smartChanged) {
                ServerSelection.getInstance().smartChanged = false;
            }

            if (ServerSelection.getInstance().serverChanged) {
                ServerSelection.getInstance().serverChanged = false;
            }

            VpnStateNotifier.getInstance().onConnected(this);
            connecting = false;
            connected = true;

            setStatusText(getString(R.string.connected));
            VpnManager.getInstance().setStatusTask(null);

            updateConnectImage(true);

            VpnManager.getInstance().showServer(selectedServer);

            VpnManager.getInstance().onConnected(handler, connectStartTime, connectedHost);

            // Any earlier timer is cancelled first. Otherwise two timers would each post code 4,
            // and free time would drop twice per second.
            if (UserPlanManager.getInstance().getUserLevel() != 100) {
                try {
                    if (freeTimeTimer != null) {
                        freeTimeTimer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                startFreeTimeTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * The task runs on the Timer's own thread and only posts code 4, so the countdown work happens
     * on the main looper. A delay of 0 sends the first tick immediately and then one every 1000
     * ms. A cancelled Timer cannot take new tasks, so each start builds a new one.
     */
    public void startFreeTimeTimer() {
        freeTimeTimer = new Timer();
        // 减少空闲时间
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 4;
                handler.sendMessage(message);
            }
        };
        freeTimeTimer.schedule(task, 0L, 1000);

    }

    // 视频广告点击Listener
    private RewardedAdListener rewardAdListener = new RewardedAdListener() {
        @Override
        public void onAdClosed() {
            // commit writes synchronously, so the close time is stored before this callback
            // returns.
            SharedPreferences.Editor prefsEditor = prefs.edit();
            long closeTime = System.currentTimeMillis();
            prefsEditor.putLong("ad_close_time", closeTime);
            prefsEditor.commit();
        }

        @Override
        public void onRewarded() {
            // The reward is recorded first, then the plan's reward time is added, and the label is
            // redrawn from FreeTimeManager's updated value.
            Analytics.getInstance().logEvent(MainActivity.this, "watch_video_success");
            // 观看视频奖励免费时间
            FreeTimeManager.getInstance().recordReward(MainActivity.this);
            FreeTimeManager.getInstance().addTime(UserPlanManager.getInstance().getPlanConfig(MainActivity.this).getRewardTime());
            // 显示可用空闲时间
            String freeTime = FreeTimeManager.getInstance().getFormattedTime(MainActivity.this);
            freeTimeText.setText("Free Time : " + freeTime);
        }

        @Override
        public void onAdFailed() {

        }
    };

    // 支付监听
    private PaymentCallback paymentListener = new PaymentCallback() {
        @Override
        public void onPurchaseSuccess(final String transactionId, final String purchaseToken) {
            // 用户支付完成
            try {
                // The purchasing flag is cleared on success and on failure alike. On success the
                // free-time UI is hidden and the countdown stopped before VIP state is refreshed
                // and the purchase verified.
                PaymentManager.getInstance().purchasing = false;
                freeTimeLayout.setVisibility(View.GONE);
                // 设置免费时间
                freeTimeText.setText("Free Time : -- --");

                // 如果触发时间已经开始计数，停止计数
                if (freeTimeTimer != null) {
                    freeTimeTimer.cancel();
                }
                VpnManager.getInstance().refreshVipState();
                VpnManager.getInstance().verifyPurchase(transactionId, purchaseToken);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any open VIP, offer or video-confirm screen is closed so the user lands
                        // back on this screen after paying.
                        UiUtils.showToast(MainActivity.this, getString(R.string.payment_successful));
                        // 关闭支付页面
                        if (PushOfferActivity.instance != null) {
                            PushOfferActivity.instance.finish();
                        }
                        if (VIPActivity.currentActivity != null) {
                            VIPActivity.currentActivity.finish();
                        }
                        if (VideoConfirmActivity.currentActivity != null) {
                            VideoConfirmActivity.currentActivity.finish();
                        }
                    }
                });
            } catch (Exception e) {
                // VIP state is refreshed even when an earlier step throws, so a completed purchase
                // still lifts the limit.
                VpnManager.getInstance().refreshVipState();
                e.printStackTrace();
            } catch (Error e) {
                VpnManager.getInstance().refreshVipState();
                e.printStackTrace();
            }
        }

        @Override
        public void onPurchaseFailed(int errorCode) {
            // 支付失败
            PaymentManager.getInstance().purchasing = false;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, getString(R.string.payment_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

}
