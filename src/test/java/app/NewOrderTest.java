/*
 * Robolectric tests of the ordering flow: pickup on the map or by search, confirmation,
 * destination search, tariffs, preferences, optional own price and summary, then sending. After
 * each test sends, it reads the order as the harness's server recorded it and checks the JSON
 * fields. The helpers start and toTariffs bring the flow to the tariff screen, and priced waits
 * for the server's price on the summary. turn drags a wheel control to an item, and moveMap
 * recentres the osmdroid map and lets it settle. The driver-mode test sets the static
 * AppSettings.driverMode, which tearDown resets.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import app.fragments.AddressConfirmationFragment;
import app.fragments.AddressFromSearchFragment;
import app.fragments.AddressListFragment;
import app.fragments.AddressMapFragment2;
import app.fragments.AddressMapFragment;
import app.fragments.AddressSearchFragment;
import app.fragments.CompletedOrderFragment;
import app.fragments.OrderSummaryFragment;
import app.fragments.PreferencesFragment;
import app.fragments.ReferencesFragment;
import app.fragments.TariffSelectorFragment;
import app.fragments.TutorialFragment;
import app.fragments.UserPriceFragment;
import app.order.CreateOrderFlow;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import com.mobeta.android.dslv.DragSortListView;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ru.calbeto.maximaclient.ui.controls.wheel.AbstractWheel;

/** A registered client builds a new order step by step and sends it. */
@RunWith(RobolectricTestRunner.class)
public class NewOrderTest {
    /**
     * Harness of the running test, created by start or inside the test.
     */
    private AppHarness harness;

    @After
    public void tearDown() {
        // The flag is static, so it is cleared here or it would carry into later tests.
        AppSettings.driverMode = false;
        harness.stop();
    }

    /** A registered client takes the pickup under the pin (Красная площадь). */
    private void start() throws Exception {
        harness = new AppHarness().launch();
        harness.registerClient("9161234567");
        // Next is pressed only after reverse geocoding has put the address under the pin on
        // screen.
        harness.waitFor("the address under the pin", () -> AppHarness.text(harness.fragment().getView()).contains("Красная площадь"));
        harness.click(AddressMapFragment.class, ViewIds.btnNext);
    }

    /** From the pickup confirmation to the tariffs with the destination found as "Большой театр". */
    private void toTariffs() {
        // The confirmation's Next leads to the destination search, where picking the first result
        // opens the tariffs.
        harness.click(AddressConfirmationFragment.class, ViewIds.btnNext);
        harness.waitForFragment(AddressSearchFragment.class);
        shadowOf(harness.searchAddress("Большой театр")).performItemClick(0);
    }

    private View screen(Class<? extends androidx.fragment.app.Fragment> type) {
        // Waits until a fragment of that type is current and returns its view.
        return harness.waitForFragment(type).getView();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(View screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    private void pick(Class<? extends androidx.fragment.app.Fragment> type, int list, int position) {
        // Clicks the row at that position once the screen of that type is current.
        shadowOf((ListView) screen(type).findViewById(list)).performItemClick(position);
    }

    private View priced() {
        // The order flow screen is found through ScreenManager; the price counts as loaded only
        // when both the summary is current and the flow reports its pricing loaded.
        CreateOrderFlow page = (CreateOrderFlow) ScreenManager.getInstance().findScreen(CreateOrderFlow.class);
        harness.waitFor("the server's price", () -> harness.fragment() instanceof OrderSummaryFragment && page.isPricingLoaded());
        // Gives the summary 100 ms to show the price.
        harness.idle(100);
        return harness.fragment().getView();
    }

    /** Drags the wheel up or down, a few pixels a step, until the item is in the middle, and lets go. */
    private static void turn(View wheel, int item) {
        AbstractWheel w = (AbstractWheel) wheel;
        long t = SystemClock.uptimeMillis();
        // The drag starts at y 100; moving up selects later items and moving down selects earlier
        // ones.
        float y = 100;
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Steps of 4 px, 100 ms apart, keep the drag slow; the loop ends as soon as the wheel's
        // current item is the target.
        while (w.getCurrentItem() != item) {
            y += w.getCurrentItem() < item ? -4 : 4;
            t += 100;
            w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the wheel settles on the item
    }

    private JSONObject sendAndRecord() throws Exception {
        // harness.send sends the order, and its result is used to look up the server's record of
        // what was sent.
        return harness.server.orderRecord(harness.send());
    }

    private static String place(JSONObject order, int i) throws Exception {
        // Index 0 of the addresses array is the pickup and the destinations follow in order.
        return order.getJSONArray("addresses").getJSONObject(i).getString("full_name");
    }

    @Test
    public void pickupOnTheMapDestinationBySearchTariffAndOptionAreSent() throws Exception {
        start();
        View confirm = screen(AddressConfirmationFragment.class);
        assertTrue(AppHarness.text(confirm).contains("Москва, Красная площадь"));
        // The entrance later appears in parentheses after the pickup on the searching screen and
        // is sent as the pickup's ent field.
        type(confirm, ViewIds.entrance, "2");
        type(confirm, ViewIds.comment, "у шлагбаума");
        confirm.findViewById(ViewIds.btnNext).performClick();
        harness.waitForFragment(AddressSearchFragment.class);
        ListView found = harness.searchAddress("Большой");
        assertTrue(AppHarness.text(found).contains("Большой театр"));
        shadowOf(found).performItemClick(0);
        assertTrue(AppHarness.text(screen(TariffSelectorFragment.class)).contains("Комфорт"));
        // Tariff row 1 is the one checked below in the order's tariff field.
        pick(TariffSelectorFragment.class, ViewIds.optionValues, 1);
        pick(PreferencesFragment.class, ViewIds.preferences, 0); // Детское кресло
        harness.click(PreferencesFragment.class, ViewIds.btnNext);
        // Комфорт: 250 minimum for a short trip, +100 for the child seat, priced by the server
        harness.waitFor("the server's price", () -> harness.fragment() instanceof OrderSummaryFragment
                && "350".equals(((TextView) harness.fragment().getView().findViewById(ViewIds.customPriceEx_Selected)).getText().toString()));
        // The summary repeats the destination, the chosen preference and the pickup comment.
        String summary = AppHarness.text(harness.fragment().getView());
        assertTrue(summary, summary.contains("Большой театр") && summary.contains("Детское кресло") && summary.contains("у шлагбаума"));

        JSONObject order = sendAndRecord();
        String searching = AppHarness.text(harness.fragment().getView());
        assertTrue(searching, searching.contains("Красная площадь (подъезд 2)") && searching.contains("Большой театр"));
        assertEquals("Москва, Красная площадь", place(order, 0));
        // The record holds the full address of the search result, not the words typed into the
        // search.
        assertEquals("Москва, Театральная площадь, 1", place(order, 1));
        JSONObject from = order.getJSONArray("addresses").getJSONObject(0);
        assertEquals("2", from.getString("ent"));
        assertEquals("у шлагбаума", from.getString("comment"));
        assertEquals("Комфорт", order.getString("tariff"));
        // The options array holds one id, that of the single preference chosen.
        assertEquals("[\"1\"]", order.getJSONArray("options").toString());
        // 350 = 250 tariff minimum + 100 for the preference.
        assertEquals(350, order.getInt("cost"));
    }

    @Test
    public void bonusesPayPartOfTheOrderAndTheTripSpendsThem() throws Exception {
        harness = new AppHarness().launch();
        harness.registerClient("9161234567");
        // The bonuses are keyed by the registered number with a leading 7.
        harness.server.addBonus("79161234567", 100, "Приветственные бонусы");
        // Asks for the account again so the new bonuses reach both the map and the drawer.
        harness.service.requestAccount();
        harness.waitFor("the bonuses on the map and in the drawer", () -> "100".equals(shown(ViewIds.bonusesValue))
                && "100".equals(shown(ViewIds.drawerBonusesValue)));
        View summary = harness.orderSummary(); // Комфорт, 250: all 100 bonuses may pay
        assertEquals("100", ((TextView) summary.findViewById(ViewIds.pricingInfo_DiscountValue)).getText().toString());
        // The cost left to pay is 250 - 100 = 150.
        assertEquals("150", ((TextView) summary.findViewById(ViewIds.btnNext_Cost)).getText().toString());
        JSONObject order = sendAndRecord();
        assertEquals(100, order.getInt("bonuses_used"));
        assertEquals(150, order.getInt("cost"));
        int id = order.getInt("id");
        // The car is assigned and the trip finished on the server, which brings the
        // completed-order screen.
        harness.server.assignCar(id);
        harness.server.finishTrip(id);
        harness.click(CompletedOrderFragment.class, ViewIds.btnMain); // no rating: on to the referral page
        harness.waitForFragment(ReferencesFragment.class);
        // Back from the referral page returns to the map.
        harness.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        harness.waitForFragment(AddressMapFragment.class);
        harness.service.requestAccount(); // 5% of the 150 paid come back as bonuses
        // 5% of 150 is 7.5, which is shown as 8 in both places.
        harness.waitFor("the new bonuses on the map and in the drawer", () -> "8".equals(shown(ViewIds.bonusesValue))
                && "8".equals(shown(ViewIds.drawerBonusesValue)));
    }

    private String shown(int id) {
        TextView v = harness.activity.findViewById(id);
        // Returns null while the view is absent, so waitFor keeps polling instead of failing on a
        // missing view.
        return v == null ? null : v.getText().toString();
    }

    @Test
    public void aPickupFoundByTextAndARequiredDestinationRefusingTheEmptySearch() throws Exception {
        harness = new AppHarness();
        // Set before launch so the first config reply makes a destination required.
        harness.server.configure("required_addr_to", true);
        harness.launch().registerClient("9161234567");
        // The find-address button searches for the pickup by text instead of taking the one under
        // the pin.
        harness.click(AddressMapFragment.class, ViewIds.findAddress);
        harness.waitForFragment(AddressFromSearchFragment.class);
        shadowOf(harness.searchAddress("Тверская 7")).performItemClick(0);
        assertTrue(AppHarness.text(screen(AddressConfirmationFragment.class)).contains("Тверская улица, 7"));
        harness.click(AddressConfirmationFragment.class, ViewIds.btnNext);
        // Next with no destination chosen brings a dialog asking where to go instead of the
        // tariffs.
        harness.click(AddressSearchFragment.class, ViewIds.btnNext);
        harness.idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Укажите, куда поедем", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The flow stays on the destination search.
        assertTrue(harness.fragment() instanceof AddressSearchFragment);
    }

    @Test
    public void destinationsFromSearchAndMapListedMovedDeletedAndEdited() throws Exception {
        start();
        toTariffs();
        // First destination added from the list's add row, after the one found by toTariffs.
        addFromTheList();
        harness.click(AddressSearchFragment.class, ViewIds.addrOnMap);
        harness.waitForFragment(AddressMapFragment2.class);
        moveMap(55.7432, 37.5658); // the pin on Киевский вокзал
        harness.waitFor("the address on the pin", () -> AppHarness.text(harness.fragment().getView()).contains("Киевского Вокзала"));
        // Confirms the address under the pin as the second added destination.
        harness.click(AddressMapFragment2.class, ViewIds.btnNext);
        addFromTheList();
        shadowOf(harness.searchAddress("Арбат 10")).performItemClick(0);
        // Back to the destination list, which now has three places.
        harness.click(TariffSelectorFragment.class, ViewIds.cmdMainNavigation);
        DragSortListView list = screen(AddressListFragment.class).findViewById(ViewIds.items);
        assertEquals(4, list.getCount()); // three places and the add row
        // After the move the order is: the map-picked place, the first search result, the later
        // search result, then the add row.
        list.moveItem(1, 0); // Киевский вокзал first
        // Row 1 is now the first search result; after it is deleted the list reads: map-picked
        // place, later search result, add row.
        list.getChildAt(1).findViewById(ViewIds.delete).performClick(); // Большой театр
        harness.idle(100);
        // Row 1 is now the later search result, opened for editing and replaced by a new search.
        list.getChildAt(1).findViewById(ViewIds.llContent).performClick(); // edit улица Арбат, 10
        harness.waitForFragment(AddressSearchFragment.class);
        shadowOf(harness.searchAddress("Парк Горького")).performItemClick(0);
        String shown = AppHarness.text(screen(AddressListFragment.class));
        // The map-picked place comes before the edited destination, and neither removed or
        // replaced address remains.
        assertTrue(shown, shown.indexOf("Киевского Вокзала") < shown.indexOf("Парк Горького") && !shown.contains("Арбат") && !shown.contains("театр"));
        harness.click(AddressListFragment.class, ViewIds.btnNext);
        harness.summaryFromTariffs();
        JSONObject order = sendAndRecord();
        // One pickup and two destinations.
        assertEquals(3, order.getJSONArray("addresses").length());
        assertEquals("Москва, площадь Киевского Вокзала, 1", place(order, 1));
        // The edited destination is sent with its search result's full address.
        assertEquals("Москва, улица Крымский Вал, 9", place(order, 2));
    }

    /** Back from the tariffs to the destination list, and its add row. */
    private void addFromTheList() {
        harness.click(TariffSelectorFragment.class, ViewIds.cmdMainNavigation);
        ListView list = screen(AddressListFragment.class).findViewById(ViewIds.items);
        // The add row is the list's last row.
        shadowOf(list).performItemClick(list.getCount() - 1);
        harness.waitForFragment(AddressSearchFragment.class);
    }

    /** Drags the map to the point: it reports its new centre once it has come to rest. */
    private void moveMap(double lat, double lon) {
        // The osmdroid MapView is the first child of the map container.
        MapView map = (MapView) ((ViewGroup) harness.activity.findViewById(ViewIds.map_item)).getChildAt(0);
        map.getController().setCenter(new GeoPoint(lat, lon));
        // One second of main-looper time lets the map come to rest and report its new centre.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Driver-mode build: the map moved into a region of the catalogue's table (Санкт-Петербург)
     * sends the text search to that region's catalogue; moved out of every region, the default
     * source searches again (Moscow's addresses too).
     */
    @Test
    public void addressSearchFollowsTheCatalogueRegionTheMapShows() throws Exception {
        AppSettings.driverMode = true;
        harness = new AppHarness();
        harness.server.configure("addr_search_radius_km", 0); // the server serves every city
        // In driver mode the tutorial comes first; ready leads to the map.
        harness.launch().click(TutorialFragment.class, ViewIds.ready);
        harness.waitForFragment(AddressMapFragment.class);
        // The server must be found before the map's region lookups can reach it.
        harness.waitFor("the server found", AppSettings::isNetworkReady);
        String inRegion = searchFromTheMapAt(59.9343, 30.3351);
        // Inside a region only that region's catalogue answers, so no results from the default
        // city appear.
        assertTrue(inRegion, inRegion.contains("Санкт-Петербург, Ленинский проспект") && !inRegion.contains("Москва"));
        // Back from the search returns to the map for the second search.
        harness.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        String outside = searchFromTheMapAt(55.7963, 49.1088); // Казань: in no region of the table
        assertTrue(outside, outside.contains("Москва, Ленинский проспект"));
    }

    /** Moves the map (the region lookup is throttled to one in 5 s) and searches "Ленинский" from it. */
    private String searchFromTheMapAt(double lat, double lon) {
        harness.waitForFragment(AddressMapFragment.class);
        // Five seconds pass so the throttled region lookup is allowed again after the map moves.
        harness.idle(5000);
        moveMap(lat, lon);
        // Gives the lookup for the new centre 200 ms to finish before the search opens.
        harness.idle(200);
        harness.click(AddressMapFragment.class, ViewIds.findAddress);
        harness.waitForFragment(AddressFromSearchFragment.class);
        return AppHarness.text(harness.searchAddress("Ленинский"));
    }

    @Test
    public void theTimeOnTheWheelsIsTheOrdersTime() throws Exception {
        start();
        toTariffs();
        pick(TariffSelectorFragment.class, ViewIds.optionValues, 1);
        pick(PreferencesFragment.class, ViewIds.preferences, 5); // "Ко времени"
        harness.idle(100);
        View prefs = harness.fragment().getView();
        // Date item 1 is the day after the wheel's first day.
        turn(prefs.findViewById(ViewIds.wvDate), 1); // tomorrow
        turn(prefs.findViewById(ViewIds.wvHour), 9);
        // Minute items go in steps of 5, so item 6 is 6 × 5 = 30.
        turn(prefs.findViewById(ViewIds.wvMinute), 6); // :30
        harness.click(PreferencesFragment.class, ViewIds.btnNext);
        Calendar tomorrow = Calendar.getInstance(); // the first day of the wheel starts 20-25 minutes ahead
        // The expected day follows the wheel's first day, not today: at 23:43, 43 % 5 = 3 adds 22
        // minutes to reach 00:05, and one more day then lands two calendar days ahead.
        tomorrow.add(Calendar.MINUTE, tomorrow.get(Calendar.MINUTE) % 5 == 0 ? 0 : 25 - tomorrow.get(Calendar.MINUTE) % 5);
        tomorrow.add(Calendar.DATE, 1);
        // Locale.ROOT keeps the digits and separators the same on any default locale.
        String day = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(tomorrow.getTime());
        String summary = AppHarness.text(priced());
        assertTrue(summary, summary.contains(day + " в 09:30"));
        JSONObject order = sendAndRecord();
        // A timed order is sent as preliminary, with its date and time in date_from.
        assertTrue(order.getBoolean("is_preliminary"));
        assertEquals(day + " 09:30", order.getString("date_from"));
    }

    @Test
    public void aTariffWithTheClientsOwnPriceAsksForItAndSendsIt() throws Exception {
        start();
        toTariffs();
        pick(TariffSelectorFragment.class, ViewIds.optionValues, 0); // Эконом takes the client's price
        harness.click(PreferencesFragment.class, ViewIds.btnNext);
        View price = screen(UserPriceFragment.class);
        // Next with the price field empty stays on the screen and shows a toast asking for the
        // price.
        price.findViewById(ViewIds.btnNext).performClick();
        harness.idle(100);
        assertEquals("Введите цену", ShadowToast.getTextOfLatestToast());
        type(price, ViewIds.etCustomPrice, "500");
        price.findViewById(ViewIds.btnNext).performClick();
        // Waits for the summary and the server's pricing before sending.
        priced();
        JSONObject order = sendAndRecord();
        assertTrue(order.getBoolean("custom_price"));
        // The client's own price is sent as the cost, flagged by custom_price.
        assertEquals(500, order.getInt("cost"));
    }
}
