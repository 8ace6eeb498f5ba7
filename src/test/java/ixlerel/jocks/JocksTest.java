/*
 * Drives the app's activities under Robolectric and checks what they show, store and start. Each
 * test installs a fresh StandInServer as the JVM's HTTP proxy, so downloads and order requests
 * reach a local server whose orders list the tests read. AsyncTasks go to a paused executor. Every
 * step that may queue one ends in settle(), which alternates background and main-looper work until
 * both are drained.
 */
package ixlerel.jocks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app does, run as its manifest joins it, against the stand-in server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class JocksTest {
    /**
     * Computed once per test, when JUnit creates the instance, so a test that crosses midnight
     * would compare against the previous day.
     */
    private final String today = new SimpleDateFormat("dd/MM").format(new Date());
    /**
     * Recreated in startServer, so orders starts empty in every test.
     */
    private StandInServer server;
    private PausedExecutorService background;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        // Sets process-wide properties, and the next test's useAsProxy overwrites them with its
        // own new port.
        server.useAsProxy();
        background = new PausedExecutorService();
        // Without this override, doInBackground would run on real threads and could finish after
        // the assertions.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the AsyncTasks in the background and then their onPostExecute, until none is left. */
    private void settle() {
        // Idle runs posted main-thread work such as onPostExecute, which may queue more tasks, and
        // runAll runs the queued background work and returns how many tasks it ran. With five
        // downloads queued, pass one idles and runAll returns 5. Pass two delivers the five
        // results and runAll returns 0, and the loop ends.
        do {
            shadowOf(getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    private MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return home;
    }

    /** Taps the view and returns the one activity that the tap started. */
    private Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity removes what it returns, so null on the second call proves
        // exactly one activity started. A tap that starts none returns null here.
        Intent started = shadow.getNextStartedActivity();
        assertNull("a second activity was started", shadow.getNextStartedActivity());
        return started;
    }

    private static void assertShows(String png, ImageView view) {
        // Assumes a BitmapDrawable; a view with no image has a null drawable, so that case is
        // checked with assertNull instead.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // sameAs compares size, config and pixels against the very file StandInServer serves.
        assertTrue(png + " is not shown", shown.sameAs(BitmapFactory.decodeFile("stubs/app/" + png)));
    }

    private SharedPreferences preferences(Activity activity) {
        // The tests rely on each one starting with empty default preferences, which
        // fifthPromoSendsAnOrderAndTakesNoSlot checks directly.
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void homeScreenFlipsThroughTheFivePromos() {
        MainActivity home = home();
        ViewFlipper flipper = home.findViewById(R.id.Flip1);
        assertTrue(flipper.isFlipping());
        assertEquals(3000, flipper.getFlipInterval());
        int[] images = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5};
        for (int i = 0; i < images.length; i++) {
            assertShows("promo" + (i + 1) + ".png", (ImageView) home.findViewById(images[i]));
        }
    }

    @Test
    public void firstPromoTapFillsSlotOneAndOpensItsCouponOnce() {
        MainActivity home = home();
        Intent coupon = tap(home, R.id.img1);
        assertEquals(Conve.class.getName(), coupon.getComponent().getClassName());
        assertEquals("http://cdn.example/app/promo1.png", coupon.getStringExtra("img"));
        // The slot number is the key suffix: Promo1 holds the promo's name and Dia1 the day it was
        // taken.
        assertEquals("combo1", preferences(home).getString("Promo1", null));
        assertEquals(today, preferences(home).getString("Dia1", null));
    }

    @Test
    public void promoTapsFillTheThreeSlotsInOrderThenWriteNothing() {
        MainActivity home = home();
        // Tapped in reverse so that slots follow tap order, not image number: img4 takes slot 1 as
        // combo4, img3 takes slot 2, img2 takes slot 3, and img1 finds all three full.
        int[] images = {R.id.img4, R.id.img3, R.id.img2, R.id.img1};
        for (int image : images) {
            assertEquals(Conve.class.getName(), tap(home, image).getComponent().getClassName());
        }
        SharedPreferences preferences = preferences(home);
        assertEquals("combo4", preferences.getString("Promo1", null));
        assertEquals("combo3", preferences.getString("Promo2", null));
        assertEquals("combo2", preferences.getString("Promo3", null));
        assertEquals(today, preferences.getString("Dia3", null));
        // The fourth tap still opened a coupon above, but combo1 went under no key.
        assertFalse(preferences.getAll().containsValue("combo1"));
    }

    @Test
    public void promoTapSendsAnOrderForTodayAndTakesASlot() {
        MainActivity home = home();
        Intent coupon = tap(home, R.id.img2);
        // The order's request completed within tap's settle. orders is a CopyOnWriteArrayList
        // because the server's handler thread appends to it while the test thread reads.
        assertEquals(1, server.orders.size());
        Map<String, String> order = server.orders.get(0);
        assertEquals(today, order.get("fecha"));
        assertEquals("promo2.jpg", order.get("nomimg"));
        assertEquals("1", order.get("mail"));
        assertEquals("1", order.get("idmenu"));
        // With no earlier tap, this second image still takes slot 1.
        assertEquals("combo2", preferences(home).getString("Promo1", null));
        assertEquals(today, preferences(home).getString("Dia1", null));
        assertEquals("http://cdn.example/app/promo2.png", coupon.getStringExtra("img"));
    }

    @Test
    public void fifthPromoSendsAnOrderAndTakesNoSlot() {
        MainActivity home = home();
        Intent coupon = tap(home, R.id.img5);
        // The fifth promo sends its order and opens its coupon, but it writes no slot at all.
        assertEquals("promo5.jpg", server.orders.get(0).get("nomimg"));
        assertEquals(1, server.orders.size());
        assertTrue(preferences(home).getAll().isEmpty());
        assertEquals("http://cdn.example/app/promo5.png", coupon.getStringExtra("img"));
    }

    @Test
    public void couponShowsItsPromoValidOnlyToday() {
        Intent intent = new Intent().putExtra("img", "http://cdn.example/app/promo3.png");
        Conve coupon = Robolectric.buildActivity(Conve.class, intent).setup().get();
        settle();
        assertShows("promo3.png", (ImageView) coupon.findViewById(R.id.imgcup));
        TextView valid = coupon.findViewById(R.id.textView5);
        assertEquals("V\u00c1LIDO SOLO DURANTE EL " + today, valid.getText().toString());
    }

    @Test
    public void imageTheServerLacksLeavesTheViewEmpty() {
        Intent intent = new Intent().putExtra("img", "http://cdn.example/app/promo9.png");
        Conve coupon = Robolectric.buildActivity(Conve.class, intent).setup().get();
        // StandInServer answers 404 for promo9.png, which it lacks. The view must end with no
        // drawable, as when DownloadImageTask gets an IOException and returns null.
        settle();
        assertNull(((ImageView) coupon.findViewById(R.id.imgcup)).getDrawable());
    }

    @Test
    public void couponsButtonOpensFivePromoPages() {
        Intent intent = tap(home(), R.id.button5);
        // getIntExtra falls back to 0, so a missing count means no pages.
        assertEquals(5, intent.getIntExtra("cant", 0));
        Main22Activity coupons = Robolectric.buildActivity(Main22Activity.class, intent).setup().get();
        settle();
        ViewPager pager = coupons.findViewById(R.id.container);
        PagerAdapter pages = pager.getAdapter();
        assertEquals(5, pages.getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("Promo" + (i + 1), pages.getPageTitle(i));
        }
        PagerTitleStrip strip = (PagerTitleStrip) pager.getChildAt(0);
        // PagerTitleStrip lays out the previous, current and next titles as its three children, so
        // child 1 is the current page's title.
        assertEquals("Promo1", ((TextView) strip.getChildAt(1)).getText().toString());
        Fragment first = coupons.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":0");
        assertShows("promo1.png", (ImageView) first.getView().findViewById(R.id.imagenfoto));
        TextView valid = first.getView().findViewById(R.id.tvdesc);
        assertEquals("Valido durante el:" + today, valid.getText().toString());
    }

    @Test
    public void couponsPagerWithoutCountHasNoPages() {
        Intent intent = new Intent().putExtra("cupon1", "combo1");
        Main22Activity coupons = Robolectric.buildActivity(Main22Activity.class, intent).setup().get();
        assertEquals(0, ((ViewPager) coupons.findViewById(R.id.container)).getAdapter().getCount());
    }

    @Test
    public void buttonOpensTheSecondScreen() {
        Intent intent = tap(home(), R.id.button);
        assertEquals(Main2Activity.class.getName(), intent.getComponent().getClassName());
        Main2Activity second = Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
        ViewGroup content = second.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
        assertEquals("M\u00e1s", second.getTitle().toString());
    }

    @Test
    public void playlistButtonOpensTodaysPlaylist() {
        String[] playlists = {"0WmzpktiscdnhRfdUd0qSV", "2VJo69MCoYULrAiIHKSWUd", "6eDeOJDGCp3ZsihrT8seFt",
                "7FKQzzLct9WmAbXHZCvMon", "3upxnNWuDbU9MxSrqwoAcZ", "09McwthciDKSkZPA5QFHWJ",
                "2DekvUFxhwVRwhD6lXnDZ3"};
        Intent intent = tap(home(), R.id.button7);
        // A view intent names no component, so these checks use its action and data instead of a
        // class name.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so Sunday picks playlists[0] and
        // Saturday picks playlists[6].
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertEquals("https://open.spotify.com/user/examplemusic/playlist/" + playlists[day - 1],
                intent.getDataString());
    }

    @Test
    public void deliveryButtonOpensTheStorePage() {
        Intent intent = tap(home(), R.id.button3);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://glovoapp.com/es/example-store/", intent.getDataString());
    }
}
