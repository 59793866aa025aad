/*
 * Shows a month of heart-rate data, one bar per day, with a pie chart and min, average and max
 * labels. onCreateView binds the views into static fields, wires the swipe, date and mode buttons,
 * and calls refresh(0). refresh fills the shared timestamps and samples lists through
 * HeartrateFragment.collectDailyData and passes them to HeartrateFragment.updateCharts. The x-axis
 * formatter labels each bar with the day of month from that same timestamps list. The date picker
 * opens only when BandController.authenticate() succeeds; otherwise a purchase popup is shown.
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

public class HeartRateMonthFragment extends BaseFragment {
    /**
     * Static so the static refresh can reach them; barChart is cleared in onDestroyView, which
     * makes refresh return early.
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
     * Cleared and refilled on each refresh; timestamps.get(i), read as milliseconds, labels axis
     * position i.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> samples = new ArrayList<>();
    static int selectedTime = 0;

    /**
     * Redraws the month for selectedTime in epoch seconds, where 0 means now. It returns early
     * while settings are missing or no chart is bound.
     */
    public static void refresh(int selectedTime) {
        if (MainService.settings == null) return;
        if (barChart == null) return;

        if (selectedTime == 0) {
            selectedTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        }

        HeartRateMonthFragment.selectedTime = selectedTime;

        timestamps.clear();
        samples.clear();

        columnTime.setText(context.getString(R.string.column_time) + " = " + context.getString(R.string.column_time_1_day));

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(((long) selectedTime) * 1000);
        // Moving cal to the 1st gives the title's start date; cal stays in that month for the
        // entry count and the end date below.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date monthStartDate = cal.getTime();

        // Rolling mode always asks for 30 days; calendar mode asks for the days in the selected
        // month, such as 28 for February in a non-leap year or 31 for July.
        int entries = 30;
        if (HeartrateFragment.alignToCalendar) entries = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The selected time itself, not the month start, is passed on, with entries as the count.
        final HeartrateFragment.HeartrateStats stats = HeartrateFragment.collectDailyData(timestamps, samples, selectedTime, entries, HeartrateFragment.PERIOD_MONTH);

        columnTime.setText(context.getString(R.string.column_time) + " = " + context.getString(R.string.column_time_1_day));

        String titleString;
        // Calendar mode titles the page with the first and last day, such as "01.MM.yy — 30.MM.yy"
        // for a 30-day month. Rolling mode shows the last-30-days label.
        if (HeartrateFragment.alignToCalendar) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy");

            // Reuses cal, still on the 1st, and moves it to the month's last day.
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date monthEndDate = cal.getTime();

            String monthStartString = formatter.format(monthStartDate);
            String monthEndString = formatter.format(monthEndDate);

            titleString = monthStartString + " — " + monthEndString;
        } else {
            titleString = context.getString(R.string.last_30d);
        }
        titleDate.setText(titleString);

        // Posted to the main thread's looper, so the labels change after this method returns; each
        // one is checked for null when the task runs.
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
        
        // Unlike the day and hour pages, the last argument here is always true.
        HeartrateFragment.updateCharts(barChart, pieChart, samples, true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.heartrate_period_fragment, container, false);

        // Kept statically so refresh can load strings without an instance.
        context = getActivity().getApplicationContext();

        minHeartRate = (TextView) view.findViewById(R.id.min_heartrate);
        avgHeartRate = (TextView) view.findViewById(R.id.avg_heartrate);
        maxHeartRate = (TextView) view.findViewById(R.id.max_heartrate);
        titleDate = (TextView) view.findViewById(R.id.title_date);
        columnTime = (TextView) view.findViewById(R.id.column_time);

        barChart = (BarChart) view.findViewById(R.id.chart1);
        barChart.setTag(1413);
        HeartrateFragment.styleBarChart(barChart);

        XAxis xAxis = barChart.getXAxis();
        // Requests 15 axis labels, each the two-digit day of month of the timestamp at that index,
        // or empty outside the list.
        xAxis.setLabelCount(15);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private SimpleDateFormat dateFormat = new SimpleDateFormat("dd");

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
        // Hides the spinner right away and asks for a manual sync if a band controller exists.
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
                // Only authenticated users can choose a month; the picker opens on the day in
                // selectedTime.
                if (BandController.authenticate()) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(((long) selectedTime) * 1000);

                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);


                    DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The picked date becomes local midnight, and refresh shows the month
                            // that contains it.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);

                            // Set before refresh so the month gets calendar bounds and a dated
                            // title.
                            HeartrateFragment.alignToCalendar = true;
                            refresh((int) (cal.getTimeInMillis() / 1000));
                        }
                    }, year, month, day);

                    // Back presses and outside touches do not close the dialog.
                    pickerDialog.setCanceledOnTouchOutside(false);
                    pickerDialog.setCancelable(false);

                    pickerDialog.show();
                } else {
                    BandController.showBuyPopup(context, R.string.pro_month_limit);
                }
            }
        });

        timeModeButton = (ImageView) view.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the static flag that all three pages read, then calls
                // HeartrateFragment.refreshData().
                HeartrateFragment.alignToCalendar = !HeartrateFragment.alignToCalendar;

                HeartrateFragment.refreshData();
            }
        });

        // Called last, since refresh uses columnTime and titleDate without null checks.
        refresh(0);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Later refresh calls then return early instead of drawing into a destroyed view.
        barChart = null;
    }
}
