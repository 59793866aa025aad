/*
 * Shows the current hour of heart-rate data as a bar chart, a pie chart and min, average and max
 * labels. onCreateView binds the views into static fields, wires the swipe, date and mode buttons,
 * then calls refresh. refresh reads the clock on every call, fills the shared timestamps and
 * samples lists through HeartrateFragment.collectMinuteData and passes them to
 * HeartrateFragment.updateCharts, and the x-axis formatter labels bars from that same timestamps
 * list. Picking a date does not change this page: it moves the pager to the day page and refreshes
 * HeartRateDayFragment with the chosen day.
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

public class HeartRateHourFragment extends BaseFragment {
    /**
     * Static so the static refresh can reach them; onDestroyView clears barChart, which refresh
     * checks before drawing.
     */
    public static BarChart barChart;
    public static PieChart pieChart;
    public static TextView minHeartRate;
    public static TextView avgHeartRate;
    public static TextView maxHeartRate;

    static TextView columnTime;
    static TextView titleDate;
    static ImageView chooseDateButton;
    static ImageView timeModeButton;

    static CustomSwipeToRefresh swipeRefresh;
    static Context context;

    /**
     * Both lists are cleared and refilled on each refresh; the formatter reads timestamps.get(i)
     * as milliseconds to label axis position i.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> samples = new ArrayList<>();
    /**
     * Time of the last refresh in epoch seconds; the date picker opens on its day.
     */
    static int selectedTime = 0;

    /**
     * Redraws the hour around the current clock time, so it takes no argument. It returns early
     * while settings are missing or after onDestroyView has cleared barChart.
     */
    public static void refresh() {
        if (MainService.settings == null) return;
        if (barChart == null) return;

        int selectedTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);

        HeartRateHourFragment.selectedTime = selectedTime;

        timestamps.clear();
        samples.clear();
        HeartrateFragment.HeartrateStats stats = null;

        // Both modes read minute data over a 60-minute span. Detailed mode uses steps of 1 with a
        // 1-minute column label, and the other mode uses steps of 2 with a 2-minute label.
        if (HeartrateFragment.valuesVisible) {
            stats = HeartrateFragment.collectMinuteData(timestamps, samples, selectedTime, 60, 1, HeartrateFragment.PERIOD_HOUR, HeartrateFragment.alignToCalendar);

            columnTime.setText(context.getString(R.string.column_time) + " = " + context.getString(R.string.column_time_1_minute));

        } else {
            stats = HeartrateFragment.collectMinuteData(timestamps, samples, selectedTime, 60, 2, HeartrateFragment.PERIOD_HOUR, HeartrateFragment.alignToCalendar);

            columnTime.setText(context.getString(R.string.column_time) + " = " + context.getString(R.string.column_time_2_minutes));

        }

        String titleString;
        // Calendar mode shows the whole clock hour that contains the current time. At 14:20 the
        // title reads the date with 14:00, then 15:00. At 23:40 the end is 00:00 of the next day,
        // so both ends carry a date.
        if (HeartrateFragment.alignToCalendar) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
            SimpleDateFormat formatterTimeOnly = new SimpleDateFormat("HH:mm");

            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(((long) selectedTime) * 1000);
            // Only the minute is cleared; the seconds stay, but neither pattern prints them.
            startCal.set(Calendar.MINUTE, 0);

            Calendar endCal = Calendar.getInstance();
            endCal.setTimeInMillis(startCal.getTimeInMillis());
            endCal.add(Calendar.HOUR_OF_DAY, 1);
            Date endDate = endCal.getTime();

            // Comparing day-of-month is enough: adding one hour crosses at most one midnight, and
            // that always changes the day-of-month, even at month end where 31 becomes 1.
            boolean sameDay = startCal.get(Calendar.DAY_OF_MONTH) == endCal.get(Calendar.DAY_OF_MONTH);

            String startString = formatter.format(startCal.getTime());
            String endString = sameDay ? formatterTimeOnly.format(endDate) : formatter.format(endDate);

            titleString = startString + " — " + endString;
        } else {
            titleString = context.getString(R.string.last_hour);
        }
        titleDate.setText(titleString);

        // Copied into a final local because the anonymous Runnable below can only capture final
        // variables.
        final HeartrateFragment.HeartrateStats finalStats = stats;

        // The labels change on a later pass of the main thread's loop, and each one is checked for
        // null when the task runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (minHeartRate != null) {
                    minHeartRate.setText(String.valueOf(finalStats.min));
                }
                if (avgHeartRate != null) {
                    avgHeartRate.setText(String.valueOf(finalStats.average));
                }
                if (maxHeartRate != null) {
                    maxHeartRate.setText(String.valueOf(finalStats.max));
                }
            }
        });

        // The last argument is true only when detailed values are hidden.
        HeartrateFragment.updateCharts(barChart, pieChart, samples, true, !HeartrateFragment.valuesVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.heartrate_period_fragment, container, false);

        // Stored statically so refresh can load strings without a fragment instance.
        context = getActivity().getApplicationContext();

        minHeartRate = (TextView) view.findViewById(R.id.min_heartrate);
        avgHeartRate = (TextView) view.findViewById(R.id.avg_heartrate);
        maxHeartRate = (TextView) view.findViewById(R.id.max_heartrate);
        titleDate = (TextView) view.findViewById(R.id.title_date);
        columnTime = (TextView) view.findViewById(R.id.column_time);

        barChart = (BarChart) view.findViewById(R.id.chart1);
        barChart.setTag(14);
        HeartrateFragment.styleBarChart(barChart);
        XAxis xAxis = barChart.getXAxis();
        // Requests 8 axis labels, each the HH:mm of the timestamp at that index; positions outside
        // timestamps get an empty label.
        xAxis.setLabelCount(8);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value >= 0 && value < timestamps.size())
                    return dateFormat.format(new Date(timestamps.get((int) value)));

                return "";
            }
        });

        pieChart = (PieChart) view.findViewById(R.id.chart2);
        HeartrateFragment.stylePieChart(pieChart);

        swipeRefresh = (CustomSwipeToRefresh) view.findViewById(R.id.swipe_refresh_layout);
        // Hides the spinner immediately and requests a manual sync when a band controller exists;
        // nothing is redrawn here.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);

                if (MainService.bandController != null)
                    MainService.bandController.syncManually(true);
            }
        });

        chooseDateButton = (ImageView) view.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // selectedTime on this page is always the last refresh time, so the picker
                    // opens on today.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(((long) selectedTime) * 1000);

                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The chosen date becomes local midnight in epoch seconds, the start
                            // of the day the day page will show.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);

                            int timestamp = (int) (cal.getTimeInMillis() / 1000);

                            // Unauthenticated users get the same one-week limit as the day page:
                            // whole days from that midnight to now, rounded down, must stay below
                            // 7. Otherwise the popup shows and the page does not move.
                            if (!BandController.authenticate()) {
                                int daysCount = ((int) (Calendar.getInstance().getTimeInMillis() / 1000) - timestamp) / 24 / 60 / 60;

                                if (daysCount >= 7) {
                                    BandController.showBuyPopup(context, R.string.pro_week_limit);
                                    return;
                                }
                            }

                            // Set first so the day page titles itself with the picked date rather
                            // than the last-24-hours label.
                            HeartrateFragment.alignToCalendar = true;
                            // Switch to the day page and show the chosen date there
                            HeartrateFragment.viewPager.setCurrentItem(1, true);
                            HeartRateDayFragment.refresh(timestamp);
                        }
                    }, year, month, day);

                    // The dialog ignores the back key and touches outside it.
                    pickerDialog.setCanceledOnTouchOutside(false);
                    pickerDialog.setCancelable(false);

                    pickerDialog.show();
            }
        });

        timeModeButton = (ImageView) view.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared static flag is read by every page's refresh, so this toggle affects
                // the day and month pages as well.
                HeartrateFragment.alignToCalendar = !HeartrateFragment.alignToCalendar;

                HeartrateFragment.refreshData();
            }
        });

        // Called after every view is bound, because refresh sets columnTime and titleDate without
        // null checks.
        refresh();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // From here on, refresh returns before touching any view.
        barChart = null;
    }
}
