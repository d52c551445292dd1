/*
 * Shows the order-preferences screen: a list built from the CreateOrderFlow's tariff options, then
 * a pickup-time section with an "as soon" radio row and a date-and-time row of three wheels.
 * OptionsAdapter maps list positions to the visible Item objects; each item binds its own row and
 * reports through onSelect whether a tap changed its state. handleItemClick keeps the radio and
 * date-time rows exclusive and writes the choice to the order flow, either an all-zero pickup time
 * or the wheel values via saveSelection. Wheel listeners keep the first date from going earlier
 * than the computed start time.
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
import java.util.GregorianCalendar;
import java.util.Vector;

import app.options.OrderOption;
import app.options.TariffInfo;
import app.options.TariffList;
import app.order.CreateOrderFlow;
import app.resources.DrawableRes;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.adapters.ArrayWheelAdapter;
import app.adapters.WheelAdapter;
import app.logging.Logger;
import util.StringUtils;

import ru.calbeto.maximaclient.ui.controls.wheel.AbstractWheel;
import ru.calbeto.maximaclient.ui.controls.wheel.AbstractWheelView;
import ru.calbeto.maximaclient.ui.controls.wheel.OnWheelChangedListener;
import ru.calbeto.maximaclient.ui.controls.wheel.OnWheelScrollListener;

public class PreferencesFragment extends BaseFragment {

	/**
	 * Filled on first use by getOrderManager and read only through that method.
	 */
	private CreateOrderFlow orderManager;
	OptionsAdapter adapter;
	RadioItem asSoonItem;
	DateTimeItem dateTimeItem;

	public static PreferencesFragment newInstance()
	{
		return new PreferencesFragment();
	}

	/**
	 * Bound to the Next button; it only asks ScreenManager to redraw the current screen.
	 */
	private void proceed()
	{
		ScreenManager.getInstance().redrawCurrent();
	}

	/**
	 * Nothing happens unless onSelect reports a change. The radio disables the date-time row and
	 * clears the pickup time with zeros. The date-time row unchecks the radio and saves the
	 * current wheel values at once, which needs its wheels to have been bound. A list row opens
	 * the tariff list and returns before the refresh. A check row falls through to the refresh.
	 */
	private void handleItemClick(Item source)
	{
		if(source.onSelect())
		{
			if(asSoonItem == source)
			{
				dateTimeItem.setEnabled(false);
				dateTimeItem.resetSelection();
				getOrderManager().setPickupTime(0,0,0,0,0);
			}
			else if(dateTimeItem == source)
			{
				asSoonItem.setChecked(false);
				dateTimeItem.restoreSelection(getOrderManager().getPickupParts());
				dateTimeItem.saveSelection();
			}
			else
			{
				if(source instanceof ListItem)
				{
					ListItem li = (ListItem) source;
					getOrderManager().showTariffList(li.value);
					return;
				}
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A set time enables the date-time row; otherwise the radio is checked. Because setEnabled
	 * clears selectedValues, the pickup parts are applied again at the end in both branches, so
	 * the next bind places the wheels from the order when it has parts.
	 */
	private void refreshSelection()
	{
		if(getOrderManager().isTimeSet())
		{
			asSoonItem.setChecked(false);
			dateTimeItem.setEnabled(true);
			dateTimeItem.restoreSelection(getOrderManager().getPickupParts());
		}
		else
		{
			asSoonItem.setChecked(true);
			dateTimeItem.setEnabled(false);
			dateTimeItem.resetSelection();
		}
		int[] selectedValues = getOrderManager().getPickupParts();

		if(selectedValues == null)
		{
			dateTimeItem.resetSelection();
		}
		else
		{
			dateTimeItem.restoreSelection(selectedValues);
		}
	}

	/**
	 * Here the navigation button goes back instead of reporting the screen as loaded.
	 */
	@Override
	protected void onNavigationClick()
	{
		try
		{
			ScreenManager.getInstance().goBack();
		}
		catch(Exception e)
		{
			Logger.showError(getActivity(), e);
		}

	}

	/**
	 * The screen lookup is repeated on each call for as long as it returns null.
	 */
	CreateOrderFlow getOrderManager()
	{
		if(orderManager == null)
			orderManager = (CreateOrderFlow) ScreenManager.getInstance().findScreen(CreateOrderFlow.class);

		return orderManager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(Layout.fragment__create_order__preferences_selector, container, false);
		bindNavigation(view);
		ListView list = view.findViewById(ViewIds.preferences);

		adapter = new OptionsAdapter(inflater, new Vector());
		// Options coded "tariff" in any letter case are skipped. A TariffInfo becomes a check row,
		// a TariffList becomes a list row, and other option types are left out.
		Vector<OrderOption> options = getOrderManager().getTariffOptions();

		if(options != null)
		{
			for(OrderOption option : options)
			{
				if(option.getCode().equalsIgnoreCase("tariff"))
					continue;

				if(option instanceof TariffInfo)
					adapter.items.add(new CheckItem((TariffInfo) option));
				else if(option instanceof TariffList)
					adapter.items.add(new ListItem((TariffList) option));
			}
		}

		adapter.items.add(new TextItem(getString(StringResources.create_order__options__time_title), Layout.list_item__single_line__text, ViewIds.text));

		// The radio starts checked and the date-time row disabled; refreshSelection below sets the
		// order's real state before the list binds any row.
		adapter.items.add(asSoonItem= new RadioItem(getString(StringResources.create_order__options__time__as_soon), true));
		adapter.items.add(dateTimeItem = new DateTimeItem(false));

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> adapterView, View item, int position, long arg3) {
				try
				{
					// getItemAtPosition goes through OptionsAdapter.getItem, so the position
					// counts only visible items. Any exception from the click is logged and
					// swallowed.
					Item itemSource = (Item) adapterView.getItemAtPosition(position);
					PreferencesFragment.this.handleItemClick(itemSource);

				}
				catch(Exception e)
				{
					Logger.logException(e);
				}

			}
		});

		bindClick(view, ViewIds.btnNext, new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				PreferencesFragment.this.proceed();

			}
		});

		refreshSelection();
		return view;
	}

	/**
	 * layoutId picks the inflated row layout, and getType must give each layout a distinct value
	 * below getViewTypeCount so recycled views fit. onSelect returns true only when the tap
	 * changed state and the list needs a redraw.
	 */
	abstract class Item
	{

		int layoutId;
		boolean visible;

		public Item(int layoutId)
		{
			this.layoutId = layoutId;
			this.visible = true;
		}

		public void bindView(View view)
		{

		}

		public boolean onSelect()
		{
			return false;
		}

		public int getLayoutId() {
			return layoutId;
		}

		public abstract int getType();

		public boolean isVisible() {
			return visible;
		}

	}

	class TextItem extends Item
	{

		String text;
		int textId;

		public TextItem(String text, int layoutId, int textId)
		{
			super(layoutId);
			this.text = text;
			this.textId = textId;

		}

		@Override
		public void bindView(View view)
		{
			super.bindView(view);
			TextView tv = view.findViewById(textId);
			tv.setText(text);
		}

		@Override
		public int getType()
		{
			return 0;
		}

	}

	class CheckItem extends TextItem
	{

		TariffInfo option;

		public CheckItem(TariffInfo option)
		{
			super(option.getTitle(), Layout.list_item__check_button, ViewIds.text);
			this.option = option;
		}

		@Override
		public void bindView(View view)
		{

			super.bindView(view);

			ImageView iv = view.findViewById(ViewIds.icon);
			// The icon shows the option's checked state, read again on every bind.
			iv.setImageDrawable(getResources().getDrawable(option.isChecked() ? DrawableRes.turnon : DrawableRes.turnoff));
		}

		@Override
		public int getType()
		{
			return 1;
		}

		@Override
		public boolean onSelect()
		{
			// Toggles the option object itself, so the choice lives in the order's options, not in
			// this row.
			option.setChecked(!option.isChecked());
			return true;
		}

	}

	class ListItem extends TextItem
	{

		TariffList value;

		public ListItem(TariffList value)
		{
			super(value.getTitle(), Layout.list_item__list, ViewIds.text);
			this.value = value;

		}

		@Override
		public void bindView(View view)
		{

			super.bindView(view);
			TextView tv = view.findViewById(ViewIds.selectedItem);
			tv.setText(value.getSelectedText());

		}

		@Override
		public int getType()
		{
			return 4;
		}

		/**
		 * Always reports a change so that handleItemClick opens the tariff list.
		 */
		@Override
		public boolean onSelect()
		{
			return true;
		}

	}

	class RadioItem extends TextItem
	{

		boolean checked;

		public RadioItem(String text, boolean checked)
		{
			super(text, Layout.list_item__radio_button, ViewIds.text);
			this.checked = checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		@Override
		public void bindView(View view)
		{

			super.bindView(view);
			ImageView iv = view.findViewById(ViewIds.icon);

			iv.setImageDrawable(getResources().getDrawable(checked ? DrawableRes.optionfull : DrawableRes.optionempty));

		}

		@Override
		public int getType()
		{
			return 2;
		}

		/**
		 * Tapping an unchecked radio checks it. Tapping a checked one returns false, so only
		 * handleItemClick's date-time branch can uncheck it.
		 */
		@Override
		public boolean onSelect()
		{
			if(!checked)
			{
				checked = true;
				return true;
			}

			return super.onSelect();

		}

	}

	class DateTimeItem extends Item
	{

		/**
		 * initialized makes the wheel setup in bindView run once.
		 */
		boolean enabled, initialized = false;
		Vector dateLabels, dateValues;
		int day, month, year;
		int minute, hour;
		/**
		 * Pending selection as {year, 1-based month, day, hour, minute}; null means the next bind
		 * reads it from the order.
		 */
		int[] selectedValues;

		private AbstractWheelView dateWheel, hourWheel, minuteWheel;
		int minuteIndex, hourIndex;

		/**
		 * Each index equals its hour value, so hours.indexOf("" + h) is h for 0 to 23.
		 */
		final Vector hours = new Vector(Arrays.asList(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23" }));
		/**
		 * Entries step by five minutes, so a minute that is not a multiple of 5 finds no entry and
		 * indexOf gives -1.
		 */
		final Vector minutes = new Vector(Arrays.asList(new String[] { "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55" }));

		public DateTimeItem(boolean enabled)
		{
			super(Layout.list_item__datetimeeditor);
			this.enabled = enabled;
		}

		/**
		 * Clearing selectedValues makes the next bindView reload the parts from the order.
		 */
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
			selectedValues = null;
		}

		public void restoreSelection(int[] selectedValues) {
			this.selectedValues = selectedValues;
		}

		public void resetSelection()
		{
			selectedValues = null;
		}

		/**
		 * The order flow gets a 0-based month, as Calendar uses, while selectedValues keeps
		 * DateValue's 1-based month. For example, wheels on 05.03 at 14:30 give
		 * setPickupTime(year, 2, 5, 14, 30) and {year, 3, 5, 14, 30}.
		 */
		public void saveSelection()
		{
			int datePos = dateWheel.getCurrentItem();
			DateValue date = (DateValue) dateValues.elementAt(datePos);
			int hour = Integer.parseInt((String) hours.elementAt(hourWheel.getCurrentItem()));
			int minute = Integer.parseInt((String) minutes.elementAt(minuteWheel.getCurrentItem()));

			getOrderManager().setPickupTime(date.year, date.month - 1, date.day, hour, minute);
			selectedValues = new int[] { date.year, date.month, date.day, hour, minute };
		}

		@Override
		public void bindView(View view)
		{
			super.bindView(view);

			// Wheel references come from the first view bound, and the wheels are filled only
			// then; later binds only reposition them.
			if(!initialized)
			{
				dateWheel = view.findViewById(ViewIds.wvDate);
				hourWheel = view.findViewById(ViewIds.wvHour);
				minuteWheel = view.findViewById(ViewIds.wvMinute);

				initWheels();
				initialized = true;
			}

			if(selectedValues == null)
				selectedValues = getOrderManager().getPickupParts();

			// Looks for the entry matching year, 1-based month and day. If none of the 32 entries
			// match, the date wheel keeps its position. Hour and minute are found by text, and the
			// values go back to the order if the row is enabled.
			if(selectedValues != null)
			{
				int selectedYear = selectedValues[0];
				int selectedMonth = selectedValues[1];
				int selectedDay = selectedValues[2];
				int selectedHour = selectedValues[3];
				int selectedMinute = selectedValues[4];

				for(int i = 0; i < dateValues.size(); i++)
				{
					DateValue date = (DateValue) dateValues.elementAt(i);

					if(date.year == selectedYear && date.month == selectedMonth && date.day == selectedDay)
					{
						dateWheel.setCurrentItem(i);
						break;
					}

				}

				hourWheel.setCurrentItem(hours.indexOf("" + selectedHour));
				minuteWheel.setCurrentItem(minutes.indexOf(StringUtils.padTwoDigits(selectedMinute)));
				selectedValues = new int[] { selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute };
				applyIfEnabled();
			}
			else
			{
				// With no selection, the wheels show the earliest allowed slot computed in
				// initWheels.
				dateWheel.setCurrentItem(0);
				hourWheel.setCurrentItem(hourIndex);
				minuteWheel.setCurrentItem(minuteIndex);
			}

			ImageView iv = view.findViewById(ViewIds.icon);

			iv.setImageDrawable(getResources().getDrawable(enabled ? DrawableRes.optionfull : DrawableRes.optionempty));
			// The price container shows only while the date-time mode is enabled.
			view.findViewById(ViewIds.price_container).setVisibility(enabled ? View.VISIBLE : View.GONE);
		}

		private final void initWheels()
		{

			dateLabels = new Vector();
			dateValues = new Vector();
			Calendar cal = Calendar.getInstance();

			// delta is how many minutes the time is past a multiple of 5.
			int delta = cal.get(Calendar.MINUTE) % 5;
			int nowDay = cal.get(Calendar.DATE);

			// round up to a multiple of 5 minutes with a 20-minute lead
			if(delta != 0)
			{
				// At 14:07 delta is 2, so 23 minutes are added, giving 14:30; at 23:52 the start
				// becomes 00:20 the next day. A minute already on a multiple of 5 gets no lead, so
				// 14:10 stays 14:10.
				cal.add(Calendar.MINUTE, 5 - delta + 20);
			}

			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);

			day = cal.get(Calendar.DATE);

			hour = cal.get(Calendar.HOUR_OF_DAY);
			hourIndex = hours.indexOf("" + hour);

			minute = cal.get(Calendar.MINUTE);
			minuteIndex = minutes.indexOf(StringUtils.padTwoDigits(minute));

			// Cursor for the date entries, set to the rounded start; only its date moves in the
			// loop below.
			Calendar curCal = new GregorianCalendar();
			curCal.set(Calendar.YEAR, year);
			curCal.set(Calendar.MONTH, month);
			curCal.set(Calendar.DATE, day);
			curCal.set(Calendar.HOUR_OF_DAY, hour);
			curCal.set(Calendar.MINUTE, minute);

			DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

			// There are 32 date entries starting from the rounded start date. The entries for today's
			// and tomorrow's dates use the today and tomorrow labels, and the rest use dd.MM.yyyy.
			for(int i = 0; i < 32; i++)
			{
				// n shifts the labels when rounding crossed midnight: entry 0 is then the next day
				// and gets the tomorrow label, and no entry is labelled today. DateValue stores
				// Calendar's month plus one.
				int n = i + (day != nowDay ? 1 : 0);
				dateLabels.add(n ==0 ? getString(StringResources.today): (n == 1 ? getString(StringResources.tomorrow) : df.format(curCal.getTime())));
				dateValues.add(new DateValue(curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH) + 1, curCal.get(Calendar.DATE)));

				curCal.add(Calendar.DATE, 1);
			}

			WheelAdapter dateWheelAdapter = new ArrayWheelAdapter(getActivity(), dateLabels);

			dateWheelAdapter.setItemResource(Layout.wheel_item);
			dateWheelAdapter.setItemTextResource(ViewIds.text);
			dateWheel.setViewAdapter(dateWheelAdapter);

			WheelAdapter hourWheelAdapter = new ArrayWheelAdapter(getActivity(), hours);
			hourWheelAdapter.setItemResource(Layout.wheel_item);
			hourWheelAdapter.setItemTextResource(ViewIds.text);
			hourWheel.setViewAdapter(hourWheelAdapter);

			WheelAdapter minuteWheelAdapter = new ArrayWheelAdapter(getActivity(), minutes);
			minuteWheelAdapter.setItemResource(Layout.wheel_item);
			minuteWheelAdapter.setItemTextResource(ViewIds.text);
			minuteWheel.setViewAdapter(minuteWheelAdapter);

			dateWheel.setCurrentItem(0);

			hourWheel.setCurrentItem(hourIndex);
			minuteWheel.setCurrentItem(minuteIndex);

			dateWheel.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(AbstractWheel wheel, int oldIndex, int newIndex)
				{
					try
					{
						// Moving back to the first date raises an earlier hour to the start hour
						// and resets the minute, then raises a minute below the start minute at
						// the start hour. Every change ends with applyIfEnabled so the order
						// follows the wheels.
						if(newIndex == 0)
						{
							int currentHour = hourWheel.getCurrentItem();

							if(currentHour < hourIndex)
							{
								hourWheel.setCurrentItem(hourIndex);
								minuteWheel.setCurrentItem(minuteIndex);
							}

							currentHour = hourWheel.getCurrentItem();

							if(currentHour == hourIndex)
							{
								int currentMinute = minuteWheel.getCurrentItem();

								if(currentMinute < minuteIndex)
								{
									minuteWheel.setCurrentItem(minuteIndex);
								}
							}
						}

						applyIfEnabled();
					}
					catch(Exception ex)
					{
						Logger.logException(ex);
					}
				}
			});

			hourWheel.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingFinished(AbstractWheel wheel)
				{
					try
					{
						int currentHour = wheel.getCurrentItem();

						if(dateWheel.getCurrentItem() == 0)
							if(currentHour < hourIndex)
							{
								// hour equals its own index in hours, so this is the same position
								// as hourIndex.
								hourWheel.setCurrentItem(hour);
								minuteWheel.setCurrentItem(minuteIndex);
							}

						if(dateWheel.getCurrentItem() == 0)
						{
							currentHour = hourWheel.getCurrentItem();

							if(currentHour == hourIndex)
							{
								int currentMinute = minuteWheel.getCurrentItem();

								if(currentMinute < minuteIndex)
								{
									minuteWheel.setCurrentItem(minuteIndex);
								}
							}
						}

						applyIfEnabled();
					}
					catch(Exception ex)
					{
						Logger.logException(ex);
					}
				}

				@Override
				public void onScrollingStarted(AbstractWheel wheel)
				{

				}
			});

			minuteWheel.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingFinished(AbstractWheel wheel)
				{
					try
					{
						int currentMinute = wheel.getCurrentItem();

						// On the first date at the start hour, a minute before the start minute
						// snaps forward to it.
						if(dateWheel.getCurrentItem() == 0)
							if(hourWheel.getCurrentItem() == hourIndex && currentMinute < minuteIndex)
								minuteWheel.setCurrentItem(minuteIndex);

						applyIfEnabled();
					}
					catch(Exception ex)
					{
						Logger.logException(ex);
					}
				}

				@Override
				public void onScrollingStarted(AbstractWheel wheel)
				{

				}
			});
		}

		/**
		 * Wheel changes reach the order only while the date-time row is selected.
		 */
		private final void applyIfEnabled()
		{

			if(!enabled)
			{
				return;
			}

			saveSelection();
		}

		@Override
		public int getType()
		{
			return 3;
		}

		/**
		 * Selecting the disabled row enables it and reports a change; tapping it when already
		 * enabled returns false.
		 */
		@Override
		public boolean onSelect()
		{
			if(!enabled)
			{
				enabled = true;
				return true;
			}

			return super.onSelect();
		}

	}

	/**
	 * Date with a 1-based month, as built in initWheels.
	 */
	class DateValue
	{

		public DateValue(int year, int month, int day)
		{
			this.year = year;
			this.month = month;
			this.day = day;
		}

		public int year, month, day;

	}

	class OptionsAdapter extends BaseAdapter
	{

		Vector items;
		/**
		 * Returned by getViewTypeCount; it covers the type values 0 to 4 used by the Item
		 * subclasses.
		 */
		int countVisible = 5;

		public OptionsAdapter(LayoutInflater inflater, Vector items)
		{
			this.inflater = inflater;
			this.items = items;
		}

		LayoutInflater inflater;

		/**
		 * Positions given by the ListView count only visible items; getItem and getItemId walk the
		 * list the same way to map a position back.
		 */
		private int countVisibleItems()
		{

			int count = 0;

			for(int i = 0; i < items.size(); i++)
				if(((Item) items.elementAt(i)).isVisible())
					count++;

			return count;
		}

		@Override
		public int getCount()
		{
			return countVisibleItems();
		}

		@Override
		public Object getItem(int position)
		{
			int count = 0;

			for(int i = 0; i < items.size(); i++)
				if(((Item) items.elementAt(i)).isVisible())
				{
					if(count == position)
						return items.elementAt(i);

					count++;
				}

			// A position past the last visible item gives null.
			return null;
		}

		/**
		 * Returns the item's index in the full items vector, not the visible position; 0 when out
		 * of range.
		 */
		@Override
		public long getItemId(int position)
		{
			int count = 0;

			for(int i = 0; i < items.size(); i++)
				if(((Item) items.elementAt(i)).isVisible())
				{
					if(count == position)
						return i;

					count++;
				}

			return 0;
		}

		@Override
		public int getItemViewType(int position)
		{
			Item item = (Item) getItem(position);
			return item.getType();
		}

		@Override
		public int getViewTypeCount()
		{

			return countVisible;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			Item item = (Item) getItem(position);

			// ListView hands back a recycled view only for the same view type, so its layout
			// matches item.getLayoutId.
			if(convertView == null)
				convertView = inflater.inflate(item.getLayoutId(), parent, false);

			item.bindView(convertView);

			return convertView;
		}

	}

	/**
	 * Fixed display title for this screen.
	 */
	@Override
	public String getTitle()
	{
		return "Новый заказ: Предпочтения";
	}
}
