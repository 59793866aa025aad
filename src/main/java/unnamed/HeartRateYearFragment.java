/*
 * Shows twelve months of heart-rate data as a bar chart, a pie chart, min/avg/max text fields and
 * a title, using the same layout as the week view. State lives in static fields so the static
 * loadPeriod can redraw after onCreateView has bound the views. loadPeriod empties the shared
 * timestamps and entries lists and fills them month by month through HeartrateFragment. It then
 * sets the labels, posts the stats to the main thread and hands the entries to updateCharts. The
 * x-axis formatter turns each bar index back into a month name, and the date picker and time-mode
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

public class HeartRateYearFragment extends BaseFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView; while it is null, loadPeriod returns
     * without doing anything.
     */
    public static BarChart barChart;
    public static PieChart pieChart;
    /**
     * Indexed in step with entries; the axis formatter reads timestamps[i] as milliseconds to find
     * the month of bar i.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();
    public static ArrayList<BarEntry> entries = new ArrayList<>();
    static TextView minHeartrateView, avgHeartrateView, maxHeartrateView;
    static TextView titleDateView, columnTimeView;
    static ImageView chooseDateButton, timeModeButton;
    static CustomSwipeToRefresh swipeRefreshLayout;
    /**
     * Start of the last loaded period in epoch seconds; it seeds the date picker.
     */
    static int startTime = 0;
    static Context context;

    /**
     * Reloads the twelve-month view from startTime in epoch seconds, where 0 is replaced by the
     * current time.
     */
    public static void loadPeriod(int startTime) {
        if (MainService.settings == null ||
            barChart == null) return;

        // 0 means "now"; times are kept in seconds
        if (startTime == 0) startTime = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
        HeartRateYearFragment.startTime = startTime;
        // The lists are shared with the axis formatter, so they are emptied before the monthly
        // collector refills them with 12 columns.
        timestamps.clear();
        entries.clear();
        final HeartrateFragment.HeartrateStats stats = HeartrateFragment.collectMonthlyData(
                timestamps, entries, startTime, 12);

        columnTimeView.setText(context.getString(R.string.column_time) + " = " +
                context.getString(R.string.column_time_1_month));

        String title = "";
        // Aligned mode titles the view with the four-digit year of startTime; otherwise the fixed
        // "last 12 months" string is used.
        if (HeartrateFragment.alignToCalendar) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime * 1000L);
            title = sdf.format(calendar.getTime());
        }
        else {
            title = context.getString(R.string.last_12m);
        }
        titleDateView.setText(title);

        // Posted to the main looper so that the text views change only on the UI thread, even when
        // loadPeriod runs elsewhere.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Heartrate text fields
                if (minHeartrateView != null) minHeartrateView.setText(String.valueOf(stats.min));
                if (avgHeartrateView != null) avgHeartrateView.setText(String.valueOf(stats.average));
                if (maxHeartrateView != null) maxHeartrateView.setText(String.valueOf(stats.max));
            }
        });

        // Unlike the week view, both trailing flags are always true here, because the year view
        // has a single monthly mode.
        HeartrateFragment.updateCharts(barChart, pieChart,
                entries, true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.heartrate_period_fragment, container, false);

        context = getActivity().getApplicationContext();

        minHeartrateView = (TextView) layout.findViewById(R.id.min_heartrate);
        avgHeartrateView = (TextView) layout.findViewById(R.id.avg_heartrate);
        maxHeartrateView = (TextView) layout.findViewById(R.id.max_heartrate);
        titleDateView = (TextView) layout.findViewById(R.id.title_date);
        columnTimeView = (TextView) layout.findViewById(R.id.column_time);

        barChart = (BarChart) layout.findViewById(R.id.chart1);
        barChart.setTag(1413);
        HeartrateFragment.styleBarChart(barChart);
        XAxis xAxis = barChart.getXAxis();
        // Twelve labels, one per monthly bar.
        xAxis.setLabelCount(12);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Positions outside the list return an empty label, and a fractional value is
                // truncated to an index, so 11.5 reads timestamps[11].
                if (!(value >= 0 && value < timestamps.size())) return "";
                long timestamp = timestamps.get((int) value);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timestamp);
                // Calendar.MONTH is zero-based, so January is passed to getMonthName as 0 and
                // December as 11.
                int month = calendar.get(Calendar.MONTH);
                return AppUtils.getMonthName(context, month);
            }
        });

        pieChart = (PieChart) layout.findViewById(R.id.chart2);
        HeartrateFragment.stylePieChart(pieChart);

        swipeRefreshLayout = (CustomSwipeToRefresh) layout.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the pull-to-refresh spinner at once and asks the band controller, if one
                // exists, for a manual sync.
                swipeRefreshLayout.setRefreshing(false);
                if (MainService.bandController != null) MainService.bandController.syncManually(true);
            }
        });

        chooseDateButton = (ImageView) layout.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a date needs BandController.authenticate() to return true; otherwise
                // the year-limit popup is shown instead.
                if (!BandController.authenticate()) {
                    BandController.showBuyPopup(context, R.string.pro_year_limit);
                    return;
                }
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
                                // Picked day at local midnight; only its year changes the title,
                                // while the data range comes from collectMonthlyData.
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);

                                // Picking a date switches to calendar-aligned mode, so the title
                                // becomes that year.
                                HeartrateFragment.alignToCalendar = true;
                                loadPeriod((int) (calendar.getTimeInMillis() / 1000));
                            }
                        }, startYear, startMonth, startDay);

                // The dialog can only be closed through its own buttons, not by the back key or an
                // outside tap.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        timeModeButton = (ImageView) layout.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the calendar year and the last twelve months, then asks
                // HeartrateFragment to refresh.
                HeartrateFragment.alignToCalendar =
                        !HeartrateFragment.alignToCalendar;
                HeartrateFragment.refreshData();
            }
        });

        loadPeriod(0);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // With barChart null, loadPeriod becomes a no-op until the view is created again.
        barChart = null;
    }
}
