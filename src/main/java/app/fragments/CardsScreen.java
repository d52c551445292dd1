/*
 * Builds the order-options screen: a list with a time heading, an as-soon radio row, a
 * date-and-time row with three wheels, and one row per tariff option taken from the order flow.
 * OptionAdapter turns the Option objects into rows by view type. A row tap goes to applyOption,
 * which first calls the row's isActionable (which also changes the row's state) and then writes
 * the choice to the CreateOrderFlow found through ScreenManager. The date-time row keeps its own
 * selection array and, while checked, saves each wheel change straight to the flow.
 * refreshSelection runs after the rows exist and sets their starting state from the flow.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import app.adapters.ArrayWheelAdapter;
import app.adapters.WheelAdapter;
import app.order.CreateOrderFlow;
import app.resources.DrawableRes;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.options.OrderOption;
import app.options.TariffInfo;
import app.options.TariffList;
import app.logging.Logger;
import util.StringUtils;

import ru.calbeto.maximaclient.ui.controls.wheel.AbstractWheel;
import ru.calbeto.maximaclient.ui.controls.wheel.AbstractWheelView;
import ru.calbeto.maximaclient.ui.controls.wheel.OnWheelChangedListener;
import ru.calbeto.maximaclient.ui.controls.wheel.OnWheelScrollListener;

public class CardsScreen extends BaseFragment {

    /**
     * Cached CreateOrderFlow, filled lazily by getOrderService; it stays null while no such screen
     * is found.
     */
    private CreateOrderFlow orderService;

    /**
     * Set in onCreateView. asSoonOption and dateTimeOption are the same objects as the adapter's
     * second and third rows, so applyOption can tell them apart by identity.
     */
    OptionAdapter adapter;
    RadioOption asSoonOption;
    DateTimeOption dateTimeOption;

    public static CardsScreen newInstance() {
        return new CardsScreen();
    }

    /**
     * Called for each row tap. isActionable both decides and changes the row's state, so it must
     * run before the branches: a second tap on an already-checked radio or date row returns false
     * and nothing changes. Choosing as-soon unchecks the date row and sends all zeros to
     * setPickupTime. Choosing the date row copies the flow's pickup parts, and then saveSelection
     * overwrites them with the current wheel positions. A tariff toggle falls through to the list
     * refresh and price reset.
     */
    private void applyOption(Option option) {
        if (!option.isActionable()) {
            return;
        }
        if (asSoonOption == option) {
            dateTimeOption.setChecked(false);
            dateTimeOption.clearSelection();
            getOrderService().setPickupTime(0, 0, 0, 0, 0);
        } else if (dateTimeOption == option) {
            asSoonOption.setChecked(false);
            dateTimeOption.setSelection(getOrderService().getPickupParts());
            dateTimeOption.saveSelection();
        } else if (option instanceof ListOption) {
            // List rows hand off to the flow's tariff list and return early, so no refresh or
            // price reset happens here.
            getOrderService().showTariffList(((ListOption) option).choice);
            return;
        }
        adapter.notifyDataSetChanged();
        orderService.resetPricing();
    }

    /**
     * Order matters: DateTimeOption.setChecked clears its selection, so the selection is set only
     * after the checked flags. The second block then makes the selection follow getPickupParts,
     * whatever isTimeSet returned.
     */
    private void refreshSelection() {
        if (this.getOrderService().isTimeSet()) {
            asSoonOption.setChecked(false);
            dateTimeOption.setChecked(true);
            dateTimeOption.setSelection(getOrderService().getPickupParts());
        } else {
            asSoonOption.setChecked(true);
            dateTimeOption.setChecked(false);
            dateTimeOption.clearSelection();
        }
        int[] parts = this.getOrderService().getPickupParts();
        if (parts == null) {
            dateTimeOption.clearSelection();
        } else {
            dateTimeOption.setSelection(parts);
        }
    }

    @Override
    protected void onNavigationClick() {
        try {
            ScreenManager.getInstance().goBack();
        } catch (Exception e) {
            // Navigation errors are shown to the user rather than only logged.
            Logger.showError(getActivity(), e);
        }
    }

    @Override
    public String getTitle() {
        return "Новый заказ: Список параметров заказа";
    }

    /**
     * Looks up the open CreateOrderFlow screen and caches it. While none is found it returns null
     * and tries again on the next call.
     */
    CreateOrderFlow getOrderService() {
        if (orderService == null) {
            orderService = (CreateOrderFlow) ScreenManager.getInstance()
                    .findScreen(CreateOrderFlow.class);
        }
        return orderService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(Layout.fragment__create_order__options_new, container, false);

        bindNavigation(rootView);

        ListView extraOptions = rootView.findViewById(ViewIds.extraOptions);

        // The first three rows are built with an anonymous Vector subclass whose initializer also
        // assigns asSoonOption and dateTimeOption, so both fields are set before the service check
        // below.
        adapter = new OptionAdapter(
                inflater,
                new Vector<Option>() {{
                    add(new TextOption(getString(StringResources.create_order__options__time_title), Layout.list_item__single_line__text, ViewIds.text));
                    add(asSoonOption = new RadioOption(getString(StringResources.create_order__options__time__as_soon), true));
                    add(dateTimeOption = new DateTimeOption(false));
                }});
        CreateOrderFlow service = getOrderService();
        // Without an order flow the screen dismisses itself and returns the bare view, with no
        // adapter attached.
        if (service == null) {
            ScreenManager.getInstance().dismissScreen(null);
            return rootView;
        }
        // Tariff rows keep the flow's order: TariffInfo becomes a toggle row, TariffList a list
        // row, and any other OrderOption type is skipped.
        Vector optionList = service.getTariffOptions();

        if (optionList != null) {
            Enumeration<OrderOption> options = optionList.elements();
            while (options.hasMoreElements()) {
                OrderOption option = options.nextElement();
                if (option instanceof TariffInfo)
                    adapter.options.add(new CheckOption((TariffInfo) option));
                else if (option instanceof TariffList) {
                    adapter.options.add(new ListOption((TariffList) option));
                }
            }
        }

        extraOptions.setAdapter(adapter);
        extraOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // getItemAtPosition goes through OptionAdapter.getItem, which counts visible
                    // rows only.
                    Option option = (Option) parent.getItemAtPosition(position);
                    applyOption(option);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

        });

        // Runs after the adapter is set, so the radio and date rows start from the flow's saved
        // time.
        refreshSelection();
        return rootView;
    }

    /**
     * Base row model. getType is the ListView view type and must stay below OptionAdapter's
     * viewTypeCount of 5. In this file each type value goes with one layout, which lets getView
     * reuse a recycled view without checking it.
     */
    abstract class Option {

        int layoutId;
        /**
         * Starts true; OptionAdapter counts and indexes only visible rows.
         */
        boolean visible;

        public Option(int layoutId) {
            this.layoutId = layoutId;
            this.visible = true;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public abstract int getType();

        public void bindView(View viewRoot) {
        }

        public boolean isVisible() {
            return visible;
        }

        /**
         * Acts as the tap handler: subclasses may change their own state here, and returning true
         * tells applyOption to act. Plain text rows keep false and ignore taps.
         */
        public boolean isActionable() {
            return false;
        }
    }

    /**
     * Row with date, hour and minute wheels. selection holds year, month (1-based, as in
     * DateValue), day, hour and minute; null means the value is taken from the flow on the next
     * bind.
     */
    class DateTimeOption extends Option {
        boolean checked;
        private AbstractWheelView dateWheel;
        private AbstractWheelView hourWheel;
        private AbstractWheelView minuteWheel;
        Vector dateLabels;
        Vector dateValues;
        /**
         * Wheels are looked up and filled only on the first bind; later binds reuse those
         * references.
         */
        boolean initialized = false;
        int year;
        int month;
        int day;
        int hour;
        int minute;
        /**
         * Wheel positions of the earliest allowed slot, worked out in setupWheels.
         */
        int hourIndex;
        int minuteIndex;
        int[] selection;

        /**
         * Hour labels are unpadded, so index i holds the text of hour i. Minute labels are
         * zero-padded five-minute steps, twelve entries.
         */
        final Vector hours = new Vector<String>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"));
        final Vector minutes = new Vector<String>(Arrays.asList("00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"));

        public DateTimeOption(boolean checked) {
            super(Layout.list_item__datetimeeditor);
            this.checked = checked;
        }

        @Override
        public void bindView(View viewRoot) {
            super.bindView(viewRoot);

            if (!initialized) {
                dateWheel = viewRoot.findViewById(ViewIds.wvDate);
                hourWheel = viewRoot.findViewById(ViewIds.wvHour);
                minuteWheel = viewRoot.findViewById(ViewIds.wvMinute);

                setupWheels();
                initialized = true;
            }

            // A cleared selection is refilled from the flow, so a row that was reset by setChecked
            // shows the flow's time again when it is next bound.
            if (this.selection == null) {
                this.selection = getOrderService().getPickupParts();
            }

            if (this.selection != null) {
                int selectedYear = this.selection[0];
                int selectedMonth = this.selection[1];
                int selectedDay = this.selection[2];
                int selectedHour = this.selection[3];
                int selectedMinute = this.selection[4];

                // Finds the date entry with matching year, month and day. If none of the 32
                // entries matches, the date wheel keeps its position.
                int index = 0;
                for (Enumeration e = dateValues.elements(); e.hasMoreElements(); index++) {
                    DateValue dateValue = (DateValue) e.nextElement();
                    if (dateValue.year == selectedYear
                            && dateValue.month == selectedMonth
                            && dateValue.day == selectedDay) {
                        dateWheel.setCurrentItem(index);
                        break;
                    }
                }
                // Hour 9 maps to "9" at index 9; minute 5 is padded to "05" at index 1.
                hourWheel.setCurrentItem(hours.indexOf("" + selectedHour));
                minuteWheel.setCurrentItem(minutes.indexOf(StringUtils.padTwoDigits(selectedMinute)));

                // Keeps a fresh copy of the values and, if the row is checked, writes the wheel
                // positions back to the flow.
                this.selection = new int[]{selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute};
                this.saveIfChecked();
            } else {
                // With no stored time the wheels show the earliest slot.
                dateWheel.setCurrentItem(0);
                hourWheel.setCurrentItem(this.hourIndex);
                minuteWheel.setCurrentItem(this.minuteIndex);
            }

            ((ImageView) viewRoot.findViewById(ViewIds.icon))
                    .setImageDrawable(getResources().getDrawable(checked ? DrawableRes.optionfull : DrawableRes.optionempty));
            // The price area shows only while the row is checked.
            viewRoot.findViewById(ViewIds.price_container).setVisibility(checked ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getType() {
            return 3;
        }

        /**
         * Builds the date list and the three wheel adapters, and attaches listeners that keep the
         * first date at or after the earliest slot. It needs the wheel views found in bindView.
         */
        private void setupWheels() {
            dateLabels = new Vector();
            dateValues = new Vector();

            Calendar calendar = Calendar.getInstance();
            // when not on a five-minute mark, round up and add a 20-minute lead
            int remainder = calendar.get(Calendar.MINUTE) % 5;
            int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
            if (remainder != 0) {
                // At 14:43 the remainder is 3, so 22 minutes are added, giving 15:05. At 14:40
                // nothing is added.
                calendar.add(Calendar.MINUTE, 5 - remainder + 20);
            }

            // These fields come from the rounded time, so a late-evening rounding, such as 23:43
            // becoming 00:05, moves the first date to the next calendar day, which is then
            // labelled as tomorrow.
            this.year = calendar.get(Calendar.YEAR);
            this.month = calendar.get(Calendar.MONTH);
            this.day = calendar.get(Calendar.DAY_OF_MONTH);
            this.hour = calendar.get(Calendar.HOUR_OF_DAY);
            // The earliest minute is a multiple of five, so both indexOf calls find it: 15:05
            // gives hourIndex 15 and minuteIndex 1.
            this.hourIndex = hours.indexOf("" + this.hour);
            this.minute = calendar.get(Calendar.MINUTE);
            this.minuteIndex = minutes.indexOf(StringUtils.padTwoDigits(this.minute));

            // A fresh calendar set to the rounded date, which the loop moves forward one day per
            // step.
            calendar = new GregorianCalendar();
            calendar.set(Calendar.YEAR, this.year);
            calendar.set(Calendar.MONTH, this.month);
            calendar.set(Calendar.DAY_OF_MONTH, this.day);
            calendar.set(Calendar.HOUR_OF_DAY, this.hour);
            calendar.set(Calendar.MINUTE, this.minute);

            DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
            // 32 entries: today's and tomorrow's dates use the today and tomorrow strings, the rest
            // dd.MM.yyyy.
            // DateValue keeps the month 1-based, from Calendar.MONTH plus one.
            for (int i = 0; i < 32; i++) {
                // n shifts the labels by one when rounding moved the first entry past today, so
                // entry 0 then reads tomorrow and entry 1 shows a plain date.
                int n = i + (this.day != nowDay ? 1 : 0);
                this.dateLabels.add(n == 0 ? getString(StringResources.today) : (n == 1 ? getString(StringResources.tomorrow)
                        : formatter.format(calendar.getTime())));
                this.dateValues.add(new DateValue(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH)));
                calendar.add(Calendar.DATE, 1);
            }

            WheelAdapter dateAdapter = new ArrayWheelAdapter(getActivity(), this.dateLabels);
            dateAdapter.setItemResource(Layout.wheel_item);
            dateAdapter.setItemTextResource(ViewIds.text);
            dateWheel.setViewAdapter(dateAdapter);

            WheelAdapter hourAdapter = new ArrayWheelAdapter(getActivity(), this.hours);
            hourAdapter.setItemResource(Layout.wheel_item);
            hourAdapter.setItemTextResource(ViewIds.text);
            hourWheel.setViewAdapter(hourAdapter);

            WheelAdapter minuteAdapter = new ArrayWheelAdapter(getActivity(), this.minutes);
            minuteAdapter.setItemResource(Layout.wheel_item);
            minuteAdapter.setItemTextResource(ViewIds.text);
            minuteWheel.setViewAdapter(minuteAdapter);

            // Start on the first date at the earliest slot.
            dateWheel.setCurrentItem(0);
            hourWheel.setCurrentItem(this.hourIndex);
            minuteWheel.setCurrentItem(this.minuteIndex);

            // for today, keep the chosen time from going before the earliest allowed slot
            dateWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                    try {
                        // Index 0 is the earliest date. Example with the earliest slot at 15:05:
                        // moving back to it from 10:00 raises the hour and gives 15:05; from 15:00
                        // only the minute rises, also giving 15:05; 16:00 is kept.
                        if (newValue == 0) {
                            int newHourIndex = hourWheel.getCurrentItem();
                            if (newHourIndex < hourIndex) {
                                hourWheel.setCurrentItem(hourIndex);
                                minuteWheel.setCurrentItem(minuteIndex);
                            }
                            newHourIndex = hourWheel.getCurrentItem();
                            if (newHourIndex == hourIndex) {
                                int newMinuteIndex = minuteWheel.getCurrentItem();
                                if (newMinuteIndex < minuteIndex) {
                                    minuteWheel.setCurrentItem(minuteIndex);
                                }
                            }
                        }
                        // Changes reach the flow only while the date row is checked, so moving the
                        // wheels while as-soon is chosen leaves the pickup time alone.
                        saveIfChecked();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // Clamps after the hour wheel stops, not on each step. setCurrentItem(hour) lands on
            // hourIndex, because the two are equal for this label list.
            hourWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    try {
                        int newHourIndex = wheel.getCurrentItem();
                        if (dateWheel.getCurrentItem() == 0) {
                            if (newHourIndex < hourIndex) {
                                hourWheel.setCurrentItem(hour);
                                minuteWheel.setCurrentItem(minuteIndex);
                            }
                        }
                        if (dateWheel.getCurrentItem() == 0) {
                            newHourIndex = hourWheel.getCurrentItem();
                            if (newHourIndex == hourIndex) {
                                int newMinuteIndex = minuteWheel.getCurrentItem();
                                if (newMinuteIndex < minuteIndex) {
                                    minuteWheel.setCurrentItem(minuteIndex);
                                }
                            }
                        }
                        saveIfChecked();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // A minute below the earliest is raised only on the first date and in the earliest
            // hour; other hours allow any minute.
            minuteWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    try {
                        int newMinuteIndex = wheel.getCurrentItem();
                        if (dateWheel.getCurrentItem() == 0) {
                            int newHourIndex = hourWheel.getCurrentItem();
                            if (newHourIndex == hourIndex) {
                                if (newMinuteIndex < minuteIndex) {
                                    minuteWheel.setCurrentItem(minuteIndex);
                                }
                            }
                        }
                        saveIfChecked();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }

        @Override
        public boolean isActionable() {
            // The first tap checks the row and lets applyOption act. Taps on a checked row return
            // false, because the wheel listeners save changes instead.
            if (!checked) {
                checked = true;
                return true;
            } else {
                return super.isActionable();
            }
        }

        /**
         * Sets checked.
         *
         * @param checked the checked to set
         */
        public void setChecked(boolean checked) {
            // Clearing selection here means callers must call setSelection after setChecked, not
            // before.
            this.checked = checked;
            this.selection = null;
        }

        /**
         * Used by the wheel listeners and bindView, so wheel moves are saved only while the row is
         * checked.
         */
        private final void saveIfChecked() {
            if (!checked) {
                return;
            }
            this.saveSelection();
        }

        public void setSelection(int[] values) {
            this.selection = values;
        }

        public void clearSelection() {
            this.selection = null;
        }

        /**
         * Reads the three wheel positions, so setupWheels must have run first. The flow gets a
         * 0-based month, as Calendar uses, while the stored selection keeps the 1-based month from
         * DateValue.
         */
        public void saveSelection() {
            DateValue value = (DateValue) dateValues.elementAt(dateWheel.getCurrentItem());
            int hour = Integer.parseInt((String) hours.elementAt(hourWheel.getCurrentItem()));
            int minute = Integer.parseInt((String) minutes.elementAt(minuteWheel.getCurrentItem()));
            getOrderService().setPickupTime(value.year, value.month - 1, value.day, hour, minute);
            this.selection = new int[]{value.year, value.month, value.day, hour, minute};
        }
    }

    /**
     * Adapts the Option vector to the ListView. Positions count only visible rows, so a position
     * and its vector index can differ.
     */
    class OptionAdapter extends BaseAdapter {
        /**
         * Covers view types 0 to 4, used by the row classes.
         */
        int viewTypeCount = 5;
        Vector options;
        LayoutInflater inflater;

        public OptionAdapter(LayoutInflater inflater, Vector options) {
            this.inflater = inflater;
            this.options = options;
        }

        private int countVisible() {
            int count = 0;
            for (int i = 0; i < options.size(); i++) {
                if (((Option) options.elementAt(i)).isVisible()) {
                    count++;
                }
            }
            return count;
        }

        public int getCount() {
            return countVisible();
        }

        /**
         * Walks the vector, counting visible rows until the count reaches position. Out-of-range
         * positions give null.
         */
        public Object getItem(int position) {
            int count = 0;
            for (int i = 0; i < options.size(); i++) {
                Option option = (Option) options.elementAt(i);
                if (option.isVisible()) {
                    if (count++ == position) {
                        return option;
                    }
                }
            }
            return null;
        }

        /**
         * Returns the index in the full options vector, not the visible position, and 0 when the
         * position is out of range.
         */
        public long getItemId(int position) {
            int count = 0;
            for (int i = 0; i < options.size(); i++) {
                Option option = (Option) options.elementAt(i);
                if (option.isVisible()) {
                    if (count++ == position) {
                        return i;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return ((Option) getItem(position)).getType();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Option option = (Option) getItem(position);
            // A recycled view is reused as it is. ListView passes only one of the same view type,
            // and here each type value uses one layout.
            View optionView = (convertView == null) ? inflater.inflate(option.getLayoutId(), parent, false) : convertView;
            option.bindView(optionView);
            return optionView;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

    }

    /**
     * Row that writes its title into the view with id titleViewId inside the given layout.
     */
    class TextOption extends Option {
        String title;
        int titleViewId;

        public TextOption(String title, int layoutId, int titleViewId) {
            super(layoutId);
            this.title = title;
            this.titleViewId = titleViewId;
        }

        @Override
        public void bindView(View viewRoot) {
            super.bindView(viewRoot);
            TextView textLabel = viewRoot.findViewById(this.titleViewId);
            textLabel.setText(title);
        }

        @Override
        public int getType() {
            return 0;
        }
    }

    /**
     * Radio row whose icon reflects checked; applyOption keeps it exclusive with the date row.
     */
    class RadioOption extends TextOption {
        boolean checked;

        public RadioOption(String title, boolean checked) {
            super(title, Layout.list_item__radio_button, ViewIds.text);
            this.checked = checked;
        }

        @Override
        public void bindView(View viewRoot) {
            super.bindView(viewRoot);
            ((ImageView) viewRoot.findViewById(ViewIds.icon))
                    .setImageDrawable(getResources().getDrawable(checked ? DrawableRes.optionfull : DrawableRes.optionempty));
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public boolean isActionable() {
            // Same tap rule as the date row: an unchecked row becomes checked and acts, and a
            // checked one ignores the tap.
            if (!checked) {
                checked = true;
                return true;
            } else {
                return super.isActionable();
            }
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * Toggle row backed by a TariffInfo; its icon shows the enabled state.
     */
    class CheckOption extends TextOption {
        TariffInfo toggle;

        public CheckOption(TariffInfo toggle) {
            super(toggle.getTitle(), Layout.list_item__check_button, ViewIds.text);
            this.toggle = toggle;
        }

        @Override
        public void bindView(View viewRoot) {
            super.bindView(viewRoot);
            ((ImageView) viewRoot.findViewById(ViewIds.icon))
                    .setImageDrawable(getResources().getDrawable(toggle.isEnabled() ? DrawableRes.turnon : DrawableRes.turnoff));
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public boolean isActionable() {
            // Each tap flips the tariff and returns true, so applyOption redraws the list and
            // resets pricing.
            toggle.setEnabled(!toggle.isEnabled());
            return true;
        }
    }

    /**
     * Row for a TariffList, showing its title and current selected value.
     */
    class ListOption extends TextOption {
        TariffList choice;

        public ListOption(TariffList choice) {
            super(choice.getTitle(), Layout.list_item__list, ViewIds.text);
            this.choice = choice;
        }

        @Override
        public void bindView(View viewRoot) {
            super.bindView(viewRoot);
            TextView selectedItem = viewRoot.findViewById(ViewIds.selectedItem);
            selectedItem.setText(choice.getSelectedValue());
        }

        @Override
        public int getType() {
            return 4;
        }

        @Override
        public boolean isActionable() {
            // Always actionable; applyOption opens the tariff list instead of changing this row.
            return true;
        }
    }

    /**
     * Date behind each date-wheel label; bindView and saveSelection look it up by wheel index.
     */
    class DateValue {

        public DateValue(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int year;
        public int month;
        public int day;
    }
}
