/*
 * Lets the user pick a pre-order date and time on three wheels, for today, tomorrow or any of the
 * next thirty days, with hours and minutes in five-minute steps. onCreateView records the current
 * time as the earliest allowed slot and builds the date labels. It then wires each wheel's scroll
 * listener to clamp the choice to that slot when today is selected, and resets the wheels through
 * restoreWheels. The shared fields dayOffset, hour and minute (a wheel index) feed updateTitle and
 * applyConfirm. The confirm and now buttons pass the result to the RootPage screen and close it.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.adapters.ArrayWheelAdapter;
import app.adapters.WheelAdapter;
import app.order.RootPage;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import ru.calbeto.maximaclient.ui.controls.wheel.AbstractWheel;
import ru.calbeto.maximaclient.ui.controls.wheel.OnWheelScrollListener;
import app.logging.Logger;

public class OrderDateTimeFragment extends BaseFragment {

	public static OrderDateTimeFragment newInstance() {

		return new OrderDateTimeFragment();
	}

    String[] dateLabels;

    /**
     * Builds 32 labels: today, tomorrow, then 30 dates in dd.MM.yyyy starting two days ahead. The
     * year, month and day fields must already be set. Calendar.add rolls over month ends, so from
     * day 30 of a 31-day month, label 2 is day 1 of the next month.
     */
    private String[] buildDateLabels(){
        String[] labels = new String[32];
        labels[0] = getString(StringResources.today);
        labels[1] = getString(StringResources.tomorrow);

        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.MONTH,month);
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.HOUR_OF_DAY, minHour);
        cal.set(Calendar.MINUTE,minMinute);

        cal.add(Calendar.DATE, 2);

        DateFormat calendarFormatter = new SimpleDateFormat("dd.MM.yyyy");

        for ( int i = 2; i < 32; i++){
            labels[i] = calendarFormatter.format(cal.getTime());
            cal.add(Calendar.DATE, 1);
        }

        return labels;
    }

	private RootPage orderService;
	/**
	 * Today's date and the current hour and minute, set once in onCreateView. minMinute / 5 gives
	 * the earliest minute index for today: at minute 37 it is 7, which shows as "35".
	 */
	int year;
	int month;
	int day;
	int minHour;
	int minMinute;
	/**
	 * Selected wheel positions: dayOffset indexes dateLabels, hour is the hour itself, and minute
	 * indexes the minutes array.
	 */
	int dayOffset;
	int hour;
	int minute;

	final String[] hours = new String[] {"0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
			"20", "21", "22", "23"};

	final String[] minutes = new String[] {"00", "05", "10", "15", "20", "25",
			"30", "35", "40", "45", "50", "55"};

	// Wheels
	AbstractWheel dateWheel;
	AbstractWheel hourWheel;
	AbstractWheel minuteWheel;

	TextView titleView;

	/**
	 * Passes zeros for every date and time field, then closes the order screen.
	 */
	private void applyNow(View source) {
		try {
			getOrderService().setPreorderDate(0,0,0,0,0);

			getOrderService().close();

		} catch (Exception e) {
			Logger.showError(getActivity(), e);
		}
	}

	/**
	 * Starts from today's date and adds dayOffset through Calendar, so month and year rollovers
	 * come out right. The hour is passed unchanged and the minute index is scaled by five.
	 */
	private void applyConfirm(View source) {
		try {
			Calendar preorderTime = new GregorianCalendar();
			preorderTime.set(Calendar.YEAR,year);
			preorderTime.set(Calendar.MONTH,month);
			preorderTime.set(Calendar.DATE, day);
			preorderTime.set(Calendar.HOUR_OF_DAY, hour);
			preorderTime.set(Calendar.MINUTE, minute);


			preorderTime.add(Calendar.DATE, dayOffset);

			// the minute wheel moves in five-minute steps
			getOrderService().setPreorderDate(preorderTime.get(Calendar.YEAR),
					preorderTime.get(Calendar.MONTH),
					preorderTime.get(Calendar.DAY_OF_MONTH),
					hour, minute * 5);

			getOrderService().close();

		} catch (Exception e) {
			Logger.showError(getActivity(), e);
		}
	}

	/**
	 * Puts the picker back on today at the earliest slot. It sets the fields together with the
	 * wheels so the title and a later confirm agree with what is shown, then notifies the order
	 * screen.
	 */
	private void restoreWheels() {
		dayOffset = 0;
		dateWheel.setCurrentItem(0);

		hourWheel.setCurrentItem(hour= minHour);
		minuteWheel.setCurrentItem(minute = (minMinute / 5));

		getOrderService().onPickerReset();

		updateTitle();
	}

	/**
	 * Pads single-digit hours with a zero: hour 9 with minute index 3 shows "09:15" after the date
	 * label and the localized "at" text.
	 */
	private void updateTitle() {
		titleView.setText(String.format("%s %s %s%s:%s",
				dateLabels[dayOffset],
				getString(StringResources.at_time),
				hour < 10 ? "0" : "", hours[hour], minutes[minute]));
	}

	/**
	 * Looks up the order screen once and caches it.
	 */
	RootPage getOrderService() {
		if (this.orderService == null) {
			this.orderService = (RootPage) ScreenManager.getInstance()
					.findScreen(RootPage.class);
		}
		return this.orderService;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(Layout.fragment__create_order__datetime,
				container, false);

		titleView =  view.findViewById(ViewIds.title);
		dateWheel = view.findViewById(ViewIds.wvDate);
		hourWheel = view.findViewById(ViewIds.wvHour);
		minuteWheel = view.findViewById(ViewIds.wvMinute);

        // The picker starts today, and today's earliest slot is now.
        Calendar now = new GregorianCalendar();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);
        day = now.get(Calendar.DATE);
        minHour = now.get(Calendar.HOUR_OF_DAY);
        minMinute = now.get(Calendar.MINUTE);

        dateLabels = buildDateLabels();

        WheelAdapter adapter = new ArrayWheelAdapter(getActivity(),dateLabels);
        adapter.setItemResource(Layout.wheel_item);
        dateWheel.setViewAdapter(adapter);
        dateWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel o) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel o) {

                try {
                    // Moving back to today pushes the hour up to minHour if it is earlier. If the
                    // hour then equals minHour, the minute is pushed up to today's earliest index.
                    int newPos = o.getCurrentItem();
                    if (newPos == 0) {
                        int _hour = hourWheel.getCurrentItem();
                        if (_hour < minHour) {
                            hour = minHour;
                            hourWheel.setCurrentItem(hour);
                        }

                        _hour = hourWheel.getCurrentItem();
                        if ( _hour == minHour ){
                            int _minute = minuteWheel.getCurrentItem();
                            if (_minute < minMinute / 5) {
                                minute = minMinute / 5;
                                minuteWheel.setCurrentItem(minute);
                            }
                        }
                    }
                    dayOffset = newPos;

                    updateTitle();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

		adapter = new ArrayWheelAdapter(getActivity(), hours);
		adapter.setItemResource(Layout.wheel_item);
		hourWheel.setViewAdapter(adapter);
		hourWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel o) {
			}

			@Override
			public void onScrollingFinished(AbstractWheel o) {

				try {
					int newPos = o.getCurrentItem();

					// On today, an hour before minHour snaps back to minHour, and at minHour the
					// minute is clamped as well. The hour field is re-read from the wheel so that
					// it holds the clamped value.
					if ( dayOffset == 0 ){
						if ( newPos < minHour ){
							hour = minHour;
							hourWheel.setCurrentItem(hour);
						}
					}

					int _hour = hourWheel.getCurrentItem();
					if ( dayOffset == 0 && _hour == minHour ){
						int _minute = minuteWheel.getCurrentItem();
						if (_minute < minMinute / 5) {
							minute = minMinute / 5;
							minuteWheel.setCurrentItem(minute);
						}
					}

					hour = hourWheel.getCurrentItem();

					updateTitle();
				} catch (Exception e) {
					Logger.logException(e);

				}
			}
		});

		adapter = new ArrayWheelAdapter(getActivity(), minutes);
		adapter.setItemResource(Layout.wheel_item);
		minuteWheel.setViewAdapter(adapter);
		minuteWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel o) {
			}

			@Override
			public void onScrollingFinished(AbstractWheel o) {

				try {
					int newPos = o.getCurrentItem();

					// The minute is clamped only on today at minHour, using the stored hour field,
					// and is then re-read from the wheel.
					if (dayOffset == 0 && hour == minHour) {
						if (newPos < minMinute / 5) {
							minute = minMinute / 5;
							minuteWheel.setCurrentItem(minute);
						}
					}

					minute = minuteWheel.getCurrentItem();
					updateTitle();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		});

		view.findViewById(ViewIds.confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						applyConfirm(v);
					}
				});

		view.findViewById(ViewIds.now).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						applyNow(v);
					}
				});

		// Called last, after the adapters are set, so the wheels can be moved to valid positions
		// and the title filled in.
		restoreWheels();

		return view;
	}


}
