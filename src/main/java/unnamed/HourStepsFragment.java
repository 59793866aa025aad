/*
 * Shows the steps of one hour as a bar chart with a step, distance and calorie summary, as one
 * page of the steps pager. onCreateView binds the views into static fields and wires the swipe,
 * date and mode controls. The static refresh() then fills times and entries through
 * StepsFragment.buildMinuteBuckets and passes them to StepsFragment's summary and chart helpers.
 * Because views and data are static, StepsFragment.refreshAll can redraw this page without an
 * instance, and the x-axis formatter reads the same times list that refresh() fills. refresh()
 * does nothing until onCreateView has set hourChart.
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
import com.github.mikephil.charting.components.XAxis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HourStepsFragment extends BaseFragment
{
    static TextView titleDate;
    static ImageView chooseDateButton;
    static ImageView timeModeButton;
    static CustomSwipeToRefresh swipeRefresh;
    public static BarChart hourChart;
    static TextView stepsText;
    static TextView distanceText;
    static TextView distanceUnitText;
    static TextView caloriesText;
    static TextView caloriesLabel;
    static TextView columnTimeText;
    /**
     * Start of each bar's interval in epoch milliseconds, at the same index as that bar's x value
     * in entries; both lists are cleared and refilled together on each refresh().
     */
    public static ArrayList<Long> times = new ArrayList<Long>();
    public static ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
    /**
     * Epoch seconds of the last refresh(); the date picker opens on this day.
     */
    static int lastUpdate = 0;
    /**
     * Application context kept for string lookups in the static refresh(), which has no fragment
     * instance to ask.
     */
    static Context appContext;
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.steps_period_fragment, container, false);
        
        appContext = this.getActivity().getApplicationContext();
        
        stepsText = (TextView) rootView.findViewById(R.id.steps);
        distanceText = (TextView) rootView.findViewById(R.id.distance);
        distanceUnitText = (TextView) rootView.findViewById(R.id.distance_unit);
        caloriesText = (TextView) rootView.findViewById(R.id.calories);
        caloriesLabel = (TextView) rootView.findViewById(R.id.calories_label);
        titleDate = (TextView) rootView.findViewById(R.id.title_date);
        columnTimeText = (TextView) rootView.findViewById(R.id.column_time);
        
        hourChart = (BarChart) rootView.findViewById(R.id.chart1);
        hourChart.setTag(14); // marks the chart whose tap toggles the minute view
        // styleChart reads the tag set just above, so setTag must come before this call.
        StepsFragment.styleChart(hourChart);
        
        XAxis xAxis = hourChart.getXAxis();
        // Eight labels spread over the 60 or 30 bars; each label is the HH:mm start of the bar
        // whose index the axis value names, with fractional values truncated, so 2.7 labels bar 2.
        xAxis.setLabelCount(8);
        xAxis.setValueFormatter(new IAxisValueFormatter()
        {
            private SimpleDateFormat _timeMask = new SimpleDateFormat("HH:mm");
            
            @Override
            public String getFormattedValue(float value, AxisBase axis)
            {
                // Axis values outside the filled range, including every value while times is still
                // empty, get an empty label instead of an index error.
                if ((value >= 0f) && (value < times.size()))
                    return _timeMask.format(new Date(times.get((int) value)));
                else
                    return "";
            }
        });
        
        swipeRefresh = (CustomSwipeToRefresh) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The spinner is dismissed at once rather than held until a sync ends, and nothing
                // is redrawn here; a sync is requested only when a band controller exists.
                swipeRefresh.setRefreshing(false);
                if (MainService.bandController != null)
                    MainService.bandController.syncManually(true);
                return;
            }
        });
        
        chooseDateButton = (ImageView) rootView.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Calendar calendar = Calendar.getInstance();
                // The picker opens on the day of the last refresh, converted from epoch seconds to
                // milliseconds.
                calendar.setTimeInMillis((long) lastUpdate * 1000l);
                
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH); // current day
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (MainActivity.lightTheme) ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // The chosen day is normalised to local midnight before it is converted to
                        // epoch seconds.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        
                        // The limit counts whole days from now back to that midnight: a date 6
                        // days ago at 15:00 today gives 6 days 15 hours, truncated to 6, and
                        // passes; a date 7 days ago gives 7 and shows the popup instead.
                        int timestamp = (int) (calendar.getTimeInMillis() / 1000l);
                        
                        // without pro, only dates within the last week can be chosen
                        if ((!BandController.authenticate()) && (((int) (Calendar.getInstance().getTimeInMillis() / 1000l) - timestamp) / 24 / 60 / 60 >= 7))
                        {
                            BandController.showBuyPopup(appContext, R.string.pro_week_limit);
                            return;
                        }
                        
                        // A chosen date switches to custom-range mode and shows page 1, the day
                        // tab in StepsFragment's adapter order, redrawn for the chosen midnight;
                        // the hour chart itself is not redrawn here.
                        StepsFragment.customRange = true;
                        StepsFragment.pager.setCurrentItem(1, true);
                        StepsPeriodFragment.refreshChart(timestamp);
                        return;
                    }
                }, year, month, dayOfMonth);
                
                // Outside touches and the back key do not dismiss the picker; it closes only
                // through its own buttons.
                datePickerDialog.setCanceledOnTouchOutside(false);
                datePickerDialog.setCancelable(false);
                datePickerDialog.show();
                return;
            }
        });
        
        timeModeButton = (ImageView) rootView.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Toggles between now-based windows and the stored custom selections, then redraws
                // every page.
                StepsFragment.customRange = !StepsFragment.customRange;
                StepsFragment.refreshAll();
                return;
            }
        });
        
        refresh();
        return rootView;
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // With the static chart cleared, refresh() and showBars return without drawing until the
        // view is created again.
        hourChart = null;
        return;
    }
    
    public static void refresh()
    {
        // Called statically from onCreateView and refreshAll; it returns without work until
        // settings exist and the view has been created.
        if ((MainService.settings == null) || (hourChart == null))
            return;
        
        Calendar calendar = Calendar.getInstance();
        
        int timestamp = (int) (calendar.getTimeInMillis() / 1000l);
        int summary;
        
        // lastUpdate always becomes the current time here, so the custom-range title below and the
        // date picker both start from now.
        lastUpdate = timestamp;
        
        times.clear();
        entries.clear();
        
        // Minute view gives 60 one-minute bars, otherwise 30 two-minute bars, both over 60
        // minutes, with periodMode passed as the scope. At 14:37, with customRange off and a scope
        // other than MODE_DAY, the window starts 59 minutes back at 13:38 and ends at 14:38.
        if (StepsFragment.minuteView)
        {
            summary = StepsFragment.buildMinuteBuckets(times, entries, timestamp, 60, 1, StepsFragment.periodMode);
            columnTimeText.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_1_minute));
        }
        else
        {
            summary = StepsFragment.buildMinuteBuckets(times, entries, timestamp, 60, 2, StepsFragment.periodMode);
            columnTimeText.setText(appContext.getString(R.string.column_time) + " = " + appContext.getString(R.string.column_time_2_minutes));
        }
        
        String titleText;
        
        // Custom mode labels the span from the top of the current hour to one hour later; the end
        // shows only HH:mm unless it falls on another day, so at 23:40 the end shows the next
        // day's full date with 00:00.
        if (!StepsFragment.customRange)
        {
            titleText = appContext.getString(R.string.last_hour);
        }
        else
        {
            SimpleDateFormat formatter1 = new SimpleDateFormat("dd.MM.yy HH:mm");
            SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");
            
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis((long) lastUpdate * 1000l);
            
            calendar.set(Calendar.MINUTE, 0);
            String str = formatter1.format(calendar.getTime());
            
            Calendar t = Calendar.getInstance();
            t.setTimeInMillis(calendar.getTimeInMillis());
            t.add(Calendar.HOUR_OF_DAY, 1);
            
            Date d2 = t.getTime();
            String str2 = ((calendar.get(Calendar.DAY_OF_MONTH) == (t.get(Calendar.DAY_OF_MONTH)))) ? formatter2.format(d2) : formatter1.format(d2);
            
            titleText = str + " \u2014 " + str2;
        }
        
        titleDate.setText(titleText);
        // The summary uses the bucket total; bar values are drawn only in the two-minute view, and
        // there the left axis is hidden instead.
        StepsFragment.showSummary(summary, stepsText, distanceText, distanceUnitText, caloriesText, caloriesLabel);
        StepsFragment.showBars(hourChart, entries, true, !StepsFragment.minuteView);
        
        return;
    }
}
