/*
 * Robolectric tests of drawer news, web pages opened from server-supplied menu links, the about
 * and become-a-driver pages, and the tutorial shown in driver mode. Some tests set the static
 * AppSettings flags driverMode and multiServer before launching, and tearDown clears them for the
 * tests that follow. The drag helper produces synthetic touch gestures used for pull-to-refresh,
 * swipe-to-delete and tutorial flings. The pull helper finishes the refresh spinner's animation by
 * reflection so the news request is actually sent. Page URLs are compared with addresses built
 * from the test server's own address.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.connections.NewsStorage;
import app.fragments.AddressMapFragment;
import app.fragments.NewsFragment;
import app.fragments.TutorialFragment;
import app.fragments.WebViewFragment;
import app.resources.DrawableRes;
import app.resources.ViewIds;
import app.taxi.AppSettings;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** News, web pages (custom menu links, about, become a driver), the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {
    /**
     * Harness of the running test, created inside each test.
     */
    private AppHarness harness;

    @After
    public void tearDown() {
        // These flags are static and outlive the test, so they are reset before the harness stops.
        AppSettings.driverMode = false;
        AppSettings.multiServer = false;
        harness.stop();
    }

    /** A finger drag over the view, from its upper middle by (dx, dy) pixels, in 110 ms. */
    static void drag(View v, float dx, float dy) {
        // Every event shares the down time t and each move comes 10 ms after the previous one, so
        // the whole gesture lasts 110 ms; dy 600 means 600 px in that time.
        long t = SystemClock.uptimeMillis();
        // Starts at the horizontal middle, a quarter of the way down, so the down event lands
        // inside the view whatever its height.
        float x = v.getWidth() / 2f, y = v.getHeight() / 4f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps; with dy 600 each move goes 60 px further, the float dx and dy
            // keeping the fractions.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        // Lifts at the full offset, 10 ms after the last move.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * The drawer's news entry, then the list pulled down. The spinner calls its refresh listener
     * from View.onAnimationEnd, which Robolectric's animation runner never calls: it is called here.
     */
    private NewsFragment openNewsAndPull() throws Exception {
        // Waits for the map screen so the drawer and its news entry exist before the click.
        harness.waitForFragment(AddressMapFragment.class);
        harness.activity.findViewById(ViewIds.btnDrawerNews).performClick();
        return pull(harness.waitForFragment(NewsFragment.class));
    }

    private static NewsFragment pull(NewsFragment news) throws Exception {
        ViewGroup refresh = news.getView().findViewById(ViewIds.swiperefresh);
        // A 600 px drag down over the refresh layout is enough to start refreshing, which the next
        // line asserts.
        drag(refresh, 0, 600);
        assertTrue(((SwipeRefreshLayout) refresh).isRefreshing());
        // onAnimationEnd is protected in View, so it is called through reflection after
        // setAccessible.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            // Only children with an animation set are ended; the others are skipped.
            if (refresh.getChildAt(i).getAnimation() != null) { // the spinner
                end.invoke(refresh.getChildAt(i));
            }
        }
        return news;
    }

    /** The web page shown, with its title; returns its web view. */
    private WebView webPage(String title) {
        // Waits for the web page fragment; the title check shows which page was opened, since
        // every page uses the same fragment type.
        WebViewFragment page = harness.waitForFragment(WebViewFragment.class);
        assertTrue(AppHarness.text(page.getView()).contains(title));
        return page.getView().findViewById(ViewIds.content);
    }

    private String page(String name) {
        // Server pages live under /page/ at the test server's address, and the web view's last
        // loaded URL is compared with this.
        return "http://" + harness.server.getAddress() + "/page/" + name;
    }

    @Test
    public void newsListsTheServersNewsAndOpensOne() throws Exception {
        harness = new AppHarness().launch();
        NewsFragment news = openNewsAndPull();
        // The news arrive only after the server replies to the pull.
        harness.waitFor("the news", () -> AppHarness.text(news.getView()).contains("Бонусы"));
        assertTrue(AppHarness.text(news.getView()).contains("Новый тариф"));
        ViewGroup list = news.getView().findViewById(ViewIds.list);
        // Clicking the first row's content area opens that item in a dialog, whose text holds the
        // item's body.
        list.getChildAt(0).findViewById(ViewIds.llContent).performClick();
        assertTrue(AppHarness.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("тариф «Бизнес»"));
    }

    @Test
    public void aSwipedNewsItemIsDeletedForGood() throws Exception {
        harness = new AppHarness().launch();
        NewsFragment news = openNewsAndPull();
        harness.waitFor("the news", () -> AppHarness.text(news.getView()).contains("Бонусы"));
        ListView list = news.getView().findViewById(ViewIds.list);
        // A 500 px drag to the left over the first row's swipe layer deletes that item.
        drag(list.getChildAt(0).findViewById(ViewIds.swipeItem), -500, 0);
        harness.idle(100);
        assertFalse(AppHarness.text(news.getView()).contains("Новый тариф"));
        // The storage holds one item, so the deletion goes beyond the list shown.
        assertEquals(1, NewsStorage.getInstance().getAllNews().size());
        // a second pull asks only for news after the newest one kept: nothing comes back
        pull(news);
        // The spinner stops once the reply has been handled, whether or not anything came back.
        harness.waitFor("the reply", () -> !((SwipeRefreshLayout) news.getView().findViewById(ViewIds.swiperefresh)).isRefreshing());
        // The list still has just the one kept item.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aFailedNewsRefreshShowsTheErrorAndStopsTheSpinner() throws Exception {
        harness = new AppHarness().launch();
        // The server must be found before it is stopped, so that the pull goes out and fails on
        // transfer.
        harness.waitFor("the server found", AppSettings::isNetworkReady);
        harness.server.stop();
        NewsFragment news = openNewsAndPull();
        SwipeRefreshLayout refresh = news.getView().findViewById(ViewIds.swiperefresh);
        // Both the error toast and the stopped spinner are awaited, since either may come first.
        harness.waitFor("the error", () -> ShadowToast.getLatestToast() != null && !refresh.isRefreshing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Ошибка передачи данных"));
        // The empty placeholder is shown because no news were stored.
        assertTrue(news.getView().findViewById(ViewIds.rlEmpty).isShown());
    }

    @Test
    public void aCustomMenuLinkOpensItsPage() throws Exception {
        harness = new AppHarness().launch();
        harness.waitForFragment(AddressMapFragment.class);
        ViewGroup menus = harness.activity.findViewById(ViewIds.customMenus);
        // The menu rows come from the server; the first is its about link.
        harness.waitFor("the server's menu", () -> AppHarness.text(menus).contains("О сервисе"));
        menus.getChildAt(0).performClick();
        // The web view loads the server's about page.
        assertEquals(page("about"), shadowOf(webPage("О сервисе")).getLastLoadedUrl());
        // The page's close button returns to the map.
        harness.fragment().getView().findViewById(ViewIds.btnClose).performClick();
        harness.waitForFragment(AddressMapFragment.class);
    }

    @Test
    public void menuLinksOfOtherSchemesGoToTheSystemAndBareHostsGetHttp() throws Exception {
        harness = new AppHarness();
        // Links added before launch are part of the first menu reply and follow the server's
        // default link, which makes three rows.
        harness.server.addMenuLink("Позвонить", "market://details?id=driver.app");
        // This link has no scheme: just the server's address and path.
        harness.server.addMenuLink("Тарифы", harness.server.getAddress() + "/page/tariffs");
        harness.launch().waitForFragment(AddressMapFragment.class);
        ViewGroup menus = harness.activity.findViewById(ViewIds.customMenus);
        harness.waitFor("the server's menu", () -> menus.getChildCount() == 3);
        // A link with a scheme other than http goes to the system as an ACTION_VIEW intent
        // carrying the link unchanged.
        menus.getChildAt(1).performClick();
        Intent call = shadowOf(harness.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("market://details?id=driver.app", call.getDataString());
        menus.getChildAt(2).performClick();
        assertEquals(page("tariffs"), shadowOf(webPage("Тарифы")).getLastLoadedUrl());
    }

    @Test
    public void aboutOpensTheAppsAboutPage() throws Exception {
        harness = new AppHarness().launch();
        harness.waitForFragment(AddressMapFragment.class);
        harness.activity.findViewById(ViewIds.btnDrawerAbout).performClick();
        // The about page loads no server address: the web view's last loaded URL is about:blank.
        assertEquals("about:blank", shadowOf(webPage("О приложении")).getLastLoadedUrl());
    }

    @Test
    public void theTutorialShowsAtTheFirstDriverModeStartAndPagesThrough() throws Exception {
        // Set before launch, so the tutorial is the first screen shown.
        AppSettings.driverMode = true;
        harness = new AppHarness().launch();
        View tutorial = harness.waitForFragment(TutorialFragment.class).getView();
        assertTrue(AppHarness.text(tutorial).contains("откуда вас забрать"));
        // Each tutorial page has its own next button; the last one has the ready button that leads
        // to the map.
        tutorial.findViewById(ViewIds.next_button_1).performClick();
        assertTrue(AppHarness.text(tutorial).contains("куда поедем"));
        tutorial.findViewById(ViewIds.next_button_2).performClick();
        assertTrue(AppHarness.text(tutorial).contains("Следите за машиной"));
        tutorial.findViewById(ViewIds.ready).performClick();
        harness.waitForFragment(AddressMapFragment.class);
    }

    @Test
    public void tutorialFlingsPageForwardAndBackButNotPastTheEnds() throws Exception {
        AppSettings.driverMode = true;
        harness = new AppHarness().launch();
        View tutorial = harness.waitForFragment(TutorialFragment.class).getView();
        // A fling to the right on the first page has no page to go back to.
        drag(tutorial, 300, 0); // back from the first page: stays
        assertTrue(AppHarness.text(tutorial).contains("откуда вас забрать"));
        // Two flings to the left reach the third and last page; the third fling is ignored.
        drag(tutorial, -300, 0);
        drag(tutorial, -300, 0);
        drag(tutorial, -300, 0); // on past the last page: stays
        assertTrue(AppHarness.text(tutorial).contains("Следите за машиной"));
        drag(tutorial, 300, 0);
        assertTrue(AppHarness.text(tutorial).contains("куда поедем"));
        ImageView dot = tutorial.findViewById(ViewIds.pos_2);
        // After flinging back to the second page its indicator dot uses the point_on drawable.
        assertEquals(DrawableRes.point_on, shadowOf(dot.getDrawable()).getCreatedFromResId());
    }

    /**
     * Become a driver (driver mode): in region mode the region server, learnt when the pickup is
     * confirmed, gives the page for the client's location.
     */
    @Test
    public void becomeADriverOpensTheRegionsDriverPage() throws Exception {
        AppSettings.driverMode = true;
        // Region mode: the region server is learnt after the pickup is confirmed.
        AppSettings.multiServer = true;
        harness = new AppHarness();
        // Granted before launch, so the locator may start when the map opens.
        shadowOf(harness.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Leaves the tutorial for the map.
        harness.launch().waitForFragment(TutorialFragment.class).getView().findViewById(ViewIds.ready).performClick();
        LocationManager lm = (LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 2; i++) { // the locator drops its first fix
            Location fix = new Location("gps");
            fix.setLatitude(55.7518);
            fix.setLongitude(37.5967);
            // The second reading is stamped 11 s after the first in elapsed realtime
            // (11_000_000_000 ns).
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + i * 11_000_000_000L);
            shadowOf(lm).simulateLocation(fix);
        }
        AddressMapFragment map = harness.waitForFragment(AddressMapFragment.class);
        // The address under the pin comes from reverse geocoding the simulated location.
        harness.waitFor("the address under the pin", () -> AppHarness.text(map.getView()).contains("Арбат"));
        map.getView().findViewById(ViewIds.btnNext).performClick();
        // Confirming the pickup moves away from the map, and by then the region server is known.
        harness.waitFor("the pickup confirmed", () -> !(harness.fragment() instanceof AddressMapFragment));
        harness.activity.findViewById(ViewIds.btnDrawerBecomeDriver).performClick();
        // The driver page comes from the test server's /page/driver address.
        assertEquals(page("driver"), shadowOf(webPage("Стать водителем")).getLastLoadedUrl());
    }
}
