/*
 * Shows one week of heart-rate data as a bar chart, a pie chart, min/avg/max text fields and a
 * title naming the period. All state is held in static fields, so the static loadPeriod can redraw
 * the screen from anywhere once onCreateView has bound the views. loadPeriod empties the shared
 * timestamps and entries lists and has HeartrateFragment refill them for the week. It then sets
 * the labels, posts the stats text to the main thread and passes the entries to updateCharts. The
 * x-axis formatter reads the same timestamps list by bar index, and the date picker and time-mode
 * button change alignToCalendar before a reload.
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
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.CustomSwipeToRefresh;
import evmero.mibandmaster2.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HeartRateWeekFragment extends BaseFragment {

    /**
     * Also works as the "view is alive" flag: it is set in onCreateView, cleared in onDestroyView,
     * and loadPeriod does nothing while it is null.
     */
    public static BarChart barChart;
    public static PieChart pieChart;
    /**
     * Parallel to entries: the bar at index i is labelled from timestamps[i], which the axis
     * formatter passes to new Date(long), so it treats them as milliseconds.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> entries = new ArrayList<>();
    public static TextView minHeartrateView, avgHeartrateView, maxHeartrateView;
    static TextView titleDateView, columnTimeView;
    static ImageView chooseDateButton, timeModeButton;
    static CustomSwipeToRefresh swipeRefreshLayout;
    /**
     * Start of the last loaded period in epoch seconds, not milliseconds; the date picker opens on
     * this day.
     */
    static int startTime = 0;
    /**
     * Application context, kept so the static loadPeriod and the click handlers can read string
     * resources.
     */
    static Context context;

    /**
     * Rebuilds every view for the week starting at startTime, given in epoch seconds, where 0
     * means the current time.
     */
    public static void loadPeriod(int startTime) {
        if (MainService.settings == null ||
            barChart == null) return;

        // 0 means "now"; times are kept in seconds
        if (startTime == 0) startTime = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
        // Stored before any view work so a later date-picker click opens on the period now shown.
        HeartRateWeekFragment.startTime = startTime;
        // Both lists are shared with the axis formatter, so they are emptied before
        // HeartrateFragment fills them for this period.
        timestamps.clear();
        entries.clear();
        final HeartrateFragment.HeartrateStats stats;

        // When valuesVisible is set, the hourly collector is used over 24 * 7 = 168 hours and the
        // column label names the two-hour string; otherwise seven daily columns are used.
        if (HeartrateFragment.valuesVisible) {
            stats = HeartrateFragment.collectHourlyData(timestamps, entries, startTime,
                    24 * 7, 2, HeartrateFragment.PERIOD_WEEK, HeartrateFragment.alignToCalendar);
            columnTimeView.setText(context.getString(R.string.column_time) + " = " +
                    context.getString(R.string.column_time_2_hours));
        }
        else {
            stats = HeartrateFragment.collectDailyData(timestamps, entries, startTime,
                    7, HeartrateFragment.PERIOD_WEEK);
            columnTimeView.setText(context.getString(R.string.column_time) + " = " +
                    context.getString(R.string.column_time_1_day));
        }

        String title = "";
        // In calendar-aligned mode the title gives the week's own date range; otherwise it is the
        // fixed "last 7 days" string.
        if (HeartrateFragment.alignToCalendar) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime * 1000L);
            // Monday through Sunday of the selected week
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            Date beginDate = calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            Date endDate = calendar.getTime();
            // Both ends use dd.MM.yy and are joined by an em dash.
            title = sdf.format(beginDate) + " \u2014 " + sdf.format(endDate);
        }
        else {
            title = context.getString(R.string.last_7d);
        }
        titleDateView.setText(title);

        // The text updates are posted to the main looper so that the TextViews are only touched on
        // the UI thread; stats is final so the Runnable can capture it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Heartrate text fields
                if (minHeartrateView != null) minHeartrateView.setText(String.valueOf(stats.min));
                if (avgHeartrateView != null) avgHeartrateView.setText(String.valueOf(stats.average));
                if (maxHeartrateView != null) maxHeartrateView.setText(String.valueOf(stats.max));
            }
        });

        // The last argument is true exactly when the daily branch above ran.
        HeartrateFragment.updateCharts(barChart, pieChart,
                entries, false, !HeartrateFragment.valuesVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same layout is inflated by the year fragment; only the labels and the data differ.
        View layout = inflater.inflate(R.layout.heartrate_period_fragment, container, false);

        context = getActivity().getApplicationContext();

        minHeartrateView = (TextView) layout.findViewById(R.id.min_heartrate);
        avgHeartrateView = (TextView) layout.findViewById(R.id.avg_heartrate);
        maxHeartrateView = (TextView) layout.findViewById(R.id.max_heartrate);
        titleDateView = (TextView) layout.findViewById(R.id.title_date);
        columnTimeView = (TextView) layout.findViewById(R.id.column_time);

        barChart = (BarChart) layout.findViewById(R.id.chart1);
        barChart.setTag(14);
        HeartrateFragment.styleBarChart(barChart);
        XAxis xAxis = barChart.getXAxis();
        // Asks for seven x-axis labels, one per day of the week.
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            // "EEE" gives the short weekday name in the default locale.
            private SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The chart can ask for positions outside the data, and those get an empty label:
                // with 7 timestamps, a value of 7.0 or -1.0 returns "". A value of 2.9 is
                // truncated to index 2.
                if (!(value >= 0 && value < timestamps.size())) return "";
                long timestamp = timestamps.get((int) value);
                return dayFormat.format(new Date(timestamp));
            }
        });

        pieChart = (PieChart) layout.findViewById(R.id.chart2);
        HeartrateFragment.stylePieChart(pieChart);

        swipeRefreshLayout = (CustomSwipeToRefresh) layout.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once, and the sync request goes to the band controller
                // only when one exists.
                swipeRefreshLayout.setRefreshing(false);
                if (MainService.bandController != null) MainService.bandController.syncManually(true);
            }
        });

        chooseDateButton = (ImageView) layout.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when BandController.authenticate() returns true; otherwise
                // the week-limit popup is shown and nothing changes.
                if (!BandController.authenticate()) {
                    BandController.showBuyPopup(context, R.string.pro_week_limit);
                    return;
                }
                // The dialog's initial day is taken from the currently shown startTime, converted
                // from seconds to milliseconds.
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTimeInMillis(startTime * 1000L);
                int startYear = startCalendar.get(Calendar.YEAR);
                int startMonth = startCalendar.get(Calendar.MONTH);
                int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Builds local midnight of the picked day by resetting the hour,
                                // minute, second and millisecond fields left over from
                                // getInstance().
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);

                                // Picking a date forces calendar-aligned mode, so the title shows
                                // the Monday to Sunday range that contains the picked day.
                                HeartrateFragment.alignToCalendar = true;
                                loadPeriod((int) (calendar.getTimeInMillis() / 1000));
                            }
                        }, startYear, startMonth, startDay);

                // The dialog cannot be dismissed by the back key or an outside tap; it closes only
                // through its buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        timeModeButton = (ImageView) layout.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the calendar-aligned week and the last seven days, then asks
                // HeartrateFragment to refresh the data.
                HeartrateFragment.alignToCalendar =
                        !HeartrateFragment.alignToCalendar;
                HeartrateFragment.refreshData();
            }
        });

        // The first load always shows the period ending now.
        loadPeriod(0);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing barChart makes later loadPeriod calls return early once the view is gone.
        barChart = null;
    }
}
