/*
 * Gives every test class a fixed starting point. Before each test it resets the singletons'
 * instance fields and the static flags, sets the VPN permission as granted, and starts a new
 * StubBackend whose URL is written as base_url. After each test it disconnects the VPN, stops the
 * free-time timer and shuts the backend down. The helpers drive the UI as a user would and move
 * the main looper's clock explicitly, so timing in tests comes from idleFor and tap, while waitFor
 * covers work done on real background threads.
 */
package encrypt.vpn.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.expressvpn.modyolo.R;
import com.facebook.ads.AdNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.vpn.AppConfig;
import app.core.vpn.billing.PaymentManager;
import app.core.vpn.logic.manager.ServerSelection;
import backend.StubBackend;
import billing.Store;
import encrypt.vpn.main.ui.view.activity.MainActivity;
import g.a.b.j.loading.FreeTimeManager;
import g.a.b.j.loading.PingColors;
import g.a.b.j.loading.ServerManager;
import g.a.b.j.loading.VpnConnector;
import g.a.b.j.loading.VpnManager;
import vpnlib.VpnController;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stub backend, with the app pointed at it, and with the state
 * that the app keeps in static fields back at its start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected StubBackend backend;
    protected Context context;
    protected ActivityController<MainActivity> home;

    @Before
    public void startBackend() throws Exception {
        // Runs first, so state left in static fields by an earlier test in the same run cannot
        // carry into this one.
        resetStatics();
        // the user granted the VPN permission before
        ShadowVpnService.setPrepareResult(null);
        backend = StubBackend.start(0);
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("base_url", "http://localhost:" + backend.port()).commit();
    }

    @After
    public void stopBackend() throws Exception {
        VpnController.disconnect();
        // Cancelled so its ticks cannot reach a later test; the field stays null when no countdown
        // was started.
        if (MainActivity.freeTimeTimer != null) {
            MainActivity.freeTimeTimer.cancel();
        }
        backend.stop();
    }

    private static void resetStatics() throws Exception {
        for (Class<?> type : new Class<?>[]{VpnManager.class, ServerManager.class, PingColors.class, FreeTimeManager.class,
                VpnConnector.class, ServerSelection.class, PaymentManager.class}) {
            // Nulling instance makes the next getInstance build a fresh object; a listed class
            // without that static field makes this throw.
            setStatic(type, "instance", null);
        }
        AppConfig.pingReported = false;
        AppConfig.autoConnectStarted = false;
        AppConfig.stopHandled = false;
        AppConfig.pinging = false;
        AppConfig.refreshAllowed = true;
        AppConfig.smartConnectSelected = true;
        MainActivity.currentHost = "";
        MainActivity.lastHost = "";
        MainActivity.pendingHost = "";
        MainActivity.selectedLocation = "";
        MainActivity.connectIndex = 0;
        MainActivity.freeTimeTimer = null;
        // Written by reflection, unlike the fields above, which are set directly.
        setStatic(MainActivity.class, "connectedHost", "");
        VpnController.starting = false;
        Store.setPaid(false);
        Field purchases = Store.class.getDeclaredField("purchases");
        purchases.setAccessible(true);
        ((List<?>) purchases.get(null)).clear();
        AdNetwork.failLoads = false;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // The home screen as the launcher opens it, with the backend's servers fetched and pinged.
    protected MainActivity launchHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Seven servers, each with a non-empty ping, means both the list fetch and the ping pass
        // have finished.
        waitFor(() -> ServerManager.getInstance().getServers().size() == 7
                && ServerManager.getInstance().getServers().stream().allMatch(s -> !s.getPing().isEmpty()));
        return home.get();
    }

    // Taps connect and lets the smart connect run until it is connected.
    protected static void smartConnect(Activity home) {
        tap(home, R.id.open_click);
        // Advances the looper two seconds so that the delayed steps of the smart connect run
        // before waiting on the background connection.
        idleFor(2000);
        waitFor(VpnController::isConnected);
    }

    protected void giveFreeTime(long seconds) {
        FreeTimeManager.getInstance().init(context);
        FreeTimeManager.getInstance().addTime(seconds);
    }

    // Runs the main looper, and waits for the background work, until the condition holds.
    protected static void waitFor(BooleanSupplier condition) {
        // A five-second wall-clock limit; fail throws AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // Gives background threads real time, because sleeping does not move the paused
                // main looper's clock.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        // Moves the looper's clock, which SystemClock follows under Robolectric, forward by millis
        // and runs every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Taps like a user: later than the last tap, so that it is not ignored as a double tap.
    protected static void tap(Activity activity, int id) {
        // 1000 ms exceeds VpnManager's 500 ms CLICK_INTERVAL, so canClick accepts this tap.
        idleFor(1000);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static AlertDialog latestDialog() {
        // null when no dialog has been shown; a dialog of another kind makes the cast throw.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(AlertDialog dialog, int button) {
        // getButton gives null for a button the dialog does not have, and the click then throws.
        View view = dialog.getButton(button);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
