/*
 * Shows twelve months of sleep as a stacked bar chart ending with the month of a selected day,
 * plus yearly averages and totals in text views. onCreateView binds the views into static fields,
 * styles the chart and calls updateSleepChart for today, and the date picker calls it again for a
 * chosen day. updateSleepChart loads sleep periods from SleepDatabase and fills the three static
 * lists together, one element per month. The axis and value formatters then read those lists back
 * by bar index. Timestamps are passed around as int seconds and turned into milliseconds with a
 * long multiply, so the product does not overflow an int.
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
import android.widget.ListView;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.view.CustomSwipeToRefresh;
import evmero.mibandmaster2.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;

public class SleepYearFragment extends BaseFragment
{
    /**
     * Application context, set in onCreateView. styleChart and the axis formatter read it, so both
     * need onCreateView to have run first.
     */
    static Context mContext;

    CustomSwipeToRefresh swipeRefreshLayout;
    static TextView titleDateText;
    static TextView avgSleepTimeText;
    static TextView sleepPercentText;
    static TextView totalSleepHoursText;
    static TextView totalSleepMinutesText;
    static TextView avgDeepTimeText;
    static TextView avgLightTimeText;
    static ListView listView;
    static ImageView chooseDateButton;
    static BarChart sleepChart;
    /**
     * Start of each charted month in milliseconds, indexed by bar position 0 to 11. The axis
     * formatter turns each value into a month name.
     */
    static ArrayList<Long> xValues = new ArrayList<>();
    static ArrayList<BarEntry> dataEntries = new ArrayList<>();
    /**
     * Average minutes of sleep per counted day for each month, indexed like xValues. The bar value
     * labels read it.
     */
    static ArrayList<Integer> sleepMinutesPerMonth = new ArrayList<>();
    /**
     * Selected day's start in seconds, which is the value passed to updateSleepChart minus one
     * day. The date picker opens on this day.
     */
    static int mSelectedTimestamp;

    /**
     * Turns off the description, legend, y axes and touch, and labels the x axis with month names.
     * It reads the no-data string through mContext, so that field must already be set.
     */
    public static void styleChart(BarChart chart)
    {
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setExtraTopOffset(20);
        chart.setNoDataText(mContext.getString(R.string.no_data));
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        legend.setTextColor(MainActivity.textColor);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(MainActivity.textColor);
        xAxis.setAxisLineColor(MainActivity.colorLine);
        xAxis.setDrawAxisLine(true);
        xAxis.setLabelCount(12);
        xAxis.setValueFormatter(new IAxisValueFormatter()
        {
            @Override
            public String getFormattedValue(float value, AxisBase axis)
            {
                int x = (int) value;

                // The value is a float axis position. Positions outside 0..size-1 get an empty
                // label, so only the bar slots are named.
                if (value >= 0 && value < xValues.size())
                {
                    long timestamp = xValues.get(x);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timestamp);
                    return AppUtils.getMonthName(mContext, calendar.get(Calendar.MONTH));
                }
                else
                {
                    return "";
                }
            }

        });
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setEnabled(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
    }

    /**
     * Recomputes the chart and summary texts for the twelve months ending with the month of
     * (timestamp minus one day). It returns without changes if the chart view has not been bound
     * yet, or if the database returns null.
     */
    public static void updateSleepChart(int timestamp)
    {
        if (sleepChart == null)
            return;

        // Callers pass the start of the day after the wanted day, so subtracting 86400 seconds
        // gives the wanted day. For example, picking 15 March passes 16 March 00:00 and stores 15
        // March 00:00, on a day without a clock change.
        mSelectedTimestamp = timestamp - 86400;

        Calendar endDay = Calendar.getInstance();
        endDay.setTimeInMillis(mSelectedTimestamp * 1000L);
        // Moves to the last day of the selected month and keeps the time of day; for example, 15
        // March becomes 31 March.
        endDay.set(Calendar.DAY_OF_MONTH, endDay.getActualMaximum(Calendar.DAY_OF_MONTH));
        int timeEnd = (int) (endDay.getTimeInMillis() / 1000L);
        // Going back 11 months from the month's last day may clamp the day (31 March becomes 30
        // April), so day 1 is set afterwards. In the example, the range runs from 1 April of the
        // previous year to 31 March.
        endDay.add(Calendar.MONTH, -11);
        endDay.set(Calendar.DAY_OF_MONTH, 1);
        int timeStart = (int) (endDay.getTimeInMillis() / 1000L);
        titleDateText.setText(AppUtils.formatDateRange(timeStart, timeEnd));
        // The query range is widened by a day on each side. Periods are still assigned to months
        // by their end time below, so extra periods outside the twelve months are skipped.
        ArrayList<SleepPeriod> sleepPeriods = SleepDatabase.getSleepPeriods(timeStart - 86400, timeEnd + 86400);
        if (sleepPeriods == null) {
            AppUtils.logError("SleepYearFragment.UpdateSleepChart sleepPeriods == null");
            return;
        }

        // All three lists are cleared together so that index i means the same month in each.
        sleepMinutesPerMonth.clear();
        xValues.clear();
        dataEntries.clear();

        int totalMinutesAll = 0, totalDeepMinutesAll = 0, totalLightMinutesAll = 0, totalDaysAll = 0, averageDailyTime = 0, averageDeepTime = 0, averageLightTime = 0;

        Calendar timeMonth = Calendar.getInstance();
        timeMonth.setTimeInMillis(timeStart * 1000L);

        // For each of the twelve months, the loop scans every period, keeps those that end in that
        // month and year, and sums their deep and light minutes.
        for (int monthNumber = 0; monthNumber < 12; monthNumber++)
        {
            int totalDays = 0;
            int deepMinutes = 0;
            int lightMinutes = 0;
            int previousDay = 0;
            for (int i = 0; i < sleepPeriods.size(); i++)
            {
                SleepPeriod sleepPeriod = sleepPeriods.get(i);
                // Only periods not marked deleted are counted.
                if (sleepPeriod.deleted == 0)
                {
                    Calendar timeStarted = Calendar.getInstance();
                    timeStarted.setTimeInMillis(sleepPeriod.startTime * 1000L);

                    Calendar timeEnded = Calendar.getInstance();
                    timeEnded.setTimeInMillis(sleepPeriod.endTime * 1000L);

                    // Months are matched by the calendar month and year of the period's end. A
                    // period that starts on 31 March and ends on 1 April counts in April.
                    if (timeEnded.get(Calendar.MONTH) != timeMonth.get(Calendar.MONTH) || timeEnded.get(Calendar.YEAR) != timeMonth.get(Calendar.YEAR))
                        continue;

                    // A day is counted when its end day differs from that of the last counted
                    // period, so consecutive periods ending on the same day add only one day.
                    // previousDay starts at 0 and DAY_OF_YEAR starts at 1, so the first match
                    // always counts.
                    if (previousDay != timeEnded.get(Calendar.DAY_OF_YEAR))
                    {
                        previousDay = timeEnded.get(Calendar.DAY_OF_YEAR);
                        totalDays++;
                    }

                    deepMinutes += sleepPeriod.deep;
                    lightMinutes += sleepPeriod.light;
                }
            }

            xValues.add(timeMonth.getTimeInMillis());

            totalMinutesAll += (deepMinutes + lightMinutes);
            totalDeepMinutesAll += deepMinutes;
            totalLightMinutesAll += lightMinutes;
            totalDaysAll += totalDays;

            // deepHours and lightHours hold average minutes per counted day; for example, 3000
            // deep minutes over 10 days gives 300. A month with no counted days gives 0, which
            // avoids dividing by zero.
            int deepHours = (totalDays == 0 ? 0 : deepMinutes / totalDays);
            int lightHours = (totalDays == 0 ? 0 : lightMinutes / totalDays);
            sleepMinutesPerMonth.add(deepHours + lightHours);
            // The x value equals the month index because one entry is appended per month. The
            // float array makes a stacked bar with deep first and light second.
            dataEntries.add(new BarEntry(dataEntries.size(), new float[]{deepHours, lightHours}));

            timeMonth.add(Calendar.MONTH, 1); // Next month
        }
        // The averages divide by all counted days across the year rather than averaging the
        // monthly values. They stay 0 when no day was counted.
        if (totalDaysAll != 0)
        {
            averageDailyTime = totalMinutesAll / totalDaysAll;
            averageDeepTime = totalDeepMinutesAll / totalDaysAll;
            averageLightTime = totalLightMinutesAll / totalDaysAll;
        }
        if (avgSleepTimeText != null)
            avgSleepTimeText.setText(String.format("%02d", averageDailyTime / 60) + ":" + String.format("%02d", averageDailyTime % 60));
        if (sleepPercentText != null)
            sleepPercentText.setText(String.valueOf((int) ((float) averageDailyTime / 14.4f)));
        if (totalSleepHoursText != null)
            totalSleepHoursText.setText(String.valueOf(totalMinutesAll / 60));
        if (totalSleepMinutesText != null)
            totalSleepMinutesText.setText(String.valueOf(totalMinutesAll % 60));
        if (avgDeepTimeText != null)
            avgDeepTimeText.setText(String.format("%02d", averageDeepTime / 60) + ":" + String.format("%02d", averageDeepTime % 60));
        if (avgLightTimeText != null)
            avgLightTimeText.setText(String.format("%02d", averageLightTime / 60) + ":" + String.format("%02d", averageLightTime % 60));
        BarDataSet set = new BarDataSet(dataEntries, "DataSet 1");
        // The colors apply to the stack in order: the first to deep and the second to light.
        set.setColors(new int[] { MainActivity.moduleSleepDark, MainActivity.moduleSleep });
        set.setDrawValues(true);
        set.setValueTextColor(MainActivity.textColor);
        set.setValueRotation(-90f);
        set.setValueFormatter(new IValueFormatter()
        {
            @Override
            public String getFormattedValue(float value, Entry entry, int barIndex, ViewPortHandler viewPortHandler)
            {
                // Format the number...
                final int index = (int) entry.getX();

                // Looks up the month total by the bar's x index. Months with zero minutes get no
                // label, so their bars stay unlabeled.
                if (index < 0 || index >= sleepMinutesPerMonth.size())
                {
                    return "";
                }
                int totalMinutes = sleepMinutesPerMonth.get(index);
                if (totalMinutes == 0)
                    return "";
                return String.format("%02d", totalMinutes / 60) + ":" + String.format("%02d", totalMinutes % 60);
            }
        });
        BarData data = new BarData(set);
        data.setValueTextSize(10f);
        sleepChart.setData(data);
        sleepChart.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.sleep_month_year_fragment, container, false);
        mContext = getActivity().getApplicationContext();
        titleDateText = (TextView) view.findViewById(R.id.title_date);
        avgSleepTimeText = (TextView) view.findViewById(R.id.avg_sleep_time);
        sleepPercentText = (TextView) view.findViewById(R.id.sleep_percent);
        totalSleepHoursText = (TextView) view.findViewById(R.id.total_sleep_time_h);
        totalSleepMinutesText = (TextView) view.findViewById(R.id.total_sleep_time_m);
        avgDeepTimeText = (TextView) view.findViewById(R.id.avg_deep_time);
        avgLightTimeText = (TextView) view.findViewById(R.id.avg_light_time);

        swipeRefreshLayout = (CustomSwipeToRefresh) view.findViewById(R.id.swipe_refresh_layout);
        // A pull to refresh stops the spinner at once and hands the work to
        // ProgressNotifier.refresh.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                swipeRefreshLayout.setRefreshing(false);
                ProgressNotifier.refresh(true);
            }
        });

        listView = (ListView) view.findViewById(R.id.list);
        chooseDateButton = (ImageView) view.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When BandController.authenticate() fails, a popup with the year-limit message is
                // shown instead of the picker.
                if (!BandController.authenticate())
                {
                    BandController.showBuyPopup(mContext, R.string.pro_year_limit);
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                // The picker opens on the currently selected day.
                calendar.setTimeInMillis(mSelectedTimestamp * 1000L);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(getActivity(), MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day)
                    {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, day);
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        // Builds midnight of the picked date and adds one day, which matches the
                        // one-day subtraction in updateSleepChart.
                        c.add(Calendar.DAY_OF_YEAR, 1);
                        updateSleepChart((int)(c.getTimeInMillis() / 1000));
                    }
                }, year, month, day);
                dialog.setCanceledOnTouchOutside(false);
                // The dialog can be closed only with its buttons, not by touching outside or
                // pressing back.
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        sleepChart = (BarChart) view.findViewById(R.id.sleep_chart);
        TextView columnTime = (TextView) view.findViewById(R.id.column_time);
        columnTime.setText(mContext.getString(R.string.column_time) + " = " + mContext.getString(R.string.column_time_1_month));

        SleepYearFragment.styleChart(sleepChart);
        // Uses midnight of tomorrow, so the first chart shows the twelve months ending with the
        // current month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        updateSleepChart((int)(calendar.getTimeInMillis() / 1000));
        return view;
    }
}
