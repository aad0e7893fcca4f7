/*
 * Tests the home screen's side menu. It checks that the drawer opens and closes, that the user ID
 * it shows is kept across a relaunch, that its items start the VIP page, the store listing and the
 * feedback form, and how the feedback form's send button behaves. The drawer animates, so after
 * each tap the frames helper draws the window repeatedly, letting the slide finish before the
 * drawer state is checked.
 */
package encrypt.vpn.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.expressvpn.modyolo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import encrypt.vpn.main.ui.view.activity.FeedBackUI;
import encrypt.vpn.main.ui.view.activity.MainActivity;
import encrypt.vpn.main.ui.view.activity.VIPActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestSupport {

    // A second of screen frames: the drawer slides as the window is drawn.
    private static void frames(Activity activity) {
        // A 320×470 bitmap gives the decor view something to draw on; sixty 16 ms steps make about
        // one second of frames at 60 per second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            idleFor(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void theMenuOpensWithTheUserIdAndTheBackArrowClosesIt() {
        MainActivity main = launchHome();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        tap(main, R.id.email_suggest);
        frames(main);
        // Once open, the drawer's content child is shifted right, which shows the slide really
        // ran.
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertTrue(drawer.getChildAt(0).getTranslationX() > 0);
        String id = text(main, R.id.user_id);
        // The label is ID: followed by exactly eight word characters.
        assertTrue(id.matches("ID:\\w{8}"));

        tap(main, R.id.back);
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        // Destroying the first screen and building a new one checks that the same ID comes back
        // rather than a new one per screen.
        home.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(again, R.id.email_suggest);
        frames(again);
        assertEquals(id, text(again, R.id.user_id));
    }

    @Test
    public void theMenuItemsOpenTheirScreens() {
        MainActivity main = launchHome();
        tap(main, R.id.layout_go_premium);
        Intent premium = shadowOf(main).getNextStartedActivity();
        assertEquals(VIPActivity.class.getName(), premium.getComponent().getClassName());
        // The menu entry marks the VIP page as opened from left.
        assertEquals("left", premium.getStringExtra("page_from"));

        tap(main, R.id.layout_rate_us);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate us and upgrade both open the app's own store listing as a market URL.
        assertEquals("market://details?id=encrypt.vpn.main", store.getDataString());

        tap(main, R.id.layout_upgrade_app);
        assertEquals("market://details?id=encrypt.vpn.main", shadowOf(main).getNextStartedActivity().getDataString());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the upgrade item starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(main, R.id.layout_upgrade_app);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void contactUsSendsTheTextAndNothingWhenEmpty() {
        MainActivity main = launchHome();
        tap(main, R.id.layout_contact_us);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedBackUI.class.getName(), intent.getComponent().getClassName());

        FeedBackUI feedback = Robolectric.buildActivity(FeedBackUI.class, intent).setup().get();
        // The form is found by position: the content root's first child holds the text field first
        // and the send button second.
        ViewGroup form = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        EditText text = (EditText) form.getChildAt(0);
        Button send = (Button) form.getChildAt(1);
        // Sending with the field empty keeps the page open; the final count of exactly one
        // feedback report shows this tap posted nothing.
        send.performClick();
        assertFalse(feedback.isFinishing());

        text.setText("Fast servers, thanks");
        send.performClick();
        assertTrue(feedback.isFinishing());
        waitFor(() -> backend.reports("/feedback").stream().anyMatch(r -> r.contains("Fast servers, thanks")));
        assertEquals(1, backend.reports("/feedback").size());
    }
}
