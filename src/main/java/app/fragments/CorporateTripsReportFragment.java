/*
 * Drives the corporate trips report screen around a CorporateReportModel found through
 * ScreenManager. Customer and passenger selections are made in multi-choice dialogs, and start and
 * end dates are picked through a date dialog followed by a time dialog. Each change is written to
 * the model, redraws its summary line, and resets the results area to the refresh button with a
 * total of 0. Refresh checks the model's filter, shows a wait cover and asks the model to load
 * trips; event 75 then shows the filtered trips and their total, while event 76 resets the
 * results. Export turns the filtered trips into tab-separated text and hands it to the system
 * share chooser.
 */
package app.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import app.trip.TripInfo;
import app.events.AppEvent;
import app.customer.ParseUtil;
import app.order.CorporateReportModel;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.ui.list.TripInfoAdapter;
import androidx.core.app.ShareCompat;
import app.logging.Logger;
import util.StringUtils;

public final class CorporateTripsReportFragment extends BaseFragment {

    /**
     * All reads and writes of the filter and the loaded trips go through this model; onCreateView
     * assumes its lookup succeeds.
     */
    CorporateReportModel model;
    TripInfoAdapter tripsAdapter;

    /**
     * Taken from the model in onCreateView. The selection dialogs and summaries index into these
     * lists, so they must be set before any click handler runs.
     */
    Vector trips;
    Vector passengers;

    ListView tripsList;
    TextView customersList;
    TextView passengersList;
    TextView summaryText;

    View waitCover;
    View refreshContainer;

    TextView startText;
    TextView untilText;

    Calendar startCalendar = Calendar.getInstance();
    Calendar untilCalendar = Calendar.getInstance();

    public static CorporateTripsReportFragment newInstance() {
        return new CorporateTripsReportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(Layout.fragment__corporate__report_trips, container, false);
        bindNavigation(v);

        TextView title = v.findViewById(ViewIds.title);
        View progress = v.findViewById(ViewIds.progress);

        View btnClose = v.findViewById(ViewIds.btnClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ScreenManager.getInstance().goBack();

                }
            });
        }

        // Must run before the summaries, dialogs and refresh below, since they all dereference
        // model and the two lists.
        model = (CorporateReportModel) ScreenManager.getInstance().findScreen(CorporateReportModel.class);

        trips = model.getTrips();
        passengers = model.getPassengers();

        if (title != null) {
            title.setText(getString(StringResources.corporate_report__trips__title));
        }

        tripsAdapter = new TripInfoAdapter(getActivity());
        tripsList = v.findViewById(ViewIds.trips);
        tripsList.setAdapter(tripsAdapter);

        summaryText = v.findViewById(ViewIds.summ);

        passengersList = v.findViewById(ViewIds.passengers_list);

        v.findViewById(ViewIds.passengers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPassengersClick(CorporateTripsReportFragment.this);
            }
        });

        customersList = v.findViewById(ViewIds.customers_list);

        v.findViewById(ViewIds.customers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomersClick(CorporateTripsReportFragment.this);
            }
        });

        startText = v.findViewById(ViewIds.start_text);

        v.findViewById(ViewIds.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClick(CorporateTripsReportFragment.this);
            }
        });

        untilText = v.findViewById(ViewIds.until_text);

        v.findViewById(ViewIds.until).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUntilClick(CorporateTripsReportFragment.this);
            }
        });

        v.findViewById(ViewIds.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshClick(CorporateTripsReportFragment.this);
            }
        });

        v.findViewById(ViewIds.export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExportClick(CorporateTripsReportFragment.this);
            }
        });

        waitCover = v.findViewById(ViewIds.waitCover);
        refreshContainer = v.findViewById(ViewIds.refreshBtnContainer);

        // Each update calls clearResults, so the screen starts with the refresh button, no list,
        // no wait cover and a total of 0. The value written by updateTotal is overwritten by the
        // clearResults call that follows it.
        updateCustomersSummary(this);
        updatePassengersSummary(this);
        updateStartDate(this);
        updateUntilDate(this);
        updateTotal();
        clearResults();

        return v;
    }

    /**
     * This state is shown whenever the filter changes or event 76 arrives: the results are hidden
     * and the total reads "0" until the next load.
     */
    private void clearResults() {
          setVisibilityOf(waitCover, View.GONE);
          setVisibilityOf(tripsList, View.GONE);
          setVisibilityOf(refreshContainer, View.VISIBLE);
          summaryText.setText("" + 0);
    }

    /**
     * Leaves summaryText alone; callers set the total separately through updateTotal.
     */
    private void showResults() {
        setVisibilityOf(waitCover, View.GONE);
        setVisibilityOf(tripsList, View.VISIBLE);
        setVisibilityOf(refreshContainer, View.GONE);
    }

    @Override
    protected void onNavigationClick() {
        ScreenManager.getInstance().goBack();
    }

    @Override
    public String getTitle() {
        return "Кабинет юр. лица: Отчёт \"История поездок\"";
    }

    @Override
    protected void processMessage(AppEvent msg) {
        switch (msg.type) {

            // The adapter gets the model's filtered trips, and updateTotal sums the same Vector,
            // so the list and the total agree.
            case 75: { // trips loaded

                showResults();
                tripsAdapter.setTrips(model.getFilteredTrips());
                updateTotal();

                break;
            }

            case 76: {

                clearResults();

                break;
            }

            default: {
                super.processMessage(msg);
            }
        }
    }

    static void onUntilClick(CorporateTripsReportFragment f) {
        f.pickUntilDate();
    }

    /**
     * The picker starts from the model's current end date, or from now when that is null. The
     * chosen value is written back and the label redrawn.
     */
    private void pickUntilDate() {
        try {

            pickDate(model.getUntilDate(), new DateCallback() {
                @Override
                public void onDateChosen(Calendar value) {
                    model.setUntilDate(value);
                    updateUntilDate(CorporateTripsReportFragment.this);
                }
            });
        } catch (Exception e) {
            Logger.showError(getContext(), e);
        }
    }

    static void onStartClick(CorporateTripsReportFragment f) {
        f.pickStartDate();
    }

    private void pickStartDate() {

        try {

            pickDate(model.getStartDate(), new DateCallback() {
                @Override
                public void onDateChosen(Calendar value) {
                    model.setStartDate(value);
                    updateStartDate(CorporateTripsReportFragment.this);
                }
            });
        } catch (Exception e) {
            Logger.showError(getContext(), e);
        }
    }

    static void onCustomersClick(CorporateTripsReportFragment f) {

        f.showCustomersDialog();
    }

    /**
     * Entries are read from trips. Each name becomes a dialog item, and an item starts checked
     * when its id is in the current selection; all start unchecked when the model has no
     * selection.
     */
    private void showCustomersDialog() {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
            b.setTitle(StringResources.corporate_report__trips__customers_selector__title);

            final HashMap changes = new HashMap();
            Vector old = model.getSelectedCustomers();

            if (old == null)
                old = new Vector();

            // Mirrors the dialog's check state by position in trips. The listener keeps it current
            // so the positive button can rebuild the selection from it.
            final boolean [] values = new boolean[trips.size()];
            String[] elems = new String[trips.size()];
            for (int i = 0; i < trips.size(); ++i) {

                elems[i] = ((ParseUtil)trips.elementAt(i)).getName();
                values[i] = old.contains(((ParseUtil)trips.elementAt(i)).getId());
            }

            b.setMultiChoiceItems(elems, values, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                    changes.put(which, isChecked);
                    values[which] = isChecked;
                }
            });

            // Only this button writes to the model; closing the dialog any other way keeps the
            // earlier selection. The new selection follows list order: checking item 2 and then
            // item 0 stores the id of item 0 first, then item 2.
            b.setPositiveButton(StringResources.common_text_ready, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Vector ids = new Vector();
                    for (int i = 0; i < trips.size(); ++i) {
                        if (values[i]) {
                            ids.add(((ParseUtil)trips.elementAt(i)).getId());
                        }
                    }

                    model.setSelectedCustomers(ids);
                    updateCustomersSummary(CorporateTripsReportFragment.this);

                }
            });

            AlertDialog d =  b.create();
            d.show();
        } catch (Exception e) {
            Logger.showError(getActivity(), e);
        }
    }

    static void onPassengersClick(CorporateTripsReportFragment f) {
        f.showPassengersDialog();
    }

    /**
     * Follows the same flow as the customer dialog, over the passengers list.
     */
    private void showPassengersDialog() {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
            b.setTitle(StringResources.corporate_report__trips__passengers_selector__title);

            final HashMap changes = new HashMap();

            Vector old = model.getSelectedPassengers();
            if (old == null)
                old = new Vector();

            final boolean [] values = new boolean[passengers.size()];
            String[] elems = new String[passengers.size()];
            for (int i = 0; i < passengers.size(); ++i) {

                elems[i] = ((ParseUtil)passengers.elementAt(i)).getName();
                values[i] = old.contains(((ParseUtil)passengers.elementAt(i)).getId());
            }

            b.setMultiChoiceItems(elems, values, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                    changes.put(which, isChecked);
                    values[which] = isChecked;
                }
            });

            b.setPositiveButton(StringResources.common_text_ready, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Vector ids = new Vector();
                    for (int i = 0; i < passengers.size(); ++i) {
                        if (values[i]) {
                            ids.add(((ParseUtil)passengers.elementAt(i)).getId());
                        }
                    }

                    model.setSelectedPassengers(ids);
                    updatePassengersSummary(CorporateTripsReportFragment.this);
                }
            });

            AlertDialog d =  b.create();
            d.show();
        } catch (Exception e) {
            Logger.showError(getActivity(), e);
        }
    }

    static void onRefreshClick(CorporateTripsReportFragment f) {
        f.refreshReport();
    }

    /**
     * When the model reports the filter is not ready, a toast is shown and nothing loads.
     * Otherwise the wait cover replaces both the list and the refresh button until event 75 or 76
     * arrives.
     */
    private void refreshReport() {
        try {
            if (!model.isFilterReady()) {

                ScreenManager.getInstance().showToastRes(StringResources.corporate_report__trips__filter_not_ready);
                return;
            }

            setVisibilityOf(waitCover, View.VISIBLE);
            setVisibilityOf(tripsList, View.GONE);
            setVisibilityOf(refreshContainer, View.GONE);

            model.loadTrips();

        } catch (Exception e) {
            Logger.showError(getContext(), e);
        }
    }

    static void onExportClick(CorporateTripsReportFragment f) {

        f.exportReport();
    }

    /**
     * Null or empty filtered trips give a toast and no share intent.
     */
    private void exportReport() {
        try {
            Vector v = model.getFilteredTrips();

            if (v == null || v.size() == 0) {
                ScreenManager.getInstance().showToastRes(StringResources.corporate_report__export__message__no_data);

                return;
            }

            StringBuilder report = new StringBuilder();

            // Only the header names are quoted. Data fields are written as they are,
            // tab-separated, one trip per line ending in a newline, so a field holding a tab or
            // newline shifts the columns.
            report.append("\"Date\"\t\"From\"\t\"To\"\t\"Client\"\t\"Passenger\"\t\"Cost\"" + '\n');
            for (int i = 0; i < v.size(); ++i) {

                TripInfo t = (TripInfo)v.elementAt(i);

                report.append(t.date);
                report.append('\t');
                report.append(t.addrFrom);
                report.append('\t');
                report.append(t.addrTo);
                report.append('\t');
                report.append(t.customer);
                report.append('\t');
                report.append(t.passenger);
                report.append('\t');
                // Cost goes through truncateDecimal with 2 as the digit count, the same call used
                // for the on-screen total.
                report.append(StringUtils.truncateDecimal(t.value, 2));
                report.append('\n');
            }

            // The whole report travels as plain text inside the share intent, not as a file.
            ShareCompat.IntentBuilder.from(getActivity())
                    .setText(report.toString())
                    .setType("text/plain")
                    .startChooser();

        } catch (Exception e) {
            Logger.showError(getActivity(), e);
        }
    }

    /**
     * These static helpers are what the click listeners and callbacks call; each one forwards to
     * the matching instance method.
     */
    static void updateCustomersSummary(CorporateTripsReportFragment f) {
        f.showCustomersSummary();
    }

    static void updatePassengersSummary(CorporateTripsReportFragment f) {
        f.showPassengersSummary();
    }

    static void updateStartDate(CorporateTripsReportFragment f) {
        f.showStartDate();
    }

    static void updateUntilDate(CorporateTripsReportFragment f) {
        f.showUntilDate();
    }

    /**
     * Resets the results first, because the list on screen no longer matches the new selection. A
     * null selection then leaves the previous label text in place.
     */
    private void showCustomersSummary() {
        clearResults();

        Vector customers = model.getSelectedCustomers();
        if (customers == null)
            return;

        StringBuilder b = new StringBuilder();
        boolean delim = false;
        // Names come out in selection order. If the selection is [7, 3], and trips holds id 3 at
        // index 0 and id 7 at index 4, the name at index 4 is appended before the one at index 0.
        // Every entry sharing an id is appended, and delim is false only for the first appended
        // name.
        for (int i = 0; i < customers.size(); ++i) {
            // Selected ids must be stored as Integer objects; the cast unboxes each one for the
            // comparison.
            int id = (Integer)customers.elementAt(i);
            for (int j = 0; j < trips.size(); ++j) {
                if (((ParseUtil)trips.elementAt(j)).getId() != id) {
                    continue;
                }
                StringUtils.appendIf(b, ((ParseUtil)trips.elementAt(j)).getName(), ", ", delim);
                delim = true;
            }
        }

        customersList.setText(getString(StringResources.corporate_report_creator) + " " + b.toString());
    }

    private void showPassengersSummary() {
        clearResults();

        Vector psc = model.getSelectedPassengers();
        if (psc == null)
            return;

        StringBuilder b = new StringBuilder();
        boolean delim = false;
        for (int i = 0; i < psc.size(); ++i) {
            int id = (Integer)psc.elementAt(i);
            for (int j = 0; j < passengers.size(); ++j) {
                if (((ParseUtil)passengers.elementAt(j)).getId() != id) {
                    continue;
                }
                StringUtils.appendIf(b, ((ParseUtil)passengers.elementAt(j)).getName(), ", ", delim);
                delim = true;
            }
        }

        passengersList.setText(getString(StringResources.corporate_report_passengers) + " " + b.toString());
    }

    /**
     * A null start date leaves the previous label text unchanged.
     */
    private void showStartDate() {
        clearResults();

        Calendar c = model.getStartDate();
        if (c != null)
            startText.setText(StringUtils.formatDateTime(c));
    }

    private void showUntilDate() {
        clearResults();

        Calendar c = model.getUntilDate();
        if (c != null)
            untilText.setText(StringUtils.formatDateTime(c));
    }

    /**
     * Sums value over the filtered trips: values 120.5, 80 and 99.5 give 300.0, which is then
     * formatted with 2 as the digit count. Null or empty data gives "0".
     */
    private void updateTotal() {
        Vector trips = model.getFilteredTrips();

        if (trips == null || trips.size() == 0) {
            summaryText.setText("" + 0);
            return;
        }

        double summ = 0.0;
        for (int i = 0; i < trips.size(); ++i)
            summ += ((TripInfo)trips.elementAt(i)).value;

        summaryText.setText(StringUtils.truncateDecimal(summ, 2));
    }

    /**
     * Receives the calendar only after both the date and the time have been chosen.
     */
    interface DateCallback {
        void onDateChosen(Calendar value);
    }

    // Picks a date first, then a time on the same calendar
    public void pickDateTime(Calendar initial, DateCallback callback) {
        // initial is passed both as the calendar to fill and as the source of the starting hour
        // and minute. The picked values are therefore written into that same object, and its date
        // changes as soon as a day is chosen, before the time dialog is confirmed.
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getContext(),
                new DateSetHandler(this, initial, callback, initial),
                initial.get(Calendar.YEAR),
                initial.get(Calendar.MONTH),
                initial.get(Calendar.DAY_OF_MONTH)
            );

        // The dialog opens on initial's year, month and day; DatePickerDialog uses zero-based
        // months, as Calendar does.
        datePickerDialog.show();
    }

    /**
     * A null initial is replaced by the current time, so the pickers open on now.
     */
    void pickDate(Calendar initial, DateCallback callback) {
        if (initial == null)
            initial = Calendar.getInstance();
        pickDateTime(initial, callback);
    }
}
