/*
 * Shows one day's sleep periods in a list, with a date picker, a heart rate chart toggle and swipe
 * to refresh. The shown day is kept in static fields shared by the instance and the static
 * updateSleepChart, which needs onCreateView to have set appContext, dateText and listView. A day
 * is passed around as the midnight that ends it, in Unix seconds. updateSleepChart(end) derives
 * dayStart from that value, loads periods from SleepDatabase, keeps the undeleted ones ending on
 * that day and hands them to a new SleepDayAdapter.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.view.CustomSwipeToRefresh;
import evmero.mibandmaster2.R;

import java.util.ArrayList;
import java.util.Calendar;

public class SleepDayFragment extends BaseFragment {
	CustomSwipeToRefresh swipeRefresh;
	/**
	 * dayStart is the midnight that begins the shown day, in Unix seconds.
	 */
	static int dayStart, selectedDay;
	/**
	 * SleepDayAdapter reads this when building cards; the heart rate icon flips it.
	 */
	static boolean showHeartRate;
	static Context appContext;
	static TextView dateText;
	static ImageView chooseDateButton;
	static ImageView heartRateToggle;
	static ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sleep_period_fragment, container, false);
		appContext = getActivity().getApplicationContext();

		dateText = (TextView) view.findViewById(R.id.title_date);

		swipeRefresh = (CustomSwipeToRefresh) view.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void JloLLIaPa() {
			}

			@Override
			public void onRefresh() {
				// The spinner is stopped at once, and ProgressNotifier.refresh(true) does the
				// refresh.
				swipeRefresh.setRefreshing(false);
				ProgressNotifier.refresh(true);
			}
		});

		listView = (ListView) view.findViewById(R.id.list);

		heartRateToggle = (ImageView) view.findViewById(R.id.hr_chart);
		heartRateToggle.setOnClickListener(new View.OnClickListener() {
			public void JloLLIaPa() {}

			@Override
			public void onClick(View v) {
				if (!BandController.authenticate()) {
					BandController.showBuyPopup(appContext, R.string.func_limit);
				} else {
					showHeartRate = !showHeartRate;
					// Rebuilds the same day, with end set to dayStart plus one day in seconds.
					updateSleepChart(dayStart + (24 * 60 * 60));
				}
			}
		});

		chooseDateButton = (ImageView) view.findViewById(R.id.choose_date);
		chooseDateButton.setOnClickListener(new View.OnClickListener() {
			public void JloLLIaPa() {}

			@Override
			public void onClick(View v) {
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(dayStart * 1000L); //датапикер хранит милисекунды
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dialog = new DatePickerDialog(getActivity(), MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme, new DatePickerDialog.OnDateSetListener() {
					public void JloLLIaPa() {}

					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						// Builds the midnight after the picked day, which is the end value
						// updateSleepChart expects.
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, month);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						calendar.add(Calendar.DAY_OF_YEAR, 1);
						int start = (int) (calendar.getTimeInMillis() / 1000L);

						// Without authentication, the whole days from that end to now must stay
						// under 7. Example at 15:00: picking 7 days ago gives an end 6 days 15 h
						// back, so 6, allowed; picking 8 days ago gives 7, refused.
						if (!BandController.authenticate()) {
							Calendar calendar2 = Calendar.getInstance();
							int proEnd = (int) (calendar2.getTimeInMillis() / 1000L);

							if ((proEnd - start) / 24 / 60 / 60 >= 7) {
								BandController.showBuyPopup(appContext, R.string.pro_week_limit);
								return;
							}
						}

						updateSleepChart(start);
					}
				}, year, month, day);
				//disables dismissing
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			}
		});

		// Starts on today, since the next midnight is the end of today.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		updateSleepChart((int) (calendar.getTimeInMillis() / 1000L));

		return view;
	}

	public static void syncData() {
		SettingsDb.updateSettings();
	}

	public void JloLLIaPa() {

	}

	public static void updateSleepChart(int end) {
		// Returns when onCreateView has not run yet, because appContext is set there.
		if (appContext == null)
			return;

		Calendar dayBefore = Calendar.getInstance();
		dayBefore.setTimeInMillis(end * 1000L);
		// Calendar arithmetic keeps midnight even on days with 23 or 25 hours, which subtracting a
		// fixed number of seconds would not.
		dayBefore.add(Calendar.DAY_OF_YEAR, -1);
		dayStart = (int) (dayBefore.getTimeInMillis() / 1000L);

		Calendar today = Calendar.getInstance();
		Calendar selected = Calendar.getInstance();
		selected.setTimeInMillis(dayStart * 1000L);
		boolean showToday = selected.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) && selected.get(Calendar.YEAR) == today.get(Calendar.YEAR);
		dateText.setText(AppUtils.formatDate(dayStart) + (showToday ? (" " + appContext.getString(R.string.today_brackets)) : ""));

		// The query begins 12 hours before dayStart so that a night starting the previous evening,
		// such as 23:00–07:00, is found. getSleepPeriods returns only periods lying wholly inside
		// the window.
		ArrayList<SleepPeriod> sleepPeriods = SleepDatabase.getSleepPeriods(dayStart - (12 * 60 * 60), end);
		if (sleepPeriods == null) {
			AppUtils.logError("SleepDayFragment.UpdateSleepChart sleepPeriods == null");
			return;
		}

		ArrayList<SleepDayItem> itemsArray = new ArrayList<SleepDayItem>();
		if (sleepPeriods.size() > 0) {
			// Walks the result backwards, so the list shows rows in the reverse of the query
			// order.
			for (int i = sleepPeriods.size() - 1; i >= 0; i--) {
				SleepPeriod p = sleepPeriods.get(i);

				// Periods flagged deleted are dropped, and so are periods ending before the shown
				// day, such as a 20:00–22:00 nap on the previous evening.
				if (p.deleted == 0) {
					Calendar sd = Calendar.getInstance();
					sd.setTimeInMillis(p.startTime * 1000L);

					Calendar ed = Calendar.getInstance();
					ed.setTimeInMillis(p.endTime * 1000L);

					//берём только периоды, которые заканчиваются в выбранный день
					if (ed.get(Calendar.DAY_OF_YEAR) == dayBefore.get(Calendar.DAY_OF_YEAR)) {
						itemsArray.add(new SleepDayItem(p));
					}
				}
			}
		}

		final SleepDayAdapter adapter = new SleepDayAdapter(appContext, itemsArray);
		// Only setting the adapter is posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void JloLLIaPa() {}

			@Override
			public void run() {
				listView.setAdapter(adapter);
				listView.invalidate();
			}
		});
	}
}
