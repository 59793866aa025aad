/*
 * Shows a one-day steps bar chart with step, distance and calorie totals. onCreateView fills
 * static view references, and the static refreshChart and resetData use them, so other classes can
 * redraw the chart without an instance. refreshChart takes a time in seconds, with 0 meaning now,
 * and asks StepsFragment to fill the shared timestamps and entries lists with minute-based or
 * hour-based buckets depending on StepsFragment.minuteView. It then sets the title, the summary
 * and the bars. A picked date redraws the chart from that day's midnight, a swipe starts a manual
 * band sync, and the mode button flips StepsFragment.customRange and refreshes every view.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.CustomSwipeToRefresh;
import evmero.mibandmaster2.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StepsPeriodFragment extends BaseFragment {

    static Context appContext;
    static TextView titleDateView;
    static TextView columnTimeView;
    static CustomSwipeToRefresh swipeRefresh;
    public static BarChart chart;
    static TextView stepsView;
    static TextView distanceView;
    static TextView distanceUnitView;
    static TextView caloriesView;
    static TextView caloriesLabelView;
    static ImageView chooseDateButton;
    static ImageView timeModeButton;
    /**
     * Bucket times in milliseconds, because the axis formatter passes them straight to Date; the
     * chart's x value is used as an index into this list. refreshChart clears and refills it.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> entries = new ArrayList<>();
    /**
     * Time in seconds of the last chart drawn; the date picker opens on this day.
     */
    static int currentTime = 0;
    /**
     * Stored as the chart's tag and copied into AlertUtil.typeOffsetD by resetData.
     */
    static int defaultDays = 14;

    public void onNoop() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.steps_period_fragment, container, false);
        appContext = getActivity().getApplicationContext();
        stepsView = (TextView) view.findViewById(R.id.steps);
        distanceView = (TextView) view.findViewById(R.id.distance);
        distanceUnitView = (TextView) view.findViewById(R.id.distance_unit);
        caloriesView = (TextView) view.findViewById(R.id.calories);
        caloriesLabelView = (TextView) view.findViewById(R.id.calories_label);
        titleDateView = (TextView) view.findViewById(R.id.title_date);
        columnTimeView = (TextView) view.findViewById(R.id.column_time);
        chart = (BarChart) view.findViewById(R.id.chart1);
        chart.setTag(Integer.valueOf(defaultDays));
        StepsFragment.styleChart(chart);
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            // Labels show only the hour of day.
            private SimpleDateFormat dateFormat = new SimpleDateFormat("HH");

            public void onNoop() {
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // x values outside the list's range, including any value at all once the list is
                // empty, get an empty label instead of throwing.
                if (value >= 0 && value < StepsPeriodFragment.timestamps.size()) {
                    return this.dateFormat.format(new Date(StepsPeriodFragment.timestamps.get((int) value)));
                }
                return "";
            }
        });
        swipeRefresh = (CustomSwipeToRefresh) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onNoop() {
            }

            @Override
            public void onRefresh() {
                // The spinner is hidden at once, and the sync is skipped when no band controller
                // exists.
                StepsPeriodFragment.swipeRefresh.setRefreshing(false);
                if (MainService.bandController != null) {
                    MainService.bandController.syncManually(true);
                }
            }
        });
        chooseDateButton = (ImageView) view.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            public void onNoop() {
            }

            @Override
            public void onClick(View v) {
                DatePickerDialog dialog;
                Calendar calendar = Calendar.getInstance();
                // currentTime is in seconds; it is widened to long before multiplying by 1000 so
                // the millisecond value cannot overflow an int.
                calendar.setTimeInMillis(((long) StepsPeriodFragment.currentTime) * 1000L);
                // Calendar fields 1, 2 and 5 are YEAR, the zero-based MONTH and DAY_OF_MONTH,
                // which is the order DatePickerDialog expects.
                int year = calendar.get(1);
                int month = calendar.get(2);
                int day = calendar.get(5);
                dialog = new DatePickerDialog(StepsPeriodFragment.this.getActivity(),
                        MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme,
                        new DatePickerDialog.OnDateSetListener() {

                            public void onNoop() {
                            }

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar c = Calendar.getInstance();
                                c.set(1, year);
                                c.set(2, monthOfYear);
                                c.set(5, dayOfMonth);
                                // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND,
                                // so time becomes the picked day's local midnight in seconds.
                                c.set(11, 0);
                                c.set(12, 0);
                                c.set(13, 0);
                                c.set(14, 0);
                                int time = (int) (c.getTimeInMillis() / 1000);
                                // Without authentication, any day whose midnight is 7 or more days
                                // before now is refused with a popup. Example: a date 8 days back
                                // differs by about 8*86400 = 691200, which is >= 604800, so it is
                                // refused.
                                if (!BandController.authenticate()) {
                                    // 604800 s = 7 days
                                    if (((int) (Calendar.getInstance().getTimeInMillis() / 1000)) - time >= 604800) {
                                        BandController.showBuyPopup(StepsPeriodFragment.appContext,
                                                R.string.pro_week_limit);
                                        return;
                                    }
                                }
                                // Setting customRange makes refreshChart title the chart with the
                                // picked date rather than the last-24-hours label.
                                StepsFragment.customRange = true;
                                StepsPeriodFragment.refreshChart(time);
                            }
                        }, year, month, day);
                // Both flags stop the dialog from closing on an outside tap or the back key, so
                // only its own buttons close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        timeModeButton = (ImageView) view.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            public void onNoop() {
            }

            @Override
            public void onClick(View v) {
                // XOR with true flips the flag between the picked-date title and the last-24-hours
                // title.
                StepsFragment.customRange ^= true;
                StepsFragment.refreshAll();
            }
        });
        // 0 makes refreshChart draw the chart for the current time.
        refreshChart(0);
        return view;
    }

    /**
     * Clears only the data; the chart keeps its drawing until the next refreshChart rebuilds it
     * from the emptied lists.
     */
    public static void resetData() {
        if (!(timestamps == null || entries == null)) {
            timestamps.clear();
            entries.clear();
        }
        if (!(MainService.bandController == null || MainService.bandController.alertUtil == null)) {
            AlertUtil.typeOffsetD = defaultDays;
        }
    }

    public static void refreshChart(int timeInSeconds) {
        // Does nothing until settings exist and onCreateView has set chart and appContext.
        // onDestroyView sets chart to null, so calls made after the view is gone are ignored.
        if (MainService.settings != null) {
            if (!(chart == null || appContext == null)) {
                if (timeInSeconds == 0) {
                    timeInSeconds = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                }
                currentTime = timeInSeconds;
                timestamps.clear();
                entries.clear();
                int steps;
                // steps is the total returned by the bucket builder, which showSummary uses for
                // the step, distance and calorie figures.
                if (StepsFragment.minuteView) {
                    steps = StepsFragment.buildMinuteBuckets(timestamps, entries, timeInSeconds, 1440, 10,
                            StepsFragment.MODE_DAY);
                    columnTimeView.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_10_minutes));
                } else {
                    steps = StepsFragment.buildHourBuckets(timestamps, entries, timeInSeconds, 24, 1, StepsFragment.MODE_DAY);
                    columnTimeView.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_1_hour));
                }
                String dateStr;
                // In custom range the title is the chosen date, with a today marker when its day
                // of year (field 6) and year (field 1) match now; otherwise it is the
                // last-24-hours label.
                if (StepsFragment.customRange) {
                    Calendar today = Calendar.getInstance();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(((long) timeInSeconds) * 1000);
                    boolean inDateRange = calendar.get(6) == today.get(6) &&
                            calendar.get(1) == today.get(1);
                    dateStr = AppUtils.formatDate(timeInSeconds) + (inDateRange ? " " + appContext.getString(R.string.today_brackets) : "");
                } else {
                    dateStr = appContext.getString(R.string.last_24h);
                }
                titleDateView.setText(dateStr);
                StepsFragment.showSummary(steps, stepsView, distanceView, distanceUnitView, caloriesView, caloriesLabelView);
                StepsFragment.showBars(chart, entries, true, !StepsFragment.minuteView);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With chart set to null, later static refreshChart calls do nothing until the view is
        // created again, although the other static views stay referenced.
        chart = null;
    }
}
