/*
 * Runs the drawer's account screens end to end under Robolectric: a test launches the app through
 * AppHarness, registers a client with the fake server, opens a screen from the drawer and drives
 * it by clicks and typed text. It then checks toasts, dialogs, started intents, saved preferences
 * and what the fake server recorded. Server-side changes reach the app when a test calls
 * service.requestAccount, so each test triggers the poller's tick at a known point instead of
 * waiting for it.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.fragments.*;
import app.order.RootPage;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import app.taxi.Place;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;
import app.fragments.ServiceDeskLoadingFragment;
import android.os.Looper;

/** The client's account jobs from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private AppHarness harness;

    /**
     * Stops the app the test launched; each test assigns harness first, directly or through
     * registeredAt.
     */
    @After
    public void tearDown() {
        harness.stop();
    }

    /** The phone's address book: one contact. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers any query with one row of a name and a number; MatrixCursor.addRow rejects a row
         * whose length differs from the columns, so the query must ask for exactly two columns.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[] {"Ольга", "+79165550101"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }


    /**
     * Launches the app, registers phone, taps the drawer entry and waits until screen is current,
     * returning its root view. The phone is given without the leading 7 that the server's records
     * use, e.g. 9161112236 is recorded as 79161112236.
     */
    private View registeredAt(String phone, int drawerButton, Class<? extends BaseFragment> screen) throws Exception {
        harness = new AppHarness().launch();
        harness.registerClient(phone);
        drawer(drawerButton);
        return harness.waitForFragment(screen).getView();
    }

    /** Taps a drawer entry, which must be shown. */
    private void drawer(int id) {
        // performClick works on hidden views too, so visibility is asserted first to keep the test
        // from tapping an entry a user couldn't see.
        assertEquals(View.VISIBLE, harness.activity.findViewById(id).getVisibility());
        harness.activity.findViewById(id).performClick();
    }

    /**
     * String.valueOf turns "no toast yet" into "null", so comparisons with expected text fail
     * instead of throwing.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gives "" when there is no dialog or it was dismissed, so waitFor conditions can call
     * contains without a null check.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : AppHarness.text(d.getWindow().getDecorView());
    }

    /**
     * Screen and text are checked in one condition, so matching text on an earlier screen does not
     * count.
     */
    private void waitForText(Class<? extends BaseFragment> screen, String text) {
        harness.waitFor(text, () -> screen.isInstance(harness.fragment()) && AppHarness.text(harness.fragment().getView()).contains(text));
    }

    /**
     * The history entry is hidden before registration; afterwards one past order is listed with
     * its addresses in full form, and repeat builds a new order with start, destination, entrance
     * and the address comment.
     */
    @Test
    public void historyListsThePastOrdersAndRepeatingOneFillsTheNewOrder() throws Exception {
        harness = new AppHarness().launch();
        harness.waitForFragment(AddressMapFragment.class);
        assertEquals(View.GONE, harness.activity.findViewById(ViewIds.btnDrawerOrdersHistory).getVisibility());
        harness.registerClient("9161112230");
        harness.server.pastOrder("79161112230", "Тверская улица, 7", "Большой театр", "3", "у арки");
        drawer(ViewIds.btnDrawerOrdersHistory);
        waitForText(OrdersHistoryFragment.class, "Москва, Тверская улица, 7");
        ListView list = harness.fragment().getView().findViewById(ViewIds.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(AppHarness.text(row).contains("Москва, Театральная площадь, 1"));
        row.findViewById(ViewIds.repeat).performClick();
        harness.waitForFragment(TariffSelectorFragment.class); // the route is set: the next step
        RootPage order = (RootPage) ScreenManager.getInstance().getCurrentScreen();
        assertEquals("Москва, Тверская улица, 7", order.getCurrentPlace().description);
        assertEquals("Москва, Театральная площадь, 1", ((Place) order.getAddrListItems().get(0)).description);
        assertEquals("3", order.getOrderTitle()); // the entrance
        harness.summaryFromTariffs();
        // The stored order carries the repeated comment on its first address, while the order's
        // own comment stays empty.
        JSONObject sent = harness.server.orderRecord(harness.send());
        assertEquals("у арки", sent.getJSONArray("addresses").getJSONObject(0).getString("comment"));
        assertEquals("", sent.getString("comment"));
    }

    /**
     * Each Ready returns to the profile, which must show the new value, and the session must hold
     * it too.
     */
    @Test
    public void profileSavesEmailAndName() throws Exception {
        View profile = registeredAt("9161112233", ViewIds.btnDrawerProfile, ProfileFragment.class);
        profile.findViewById(ViewIds.email).performClick();
        View email = harness.waitForFragment(EmailEditFragment.class).getView();
        ((TextView) email.findViewById(ViewIds.email)).setText("client@example.com");
        email.findViewById(ViewIds.btnReady).performClick();
        waitForText(ProfileFragment.class, "client@example.com");
        assertEquals("client@example.com", ClientSession.getInstance().getEmail());

        harness.fragment().getView().findViewById(ViewIds.fio).performClick();
        View fio = harness.waitForFragment(ParamsFioFragment.class).getView();
        ((TextView) fio.findViewById(ViewIds.name)).setText("Анна");
        ((TextView) fio.findViewById(ViewIds.surname)).setText("Петрова");
        fio.findViewById(ViewIds.btnReady).performClick();
        waitForText(ProfileFragment.class, "Анна Петрова");
        assertEquals("Петрова", ClientSession.getInstance().getSurname());
    }

    /**
     * Choosing item 3 saves 3 as PREF_MAP_MODE, shows its name and sets the map zoom to 16;
     * choosing item 5 afterwards leaves the saved mode at 3.
     */
    @Test
    public void mapModeChosenInTheProfile() throws Exception {
        View profile = registeredAt("9161112234", ViewIds.btnDrawerProfile, ProfileFragment.class);
        profile.findViewById(ViewIds.ymap_mode).performClick();
        ListView modes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        modes.performItemClick(modes.getChildAt(3), 3, 3);
        harness.idle(200);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(harness.app).getInt(AppSettings.PREF_MAP_MODE, 0));
        assertTrue(AppHarness.text(profile).contains("Спутник"));
        // The MapView is the first child of the map_item container.
        View map = ((android.view.ViewGroup) harness.activity.findViewById(ViewIds.map_item)).getChildAt(0);
        assertEquals(16, ((org.osmdroid.views.MapView) map).getZoomLevel()); // mode 3 sets its zoom
        profile.findViewById(ViewIds.ymap_mode).performClick();
        modes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        modes.performItemClick(modes.getChildAt(5), 5, 5); // the service's own map: it has none
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(harness.app).getInt(AppSettings.PREF_MAP_MODE, 0));
    }

    /**
     * An empty code is answered with a prompt toast; an unknown code shows the server's reason
     * after a fixed prefix; WELCOME shows a 100-bonus dialog and returns to the map; the next tick
     * hides the entry.
     */
    @Test
    public void promoCodeAcceptedAndABadOnesMessage() throws Exception {
        harness = new AppHarness().launch();
        harness.registerClient("9161112235");
        harness.service.requestAccount(); // the poller's tick: the server lets the client enter a code
        harness.waitFor("the promo entry", () -> harness.activity.findViewById(ViewIds.btnPromo).getVisibility() == View.VISIBLE);
        drawer(ViewIds.btnPromo);
        View promo = harness.waitForFragment(PromoInputFragment.class).getView();
        promo.findViewById(ViewIds.confirm).performClick();
        harness.idle(100);
        assertEquals("Введите промокод", toast());
        ((TextView) promo.findViewById(ViewIds.etPromoCode)).setText("NOSUCH");
        promo.findViewById(ViewIds.confirm).performClick();
        harness.waitFor("the code's message", () -> toast().equals("Промокод не принят: Промокод не найден"));
        ((TextView) promo.findViewById(ViewIds.etPromoCode)).setText("WELCOME");
        promo.findViewById(ViewIds.confirm).performClick();
        harness.waitFor("the bonus dialog", () -> dialogText().contains("Начислено бонусов: 100"));
        harness.waitForFragment(AddressMapFragment.class);
        harness.service.requestAccount(); // the poller's next tick: one code per client
        harness.waitFor("the promo entry hidden", () -> harness.activity.findViewById(ViewIds.btnPromo).getVisibility() == View.GONE);
    }

    @Test
    public void referralSharesTheCodeInvitesAContactAndShowsTheBonusHistory() throws Exception {
        // Registered before launch, so the invite screen reads the single Contacts row.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        View ref = registeredAt("9161112236", ViewIds.btnRef, ReferencesFragment.class);
        String code = ((TextView) ref.findViewById(ViewIds.my_promo_code_value)).getText().toString();
        assertTrue(AppHarness.text(ref).contains("Получайте 100"));
        ref.findViewById(ViewIds.btn_share).performClick();
        harness.idle(100);
        // The share button starts a chooser, so the text is in the wrapped EXTRA_INTENT, not in
        // the started intent itself.
        Intent share = shadowOf(harness.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Промокод " + code));
        ref.findViewById(ViewIds.btn_vk).performClick();
        // The VK button opens a link ending with the client's code rather than sending text.
        assertTrue(shadowOf(harness.activity).getNextStartedActivity().getDataString().endsWith("code=" + code));
        ref.findViewById(ViewIds.btn_whatsapp).performClick();
        harness.idle(100);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(harness.activity).getNextStartedActivity().getAction());

        ref.findViewById(ViewIds.btnFrends).performClick();
        harness.idle(100); // why the contacts are needed, then the system's question
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        harness.idle(100);
        // Grants the contacts permission the system asked for after the rationale dialog was
        // accepted.
        harness.allowPermissions();
        ContactsInviteFragment contacts = harness.waitForFragment(ContactsInviteFragment.class);
        harness.idle(200);
        ListView list = contacts.getView().findViewById(ViewIds.items);
        // Selects the only contact, whose number is then expected on the server and in the SMS.
        shadowOf(list).performItemClick(0);
        contacts.getView().findViewById(ViewIds.btnSend).performClick();
        harness.idle(200); // the client has no name yet: it is asked first
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(ViewIds.reason)).setText("Иван");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server records the invitee's number against the inviter's full number.
        harness.waitFor("the invitation on the server", () -> "+79161112236".equals(harness.server.inviter("+79165550101")));
        harness.idle(300);
        // The SMS is started for result: bare smsto: data, the number in the address extra and the
        // code in the body.
        Intent sms = shadowOf(harness.activity).getNextStartedActivityForResult().intent;
        assertEquals("smsto:", sms.getDataString());
        assertEquals("+79165550101", sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body").contains(code));

        // The bonus is added before the SMS result returns, so the history opened afterwards must
        // list it.
        harness.server.addBonus("79161112236", 50, "Компенсация");
        // RESULT_OK stands for the SMS app reporting the message sent, which brings the referral
        // screen back.
        shadowOf(harness.activity).receiveResult(sms, android.app.Activity.RESULT_OK, null); // sent
        harness.waitForFragment(ReferencesFragment.class).getView().findViewById(ViewIds.cmdBonusesHistory).performClick();
        waitForText(BonusesHistoryFragment.class, "Компенсация");
    }

    /**
     * Declining the rationale dialog shows a toast and leaves the client on the referral screen,
     * with no contact list opened.
     */
    @Test
    public void contactsRefusedInviteNobody() throws Exception {
        registeredAt("9161112239", ViewIds.btnRef, ReferencesFragment.class).findViewById(ViewIds.btnFrends).performClick();
        harness.idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        harness.waitFor("the refusal", () -> toast().equals("Без доступа к контактам пригласить друзей нельзя"));
        assertTrue(harness.fragment() instanceof ReferencesFragment);
    }

    /**
     * Picks the second theme, whose title appears on the message screen; an empty message is
     * refused with a toast; after sending, the server's answer arrives on the next tick, and the
     * answers screen shows it with the theme and message joined by a colon.
     */
    @Test
    public void serviceDeskSendsAMessageAndShowsTheReply() throws Exception {
        registeredAt("9161112237", ViewIds.btnServiceDesk, ServiceDeskThemeFragment.class);
        shadowOf((ListView) harness.fragment().getView().findViewById(ViewIds.list)).performItemClick(1);
        View message = harness.waitForFragment(ServiceDeskMessageFragment.class).getView();
        assertTrue(AppHarness.text(message).contains("Оплата"));
        message.findViewById(ViewIds.btnSend).performClick();
        harness.idle(100);
        assertEquals("Напишите сообщение", toast());
        ((TextView) message.findViewById(ViewIds.customMessage)).setText("Списали дважды");
        message.findViewById(ViewIds.btnSend).performClick();
        harness.waitFor("the message sent", () -> toast().equals("Сообщение отправлено"));
        harness.waitForFragment(AddressMapFragment.class);
        harness.server.answerTicket("Деньги вернём");
        harness.service.requestAccount(); // the poller's next tick
        waitForText(FeedbackAnswersFragment.class, "Деньги вернём");
        assertTrue(AppHarness.text(harness.fragment().getView()).contains("Оплата: Списали дважды"));
    }

    /**
     * While the themes request is refused, the loading screen asks four times within 1.5 s; after
     * the refusal is lifted, advancing the main looper by five seconds lets the delayed try run,
     * and it opens the themes.
     */
    @Test
    public void serviceDeskThemesRefusedAreAskedAgainThreeTimesThenAfterFiveSeconds() throws Exception {
        harness = new AppHarness().launch();
        harness.registerClient("9161112239");
        harness.server.refuse("/get_chain_categoryes", true);
        drawer(ViewIds.btnServiceDesk);
        harness.waitForFragment(ServiceDeskLoadingFragment.class);
        harness.idle(1500);
        // Four calls: the first request plus three quick retries.
        assertEquals(4, harness.server.calls("/get_chain_categoryes"));
        harness.server.refuse("/get_chain_categoryes", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        harness.waitForFragment(ServiceDeskThemeFragment.class);
    }

    /**
     * A message queued after registration appears on the next tick; once shown the app confirms
     * it, so a further tick adds no second row.
     */
    @Test
    public void guaranteedMessageShows() throws Exception {
        harness = new AppHarness().launch();
        harness.registerClient("9161112238");
        harness.idle(1000); // the profile requests of the registration answered: only the next tick brings the message
        harness.server.sendGuaranteedMessage("79161112238", "Важно", "Тариф меняется с понедельника");
        harness.service.requestAccount(); // the poller's next tick
        waitForText(GuaranteedMessagesFragment.class, "Тариф меняется с понедельника");
        harness.idle(1000); // shown: the app confirms it, so the server no longer sends it
        harness.service.requestAccount();
        harness.idle(1000);
        // One row: the confirmed message was not delivered again.
        assertEquals(1, ((ListView) harness.fragment().getView().findViewById(ViewIds.items)).getAdapter().getCount());
    }
}
