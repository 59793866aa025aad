/*
 * Hosts the steps screen: a tab pager with hour, day, week, month and year pages, a daily goal
 * header, and shared helpers that the pages call statically. Pages fill timestamp and BarEntry
 * lists through the build*Buckets methods, which split a window into consecutive ranges and sum
 * StepsDB.getStepsInTimeRange for each. The filled lists then go to showSummary and showBars,
 * drawn on charts set up by styleChart. Static fields carry the shared state: customRange picks
 * now-based windows or stored selections, minuteView sets the hour chart's resolution, and
 * refreshAll redraws every page after either changes. appContext is set in onCreateView and must
 * exist before styleChart, updateSteps or showSummary use it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.steps.StepsSettingsActivity;
import evmero.mibandmaster2.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Calendar;

public class StepsFragment extends BaseFragment
{
    TabLayout tabLayout;
    /**
     * Flipped by a tap on the chart tagged 14 in styleChart; decides the hour page's bucket size
     * and whether styleChart shows the left axis.
     */
    public static boolean minuteView;
    public static ViewPager pager;
    public static Snackbar snackbar;
    static TextView stepsText;
    static TextView goalText;
    static TextView goalPercentText;
    static ProgressBar goalProgress;
    public static Context appContext;
    /**
     * When false, each page shows a window ending now; when true, pages use their stored
     * selections and the bucket builders align to whole days, weeks, months or years.
     */
    public static boolean customRange;
    static int periodMode;
    /**
     * Mode values compared against the scope argument of the bucket builders.
     */
    static int MODE_DAY = 1;
    static int MODE_WEEK = 2;
    static int MODE_MONTH = 3;
    static int MODE_YEAR = 4;
    static int periodIndex;
    static int SCOPE_HOUR = 1;
    static int SCOPE_DAY = 2;
    static int SCOPE_WEEK = 3;
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.steps_fragment, container, false);
        
        appContext = this.getActivity().getApplicationContext();
        
        // The action bar, status bar and tab strip all take the steps module colour each time the
        // view is built.
        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();
        
        MainActivity.actionBar.setTitle(this.getString(R.string.steps));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleSteps));
        
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.moduleSteps);
        
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleSteps));
        tabLayout.setTabTextColors(appContext.getResources().getColor(R.color.inactiveTab), Color.WHITE);
        
        // Page order fixes the pager indexes: 0 hour, 1 day, 2 week, 3 month, 4 year;
        // HourStepsFragment depends on index 1 being the day page.
        StepsPagerAdapter adapter = new StepsPagerAdapter(this.getChildFragmentManager());
        adapter.addFragment(new HourStepsFragment(), this.getString(R.string.hour));
        adapter.addFragment(new StepsPeriodFragment(), this.getString(R.string.day));
        adapter.addFragment(new WeekStepsFragment(), this.getString(R.string.week));
        adapter.addFragment(new MonthStepsFragment(), this.getString(R.string.month));
        adapter.addFragment(new YearStepsFragment(), this.getString(R.string.year));
        
        pager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout.setupWithViewPager(pager);
        pager.setAdapter(adapter);
        
        CoordinatorLayout snackbarCoordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);
        // One indefinite snackbar with empty text is created per view and kept in a static field,
        // with its text recoloured white.
        snackbar = Snackbar.make(snackbarCoordinatorLayout, "", Snackbar.LENGTH_INDEFINITE);
        
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        
        stepsText = (TextView)rootView.findViewById(R.id.day_steps);
        goalText = (TextView)rootView.findViewById(R.id.goal);
        goalPercentText = (TextView)rootView.findViewById(R.id.goal_complete_percent);
        goalProgress = (ProgressBar)rootView.findViewById(R.id.goal_progressbar);
        
        // Fills the goal header from the current controller data as soon as its views exist.
        updateSteps();
        
        return rootView;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        return;
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // The settings item inflated in onCreateOptionsMenu is hidden on this screen.
        MenuItem item = menu.findItem(R.id.toolbar_action_settings);
        item.setVisible(false);
        return;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu_settings, menu);
        return;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.toolbar_action_settings)
        {
            Intent intent = new Intent(appContext, StepsSettingsActivity.class);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Each return to this screen asks the band controller for fresh data, if one exists.
        if (MainService.bandController != null)
            MainService.bandController.requestUpdate();
        
        return;
    }
    
    /**
     * Replaces the chart's data with one bar set built from entries. With valuesVisible, the
     * numbers are drawn on the bars and the left axis is hidden; otherwise the axis shows the
     * scale. translate turns the value labels vertical and reserves top space for the tallest one.
     * A null chart, as HourStepsFragment leaves it after its view is destroyed, is skipped.
     */
    public static void showBars(BarChart chart, ArrayList<BarEntry> entries, boolean translate, boolean valuesVisible)
    {
        if (chart == null)
            return;
        
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(!valuesVisible);
        
        BarDataSet set1 = new BarDataSet(entries, "DataSet 1");
        set1.setColor(MainActivity.moduleSteps);
        set1.setDrawValues(valuesVisible);
        set1.setValueTextColor(MainActivity.textColor);
        
        if (translate)
        {
            // rotate values by 90deg
            set1.setValueRotation(-90f);
        }
        
        set1.setValueFormatter(new IValueFormatter()
        {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
            {
                // Zero bars get no label, and other values are truncated to whole steps.
                if (value == 0f)
                    return "";
                else
                    return String.format("%d", (int) value);
            }
        });
        
        BarData data = new BarData(set1);
        data.setValueTextSize(10f);
        
        if (translate)
        {
            // get max value
            
            int maxValue = 0;
            
            // The largest bar decides both whether axis labels are drawn (not for an all-zero
            // chart) and how much room its rotated label needs.
            for (int i = 0; i < entries.size(); i++)
            {
                int value = (int) entries.get(i).getY();
                
                if (value > maxValue)
                    maxValue = value;
            }
            
            leftAxis.setDrawLabels((maxValue != 0));
            
            // calculate additional top offset needed
            
            Rect rect = new Rect();
            String maxText = String.valueOf(maxValue);
            
            Paint paint = new Paint();
            paint.setTextSize(Utils.convertDpToPixel(10f));
            paint.getTextBounds(maxText, 0, maxText.length(), rect);
            
            // Rotating a box by 90 degrees makes its height equal the text width, so the top
            // offset is 40% of the widest value's pixel width at 10dp; a label 50 px wide adds 20
            // px.
            float rectHeight = Utils.calcTextHeight(paint, "1");
            FSize fsize = Utils.getSizeOfRotatedRectangleByDegrees(rect.width(), rectHeight, -90f);
            
            chart.setExtraTopOffset(fsize.height * 0.4f);
        }
        
        chart.setData(data);
        chart.invalidate();
        return;
    }
    
    public static void styleChart(BarChart chart)
    {
        // The tag must already hold an Integer, since the cast unboxes it: an untagged chart
        // throws here. Only the value 14 makes the chart toggle minuteView.
        boolean minuteChart = ((int) chart.getTag() == 14);
        
        chart.getDescription().setEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDragEnabled(false);
        // Highlighting, zoom and drag are all off, but touch stays on so that the listener below
        // still receives taps.
        chart.setTouchEnabled(true);
        chart.setExtraTopOffset(0f);
        
        chart.setNoDataText(appContext.getString(R.string.no_data));
        
        chart.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Only the tagged chart reacts, and only when the finger lifts; returning false
                // lets the chart handle the same event too.
                if ((minuteChart) && (motionEvent.getAction() == MotionEvent.ACTION_UP))
                {
                    minuteView = !minuteView;
                    refreshAll();
                }
                
                return false;
            }
        });
        
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        legend.setTextColor(android.graphics.Color.WHITE);
        
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(MainActivity.textColor);
        xAxis.setAxisLineColor(MainActivity.colorLine);
        xAxis.setDrawAxisLine(true);
        
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0.0f);
        leftAxis.setAxisLineColor(MainActivity.colorLine);
        
        // Axis labels are rounded to whole steps and the zero label is blanked, matching the bar
        // value formatter in showBars.
        leftAxis.setValueFormatter(new IAxisValueFormatter()
        {
            @Override
            public String getFormattedValue(float value, AxisBase axis)
            {
                String str = String.valueOf(Math.round(value));
                return (str.equals("0")) ? "" : str;
            }
        });
        
        leftAxis.setTextColor(MainActivity.textColor);
        // The left axis starts visible only in minute view, the same case in which showBars hides
        // bar values; showBars sets it again on every draw.
        leftAxis.setEnabled(minuteView);
        
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
        
        return;
    }
    
    public static void updateSteps()
    {
        // Needs both controller and settings; each view is null-checked because these static
        // fields stay null until onCreateView runs.
        if ((MainService.bandController == null) || (MainService.settings == null))
            return;
        
        if (stepsText != null)
            stepsText.setText(AppUtils.formatNumber(MainService.bandController.steps));
        
        if (goalText != null)
            goalText.setText(AppUtils.formatNumber(MainService.settings.stepsGoal) + " " + appContext.getString(R.string.steps_count));
        
        // Float division gives the share of the goal, so 7500 of 10000 steps is 75. A goal of 0
        // makes the result infinite, which the int cast turns into Integer.MAX_VALUE, while 0 of 0
        // gives NaN, cast to 0. The text keeps values over 100, but the bar is capped at 100.
        int percent = (int) ((float) MainService.bandController.steps / (float) MainService.settings.stepsGoal * 100f);
        
        if (goalPercentText != null)
            goalPercentText.setText(String.valueOf(percent));
        
        if (goalProgress != null)
            goalProgress.setProgress(Math.min(100, percent));
        
        return;
    }
    
    /**
     * The date argument is used as the step count: it is formatted as steps and converted to
     * distance and calories with the height and weight from settings, so settings must not be null
     * here.
     */
    public static void showSummary(int date, TextView stepsTextView, TextView distanceTextView, TextView distanceUnitsTextView, TextView caloriesTextView, TextView caloriesLabel)
    {
        String stepCountString = AppUtils.formatNumber(date);
        String distanceValue;
        String distanceUnits;
        
        if (stepsTextView != null)
            stepsTextView.setText(stepCountString);
        
        int distance = AppUtils.stepsToDistance(date, (float) MainService.settings.userInfoHeight);
        
        // Unit 0 shows metres below 1000 and kilometres with one decimal from 1000, so 2345 m
        // shows as 2.3 km; any other unit shows miles with two decimals. Commas from locales that
        // use them as the decimal separator are replaced with dots.
        if (MainService.settings.distanceUnit == 0)
        {
            if (distance >= 1000)
            {
                distanceValue = String.format("%.1f", (float) distance / 1000f).replace(",", ".");
                distanceUnits = appContext.getString(R.string.unit_km);
            }
            else
            {
                distanceValue = String.valueOf(distance);
                distanceUnits = appContext.getString(R.string.unit_m);
            }
        }
        else
        {
            distanceValue = String.format("%.2f", AppUtils.metersToMiles((float) distance)).replace(",", ".");
            distanceUnits = appContext.getString(R.string.unit_mi);
        }
        
        if (distanceTextView != null)
            distanceTextView.setText(distanceValue);
        
        if (distanceUnitsTextView != null)
            distanceUnitsTextView.setText(distanceUnits);
        
        int calories = AppUtils.stepsToCalories(date, MainService.settings.userInfoWeight, MainService.settings.userInfoHeight);
        
        if (caloriesTextView != null)
        {
            // Calorie counts longer than four digits, such as 12345, hide the label to leave room
            // for the number.
            if (String.valueOf(calories).length() > 4)
                caloriesLabel.setVisibility(View.GONE);
            else
                caloriesLabel.setVisibility(View.VISIBLE);
            
            caloriesTextView.setText(String.valueOf(calories));
        }
        
        return;
    }
    
    /**
     * Appends period / bucketSize hour buckets to the caller's lists and returns their step total;
     * the lists are not cleared, and x values continue from entries.size(). Custom range starts at
     * midnight of the day or, for MODE_WEEK, of that week's Monday. Otherwise the start is period
     * - 1 hours back, moved for MODE_WEEK to the next midnight. The start is then rewound to an
     * hour divisible by bucketSize.
     */
    public static int buildHourBuckets(ArrayList<Long> timestamps, ArrayList<BarEntry> entries, int currentTimestamp, int period, int bucketSize, int scope)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((long) currentTimestamp * 1000l);
        
        if (customRange)
        {
            if (scope == StepsFragment.MODE_WEEK)
                AppUtils.moveToMonday(calendar); // week starts from monday
            
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        else
        {
            calendar.add(Calendar.HOUR_OF_DAY, -(period - 1)); // start period - 1 hours back
            
            if (scope == StepsFragment.MODE_WEEK)
            {
                calendar.add(Calendar.DAY_OF_WEEK, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            }
        }
        
        // rewind hours for nearest time-range
        
        while ((calendar.get(Calendar.HOUR_OF_DAY) % bucketSize != 0))
            calendar.add(Calendar.HOUR_OF_DAY, -1);
        
        // At 14:20 with period 24 and bucketSize 3, the start goes back 23 hours to 15:20 the day
        // before; 15 is already divisible by 3, so 8 buckets run from 15:00 yesterday to 15:00
        // today. With bucketSize 2 it rewinds to 14:00, and 12 buckets end at 14:00 today.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        int customTimestamp = (int) (calendar.getTimeInMillis() / 1000l);
        int t1 = 0;
        // Each bucket is a fixed count of seconds, not a calendar hour, so every later start is a
        // plain addition to the first.
        int range = bucketSize * 3600;
        int steps;
        int totalSteps = 0;
        Calendar customTime = Calendar.getInstance();
        customTime.setTimeInMillis((long) customTimestamp * 1000l);
        
        // Integer division drops any remainder: period 24 with bucketSize 5 gives 4 buckets
        // covering 20 hours.
        for (int i = 0; i < period / bucketSize; i++)
        {
            t1 = customTimestamp + range;
            steps = StepsDB.getStepsInTimeRange(customTimestamp, t1);
            
            // Starts are stored in milliseconds for the date formatters, while the range query is
            // given seconds.
            timestamps.add((long) customTimestamp * 1000l);
            entries.add(new BarEntry(entries.size(), steps));
            totalSteps += steps;
            customTimestamp = t1;
        }
        
        customTime.setTimeInMillis((long) customTimestamp * 1000l);
        return totalSteps;
    }
    
    /**
     * Uses the same append-and-sum pattern as buildHourBuckets, with buckets of bucketSize * 60
     * seconds, but here the start moves forward to the next minute divisible by bucketSize. For
     * MODE_DAY the start snaps to whole hours: custom range uses midnight, otherwise the window
     * ends at the next full hour. Other scopes use the current hour's start in custom range and
     * period - 1 minutes back otherwise.
     */
    public static int buildMinuteBuckets(ArrayList<Long> timestamps, ArrayList<BarEntry> entries, int currentTimestamp, int period, int bucketSize, int scope)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((long) currentTimestamp * 1000l);
        
        if (customRange)
        {
            if (scope == StepsFragment.MODE_DAY)
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            
            calendar.set(Calendar.MINUTE, 0);
        }
        else
        {
            if (scope == StepsFragment.MODE_DAY)
                calendar.set(Calendar.MINUTE, 0);
            
            // With MODE_DAY, period 1440 and the time 14:37, the hour start 14:00 goes back 1439
            // minutes to 14:01 the day before, which then moves to 15:00, so the buckets run to
            // 15:00 today.
            calendar.add(Calendar.MINUTE, -(period - 1));
            
            if ((scope == StepsFragment.MODE_DAY) && (calendar.get(Calendar.MINUTE) > 0))
            {
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                calendar.set(Calendar.MINUTE, 0);
            }
        }
        
        // move forward to the nearest bucket boundary
        
        while ((calendar.get(Calendar.MINUTE) % bucketSize != 0))
            calendar.add(Calendar.MINUTE, 1);
        
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        int customTimestamp = (int) (calendar.getTimeInMillis() / 1000l);
        int t1 = 0;
        int range = bucketSize * 60;
        int steps;
        int totalSteps = 0;
        Calendar customTime = Calendar.getInstance();
        
        customTime.setTimeInMillis((long) customTimestamp * 1000l);
        
        for (int i = 0; i < period / bucketSize; i++)
        {
            t1 = customTimestamp + range;
            
            steps = StepsDB.getStepsInTimeRange(customTimestamp, t1);
            
            timestamps.add((long) customTimestamp * 1000l);
            entries.add(new BarEntry(entries.size(), steps));
            totalSteps += steps;
            
            customTimestamp = t1;
        }
        
        customTime.setTimeInMillis((long) customTimestamp * 1000l);
        return totalSteps;
    }
    
    /**
     * Appends period day buckets of 86400 seconds each and returns their total. Custom range
     * starts at the Monday of the given week for MODE_WEEK, and at the 1st of the month otherwise.
     * Without it, the window ends with today, so period 7 on a Thursday starts at the previous
     * Friday's midnight.
     */
    public static int buildDayBuckets(ArrayList<Long> timestamps, ArrayList<BarEntry> entries, int currentTimestamp, int period, int scope)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((long) currentTimestamp * 1000l);
        
        if (customRange)
        {
            // The week runs Monday to Sunday whatever the locale's first day.
            if (scope == StepsFragment.MODE_WEEK)
                AppUtils.moveToMonday(calendar);
            else
                calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        else
        {
            calendar.add(Calendar.DAY_OF_MONTH, -(period - 1));
        }
        
        // The time of day is cleared after the day is picked, so the first bucket starts at local
        // midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        int customTimestamp = (int) (calendar.getTimeInMillis() / 1000l);
        int t1 = 0;
        int range = 24 * 3600;
        int steps;
        int totalSteps = 0;
        Calendar customTime = Calendar.getInstance();
        
        customTime.setTimeInMillis((long) customTimestamp * 1000l);
        
        for (int i = 0; i < period; i++)
        {
            t1 = customTimestamp + range;
            steps = StepsDB.getStepsInTimeRange(customTimestamp, t1);
            
            timestamps.add((long) customTimestamp * 1000l);
            entries.add(new BarEntry(entries.size(), steps));
            totalSteps += steps;
            
            customTimestamp = t1;
        }
        
        customTime.setTimeInMillis((long) customTimestamp * 1000l);
        return totalSteps;
    }
    
    /**
     * Appends period month buckets starting on the 1st of a month and returns their total. Custom
     * range starts in January of the given year; otherwise the start is period - 1 months back, so
     * the last bucket is the current month.
     */
    public static int buildMonthBuckets(ArrayList<Long> timestamps, ArrayList<BarEntry> entries, int currentTimestamp, int period)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((long) currentTimestamp * 1000l);
        
        if (customRange)
            calendar.set(Calendar.MONTH, 0);
        else
            calendar.add(Calendar.MONTH, -(period - 1));
        
        // The day is set after the month move, so from 31 March one month back still lands on 1
        // February.
        calendar.set(Calendar.DAY_OF_MONTH, 1); // 1st day
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        int customTimestamp = (int) (calendar.getTimeInMillis() / 1000l);
        int t1 = 0;
        int steps;
        int totalSteps = 0;
        Calendar customTime = Calendar.getInstance();
        customTime.setTimeInMillis((long) customTimestamp * 1000l);
        int daysInMonth;
        
        for (int i = 0; i < period; i++)
        {
            // Each bucket spans the calendar's own month length, such as 31 × 86400 = 2678400
            // seconds for March. The next start is read from the calendar after adding a month, so
            // every start stays on the 1st.
            daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            t1 = customTimestamp + (daysInMonth * 24 * 3600);
            steps = StepsDB.getStepsInTimeRange(customTimestamp, t1);
            
            timestamps.add((long) customTimestamp * 1000l);
            entries.add(new BarEntry(entries.size(), steps));
            totalSteps += steps;
            
            calendar.add(Calendar.MONTH, 1);
            
            customTimestamp = (int) (calendar.getTimeInMillis() / 1000l);
        }
        
        customTime.setTimeInMillis((long) customTimestamp * 1000l);
        
        return totalSteps;
    }
    
    /**
     * Posts the redraw to the main looper, so each page's views are updated on the main thread
     * whichever thread calls this. Without customRange every page gets the current time; with it,
     * each page redraws its stored selection. The hour page is refreshed the same way in both
     * cases, and the year page runs last with the time chosen in either branch.
     */
    public static void refreshAll()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                int time;
                
                if (!customRange)
                {
                    time = (int) (Calendar.getInstance().getTimeInMillis() / 1000l);
                    
                    HourStepsFragment.refresh();
                    StepsPeriodFragment.refreshChart(time);
                    WeekStepsFragment.refreshWeekPeriod(time);
                    MonthStepsFragment.refreshMonthPeriod(time);
                }
                else
                {
                    HourStepsFragment.refresh();
                    StepsPeriodFragment.refreshChart(StepsPeriodFragment.currentTime);
                    WeekStepsFragment.refreshWeekPeriod(WeekStepsFragment.selectedTime);
                    MonthStepsFragment.refreshMonthPeriod(MonthStepsFragment.selectedTime);
                    time = YearStepsFragment.selectedTime;
                }
                
                YearStepsFragment.refreshYearPeriod(time);
            }
        });
        
        return;
    }
    
    public static void reload()
    {
        // reload only forwards to refreshAll.
        refreshAll();
        return;
    }
}
