/*
 * Shows one day of heart-rate data as a bar chart, a pie chart and min, average and max labels.
 * onCreateView binds the views into static fields, wires the swipe, date and mode buttons, then
 * calls refresh(0). refresh reads the static HeartrateFragment flags valuesVisible and
 * alignToCalendar, refills the shared timestamps and samples lists through HeartrateFragment's
 * collectors, and hands the result to HeartrateFragment.updateCharts. The x-axis formatter reads
 * the same timestamps list, so labels follow whatever refresh last loaded. Because all state is
 * static, refresh can be called from other pages, such as the hour page's date picker, and it
 * returns early until a view exists.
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

public class HeartRateDayFragment extends BaseFragment {
    /**
     * Static so the static refresh can reach the views; onDestroyView sets barChart back to null,
     * and refresh treats that as "no view to draw into".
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
     * Refilled together by refresh. The axis formatter turns axis position i into a label from
     * timestamps.get(i), read as milliseconds.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> samples = new ArrayList<>();
    /**
     * Day last shown, in epoch seconds; the date picker opens on it.
     */
    static int selectedTime = 0;

    /**
     * Redraws the page for the day containing selectedTime, given in epoch seconds, where 0 means
     * the current time. It does nothing while settings, the chart or the context are missing, for
     * example before onCreateView or after onDestroyView.
     */
    public static void refresh(int selectedTime) {
        if (MainService.settings == null) return;
        if (barChart == null) return;
        if (context == null) return;

        if (selectedTime == 0) {
            selectedTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        }

        HeartRateDayFragment.selectedTime = selectedTime;

        timestamps.clear();
        samples.clear();
        final HeartrateFragment.HeartrateStats stats;

        // Detailed mode requests a 24 * 60 minute span in steps of 10 and labels the columns as 10
        // minutes. Otherwise it requests 24 hourly entries in steps of 1 and labels the columns as
        // 1 hour.
        if (HeartrateFragment.valuesVisible) {
            stats = HeartrateFragment.collectMinuteData(timestamps, samples, selectedTime, 24 * 60, 10, HeartrateFragment.PERIOD_DAY, HeartrateFragment.alignToCalendar);

            columnTime.setText(context.getString(R.string.column_time) + " = " + context.getString(R.string.column_time_10_minutes));

        } else {
            stats = HeartrateFragment.collectHourlyData(timestamps, samples, selectedTime, 24, 1, HeartrateFragment.PERIOD_DAY, HeartrateFragment.alignToCalendar);

            columnTime.setText(context.getString(R.string.column_time) + " = " + context.getString(R.string.column_time_1_hour));
        }

        String titleString;
        // Calendar mode shows the selected date and adds the today marker when that date is the
        // current day. Rolling mode shows the last-24-hours label.
        if (HeartrateFragment.alignToCalendar) {
            Calendar now = Calendar.getInstance();
            Calendar selectedDay = Calendar.getInstance();
            selectedDay.setTimeInMillis(((long) selectedTime) * 1000);

            // Both fields must match, or the same day-of-year one year earlier would count as
            // today.
            boolean isToday = selectedDay.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
                    && selectedDay.get(Calendar.YEAR) == now.get(Calendar.YEAR);
            titleString = AppUtils.formatDate(selectedTime) + (isToday ? " " + context.getString(R.string.today_brackets) : "");
        } else {
            titleString = context.getString(R.string.last_24h);
        }

        titleDate.setText(titleString);

        // The labels change in a task posted to the main thread's looper, so they update on a
        // later UI loop pass after this method returns. Each label is checked for null when the
        // task runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (minHeartRate != null) {
                    minHeartRate.setText(String.valueOf(stats.min));
                }
                if (avgHeartRate != null) {
                    avgHeartRate.setText(String.valueOf(stats.average));
                }
                if (maxHeartRate != null) {
                    maxHeartRate.setText(String.valueOf(stats.max));
                }
            }
        });

        // The last argument is true only in hourly mode.
        HeartrateFragment.updateCharts(barChart, pieChart, samples, true, !HeartrateFragment.valuesVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.heartrate_period_fragment, container, false);

        // Kept in a static field so the static refresh can load strings without an instance.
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
        xAxis.setLabelCount(12);
        // The axis position is used as an index into timestamps. Positions below 0 or past the
        // last entry get an empty label instead of an exception, and HH prints only the hour.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private SimpleDateFormat dateFormat = new SimpleDateFormat("HH");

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
        // Hides the spinner at once and, if the service has a band controller, asks it for a
        // manual sync; the chart is not redrawn here.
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
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(((long) selectedTime) * 1000);

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Turns the chosen date into local midnight in epoch seconds, so refresh
                        // loads that day from its start.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);

                        int timestamp = (int) (cal.getTimeInMillis() / 1000);

                        // Unauthenticated users can only pick dates in the last week; daysCount is
                        // whole days from that midnight to now, rounded down. Midnight seven days
                        // ago viewed at 10:00 gives (7 * 86400 + 36000) / 86400 = 7, which shows
                        // the popup and returns.
                        if (!BandController.authenticate()) {
                            int daysCount = ((int) (Calendar.getInstance().getTimeInMillis() / 1000) - timestamp) / 24 / 60 / 60;

                            if (daysCount >= 7) {
                                BandController.showBuyPopup(context, R.string.pro_week_limit);
                                return;
                            }
                        }

                        // Set before redrawing so the title shows the picked date instead of the
                        // rolling label.
                        HeartrateFragment.alignToCalendar = true;

                        refresh(timestamp);
                    }
                }, year, month, day);

                // Neither the back key nor a touch outside the dialog dismisses it.
                pickerDialog.setCanceledOnTouchOutside(false);
                pickerDialog.setCancelable(false);

                pickerDialog.show();
            }
        });

        timeModeButton = (ImageView) view.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alignToCalendar is a shared static flag read by the day, hour and month refresh
                // methods, so one toggle switches all of them before refreshData redraws.
                HeartrateFragment.alignToCalendar = !HeartrateFragment.alignToCalendar;

                HeartrateFragment.refreshData();
            }
        });

        // Runs last because refresh writes to columnTime and titleDate without null checks, so
        // every view must already be bound.
        refresh(0);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // From here on, refresh calls return at once instead of drawing into a discarded view.
        barChart = null;
    }
}
