/*
 * Exercises the server list screen. It covers what the free and VIP lists show, the ping text and
 * colour rules, and the switch that expands the free list. It also covers picking free, busy and
 * VIP servers, the ping button with no network or while connected, the back button, and sorting
 * under a Chinese locale. openList taps the home screen's channel bar, pauses the shared home
 * controller and builds the list from the started intent. Tests that need the home screen again
 * resume that controller, after which its channel bar shows the pick. The static
 * MainActivity.pendingHost and currentHost carry the pick and the live connection between the two
 * screens.
 */
package encrypt.vpn.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.expressvpn.modyolo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.vpn.billing.PaymentManager;
import app.core.vpn.model.ServerInfo;
import billing.Store;
import encrypt.vpn.main.ui.view.activity.MainActivity;
import encrypt.vpn.main.ui.view.activity.ServerBusyActivity;
import encrypt.vpn.main.ui.view.activity.ServerListActivity;
import encrypt.vpn.main.ui.view.activity.VIPActivity;
import encrypt.vpn.main.ui.view.dialog.ConnectingDialog;
import g.a.b.j.loading.PingColors;
import g.a.b.j.loading.ServerManager;
import vpnlib.VpnController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerListTest extends AppTestSupport {
    // Opens the server list from the home screen's channel bar.
    private ActivityController<ServerListActivity> openList() {
        tap(home.get(), R.id.channel_chose);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ServerListActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing home mirrors the list opening on top of it; the later home.resume calls depend
        // on this.
        home.pause();
        return Robolectric.buildActivity(ServerListActivity.class, intent).setup();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names are read through the adapter, so no row has to be laid out.
            names.add(((ServerInfo) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static View row(ListView list, int position) {
        // Builds a row from the adapter on demand, with no old view to recycle.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void showsFourFreeServersAndTheVipServersWithTheirPings() {
        launchHome();
        ServerListActivity list = openList().get();
        ListView free = list.findViewById(R.id.free_list);
        ListView vip = list.findViewById(R.id.vip_list_1);
        // By default the free list shows these four in this order, and the VIP list shows two.
        assertEquals(List.of("United States", "Germany", "Japan", "United Kingdom"), names(free));
        assertEquals(List.of("Singapore", "Canada"), names(vip));

        for (ListView view : new ListView[]{free, vip}) {
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                ServerInfo server = (ServerInfo) view.getAdapter().getItem(i);
                View row = row(view, i);
                TextView ping = row.findViewById(R.id.ping_text);
                // The shown ping is the parsed ping times its multiplier, cut to an int. For
                // example, 120 at multiplier 1.5 shows 180ms, while 1000 or more shows --.
                int shown = (int) (Integer.parseInt(server.getPing()) * server.getPingMultiplier());
                assertEquals(shown >= 1000 ? "--" : shown + "ms", ping.getText().toString());
                // The colour comes from PingColors for the same shown value.
                assertEquals(PingColors.getInstance().getColor(shown), ping.getCurrentTextColor());
                assertEquals(server.getName(), ((TextView) row.findViewById(R.id.chann_contry_text)).getText().toString());
                assertNotNull(((ImageView) row.findViewById(R.id.chann_id_img)).getDrawable());
                // The VIP badge shows only in the VIP list.
                assertEquals(view == vip ? View.VISIBLE : View.GONE, row.findViewById(R.id.img_vip).getVisibility());
            }
        }
        // 1500 times any ping is over a second
        assertEquals("--", ((TextView) row(free, 3).findViewById(R.id.ping_text)).getText().toString());
    }

    @Test
    public void pingRulesForUnknownPingsAndBands() {
        PingColors colors = PingColors.getInstance();
        // The colour bands change at 200 and 500: 199 and 200 differ, 200 and 499 share a colour,
        // and 500 differs again.
        assertTrue(colors.getColor(199) != colors.getColor(200));
        assertTrue(colors.getColor(499) == colors.getColor(200));
        assertTrue(colors.getColor(500) != colors.getColor(499));
        ServerInfo unknown = new ServerInfo();
        ArrayList<ServerInfo> one = new ArrayList<ServerInfo>(List.of(unknown));
        // A bare ServerInfo in a one-item adapter still gets a row, and that row shows --.
        View row = new g.a.b.j.serverlist.ServerListAdapter(context, one).getView(0, null, null);
        assertEquals("--", ((TextView) row.findViewById(R.id.ping_text)).getText().toString());
    }

    @Test
    public void theSwitchRowShowsAllFreeServersThenFourAgain() {
        launchHome();
        ServerListActivity list = openList().get();
        ListView free = list.findViewById(R.id.free_list);
        list.findViewById(R.id.server_switch_layout).performClick();
        // The switch toggles the free list between all five free servers and the first four.
        assertEquals(5, free.getAdapter().getCount());
        list.findViewById(R.id.server_switch_layout).performClick();
        assertEquals(4, free.getAdapter().getCount());
    }

    @Test
    public void aPickedServerIsShownReportedAndConnectedThenSmartConnectComesBack() {
        giveFreeTime(600);
        MainActivity main = launchHome();
        ServerListActivity list = openList().get();
        ListView free = list.findViewById(R.id.free_list);
        // Picking row 1, Germany, closes the list and stores its host as pendingHost. The click
        // report carries the country, the IP and a VIP state of 0.
        free.performItemClick(row(free, 1), 1, 1);
        assertTrue(list.isFinishing());
        assertEquals("127.0.0.3", MainActivity.pendingHost);
        waitFor(() -> backend.reports("/report/server_click").stream()
                .anyMatch(r -> r.contains("\"country_name\":\"Germany\"") && r.contains("\"ip\":\"127.0.0.3\"") && r.contains("\"click_vip_state\":0")));
        // Resuming home shows the pending pick in the channel bar.
        home.resume();
        assertEquals("Germany", text(main, R.id.chann_contry_text));

        tap(main, R.id.open_click);
        idleFor(1000);
        waitFor(VpnController::isConnected);
        assertEquals("127.0.0.3", MainActivity.currentHost);

        ActivityController<ServerListActivity> again = openList();
        // fast_servers sets the pick back to Smart Connect and closes the list.
        again.get().findViewById(R.id.fast_servers).performClick();
        assertTrue(again.get().isFinishing());
        // closing the list keeps the smart connect pick
        again.pause().stop().destroy();
        home.resume();
        assertEquals("Smart Connect", text(main, R.id.chann_contry_text));
        // the pick changed while connected: the old connection is stopped
        assertFalse(VpnController.isConnected());
    }

    @Test
    public void aBusyServerOpensTheBusyPageForAFreeUser() {
        giveFreeTime(600);
        MainActivity main = launchHome();
        ServerListActivity list = openList().get();
        ListView free = list.findViewById(R.id.free_list);
        list.findViewById(R.id.server_switch_layout).performClick();
        // Row 4 exists only in the expanded list. It is busy, so connecting sends a free user to
        // the busy page and starts no attempt.
        free.performItemClick(row(free, 4), 4, 4);
        home.resume();
        tap(main, R.id.open_click);
        assertEquals(ServerBusyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Tap to connect", text(main, R.id.connect_state));
        assertFalse(VpnController.starting);
    }

    @Test
    public void aVipServerNeedsLevel100() {
        launchHome();
        ServerListActivity list = openList().get();
        ListView vip = list.findViewById(R.id.vip_list_1);
        vip.performItemClick(row(vip, 0), 0, 0);
        // For a free user a VIP pick keeps the list open and opens the VIP page marked
        // server_list.
        assertFalse(list.isFinishing());
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(VIPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("server_list", next.getStringExtra("page_from"));

        Store.setPaid(true);
        // Buying encrypt0003 directly raises the user to VIP, so the same pick then closes the
        // list and stores Singapore's host.
        PaymentManager.getInstance().purchase(list, "encrypt0003", false);
        idleFor(100);
        vip.performItemClick(row(vip, 0), 0, 0);
        assertTrue(list.isFinishing());
        assertEquals("127.0.0.7", MainActivity.pendingHost);
    }

    @Test
    public void thePingButtonWithoutNetworkSaysSo() {
        launchHome();
        ServerListActivity list = openList().get();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.findViewById(R.id.start_ping).performClick();
        assertEquals(context.getString(R.string.dialog_no_network), shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void thePingButtonDisconnectsFirstThenPingsAgain() throws Exception {
        giveFreeTime(600);
        MainActivity main = launchHome();
        smartConnect(main);
        ServerListActivity list = openList().get();
        // Closing Germany's tunnel makes its next ping fail.
        backend.closeTunnel("127.0.0.3");

        // While connected, the ping button first asks to disconnect. Accepting stops the VPN and
        // shows a ConnectingDialog while pinging runs.
        list.findViewById(R.id.start_ping).performClick();
        AlertDialog ask = latestDialog();
        assertEquals(context.getString(R.string.dialog_disconnect_to_ping), shadowOf(ask).getMessage().toString());
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertFalse(VpnController.isConnected());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ConnectingDialog && progress.isShowing());

        idleFor(1500);
        // The failed ping drops the host from the pings preferences. About 8 s later the progress
        // dialog has closed and Germany's row shows --.
        waitFor(() -> !context.getSharedPreferences("pings", Context.MODE_PRIVATE).contains("127.0.0.3"));
        idleFor(8000);
        assertFalse(progress.isShowing());
        ListView free = list.findViewById(R.id.free_list);
        assertEquals("--", ((TextView) row(free, 1).findViewById(R.id.ping_text)).getText().toString());
    }

    @Test
    public void backKeepsTheEarlierPick() {
        MainActivity main = launchHome();
        ServerListActivity list = openList().get();
        ListView free = list.findViewById(R.id.free_list);
        free.performItemClick(row(free, 2), 2, 2);
        home.resume();
        ActivityController<ServerListActivity> again = openList();
        // Back closes the list without a new pick: pendingHost ends empty and the earlier pick,
        // Japan, stays in the bar.
        again.get().findViewById(R.id.back_listview_layout).performClick();
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();
        assertEquals("", MainActivity.pendingHost);
        home.resume();
        assertEquals("Japan", text(main, R.id.chann_contry_text));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChineseTheListsAreSortedByPing() {
        launchHome();
        ServerListActivity list = openList().get();
        // The list is expanded so all five free servers are checked.
        list.findViewById(R.id.server_switch_layout).performClick();
        ListView free = list.findViewById(R.id.free_list);
        // Starting at -1 lets any first shown value of 0 or more pass; each later one must be no
        // lower than the one before.
        long last = -1;
        for (int i = 0; i < free.getAdapter().getCount(); i++) {
            ServerInfo server = (ServerInfo) free.getAdapter().getItem(i);
            long shown = (long) (Integer.parseInt(server.getPing()) * server.getPingMultiplier());
            assertTrue(shown >= last);
            last = shown;
        }
    }
}
