/*
 * Covers the paid-plan screens: the VIP page's plan cards and subscribe button, a paid purchase
 * and what it changes, the auto-advancing offer page and the server-busy page. Before
 * Store.setPaid(true) a purchase fails and leaves the user level at 0; after it, purchases
 * succeed. A success is checked through level 100, the pages finishing and a /purchase/check
 * report that names the product.
 */
package encrypt.vpn.main;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.expressvpn.modyolo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.core.vpn.billing.PaymentManager;
import app.core.vpn.util.drawable.DrawableLoader;
import billing.Store;
import encrypt.vpn.main.ui.view.activity.MainActivity;
import encrypt.vpn.main.ui.view.activity.PushOfferActivity;
import encrypt.vpn.main.ui.view.activity.ServerBusyActivity;
import encrypt.vpn.main.ui.view.activity.VIPActivity;
import encrypt.vpn.main.ui.view.activity.VideoConfirmActivity;
import g.a.b.j.loading.UserPlanManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppTestSupport {

    // The VIP page as the home screen's VIP button opens it.
    private VIPActivity openVip(MainActivity main) {
        tap(main, R.id.vip_click);
        // The intent the tap started is handed to a new VIPActivity, so the page gets the extras
        // the home screen set.
        return Robolectric.buildActivity(VIPActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private boolean highlighted(VIPActivity vip, int card) {
        Drawable selected = DrawableLoader.getInstance().loadDrawable(vip, "assets/res/store_drawable/store_selected.png");
        // A card counts as highlighted when its background bitmap is the very object loaded for
        // the selected image. The comparison is by reference, so it only passes if the loader
        // returns the same bitmap for the same path.
        return ((BitmapDrawable) vip.findViewById(card).getBackground()).getBitmap() == ((BitmapDrawable) selected).getBitmap();
    }

    private void assertHighlighted(VIPActivity vip, int card) {
        // Exactly one of the three cards may be highlighted, and it must be the given one.
        for (int each : new int[]{R.id.week_ll, R.id.month_ll, R.id.year_ll}) {
            assertEquals(each == card, highlighted(vip, each));
        }
    }

    @Test
    public void theVipPageMovesItsHighlightAndSubscribesToThePlan() {
        MainActivity main = launchHome();
        VIPActivity vip = openVip(main);
        // The year card is selected when the page opens.
        assertHighlighted(vip, R.id.year_ll);
        tap(vip, R.id.btn_month);
        assertHighlighted(vip, R.id.month_ll);
        tap(vip, R.id.btn_week);
        assertHighlighted(vip, R.id.week_ll);
        tap(vip, R.id.btn_year);
        assertHighlighted(vip, R.id.year_ll);

        vip.findViewById(R.id.sub_now_layout).performClick();
        // purchasing is set by the click and cleared within 10 ms; without a paid store the result
        // is the failed toast and level 0.
        assertTrue(PaymentManager.getInstance().purchasing);
        idleFor(10);
        assertFalse(PaymentManager.getInstance().purchasing);
        assertEquals(context.getString(R.string.payment_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, UserPlanManager.getInstance().getUserLevel());

        Store.setPaid(true);
        // Each pair is a plan button and the last digit of its product, so month checks for
        // encrypt0002, week for encrypt0001 and year for encrypt0003.
        int[][] plans = {{R.id.btn_month, 2}, {R.id.btn_week, 1}, {R.id.btn_year, 3}};
        for (int[] plan : plans) {
            // A new VIP page is opened for each plan because a paid purchase closes the page it
            // came from.
            vip = openVip(main);
            tap(vip, plan[0]);
            vip.findViewById(R.id.sub_now_layout).performClick();
            idleFor(10);
            String product = "encrypt000" + plan[1];
            waitFor(() -> backend.reports("/purchase/check").stream().anyMatch(r -> r.contains(product)));
        }
    }

    @Test
    public void aPaidPurchaseMakesTheUserVipAndClosesThePages() {
        MainActivity main = launchHome();
        // The offer and video pages are opened first so that the test can check that a paid
        // purchase closes them too. The offer page is taken from its static instance field, since
        // this buildActivity result is not kept.
        Robolectric.buildActivity(PushOfferActivity.class).setup();
        Intent page = new Intent().putExtra("page_type", 2);
        page.setClassName(context, VideoConfirmActivity.class.getName());
        VideoConfirmActivity video = Robolectric.buildActivity(VideoConfirmActivity.class, page).setup().get();
        PushOfferActivity offer = PushOfferActivity.instance;
        VIPActivity vip = openVip(main);

        Store.setPaid(true);
        vip.findViewById(R.id.sub_now_layout).performClick();
        idleFor(10);
        // Level 100 hides the free-time panel and turns its label into dashes.
        assertEquals(100, UserPlanManager.getInstance().getUserLevel());
        assertEquals(View.GONE, main.findViewById(R.id.free_time_rl).getVisibility());
        assertEquals("Free Time : -- --", text(main, R.id.user_free_time));
        assertTrue(vip.isFinishing() && offer.isFinishing() && video.isFinishing());
        assertEquals(context.getString(R.string.payment_successful), ShadowToast.getTextOfLatestToast());
        // The year plan is the default, so the report names encrypt0003.
        waitFor(() -> backend.reports("/purchase/check").stream().anyMatch(r -> r.contains("encrypt0003")));
    }

    @Test
    public void theOfferPageAdvancesEveryThreeSecondsAndPays() {
        launchHome();
        ActivityController<PushOfferActivity> controller = Robolectric.buildActivity(PushOfferActivity.class).setup();
        PushOfferActivity offer = controller.get();
        ViewPager pager = offer.findViewById(R.id.loopviewpager);
        ViewGroup dots = offer.findViewById(R.id.ll_dots_loop);
        Drawable shown = DrawableLoader.getInstance().loadDrawable(offer, "assets/res/push_drawable/pic_show.png");
        // There are three dots, one per slide, and the first slide's title shows at start.
        assertEquals(3, dots.getChildCount());
        assertEquals(context.getString(R.string.fast_and_stable), text(offer, R.id.text_1));
        // The pager moves to slide 1 by itself, and the titles and the dot images follow it.
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(context.getString(R.string.unlimited_flow), text(offer, R.id.text_1));
        assertEquals(context.getString(R.string.really_unlimited_traffic), text(offer, R.id.text_2));
        // Only the current slide's dot uses the shown image.
        assertTrue(((BitmapDrawable) dots.getChildAt(1).getBackground()).getBitmap() == ((BitmapDrawable) shown).getBitmap());
        assertFalse(((BitmapDrawable) dots.getChildAt(0).getBackground()).getBitmap() == ((BitmapDrawable) shown).getBitmap());

        Store.setPaid(true);
        offer.findViewById(R.id.pay_layout).performClick();
        idleFor(10);
        // The offer page's pay button buys encrypt0002 and closes the page.
        waitFor(() -> backend.reports("/purchase/check").stream().anyMatch(r -> r.contains("encrypt0002")));
        assertTrue(offer.isFinishing());
        // The first controller is destroyed before a second offer page is built to test the close
        // button on its own.
        controller.destroy();

        offer = Robolectric.buildActivity(PushOfferActivity.class).setup().get();
        offer.findViewById(R.id.close_push).performClick();
        assertTrue(offer.isFinishing());
    }

    @Test
    public void theBusyPageUpgradesOrCloses() {
        launchHome();
        ServerBusyActivity busy = Robolectric.buildActivity(ServerBusyActivity.class).setup().get();
        ViewGroup content = busy.findViewById(android.R.id.content);
        // The views are reached by child position: content, its first child, the card, then the
        // panel whose third child is the upgrade row.
        ViewGroup card = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        ViewGroup panel = (ViewGroup) card.getChildAt(0);
        View upgrade = panel.getChildAt(2);
        assertEquals("Upgrade to Premium", ((TextView) ((ViewGroup) upgrade).getChildAt(0)).getText().toString());
        upgrade.performClick();
        Intent next = shadowOf(busy).getNextStartedActivity();
        assertEquals(VIPActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(busy.isFinishing());

        busy = Robolectric.buildActivity(ServerBusyActivity.class).setup().get();
        content = busy.findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(busy.isFinishing());
    }
}
