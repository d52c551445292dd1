/*
 * Robolectric tests of the corporate cabinet. A client registered through AppHarness gets one
 * company row in the drawer and opens the cabinet from it. From the cabinet the tests reach the
 * trips report and the balance operations list. Each test launches its own harness into the shared
 * field. The helpers openCabinet, pick, choose and rows drive the dialogs and adapters and turn
 * what is shown into text, which the assertions compare with the server's canned replies.
 * Asynchronous replies are awaited with harness.waitFor or harness.idle, never read at once.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.fragments.BalanceOperationsFragment;
import app.fragments.CorporateMainFragment;
import app.fragments.CorporateTripsReportFragment;
import app.resources.ViewIds;
import app.taxi.AppSettings;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The corporate cabinet of a client whose phone the company lists (stand-in data). */
@RunWith(RobolectricTestRunner.class)
public class CorporateTest {
    /**
     * Harness of the running test: each test creates and launches its own, and tearDown stops it.
     */
    private AppHarness harness;

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so each launched harness is stopped before the
        // next test launches its own.
        harness.stop();
    }

    /** Registers the client and opens the cabinet from the drawer row of his company. */
    private View openCabinet(List<String> shown) {
        // This number is one the server lists under a company, so the drawer gains exactly one
        // cabinet row; the last test registers a number that is not listed.
        harness.registerClient("9165550077");
        ViewGroup rows = harness.activity.findViewById(ViewIds.orgInfos);
        // The row is built only after the server replies, so the count is polled rather than read
        // at once.
        harness.waitFor("the cabinet row", () -> rows.getChildCount() == 1);
        assertEquals("ООО Ромашка\n", AppHarness.text(rows));
        // Registered before the click so that every fragment whose view is created while the
        // cabinet opens is recorded, in order; false limits it to this manager's own fragments and
        // leaves out nested child fragments.
        harness.activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, android.os.Bundle b) {
                        shown.add(f.getClass().getSimpleName());
                    }
                }, false);
        // Opening the cabinet first shows a loading fragment, which the first test expects ahead
        // of the main one in the recorded list.
        rows.getChildAt(0).performClick();
        return harness.waitForFragment(CorporateMainFragment.class).getView();
    }

    /** The date, then the 24-hour time of a report's start or end. */
    private void pick(View report, int row, int year, int month, int day, int hour, int minute) {
        report.findViewById(row).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, as in Calendar, so month 5 shows as 06 in the report
        // header.
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the date dialog's OK button, so the time dialog exists before
        // getLatestDialog fetches it.
        harness.idle(0);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the report time to redraw its start or end row; a start after the end also hides
        // the trip list here.
        harness.idle(50);
    }

    /** Ticks one entry of the customers or passengers filter. */
    private void choose(View report, int row, int index) {
        report.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the entry at index ticks it in the dialog's list; the row view is passed as
        // null and the index doubles as the id.
        dialog.getListView().performItemClick(null, index, index);
        // The choice takes effect only through the positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        harness.idle(50);
    }

    /**
     * Builds each row with the adapter's getView instead of reading the ListView's children, so
     * rows outside the visible area are included; every row's text is followed by "--\n".
     */
    private String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(AppHarness.text(list.getAdapter().getView(i, null, list))).append("--\n");
        }
        return out.toString();
    }

    @Test
    public void cabinetShowsBalanceTripsOfTheRangeAndFilterAndOperations() throws Exception {
        harness = new AppHarness().launch();
        List<String> shown = new ArrayList<>();
        View main = openCabinet(shown);
        // Proves the loading screen's view was created and then replaced by the main cabinet.
        assertEquals(List.of("CorporateLoadingFragment", "CorporateMainFragment"), shown);
        assertTrue(AppHarness.text(main).contains("Компания ООО Ромашка"));
        // The balance is shown with two decimals; trim drops the line break that AppHarness.text
        // appends.
        assertEquals("8650.00", AppHarness.text(main.findViewById(ViewIds.corp_balance)).trim());

        main.findViewById(ViewIds.btnCorporateShowTrips).performClick();
        View report = harness.waitForFragment(CorporateTripsReportFragment.class).getView();
        // Start on day 1 at 00:00 and end on day 15 at 23:59 of month index 5; the header checked
        // below shows them as dd.MM.yyyy HH:mm.
        pick(report, ViewIds.start, 2024, 5, 1, 0, 0);
        pick(report, ViewIds.until, 2024, 5, 15, 23, 59);
        // Ticks the second customer; the header then names that customer, while the untouched
        // passenger filter's label is followed by nothing.
        choose(report, ViewIds.customers, 1);
        assertTrue(AppHarness.text(report).contains("Бухгалтерия\nПассажиры\nПассажиры: \nС\n01.06.2024 00:00\nПо\n15.06.2024 23:59"));
        // The request goes out only on refresh; the list becomes visible once the reply is shown.
        report.findViewById(ViewIds.refresh).performClick();
        ListView trips = report.findViewById(ViewIds.trips);
        harness.waitFor("the trips", () -> trips.getVisibility() == View.VISIBLE);
        // 03.06 is the other customer's, 25.06 after the range
        assertEquals("10.06.2024 18:30\n380.00\nАрбат, 5\n → \nТверская улица, 1\nЗаказчики:\nБухгалтерия\n"
                + "Пассажиры:\nПетрова Анна\n--\n", rows(trips));
        // With one row in the result, the total equals that trip's cost.
        assertEquals("380.00", AppHarness.text(report.findViewById(ViewIds.summ)).trim());
        report.findViewById(ViewIds.export).performClick();
        // The export starts an activity whose EXTRA_INTENT extra holds the share intent, as a
        // chooser intent does; the report text is in the inner intent.
        Intent share = shadowOf(harness.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The export has one tab-separated line per trip (time, pickup, destination, customer,
        // passenger, cost); only its tail is checked, since a header may come first.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n10.06.2024 18:30\tАрбат, 5\tТверская улица, 1\t"
                + "Бухгалтерия\tПетрова Анна\t380.00\n"));

        // Back from the report returns to the cabinet's main fragment, whose view is fetched again
        // because the old one may have been replaced.
        harness.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main = harness.waitForFragment(CorporateMainFragment.class).getView();
        main.findViewById(ViewIds.corporateBalance).performClick();
        View ops = harness.waitForFragment(BalanceOperationsFragment.class).getView();
        String list = rows(ops.findViewById(ViewIds.list));
        // Operations run oldest first: the top-up comes first and the trips follow as negative
        // amounts; only the first and last rows are checked.
        assertTrue(list, list.startsWith("01.06.2024 12:00\nПополнение баланса\n10000.00\n--\n03.06.2024 09:40\n"));
        assertTrue(list, list.endsWith("Поездка 25.06.2024 08:00\n-520.00\n--\n"));
    }

    @Test
    public void reportFiltersByPassengerWantsAPeriodAndFailsBackToNotLoaded() throws Exception {
        harness = new AppHarness().launch();
        openCabinet(new ArrayList<>()).findViewById(ViewIds.btnCorporateShowTrips).performClick();
        View report = harness.waitForFragment(CorporateTripsReportFragment.class).getView();
        ListView trips = report.findViewById(ViewIds.trips);
        // Ticks the first passenger, so the trips of the passenger seen in the first test are
        // excluded.
        choose(report, ViewIds.passengers, 0);
        pick(report, ViewIds.start, 2024, 5, 1, 0, 0);
        pick(report, ViewIds.until, 2024, 5, 30, 23, 59);
        report.findViewById(ViewIds.refresh).performClick();
        harness.waitFor("the trips", () -> trips.getVisibility() == View.VISIBLE);
        String list = rows(trips);
        // With no customer ticked, the trips of both customers in the period appear.
        assertTrue(list, list.startsWith("03.06.2024 09:10\n") && list.contains("--\n25.06.2024 08:00\n"));
        assertFalse(list, list.contains("Петрова"));
        // 970.00 is the sum of the two trips; the first test's operations list charges 520 for the
        // later one, which leaves 450 for the earlier.
        assertEquals("970.00", AppHarness.text(report.findViewById(ViewIds.summ)).trim());

        pick(report, ViewIds.start, 2024, 6, 1, 0, 0); // after the end: nothing is asked
        // Choosing a start after the end hides the list at once, before any refresh.
        assertEquals(View.GONE, trips.getVisibility());
        report.findViewById(ViewIds.refresh).performClick();
        // 300 ms lets the refusal toast be posted; no request is sent for such a period.
        harness.idle(300);
        assertEquals("Укажите период отчёта", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, trips.getVisibility());

        pick(report, ViewIds.until, 2024, 6, 31, 23, 59); // July: no trips
        report.findViewById(ViewIds.refresh).performClick();
        harness.waitFor("the empty report", () -> trips.getVisibility() == View.VISIBLE);
        // An empty reply still shows the list, with no rows, and its total reads 0 without
        // decimals.
        assertEquals(0, trips.getAdapter().getCount());
        assertEquals("0", AppHarness.text(report.findViewById(ViewIds.summ)).trim());

        harness.server.stop(); // a failed report returns to "not loaded"
        report.findViewById(ViewIds.refresh).performClick();
        // On failure the refresh button's container comes back and the list stays hidden.
        harness.waitFor("the failure", () -> report.findViewById(ViewIds.refreshBtnContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, trips.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка передачи данных"));
    }

    @Test
    public void theSummaryOffersAndShowsTheCompanyAccountByItsName() throws Exception {
        harness = new AppHarness().launch();
        harness.registerClient("9165550077");
        // Waiting for the drawer row ensures the company is known before the summary builds its
        // payment choices.
        harness.waitFor("the company known", () -> ((ViewGroup) harness.activity.findViewById(ViewIds.orgInfos)).getChildCount() == 1);
        View summary = harness.orderSummary();
        summary.findViewById(ViewIds.paymentsByContainer).performClick();
        LinearLayout methods = summary.findViewById(ViewIds.payment_type_list);
        // Three methods: cash, a wallet payment, and the company account under its own name.
        harness.waitFor("the payment methods", () -> methods.getChildCount() == 3);
        assertEquals("Наличные\nGoogle Pay\nООО Ромашка\n", AppHarness.text(methods));
        // Index 2 is the company account; choosing it puts the company's name into the payment
        // row.
        methods.getChildAt(2).performClick();
        harness.waitFor("the company chosen", () -> AppHarness.text(summary.findViewById(ViewIds.paymentsBy)).equals("ООО Ромашка\n"));
    }

    @Test
    public void aClientWhoseCompanyDoesNotListHimHasNoCabinetRow() throws Exception {
        harness = new AppHarness().launch();
        harness.registerClient("9161112233");
        harness.idle(1500); // the config asked again for the registered client
        // Nothing was added to the settings' linked cards for this client.
        assertTrue(AppSettings.linkedCards.isEmpty());
        // No company row appears for a client whose company does not list him.
        assertEquals(0, ((ViewGroup) harness.activity.findViewById(ViewIds.orgInfos)).getChildCount());
    }
}
