/*
 * Robolectric tests that drive the client app through an active order against the test server that
 * AppHarness holds. A setup helper (order(), order(AppHarness) or orderToTwoPlaces()) stores the
 * harness and the server's order id in the fields, and every other helper reads them. Each test
 * then acts on the UI or on the server and checks the current fragment's view, dialogs, toasts,
 * notifications and the server's order record. The app reacts to server changes asynchronously, so
 * most checks poll with harness.waitFor under a label rather than assert at once. tearDown stops
 * the harness the test stored.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.auction.AuctionItem;
import app.fragments.ActiveOrderFragment;
import app.fragments.AddressConfirmationFragment;
import app.fragments.AddressListFragment;
import app.fragments.AddressMapFragment;
import app.fragments.AddressSearchFragment;
import app.fragments.CompletedOrderFragment;
import app.fragments.OrderSearchFragment;
import app.fragments.OrderSummaryFragment;
import app.fragments.TariffSelectorFragment;
import app.fragments.TripState;
import app.order.ActiveOrderState;
import app.order.CreateOrderFlow;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import com.mobeta.android.dslv.DragSortListView;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.util.List;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An active order from the search for a car (drivers' offers) to the finished, rated
 * trip and its notification; cancelling it with a reason; editing it; the dispatcher's request to
 * raise the price.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveOrderTest {
    /**
     * Set by the setup helpers; screen(), record(), press() and the others read it, so they may
     * only be called after setup.
     */
    private AppHarness harness;
    /**
     * The order's id on the server: record() looks the order up with it, and shownNotification()
     * uses it as the notification id.
     */
    private int id;

    @After
    public void tearDown() {
        // Stops the harness the test's setup helper stored; each test builds a new one.
        harness.stop();
    }

    /** A registered client's order on the search screen; the app asks for its state every second. */
    private void order() throws Exception {
        order(new AppHarness());
    }

    /**
     * Server settings must be set before launch(), so a test that needs extra settings builds the
     * harness itself and passes it in; the refresh setting is added on top of those.
     */
    private void order(AppHarness started) throws Exception {
        harness = started;
        harness.server.configure("active_order_refresh", 1);
        harness.launch().registerClient("9161234567");
        // The created order's server id, kept for record() and the notification lookup.
        id = harness.createOrder();
    }

    /** Stars on the finished trip's rating bar, as the user's keys give them. */
    private static void rate(View done, int stars) {
        // Each right key press moves the bar up one step, so from an unrated bar stars presses
        // give stars stars, as the tests check with 4 and 5.
        for (int i = 0; i < stars; i++) {
            done.findViewById(ViewIds.ratingTotal).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
    }

    private JSONObject record() {
        // The checked exception is wrapped in an AssertionError so that record() can be called
        // inside waitFor conditions and plain assertions.
        try {
            return harness.server.orderRecord(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void waitForText(String text) {
        // Polls until the text of the current fragment's view contains text; the text also names
        // the wait.
        harness.waitFor(text, () -> AppHarness.text(harness.fragment().getView()).contains(text));
    }

    private View screen() {
        // Looked up on each call because a page can be redrawn as a new fragment, so an older view
        // may be stale.
        return harness.fragment().getView();
    }

    /** Presses the dialog's button and lets it deliver the click. */
    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The idle time lets the click's effects run before the test goes on.
        harness.idle(100);
    }

    /** The title of the order's notification, or null. */
    private Notification shownNotification() {
        NotificationManager nm = (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app posts the order's notification under the order's id, which makes it findable
        // here.
        return shadowOf(nm).getNotification(id);
    }

    private String notification() {
        Notification n = shownNotification();
        // The title comes from the notification's extras.
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    private boolean markerAt(double lat, double lon) {
        // The MapView is the first child of the map_item container.
        MapView map = (MapView) ((ViewGroup) harness.activity.findViewById(ViewIds.map_item)).getChildAt(0);
        for (Overlay folder : map.getOverlays()) {
            // Only markers held in folder overlays are checked; any other overlay yields an empty
            // list and is passed over.
            for (Overlay o : folder instanceof FolderOverlay ? ((FolderOverlay) folder).getItems() : List.<Overlay>of()) {
                // Coordinates are compared exactly, so the marker must sit on precisely the given
                // point.
                if (o instanceof Marker && ((Marker) o).getPosition().getLatitude() == lat && ((Marker) o).getPosition().getLongitude() == lon) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void fromTheSearchThroughAnAcceptedOfferToTheRatedTrip() throws Exception {
        order();
        assertTrue(AppHarness.text(screen()).contains("Ищем машину"));
        // The driver offers 230 with an arrival in 4 minutes; both numbers show up in the texts
        // checked below.
        harness.server.offerPrice(id, 230, 4);
        ListView offers = screen().findViewById(ViewIds.auction_infos_list);
        harness.waitFor("the driver's offer", () -> offers.getAdapter().getCount() == 2); // its header and the offer
        harness.waitFor("the driver's photo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso hands over its loads 200 ms on
            return ((AuctionItem) offers.getAdapter().getItem(1)).getPhoto() != null;
        });
        // The row view is built straight from the adapter; index 1 is the offer, past the header.
        View offer = offers.getAdapter().getView(1, null, offers);
        assertTrue(AppHarness.text(offer), AppHarness.text(offer).contains("Иванов Сергей") && AppHarness.text(offer).contains("230 ₽"));
        // Accepting the offer assigns the car, which moves the app on to the active order
        // fragment.
        offer.findViewById(ViewIds.accept).performClick();

        harness.waitForFragment(ActiveOrderFragment.class);
        waitForText("Машина будет через 4 мин");
        String assigned = AppHarness.text(screen());
        assertTrue(assigned, assigned.contains("Машина едет к вам") && assigned.contains("белый Kia Rio") && assigned.contains("А123ВС777"));
        // The accepted offer's price has become the order's cost on the server.
        assertEquals(230, record().getInt("cost"));
        assertTrue(markerAt(55.76, 37.61)); // the car's marker where the stand-in keeps car 101
        harness.server.arrive(id);
        waitForText("Машина на месте");
        // The car's arrival is also shown in a dialog that names its plate.
        assertTrue(AppHarness.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("А123ВС777"));
        harness.server.startTrip(id);
        waitForText("В пути");
        assertEquals(View.INVISIBLE, screen().findViewById(ViewIds.btnMain).getVisibility()); // no cancelling now
        harness.server.finishTrip(id);

        View done = harness.waitForFragment(CompletedOrderFragment.class).getView();
        // The finished trip shows its cost with two decimals, 230 as "230.00".
        assertTrue(AppHarness.text(done).contains("230.00"));
        harness.waitFor("the finished notification", () -> "Поездка завершена".equals(notification()));
        rate(done, 4);
        ViewGroup reasons = done.findViewById(ViewIds.less_score_reasons);
        // With fewer than five stars the reasons panel is shown; the five star test checks that it
        // is gone.
        assertEquals(View.VISIBLE, done.findViewById(ViewIds.less_score_content).getVisibility());
        reasons.getChildAt(1).performClick(); // Долго ждал машину
        done.findViewById(ViewIds.btnMain).performClick();
        harness.waitFor("the rating on the server", () -> record().optJSONObject("score_info").optInt("score") == 4);
        // The one picked reason is sent as the only rating comment.
        assertEquals("[\"Долго ждал машину\"]", record().getJSONArray("rating_comments").toString());
        harness.waitFor("the thanks", () -> "Спасибо за поездку!".equals(ShadowToast.getTextOfLatestToast()));
        String shown = harness.screen();
        harness.controller.newIntent(shadowOf(shownNotification().contentIntent).getSavedIntent()); // tapped after the trip is closed
        harness.idle(300);
        assertEquals(shown, harness.screen()); // a finished order has no page to open
    }

    @Test
    public void fiveStarsGoWithoutCommentsAndAskToRateTheApp() throws Exception {
        AppHarness started = new AppHarness();
        // The rating address points at the test server so the started activity's data can be
        // compared with it below.
        String store = "http://" + started.server.getAddress() + "/page/rate";
        started.server.configure("ask_rating", true);
        started.server.configure("rating_url", store);
        order(started);
        harness.server.assignCar(id);
        harness.server.finishTrip(id);
        harness.waitForFragment(CompletedOrderFragment.class);
        // the order list may show the finished trip first; the order's own state reply then
        // replaces the order that keeps the stars, and ends its tracking
        ActiveOrderState page = (ActiveOrderState) ScreenManager.getInstance().findScreen(ActiveOrderState.class);
        harness.waitFor("the finished order's state", () -> page.getOrder().getState() == TripState.Complited);
        harness.idle(100);
        View done = harness.waitForFragment(CompletedOrderFragment.class).getView();
        rate(done, 5);
        assertEquals(View.GONE, done.findViewById(ViewIds.less_score_content).getVisibility());
        // Recreating the activity checks that the chosen stars survive the rebuild of the view.
        harness.controller.recreate(); // the screen turned: its view is rebuilt with the five stars
        // The controller builds a new activity, so the harness must be given it before the next
        // lookups.
        harness.activity = harness.controller.get();
        harness.idle(100);
        done = harness.waitForFragment(CompletedOrderFragment.class).getView();
        assertEquals(5f, ((RatingBar) done.findViewById(ViewIds.ratingTotal)).getRating(), 0f);
        done.findViewById(ViewIds.btnMain).performClick();
        harness.waitFor("the rating on the server", () -> record().optJSONObject("score_info").optInt("score") == 5);
        // Five stars are sent without any comment.
        assertEquals("[]", record().getJSONArray("rating_comments").toString());
        harness.waitFor("the app rating prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(ViewIds.btnGoToPlayMarket) != null);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnGoToPlayMarket).performClick();
        // The store button opens the rating address from the server config.
        assertEquals(store, shadowOf(harness.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancelledWithAReasonOfTheClientsOwnWhileTheCarIsOnItsWay() throws Exception {
        order();
        harness.server.assignCar(id);
        harness.click(ActiveOrderFragment.class, ViewIds.btnMain);
        ViewGroup reasons = screen().findViewById(ViewIds.cancel_order_list);
        // Four reasons are offered; the last one asks for a text of the client's own.
        harness.waitFor("the reasons", () -> reasons.getChildCount() == 4);
        assertEquals("Долго ждать\nИзменились планы\nЗаказал по ошибке\nДругая причина\n", AppHarness.text(reasons));
        // Picking the last reason opens a dialog for the client's own wording.
        reasons.getChildAt(3).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.reason)).setText("машина не та");
        press(DialogInterface.BUTTON_POSITIVE);
        harness.waitForFragment(AddressMapFragment.class);
        assertEquals(7, record().getInt("state"));
        // The stored reason joins the picked reason and the typed text, the latter in parentheses.
        assertEquals("Другая причина (машина не та)", record().getString("cancel_reason"));
    }

    @Test
    public void aReasonPickedAfterTheTripStartedDoesNotCancel() throws Exception {
        order();
        harness.server.assignCar(id);
        harness.click(ActiveOrderFragment.class, ViewIds.btnMain);
        ViewGroup reasons = screen().findViewById(ViewIds.cancel_order_list);
        harness.waitFor("the reasons", () -> reasons.getChildCount() > 0);
        // The trip starts while the reason list is still open, so the pick below comes too late.
        harness.server.startTrip(id);
        waitForText("В пути");
        reasons.getChildAt(0).performClick();
        harness.idle(100);
        assertEquals("Поездка уже началась, отменить заказ нельзя", ShadowToast.getTextOfLatestToast());
        // The order keeps the state it had after the trip started, so no cancel reached the
        // server.
        assertEquals(4, record().getInt("state"));
        screen().findViewById(ViewIds.btnCancel_CancelOrderDlg).performClick(); // the panel's own back leaves cancel mode
        harness.server.finishTrip(id);
        harness.waitForFragment(CompletedOrderFragment.class);
    }

    /** The search screen's "more" menu: edit, then confirm the dialog. */
    private View edit() {
        harness.click(OrderSearchFragment.class, ViewIds.cmdMore);
        ((ViewGroup) screen().findViewById(ViewIds.llCommands)).getChildAt(0).performClick();
        // Confirming the dialog opens the order summary for editing.
        press(DialogInterface.BUTTON_POSITIVE);
        View summary = harness.waitForFragment(OrderSummaryFragment.class).getView();
        // While the summary is open, the server marks the order as held for editing.
        harness.waitFor("the order on the server held for editing", () -> record().optBoolean("editing"));
        return summary;
    }

    /** As order(), to Большой театр and then Арбат 10, added from the destination list (256 for this route). */
    private void orderToTwoPlaces() throws Exception {
        harness = new AppHarness();
        harness.server.configure("active_order_refresh", 1);
        harness.launch().registerClient("9161234567");
        // The pin's address must be resolved before Next, or the order would start from an
        // unresolved place.
        harness.waitFor("the address under the pin", () -> AppHarness.text(screen()).contains("Красная площадь"));
        harness.click(AddressMapFragment.class, ViewIds.btnNext);
        harness.click(AddressConfirmationFragment.class, ViewIds.btnNext);
        harness.waitForFragment(AddressSearchFragment.class);
        shadowOf(harness.searchAddress("Большой театр")).performItemClick(0);
        harness.click(TariffSelectorFragment.class, ViewIds.cmdMainNavigation);
        ListView list = harness.waitForFragment(AddressListFragment.class).getView().findViewById(ViewIds.items);
        shadowOf(list).performItemClick(list.getCount() - 1); // the add row
        harness.waitForFragment(AddressSearchFragment.class);
        shadowOf(harness.searchAddress("Арбат 10")).performItemClick(0);
        harness.summaryFromTariffs();
        // send() returns the new order's server id.
        id = harness.send();
    }

    @Test
    public void editingTheOrderSendsTheChangeAndBackLeavesItAsItWas() throws Exception {
        orderToTwoPlaces();
        harness.click(OrderSearchFragment.class, ViewIds.cmdMore);
        // Hiding the menu again must collapse the extra commands, as the next line checks.
        harness.click(OrderSearchFragment.class, ViewIds.cmdMoreHide);
        assertEquals(View.GONE, screen().findViewById(ViewIds.extraCommandsContainer).getVisibility());
        edit();
        harness.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // gives up the edit
        harness.waitForFragment(OrderSearchFragment.class);
        // Backing out of the edit releases the hold on the server.
        harness.waitFor("the edit released", () -> !record().optBoolean("editing"));
        View summary = edit();
        summary.findViewById(ViewIds.address_from__comment).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.comment)).setText("у шлагбаума");
        press(DialogInterface.BUTTON_POSITIVE);
        summary.findViewById(ViewIds.llAddressTo).performClick();
        DragSortListView list = harness.waitForFragment(AddressListFragment.class).getView().findViewById(ViewIds.items);
        list.moveItem(1, 0); // Арбат 10 first: the route is repriced
        harness.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        CreateOrderFlow page = (CreateOrderFlow) ScreenManager.getInstance().findScreen(CreateOrderFlow.class);
        // Both conditions are needed: the summary must be back on screen and the flow must have
        // its new route's price.
        harness.waitFor("the new route's price", () -> harness.fragment() instanceof OrderSummaryFragment && page.isPricingLoaded());
        harness.idle(100); // the priced page redraws the summary as a new fragment
        summary = harness.waitForFragment(OrderSummaryFragment.class).getView();
        assertEquals("294", ((TextView) summary.findViewById(ViewIds.customPriceEx_Selected)).getText().toString()); // not the old route's 256
        summary.findViewById(ViewIds.btnNext).performClick();
        harness.waitForFragment(OrderSearchFragment.class);
        harness.waitFor("the edited order", () -> !record().optBoolean("editing"));
        // The pickup comment is stored on the first address of the order.
        assertEquals("у шлагбаума", record().getJSONArray("addresses").getJSONObject(0).getString("comment"));
        // The cost sent is the repriced 294, not the 256 of the route as it was before.
        assertEquals(294, record().getInt("cost"));
    }

    @Test
    public void theDispatchersRequestToRaiseThePriceOffersThePriceSteps() throws Exception {
        order();
        // the first state reply starts the drivers' auction, which closes the price panel
        ActiveOrderState page = (ActiveOrderState) ScreenManager.getInstance().findScreen(ActiveOrderState.class);
        // The raise request must come after the auction starts, or the auction closing the panel
        // would hide the panel the request opened.
        harness.waitFor("the drivers' auction", () -> "active".equals(page.getState()));
        harness.server.askToRaisePrice(id, "Поднимите цену");
        View panel = screen().findViewById(ViewIds.customPrice);
        harness.waitFor("the price panel", () -> panel.getVisibility() == View.VISIBLE);
        TextView price = panel.findViewById(ViewIds.customPriceEx_Selected);
        // The panel starts at 250; one plus press steps it to 275, as checked below.
        assertEquals("250", price.getText().toString());
        // The request also posts the order's notification with this title.
        assertEquals("Цена заказа изменена", notification());
        panel.findViewById(ViewIds.customPriceEx_PlusBtn).performClick();
        assertEquals("275", price.getText().toString());
        panel.findViewById(ViewIds.btnChangeCustomPrice).performClick();
        harness.waitFor("the new price on the server", () -> record().optInt("cost") == 275);
        // Once the new price is sent, the panel is hidden again.
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }
}
