/*
 * Drives the free-time features end to end. It covers a rewarded video adding its reward time, and
 * the no-ad wait that grants time and opens a notice page. It also covers interstitials around
 * connecting and on the server list, and the watch and notice pages opened directly by page type.
 * AdNetwork.failLoads decides whether ads load, and the ad_close_time preference serves as the
 * sign that an interstitial was shown and closed.
 */
package encrypt.vpn.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.expressvpn.modyolo.R;
import com.facebook.ads.AdNetwork;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.vpn.billing.PaymentManager;
import encrypt.vpn.main.ui.view.activity.MainActivity;
import encrypt.vpn.main.ui.view.activity.ServerListActivity;
import encrypt.vpn.main.ui.view.activity.VideoConfirmActivity;
import g.a.ads.InterstitialAdManager;
import g.a.b.j.loading.FreeTimeManager;
import vpnlib.VpnController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FreeTimeTest extends AppTestSupport {

    private long adCloseTime() {
        // 0 when never written; the tests compare later readings against earlier ones to see an
        // interstitial close.
        return context.getSharedPreferences("full_ad_close", Context.MODE_PRIVATE).getLong("ad_close_time", 0L);
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private static VideoConfirmActivity openPage(int type) {
        // The package and class name are set explicitly. page_type selects the page: 2 is the
        // watch page, and 3 and 4 are the notice pages checked below.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("page_type", type);
        intent.setClassName("encrypt.vpn.main", VideoConfirmActivity.class.getName());
        return Robolectric.buildActivity(VideoConfirmActivity.class, intent).setup().get();
    }

    // The page's content: title, message, then the row or stack of the two buttons.
    private static LinearLayout card(VideoConfirmActivity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        // Goes three levels of first children from the content view down to the card, so any
        // change to the page's view tree breaks this with a cast or null error.
        return (LinearLayout) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void aLoadedRewardedVideoPlaysAndAddsTheRewardTime() {
        MainActivity main = launchHome();
        tap(main, R.id.free_time_rl);
        // Starting from no free time, one rewarded video gives 30 minutes, that is 1800 s, and
        // counts one reward.
        assertEquals("Free Time : 00:30:00", text(main, R.id.user_free_time));
        assertEquals(1, context.getSharedPreferences("free_time", Context.MODE_PRIVATE).getInt("rewards", 0));
        assertTrue(adCloseTime() > 0);
    }

    @Test
    public void withoutAnAdTheWaitGrantsTheNoAdTimeBelowTheMaximum() {
        AdNetwork.failLoads = true;
        MainActivity main = launchHome();
        tap(main, R.id.free_time_rl);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        String first = dialogText(loading);
        // Half a second later the dots have changed, so the loading text animates.
        idleFor(500);
        String second = dialogText(loading);
        assertTrue(first.startsWith("Loading.") && second.startsWith("Loading.") && !first.equals(second));
        // After 3000 ms in all the wait ends: the dialog closes and 20 minutes, 1200 s, is
        // granted.
        idleFor(2500);
        assertFalse(loading.isShowing());
        assertEquals("Free Time : 00:20:00", text(main, R.id.user_free_time));
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(4, notice.getIntExtra("page_type", 0));

        // 1200 + 7200 = 8400 s. At that level the second wait grants nothing and opens page 3
        // instead of 4, so the time stays 8400.
        FreeTimeManager.getInstance().addTime(7200);
        tap(main, R.id.free_time_rl);
        idleFor(3000);
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("page_type", 0));
        assertEquals(8400, FreeTimeManager.getInstance().getRemainingTime());
    }

    @Test
    public void interstitialsShowAfterConnectingDisconnectingAndOnTheServerList() {
        giveFreeTime(600);
        MainActivity main = launchHome();
        // Interstitial type 2 is loaded at launch, used up by the connect, and loaded again within
        // the next 3000 ms.
        assertTrue(InterstitialAdManager.getInstance().isAdReady(2));
        smartConnect(main);
        long afterConnect = adCloseTime();
        assertTrue(afterConnect > 0);
        assertFalse(InterstitialAdManager.getInstance().isAdReady(2));
        idleFor(3000);
        assertTrue(InterstitialAdManager.getInstance().isAdReady(2));

        // The second tap on connect disconnects, and another interstitial closes after it.
        tap(main, R.id.open_click);
        assertTrue(adCloseTime() > afterConnect);
        idleFor(3000);
        long afterDisconnect = adCloseTime();

        tap(main, R.id.channel_chose);
        // Robolectric does not start the activity named by startActivity, so the recorded intent
        // is used here to build the server list.
        Robolectric.buildActivity(ServerListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idleFor(100);
        assertTrue(adCloseTime() > afterDisconnect);
    }

    @Test
    public void theWatchPagePlaysPaysAndCloses() {
        AdNetwork.failLoads = true;
        MainActivity main = launchHome();
        VideoConfirmActivity page = openPage(2);
        LinearLayout card = card(page);
        assertEquals(context.getString(R.string.watch_a_video), ((TextView) card.getChildAt(0)).getText().toString());
        RelativeLayout time = (RelativeLayout) card.getChildAt(2);
        RelativeLayout pay = (RelativeLayout) card.getChildAt(3);

        // no video: the wait grants the no-ad time and opens page 4
        time.performClick();
        // The wait runs on the looper, so it needs these 3000 ms before the page finishes.
        idleFor(3000);
        assertTrue(page.isFinishing());
        assertEquals(1200, FreeTimeManager.getInstance().getRemainingTime());
        assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("page_type", 0));

        // a video: it plays and its reward is added
        AdNetwork.failLoads = false;
        // Loads the ads again now that loads succeed; idleFor(10) lets that load complete.
        InterstitialAdManager.getInstance().initAds(context);
        idleFor(10);
        page = openPage(2);
        ((RelativeLayout) card(page).getChildAt(2)).performClick();
        // 1200 plus the 1800 s reward of a played video gives 3000 s.
        assertEquals(3000, FreeTimeManager.getInstance().getRemainingTime());

        // pay belongs to the first page, which is finishing but still handles clicks. The
        // purchasing flag is up during the attempt and down 10 ms later, when the failure toast
        // shows.
        pay.performClick();
        assertTrue(PaymentManager.getInstance().purchasing);
        idleFor(10);
        assertFalse(PaymentManager.getInstance().purchasing);
        assertEquals(context.getString(R.string.payment_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNoticePagesShowTheirTextsAndOkCloses() {
        launchHome();
        VideoConfirmActivity page = openPage(3);
        LinearLayout card = card(page);
        assertEquals(context.getString(R.string.video_not_loaded), ((TextView) card.getChildAt(0)).getText().toString());
        assertEquals(context.getString(R.string.wait_a_moment), ((TextView) card.getChildAt(1)).getText().toString());
        ViewGroup buttons = (ViewGroup) card.getChildAt(2);
        // Page 3 has a single button in its row, and that button closes the page.
        buttons.getChildAt(0).performClick();
        assertTrue(page.isFinishing());

        page = openPage(4);
        card = card(page);
        // Page 4 reports the no-ad grant: 20 minutes is the 1200 s seen above.
        assertEquals("You got 20 minutes of free time", ((TextView) card.getChildAt(1)).getText().toString());
        ((ViewGroup) card.getChildAt(2)).getChildAt(0).performClick();
        assertTrue(page.isFinishing());
    }
}
