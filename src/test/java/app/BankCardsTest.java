/*
 * Drives the bank card screens and payment by card or Google Pay through AppHarness, with
 * AcquiringStandIn and WalletStandIn deciding what the payment SDK and Google Pay answer through
 * their static switches. cards() sets the server's payment_card_type before launch and opens the
 * matching screen. row() and confirmDelete() act on list rows, and addSdkCard binds a card and
 * makes it the default. tearDown resets both classes' static state, so one test's switches do not
 * carry into the next.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import app.events.ActionEvent;
import app.events.EventBus;
import app.fragments.*;
import app.resources.ViewIds;
import app.taxi.ClientSession;
import com.google.android.gms.wallet.WalletStandIn;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ru.tinkoff.acquiring.sdk.AcquiringStandIn;
import ru.tinkoff.acquiring.sdk.models.Card;
import ru.tinkoff.utils.TinkoffSdkExtensionNew;

/** Bank cards (payment SDK or the server's card store), paying by card, Google Pay. */
@RunWith(RobolectricTestRunner.class)
public class BankCardsTest {
    /**
     * The full number with the country digit 7; the app registers with substring(1), the ten
     * digits after it, while the server's records use the full form.
     */
    private static final String PHONE = "79161234567";
    private AppHarness harness;

    @After
    public void tearDown() {
        harness.stop();
        AcquiringStandIn.reset();
        WalletStandIn.reset();
    }

    /** A registered client on the cards screen of the drawer ("payment_card_type": 0 SDK, 1 server). */
    private View cards(int cardType) throws Exception {
        harness = new AppHarness();
        harness.server.configure("payment_card_type", cardType);
        harness.server.configure("active_order_refresh", 1);
        harness.launch().registerClient(PHONE.substring(1));
        harness.activity.findViewById(ViewIds.btnMyBankCards).performClick();
        // Type 0 opens BankCardsFragment; any other value opens BankCardsListFragment.
        Class<? extends BaseFragment> screen = cardType == 0 ? BankCardsFragment.class : BankCardsListFragment.class;
        return harness.waitForFragment(screen).getView();
    }

    private static View row(View screen, int position) {
        // Builds a fresh row from the adapter with no view to reuse, so it reflects the current
        // data but is not the child the ListView shows.
        ListView list = screen.findViewById(ViewIds.listView);
        return list.getAdapter().getView(position, null, list);
    }

    private void idleUntil(String what, String text) {
        // Reads the current fragment on each poll, so the wait follows screen changes.
        harness.waitFor(what, () -> AppHarness.text(harness.fragment().getView()).contains(text));
    }

    private void confirmDelete(View row) {
        row.findViewById(ViewIds.delete).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.text(d.getWindow().getDecorView()).contains("Удалить карту?"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so the waits can call equals
        // without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Adds a card through the payment SDK's screen (the stand-in approves) and makes it the default. */
    private Card addSdkCard(View screen) {
        // Approval is switched on before the click, so the binding succeeds.
        AcquiringStandIn.approvePayments(true);
        screen.findViewById(ViewIds.btnAddCard).performClick();
        idleUntil("the bound card", AcquiringStandIn.BOUND_CARD_PAN);
        Card card = AcquiringStandIn.INSTANCE.cards(ClientSession.getInstance().getClientUid())[0];
        ListView list = screen.findViewById(ViewIds.listView);
        // With rows Наличные, Google Pay, the card and Добавить карту, getCount() is 4, and 4 - 2
        // = 2 picks the card.
        row(screen, list.getCount() - 2).performClick(); // the new card, the last row above "Добавить карту"
        harness.waitFor("the default card", () -> card.getCardId().equals(ClientSession.getInstance().getDefaultCardId()));
        return card;
    }

    @Test
    public void sdkCardsListedAddedMadeDefaultAndRemoved() throws Exception {
        View screen = cards(0);
        // The terminal key the SDK was set up with comes from the server.
        assertEquals("standin-terminal", TinkoffSdkExtensionNew.Companion.getSdk().getTerminalKey()); // the server's terminal
        String shown = AppHarness.text(screen.findViewById(ViewIds.listView));
        assertTrue(shown, shown.startsWith("Наличные\nGoogle Pay\nДобавить карту"));
        screen.findViewById(ViewIds.btnAddCard).performClick(); // the stand-in declines
        harness.waitFor("the declined binding", () -> toast().equals("Не удалось привязать карту: недостаточно средств на карте"));
        // closeScreen makes the next binding end as if the user closed the SDK's screen.
        AcquiringStandIn.closeScreen();
        screen.findViewById(ViewIds.btnAddCard).performClick();
        harness.waitFor("the closed screen", () -> toast().equals("Привязка карты отменена"));
        // Neither failed attempt bound a card.
        assertEquals(0, AcquiringStandIn.INSTANCE.cards(ClientSession.getInstance().getClientUid()).length);

        Card card = addSdkCard(screen);
        harness.idle(200);
        // The server keeps the default SDK card as its card id and rebill id joined by a newline.
        assertEquals(card.getCardId() + "\n" + card.getRebillId(), harness.server.defaultCard(PHONE));
        // Row 2 is the new default and shows the check; row 0, cash, does not.
        assertEquals(View.VISIBLE, row(screen, 2).findViewById(ViewIds.icon_check).getVisibility());
        assertEquals(View.INVISIBLE, row(screen, 0).findViewById(ViewIds.icon_check).getVisibility());
        // the card's row swiped open and closed again stays closed when the list is drawn anew
        ListView list = harness.fragment().getView().findViewById(ViewIds.listView);
        // getChildAt reads the view the list really shows, unlike row(), so the swipe acts on the
        // drawn row.
        ViewGroup swipe = list.getChildAt(2).findViewById(ViewIds.swipeItem);
        InfoPagesTest.drag(swipe, -500, 0);
        // Dragging 500 px left moves the row's second child to a negative translation.
        assertTrue(swipe.getChildAt(1).getTranslationX() < 0);
        InfoPagesTest.drag(swipe, 500, 0);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        harness.idle(100);
        // After the redraw, the second child is back at translation 0.
        assertEquals(0f, ((ViewGroup) list.getChildAt(2).findViewById(ViewIds.swipeItem)).getChildAt(1).getTranslationX(), 0f);

        confirmDelete(row(harness.fragment().getView(), 2));
        harness.waitFor("the card removed", () -> !AppHarness.text(harness.fragment().getView()).contains(AcquiringStandIn.BOUND_CARD_PAN));
        assertEquals(0, AcquiringStandIn.INSTANCE.cards(ClientSession.getInstance().getClientUid()).length);
    }

    /** What the WebView does with the linking page: it follows the bank's page to the status address. */
    private static void browse(WebView web) throws Exception {
        // getResponseCode performs the request and follows redirects, after which getURL gives the
        // final address; that address is handed to the WebViewClient as a page start.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.getResponseCode();
        shadowOf(web).getWebViewClient().onPageStarted(web, c.getURL().toString(), null);
    }

    private void linkOnThePage() throws Exception {
        harness.fragment().getView().findViewById(ViewIds.btnAddCard).performClick();
        WebView web = harness.waitForFragment(CardLinkFragment.class).getView().findViewById(ViewIds.content);
        // The linking page's address carries the client's uid.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/bcp_link?uid=" + ClientSession.getInstance().getClientUid()));
        browse(web);
        harness.waitForFragment(BankCardsListFragment.class);
        harness.idle(300);
    }

    @Test
    public void serverCardsLinkedOnTheBanksPageMadeDefaultAndRemoved() throws Exception {
        cards(1);
        linkOnThePage(); // refused: the server's card payments are declined
        // The refused link added no card to the list.
        assertTrue(!AppHarness.text(harness.fragment().getView()).contains("1111"));
        harness.server.approveCardPayments(true);
        linkOnThePage();
        View screen = harness.fragment().getView();
        assertTrue(AppHarness.text(screen).contains("411111******1111"));
        row(screen, 2).performClick();
        // Card ids from the server's card store begin with bc.
        harness.waitFor("the default card", () -> ClientSession.getInstance().getDefaultCardId().startsWith("bc"));
        // For server cards, the server keeps the default as JSON holding card_id.
        assertEquals("{\"card_id\": \"" + ClientSession.getInstance().getDefaultCardId() + "\"}", harness.server.defaultCard(PHONE));
        confirmDelete(row(screen, 2));
        harness.waitFor("the card removed", () -> !AppHarness.text(harness.fragment().getView()).contains("1111"));
    }

    @Test
    public void aCardsScreenWithoutItsPageGoesBackToTheMap() throws Exception {
        harness = new AppHarness().launch();
        harness.registerClient(PHONE.substring(1));
        EventBus.post(new ActionEvent(37)); // the activity's code for the cards screen, with no cards page open
        harness.idle(500);
        harness.waitForFragment(AddressMapFragment.class);
    }

    /** From the new-order map to the summary with the server's price (250 for Комфорт). */
    private View toSummary() {
        harness.orderSummary();
        harness.idle(700); // a saved default card is picked after 500 ms
        return harness.fragment().getView();
    }

    @Test
    public void anOrderPaidByTheDefaultCardDeclinedThenApproved() throws Exception {
        View screen = cards(0);
        Card card = addSdkCard(screen);
        screen.findViewById(ViewIds.btnClose).performClick();
        // Card payments are declined from here until they are approved again further down.
        AcquiringStandIn.approvePayments(false);
        View summary = toSummary();
        assertTrue(AppHarness.text(summary.findViewById(ViewIds.paymentsBy)).contains("11111")); // the default card
        summary.findViewById(ViewIds.btnNext).performClick();
        harness.waitForFragment(OrderSearchFragment.class);
        int id = harness.server.lastOrderId();
        // The order placed from the summary is marked as paid by card.
        assertTrue(harness.server.orderRecord(id).getBoolean("is_payment_by_card"));
        harness.server.assignCar(id);
        // Assigning a car and finishing the trip brings the app to the completed-order screen.
        harness.server.finishTrip(id);
        View done = harness.waitForFragment(CompletedOrderFragment.class).getView();
        harness.idle(300);
        done.findViewById(ViewIds.btnMain).performClick(); // "Оплатить картой": the bank declines
        harness.waitFor("the declined payment", () -> toast().equals("Ошибка при обработке платежа: \nнедостаточно средств на карте"));
        // A declined payment leaves paid false.
        assertTrue(!harness.server.orderRecord(id).getBoolean("paid"));
        AcquiringStandIn.approvePayments(true);
        done.findViewById(ViewIds.btnMain).performClick();
        // orderRecord throws checked exceptions, so the lambda wraps them in an AssertionError.
        harness.waitFor("the paid order", () -> {
            try {
                return harness.server.orderRecord(id).getBoolean("paid");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        harness.waitForFragment(AddressMapFragment.class);
        // Paying the order does not change the default card.
        assertEquals(card.getCardId(), ClientSession.getInstance().getDefaultCardId());
    }

    @Test
    public void aRemovedDefaultCardLeavesTheNextStartsSummaryPricedOnCash() throws Exception {
        harness = new AppHarness();
        harness.server.configure("allow_gpay", false); // the card is the account's only payment method
        harness.launch().registerClient(PHONE.substring(1));
        harness.activity.findViewById(ViewIds.btnMyBankCards).performClick();
        View screen = harness.waitForFragment(BankCardsFragment.class).getView();
        Card card = addSdkCard(screen);
        // Without Google Pay the rows are Наличные, the card and Добавить карту, so the card is
        // row 1.
        confirmDelete(row(screen, 1));
        harness.waitFor("the card removed", () -> !AppHarness.text(harness.fragment().getView()).contains(AcquiringStandIn.BOUND_CARD_PAN));
        screen.findViewById(ViewIds.btnClose).performClick();
        harness.waitForFragment(AddressMapFragment.class);
        // Back on the map brings the exit question; confirming it, then destroying the activity
        // and service, ends this run before the relaunch.
        harness.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        harness.waitFor("the exit question", () -> ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // exit
        harness.idle(200);
        harness.controller.pause().stop().destroy();
        harness.service.onDestroy();
        harness.launch(); // the next start still has the removed card as the default
        harness.waitFor("the city under the pin", () -> AppHarness.text(harness.fragment().getView()).contains("Россия, Москва"));
        harness.click(AddressMapFragment.class, ViewIds.btnNext);
        harness.click(AddressConfirmationFragment.class, ViewIds.btnNext);
        harness.waitForFragment(AddressSearchFragment.class);
        shadowOf(harness.searchAddress("Большой театр")).performItemClick(0);
        View summary = harness.summaryFromTariffs(); // priced, though the saved card matches none
        assertEquals(card.getCardId(), ClientSession.getInstance().getDefaultCardId());
        // Payment falls back to cash while ClientSession still holds the removed card's id.
        assertEquals("Наличными", AppHarness.text(summary.findViewById(ViewIds.paymentsBy)).trim());
    }

    @Test
    public void googlePayOnTheSummaryOnlyWhenTheDeviceIsReady() throws Exception {
        harness = new AppHarness().launch();
        harness.registerClient(PHONE.substring(1));
        View summary = toSummary();
        summary.findViewById(ViewIds.paymentsByContainer).performClick();
        LinearLayout methods = summary.findViewById(ViewIds.payment_type_list);
        // Only two methods, cash and Google Pay, because no card is bound in this test.
        harness.waitFor("the payment methods", () -> methods.getChildCount() == 2);
        assertEquals("Наличные\nGoogle Pay\n", AppHarness.text(methods));
        methods.getChildAt(1).performClick();
        harness.waitFor("Google Pay chosen", () -> AppHarness.text(summary.findViewById(ViewIds.paymentsBy)).contains("Google Pay"));
        summary.findViewById(ViewIds.btnNext).performClick();
        // Google Pay is not ready at first, so the tap gives a toast and places no order.
        harness.waitFor("not ready", () -> toast().equals("Google Pay недоступен"));
        WalletStandIn.setReadyToPay(true); // ready, but the user closes the payment sheet
        summary.findViewById(ViewIds.btnNext).performClick();
        harness.idle(300);
        assertTrue(harness.fragment() instanceof OrderSummaryFragment);
        // lastOrderId 0: no order was created while the payment sheet was closed without a token.
        assertEquals(0, harness.server.lastOrderId());
        JSONObject sheet = new JSONObject(WalletStandIn.lastRequest()).getJSONObject("transactionInfo");
        assertEquals("10000", sheet.getString("totalPrice")); // the code's fixed amount
        // With a token, the next tap places the order, and the server records is_gpay and the
        // token.
        WalletStandIn.setPaymentToken("gpay-token-1");
        summary.findViewById(ViewIds.btnNext).performClick();
        harness.waitForFragment(OrderSearchFragment.class);
        JSONObject order = harness.server.orderRecord(harness.server.lastOrderId());
        assertTrue(order.getBoolean("is_gpay"));
        assertEquals("gpay-token-1", order.getString("gpay_token"));
    }
}
