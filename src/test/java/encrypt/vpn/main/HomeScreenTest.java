/*
 * Drives the home screen under Robolectric through its connect button. It covers a missing
 * free-time grant, an unreachable server, stopping an attempt or a connection, free time running
 * out, a refused VPN permission, no network and closing the screen. Each test launches the screen
 * through AppTestSupport, often after granting free time. It then taps views, lets time pass with
 * idleFor and polls with waitFor until the VPN state, the on-screen text or the reports seen by
 * the fake backend settle. VpnController and the MainActivity host fields are static and are read
 * directly to see what the app did.
 */
package encrypt.vpn.main;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.expressvpn.modyolo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Comparator;

import app.core.vpn.model.ServerInfo;
import encrypt.vpn.main.ui.view.activity.MainActivity;
import encrypt.vpn.main.ui.view.activity.ServerListActivity;
import encrypt.vpn.main.ui.view.activity.VideoConfirmActivity;
import g.a.b.j.loading.FreeTimeManager;
import g.a.b.j.loading.ServerManager;
import vpnlib.VpnController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTestSupport {

    // The best free server that is not busy, by the ping the list shows.
    private static ServerInfo bestFreeServer() {
        // Keeps servers whose VIP type is not 1 and that are not busy, and takes the lowest parsed
        // ping times its multiplier. For example, a ping of 80 at multiplier 1.5 scores 120 and
        // loses to a ping of 100 at multiplier 1. get() throws when no such server exists, so this
        // must run after the server list has loaded.
        return ServerManager.getInstance().getServers().stream()
                .filter(s -> s.getVipType() != 1 && !s.isBusy())
                .min(Comparator.comparingDouble(s -> Integer.parseInt(s.getPing()) * s.getPingMultiplier())).get();
    }

    @Test
    public void startsOnSmartConnectWithNoFreeTime() {
        MainActivity home = launchHome();
        // A fresh launch with no free time shows a zeroed counter, the Smart Connect pick and the
        // idle button label.
        assertEquals("Free Time : 00:00:00", text(home, R.id.user_free_time));
        assertEquals("Smart Connect", text(home, R.id.chann_contry_text));
        assertEquals("Tap to connect", text(home, R.id.connect_state));
    }

    @Test
    public void withoutFreeTimeConnectOpensTheVideoPage() {
        MainActivity home = launchHome();
        tap(home, R.id.open_click);
        // Without free time the connect tap opens the video page instead of starting the VPN.
        // page_type is read with a default of 0, so a missing extra fails the check for 2.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("page_type", 0));
        // Waiting 3 s covers the delay before a smart connect attempt, so the check below proves
        // no attempt was queued behind the video page.
        idleFor(3000);
        assertFalse(VpnController.isConnected() || VpnController.starting);
    }

    @Test
    public void smartConnectConnectsToTheBestServerAndCountsDown() throws Exception {
        giveFreeTime(600);
        MainActivity home = launchHome();
        smartConnect(home);

        ServerInfo best = bestFreeServer();
        // The connection must go to the host bestFreeServer picks, and that server's name replaces
        // Smart Connect in the channel bar.
        assertEquals(best.getHost(), MainActivity.currentHost);
        assertEquals("Connected", text(home, R.id.connect_state));
        assertEquals(best.getName(), text(home, R.id.chann_contry_text));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The connect report arrives asynchronously, so it is polled for until one carries state
        // 2; no disconnect report may exist yet.
        waitFor(() -> backend.reports("/report/connect").stream().anyMatch(r -> r.contains("\"state\":2")));
        assertTrue(backend.reports("/report/disconnect").isEmpty());
        // With 600 s granted the counter must drop to 598 s or less. 598 s is 00:09:58, so the
        // label starts with 00:09:5 for any value from 590 to 599.
        waitFor(() -> FreeTimeManager.getInstance().getRemainingTime() <= 598);
        assertTrue(text(home, R.id.user_free_time).startsWith("Free Time : 00:09:5"));
    }

    @Test
    public void anUnreachableServerIsSkippedAndNoneLeftOffersTheList() throws Exception {
        giveFreeTime(600);
        MainActivity home = launchHome();
        ServerInfo best = bestFreeServer();
        // Closing the best free server's tunnel makes the first attempt fail, so the app has to
        // move on to another server.
        backend.closeTunnel(best.getHost());
        tap(home, R.id.open_click);
        idleFor(2000);
        // After the 2 s delay the attempt to the closed host runs and ends unconnected; the
        // following 10 s give the next server its turn.
        waitFor(() -> !VpnController.starting);
        assertFalse(VpnController.isConnected());
        idleFor(10000);
        waitFor(VpnController::isConnected);
        // The connection that finally succeeds must be to a host other than the closed one.
        assertFalse(best.getHost().equals(MainActivity.currentHost));

        // Closes every other free, non-busy server too, so no reachable free host is left; the
        // best host is skipped because its tunnel is already closed.
        for (ServerInfo server : ServerManager.getInstance().getServers()) {
            if (server.getVipType() != 1 && !server.isBusy() && !server.getHost().equals(best.getHost())) {
                backend.closeTunnel(server.getHost());
            }
        }
        // The first tap ends the running connection; the second starts a smart connect that meets
        // only closed tunnels.
        tap(home, R.id.open_click);
        idleFor(1000);
        waitFor(() -> !VpnController.isConnected());
        tap(home, R.id.open_click);
        // Each round lets 10 s pass and waits for the attempt to end, for at most six rounds. The
        // loop stops as soon as a dialog appears.
        for (int attempt = 0; attempt < 6 && latestDialog() == null; attempt++) {
            idleFor(10000);
            waitFor(() -> !VpnController.starting);
        }
        AlertDialog dialog = latestDialog();
        // When the attempts have failed, the app shows the connect-failed message and resets the
        // button.
        assertEquals(context.getString(R.string.dialog_connect_failed), shadowOf(dialog).getMessage().toString());
        assertEquals("Tap to connect", text(home, R.id.connect_state));
        // The dialog's positive button leads to the server list.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(ServerListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingWhileConnectingAsksAndStops() {
        giveFreeTime(600);
        MainActivity home = launchHome();
        // the attempt waits on the VPN permission
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        tap(home, R.id.open_click);
        // With a prepare intent set, the attempt stays in starting after the 2 s delay, because no
        // permission result is ever delivered.
        idleFor(2000);
        assertTrue(VpnController.starting);
        // Tapping the connect layout while starting asks for confirmation; accepting clears
        // starting and resets the label.
        tap(home, R.id.click_connect_layout);
        AlertDialog dialog = latestDialog();
        assertEquals(context.getString(R.string.dialog_stop_connecting), shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(VpnController.starting);
        assertEquals("Tap to connect", text(home, R.id.connect_state));
    }

    @Test
    public void stoppingBeforeTheAttemptStartsCancelsIt() {
        giveFreeTime(600);
        MainActivity home = launchHome();
        // the first smart connect waits 2 s before its attempt; the stop comes after 1 s
        tap(home, R.id.open_click);
        // The stop is confirmed before the queued attempt runs; the 3 s wait then shows that the
        // attempt never started.
        tap(home, R.id.click_connect_layout);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        idleFor(3000);
        assertFalse(VpnController.isConnected() || VpnController.starting);
        assertEquals("Tap to connect", text(home, R.id.connect_state));
    }

    @Test
    public void tappingWhileConnectedDisconnectsAndReports() {
        giveFreeTime(600);
        MainActivity home = launchHome();
        smartConnect(home);
        // The host is saved before the tap because the disconnect report must name it.
        String host = MainActivity.currentHost;
        tap(home, R.id.open_click);
        assertFalse(VpnController.isConnected());
        waitFor(() -> "Tap to connect".equals(text(home, R.id.connect_state)));
        // The disconnect report must carry the saved host and "connected":true for the session
        // that just ended.
        waitFor(() -> backend.reports("/report/disconnect").stream().anyMatch(r -> r.contains(host) && r.contains("\"connected\":true")));
    }

    @Test
    public void freeTimeRunningOutDisconnects() {
        // One second of free time runs out right after connecting, so the app must disconnect by
        // itself and report it.
        giveFreeTime(1);
        MainActivity home = launchHome();
        tap(home, R.id.open_click);
        idleFor(2000);
        waitFor(() -> !backend.reports("/report/disconnect").isEmpty());
        assertFalse(VpnController.isConnected());
        assertEquals("Free Time : 00:00:00", text(home, R.id.user_free_time));
        waitFor(() -> "Tap to connect".equals(text(home, R.id.connect_state)));
    }

    @Test
    public void aRefusedVpnPermissionResetsTheButton() {
        giveFreeTime(600);
        MainActivity home = launchHome();
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        tap(home, R.id.open_click);
        idleFor(2000);
        // The permission screen was started for a result; returning RESULT_CANCELED is how a
        // refusal reaches the activity.
        Intent permission = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(permission, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("Tap to connect", text(home, R.id.connect_state));
        assertFalse(VpnController.isConnected() || VpnController.starting);
    }

    @Test
    public void withoutNetworkConnectDoesNothing() {
        giveFreeTime(600);
        MainActivity home = launchHome();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tap must start no attempt and open no other screen, even
        // after 3 s.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(home, R.id.open_click);
        idleFor(3000);
        assertEquals("Tap to connect", text(home, R.id.connect_state));
        assertFalse(VpnController.starting);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backGoesToTheBackgroundAndClosingDisconnects() throws Exception {
        giveFreeTime(600);
        // Built by hand rather than with launchHome because the controller is needed later to
        // destroy the screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        waitFor(() -> ServerManager.getInstance().getServers().size() == 7);
        // Back must move the task behind others, not finish the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        assertTrue(shadowOf(home).isTaskMovedToBack());
        waitFor(() -> ServerManager.getInstance().hasPingResults(home));
        smartConnect(home);
        // Destroying the screen while connected must stop the VPN.
        controller.pause().stop().destroy();
        assertFalse(VpnController.isConnected());
        // the countdown ends with the screen
        shadowOf(Looper.getMainLooper()).idle();
        // The remaining time is read after one idle, then 2.5 s of real time pass and the looper
        // idles again. An unchanged value shows the countdown no longer ticks.
        long left = FreeTimeManager.getInstance().getRemainingTime();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, FreeTimeManager.getInstance().getRemainingTime());
    }
}
