/*
 * Builds the home dashboard for the band: heart rate, steps and goal progress, distance or
 * calories, last sleep, battery, sync state and a heart rate bar chart. onCreateView inflates the
 * layout, keeps each view in a static field, wires taps to other screens or band actions, then
 * fills everything through the static update methods. Those methods read shared state from
 * MainService (bandController, settings, dataStore, context) and are public static, so they can
 * run without a fragment reference. updateSteps writes new step totals into the band controller,
 * broadcasts widget updates, then posts updateSteps and updateViews to the main thread.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.home.BatteryPopup;
import evmero.mibandmaster.view.CustomSwipeToRefresh;
import evmero.mibandmaster.view.SleepChartHome;
import evmero.mibandmaster.view.StepsProgressbar;
import evmero.mibandmaster.widgets.CaloriesWidget;
import evmero.mibandmaster.widgets.DistanceWidget;
import evmero.mibandmaster.widgets.GoalWidget;
import evmero.mibandmaster.widgets.SleepWidget;
import evmero.mibandmaster.widgets.StepsWidget;
import evmero.mibandmaster2.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeFragment extends Fragment
{
    /**
     * This fragment while its view exists, else null; SleepEditor and the sleep screens check it
     * before redrawing the sleep block.
     */
    public static HomeFragment instance;

    /**
     * Static view references filled in onCreateView; they are null until the first view is
     * created, so the static updaters below check most of them before use.
     */
    static TextView lastHr;
    static TextView daySteps;
    static TextView caloriesText;
    static TextView caloriesLabel;
    static RelativeLayout caloriesBlock;
    static TextView distance;
    static RelativeLayout distanceBlock;
    static TextView distanceUnit;
    static TextView goal;
    static TextView goalPercent;
    static TextView batteryLevel;
    static ImageView batteryIndicator;
    static StepsProgressbar stepsProgressbar;
    static SleepChartHome sleepChart;
    static TextView sleepTime;
    /**
     * Bar chart of recent heart rate, styled once by setupChart and refilled on each
     * updateHeartRateChart call.
     */
    static BarChart heartRateChart;
    /**
     * Its refresh listener only starts a manual sync and stops the spinner at once; sync progress
     * is shown by syncTitle instead.
     */
    static CustomSwipeToRefresh swipeRefresh;
    static TextView syncTitle;
    static ImageView bluetoothButton;

    /**
     * Application context taken in onCreateView. setupChart and the battery popup launch read it,
     * so setupChart must not run before onCreateView has set it.
     */
    public static Context appContext;

    /**
     * Turns the chart into a bare display with no description, legend, axes or grid, and with
     * touch disabled, so only the bars and their value labels show. The left axis minimum of 0
     * keeps bars anchored at zero even though that axis is hidden.
     */
    public static void setupChart(BarChart chart)
    {
        chart.getDescription().setEnabled(false);

        chart.setTouchEnabled(false);
        chart.setExtraTopOffset(0);
        chart.setNoDataText(appContext.getString(R.string.no_data));

        Legend l = chart.getLegend();
        l.setEnabled(false);
        l.setTextColor(MainActivity.lightTheme ? Color.BLACK : Color.WHITE);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setEnabled(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
    }

    /**
     * Shows the last sleep record in the chart and as an hours-and-minutes total. Returns with
     * nothing drawn when the data store or service context is missing. Without a band controller
     * the record is treated as absent and the text shows the "no" string.
     */
    public static void updateSleepChart()
    {
        if (MainService.dataStore == null)
            return;

        if (MainService.context == null)
        {
            Log.d("MBM", "HomeFragment.UpdateSleepChart MainService.mContext == null");
            return;
        }

        // getLastSleep is consulted only when the band controller exists; otherwise lastSleep
        // stays null and the empty branch below runs.
        SleepPeriod lastSleep = MainService.bandController != null ? SleepDatabase.getLastSleep(true) : null;

        if (sleepChart != null)
        {
            sleepChart.setSleepRecord(lastSleep);
            sleepChart.invalidate();
        }

        String sleepTimeStr;

        if (lastSleep == null)
        {
            sleepTimeStr = MainService.context.getString(R.string.no);
        }
        else
        {
            // Total sleep counts light plus deep minutes; e.g. light 300 and deep 95 give 395,
            // split into 6 hours and 35 minutes.
            int sleepMinutes = lastSleep.light + lastSleep.deep;
            int hours = sleepMinutes / 60;
            int minutes = sleepMinutes % 60;

            sleepTimeStr = String.format(MainService.context.getString(R.string.time_hm), hours, minutes);

            // Stored on the band controller before the widget broadcast is sent. This happens only
            // when a record exists, so with no record the previous values stay in place.
            MainService.bandController.sleepHours = hours;
            MainService.bandController.sleepMinutes = minutes;

            SleepWidget.sendUpdateBroadcast(MainService.context);
        }

        if (sleepTime != null)
            sleepTime.setText(sleepTimeStr);
    }

    /**
     * Refreshes the dashboard's texts and icons from bandController and settings. Does nothing
     * until both the band controller and the service context exist; settings is read without a
     * check, so it must be set whenever the controller is.
     */
    public static void updateViews()
    {
        if (MainService.bandController == null)
            return;

        if (MainService.context == null)
        {
            Log.d("MBM", "HomeFragment.UpdateText MainService.mContext == null");
            return;
        }

        String hrNow;

        if (lastHr != null)
        {
            // A heart rate of 0 means no reading and shows a dash instead of a number.
            if (MainService.bandController.heartRate == 0)
            {
                hrNow = "—";
                lastHr.setText(hrNow);
            }
            else
            {
                hrNow = String.valueOf(MainService.bandController.heartRate);
                lastHr.setText(hrNow);
            }
        }

        if (daySteps != null)
            daySteps.setText(AppUtils.formatNumber(MainService.bandController.steps));

        // Integer division truncates the goal to whole thousands: 10000 shows "10K", 7500 shows
        // "7K".
        if (goal != null)
            goal.setText(MainService.settings.stepsGoal / 1000 + "K");

        // Percent of goal before clamping, e.g. 7500 steps of 10000 gives 75; the text can exceed
        // 100. With a goal of 0 the float division gives Infinity or NaN, which the int cast turns
        // into Integer.MAX_VALUE or 0.
        int complete = (int)((float)MainService.bandController.steps / (float)MainService.settings.stepsGoal * 100);
        if (goalPercent != null)
            goalPercent.setText(String.valueOf(complete));

        // Only the progress bar is capped, as a fraction from 0 to 1: 12000 of 10000 shows "120"
        // as text but a full bar.
        complete = Math.min(100, complete);

        if (stepsProgressbar != null)
            stepsProgressbar.setProgress((float)complete / 100);


        // caloriesBlock or distanceBlock
        if (MainService.settings.homeBlockDistance == 1)
        {
            // homeBlockDistance 1 shows the distance block and hides calories; any other value
            // does the reverse, so only one of the two is shown.
            if (distanceBlock != null)
                distanceBlock.setVisibility(View.VISIBLE);

            if (caloriesBlock != null)
                caloriesBlock.setVisibility(View.GONE);


            // distance string
            int dist = AppUtils.stepsToDistance(MainService.bandController.steps, (float)MainService.settings.userInfoHeight);
            String distStr;
            String distUnitStr;

            // distanceUnit 0 shows metric, any other value miles. Metric switches to kilometres
            // with one decimal from 1000 upward: 1234 gives "1.2" km, while 850 gives "850" m.
            if (MainService.settings.distanceUnit == 0)
            {
                if (dist >= 1000)
                {
                    // String.format uses the default locale, which may write a decimal comma; the
                    // replace turns it into a dot.
                    distStr = String.format("%.1f", ((float)dist/1000)).replace(",", ".");
                    distUnitStr = MainService.context.getString(R.string.unit_km);
                }
                else
                {
                    distStr = String.valueOf(dist);
                    distUnitStr = MainService.context.getString(R.string.unit_m);
                }
            }
            else
            {
                // Miles always show two decimals, with the same comma-to-dot replacement.
                distStr = String.format("%.2f", AppUtils.metersToMiles((float)dist)).replace(",", ".");
                distUnitStr = MainService.context.getString(R.string.unit_mi);
            }

            // set strings
            if (distance != null)
                distance.setText(distStr);

            if (distanceUnit != null)
                distanceUnit.setText(distUnitStr);
        }
        else
        {
            if (distanceBlock != null)
                distanceBlock.setVisibility(View.GONE);

            if (caloriesBlock != null)
                caloriesBlock.setVisibility(View.VISIBLE);

            int calories = AppUtils.stepsToCalories(MainService.bandController.steps, MainService.settings.userInfoWeight, MainService.settings.userInfoHeight);
            if (caloriesText != null)
            {
                // Counts of five or more digits (10000 and up) hide the label; four digits or
                // fewer show it.
                if (String.valueOf(calories).length() > 4)
                    caloriesLabel.setVisibility(View.GONE);
                else
                    caloriesLabel.setVisibility(View.VISIBLE);

                caloriesText.setText(String.valueOf(calories));
            }
        }

        // A level of 0 shows a dash as text, while the indicator below still picks the lowest icon
        // for it.
        int level = MainService.bandController.batteryLevel;
        if (batteryLevel != null)
        {
            if (level == 0)
            {
                batteryLevel.setText("—");
            }
            else
            {
                batteryLevel.setText(String.valueOf(level));
            }
        }

        // Picks one of five icons in 20-point bands: below 21, 21 to 40, 41 to 60, 61 to 80, and
        // 81 up; e.g. level 35 selects battery_2. Each band has a charging and a non-charging
        // image, each in a light-theme and a dark-theme version.
        if (batteryIndicator != null)
        {
            if (MainService.bandController.batteryCharging)
            {
                if (level < 21)
                {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_1_charging_light);
                    else
                        batteryIndicator.setImageResource(R.drawable.battery_1_charging);
                }
                else if (level < 41)
                {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_2_charging_light);
                    else
                        batteryIndicator.setImageResource(R.drawable.battery_2_charging);
                }
                else if (level < 61)
                {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_3_charging_light);
                    else
                        batteryIndicator.setImageResource(R.drawable.battery_3_charging);
                }
                else if (level < 81)
                {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_4_charging_light);
                    else
                        batteryIndicator.setImageResource(R.drawable.battery_4_charging);
                }
                else
                {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_5_charging_light);
                    else
                        batteryIndicator.setImageResource(R.drawable.battery_5_charging);
                }
            }
            else
            {
                if (level < 21)
                {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_1_light);
                    else
                        batteryIndicator.setImageResource(R.drawable.battery_1);
                }
                else if (level < 41)
                {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_2_light);
                    else
                        batteryIndicator.setImageResource(R.drawable.battery_2);
                }
                else if (level < 61)
                {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_3_light);
                    else
                        batteryIndicator.setImageResource(R.drawable.battery_3);
                }
                else if (level < 81)
                {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_4_light);
                    else
                        batteryIndicator.setImageResource(R.drawable.battery_4);
                }
                else
                {
                    if (MainActivity.lightTheme)
                        batteryIndicator.setImageResource(R.drawable.battery_5_light);
                    else
                        batteryIndicator.setImageResource(R.drawable.battery_5);
                }
            }
        }

        if (syncTitle != null)
        {
            // sync state
            if (MainService.bandController.syncInProcess)
            {
                // While a sync runs the title uses the normal text colour; both idle states below
                // use the label colour.
                syncTitle.setTextColor(MainActivity.textColor);
                syncTitle.setText(MainService.context.getString(R.string.sync));
            }
            else
            {
                // lastSyncTime is in seconds, so it is scaled to milliseconds for Calendar; 0
                // means no sync has been recorded and shows the no-sync text.
                if (MainService.settings.lastSyncTime != 0)
                {
                    String syncTime;
                    Calendar syncCal = Calendar.getInstance();
                    syncCal.setTimeInMillis(MainService.settings.lastSyncTime * 1000L);

                    // A sync on the same day of the year as now shows only the time; any other day
                    // shows date and time.
                    if (syncCal.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                        syncTime = AppUtils.formatTime((int)(syncCal.getTimeInMillis()/1000));
                    else
                        syncTime = AppUtils.formatDateTime((int)(syncCal.getTimeInMillis()/1000));

                    syncTitle.setTextColor(MainActivity.labelColor);
                    syncTitle.setText(String.format(MainService.context.getString(R.string.sync_time), syncTime));
                }
                else
                {
                    syncTitle.setTextColor(MainActivity.labelColor);
                    syncTitle.setText(MainService.context.getString(R.string.no_sync));
                }
            }
        }
    }

    /**
     * Rebuilds the heart rate bar chart for a range ending now, with hrChartPeriod choosing the
     * range and bucket sizes. Leaves the chart untouched when the chart, data store or settings
     * are missing. HeartrateFragment's collectors fill the two lists passed in, and the entries
     * list becomes the data set.
     */
    public static void updateHeartRateChart()
    {
        if (heartRateChart == null)
            return;

        if (MainService.dataStore == null)
            return;

        if (MainService.settings == null)
            return;

        // Current Unix time in seconds, passed to the collectors as the end of the range.
        int dateTo = (int)(Calendar.getInstance().getTimeInMillis()/1000);

        // dates & data
        ArrayList<Long> dates = new ArrayList<>();
        ArrayList<BarEntry> steps = new ArrayList<>();

        // Period 0 collects minute data with the arguments 20 and 1, period 1 with 60 and 4;
        // larger periods use hourly data.
        if (MainService.settings.hrChartPeriod == 0)
        {
            HeartrateFragment.collectMinuteData(dates, steps, dateTo, 20, 1, HeartrateFragment.PERIOD_HOUR, false);
        }
        else if (MainService.settings.hrChartPeriod == 1)
        {
            HeartrateFragment.collectMinuteData(dates, steps, dateTo, 60, 4, HeartrateFragment.PERIOD_HOUR, false);
        }
        else // last 6, 12, 24 hours
        {
            // 2 gives 6 hours and 3 gives 12; any other value, including negative ones or ones
            // above 4, falls through to 24.
            int hours = MainService.settings.hrChartPeriod == 2 ? 6 :
                        MainService.settings.hrChartPeriod == 3 ? 12 :
                        24;

            HeartrateFragment.collectHourlyData(dates, steps, dateTo, hours, 1, HeartrateFragment.PERIOD_DAY, false);
        }

        // set up the DataSet
        HeartrateFragment.ZoneBarDataSet set = new HeartrateFragment.ZoneBarDataSet(steps, "DataSet 1");
        set.color = MainActivity.moduleHeartrate;
        set.setDrawValues(true);
        set.setValueTextColor(MainActivity.lightTheme ? Color.BLACK : Color.WHITE);
        // Rotated -90 degrees so the numbers run vertically along the narrow bars.
        set.setValueRotation(-90);
        set.setValueFormatter(new IValueFormatter()
        {
            @Override
            public String getFormattedValue(float value, Entry chartEntry, int i, ViewPortHandler viewPortHandler)
            {
                // Zero entries get an empty label, so empty slots show no "0"; other values are
                // truncated, e.g. 72.6 shows "72".
                return value != 0 ? String.format("%d", (int)value) : "";
            }
        });

        // and a BarData object created from the DataSet
        BarData data = new BarData(set);
        data.setValueTextSize(10f);
        // Bar width is a fraction of each x slot, so 0.65 leaves a gap of 0.35 between
        // neighbouring bars.
        data.setBarWidth(0.65f);

        // set the data to chart and redraw
        heartRateChart.setData(data);
        // invalidate forces a redraw so the new data shows at once.
        heartRateChart.invalidate();
    }

    /**
     * Maps a BluetoothAdapter state to an icon: STATE_ON shows the normal icon, STATE_OFF the
     * disabled one, and any other state, such as turning on or off, the connecting icon, each in
     * the theme's black or white version.
     */
    public static void updateBluetoothIcon(int bluetoothState)
    {
        if (bluetoothButton == null)
            return;

        if (bluetoothState == BluetoothAdapter.STATE_ON)
        {
            if (MainActivity.lightTheme)
                bluetoothButton.setImageResource(R.drawable.ic_bluetooth_black_24dp);
            else
                bluetoothButton.setImageResource(R.drawable.ic_bluetooth_white_24dp);
        }
        else if (bluetoothState == BluetoothAdapter.STATE_OFF)
        {
            if (MainActivity.lightTheme)
                bluetoothButton.setImageResource(R.drawable.ic_bluetooth_disabled_black_24dp);
            else
                bluetoothButton.setImageResource(R.drawable.ic_bluetooth_disabled_white_24dp);
        }
        else
        {
            if (MainActivity.lightTheme)
                bluetoothButton.setImageResource(R.drawable.ic_bluetooth_connecting_black_24dp);
            else
                bluetoothButton.setImageResource(R.drawable.ic_bluetooth_connecting_white_24dp);
        }
    }

    /**
     * Records a new step total on the band controller with derived calories and goal percentage,
     * pushes updates to four home screen widgets, then refreshes the steps and home screens.
     * bandController and settings are not checked, so both must be set. Unlike updateViews,
     * goalProgress is not clamped here: 12000 of 10000 stores 120.
     */
    public static void updateSteps(int steps)
    {
        MainService.bandController.steps = steps;
        MainService.bandController.calories = AppUtils.stepsToCalories(MainService.bandController.steps, MainService.settings.userInfoWeight, MainService.settings.userInfoHeight);
        MainService.bandController.goalProgress = (int)((float)steps / (float)MainService.settings.stepsGoal * 100);

        // update widgets
        StepsWidget.sendUpdateBroadcast(MainService.context);
        CaloriesWidget.sendUpdateBroadcast(MainService.context);
        DistanceWidget.sendUpdateBroadcast(MainService.context);
        GoalWidget.sendUpdateBroadcast(MainService.context);

        // update views
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                StepsFragment.updateSteps();
                HomeFragment.updateViews();
            }
        });
    }

    /**
     * Binds the static view fields, hooks up navigation and band actions, then fills the screen.
     * appContext and instance are assigned first so the static helpers called at the end can use
     * them.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // Must be set before setupChart runs below, which reads it for the no-data text.
        appContext = getActivity().getApplicationContext();
        instance = this;

        // action bar
        MainActivity.actionBar.hide();

        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.colorBackground);

        // data views
        lastHr = (TextView)view.findViewById(R.id.last_hr);
        daySteps = (TextView)view.findViewById(R.id.day_steps);
        goal = (TextView)view.findViewById(R.id.goal);
        goalPercent = (TextView)view.findViewById(R.id.goal_complete_percent);
        batteryLevel = (TextView)view.findViewById(R.id.battery_level);

        distanceBlock = (RelativeLayout)view.findViewById(R.id.distance_block);
        distance = (TextView)view.findViewById(R.id.distance);
        distanceUnit = (TextView)view.findViewById(R.id.distance_unit);

        caloriesBlock = (RelativeLayout)view.findViewById(R.id.calories_block);
        caloriesText = (TextView)view.findViewById(R.id.calories);
        caloriesLabel = (TextView)view.findViewById(R.id.calories_label);

        stepsProgressbar = (StepsProgressbar)view.findViewById(R.id.steps_progressbar);
        sleepChart = (SleepChartHome)view.findViewById(R.id.sleep_chart);
        sleepTime = (TextView)view.findViewById(R.id.sleep_time);
        syncTitle = (TextView)view.findViewById(R.id.sync_title);
        batteryIndicator = (ImageView)view.findViewById(R.id.battery_indicator);
        heartRateChart = (BarChart)view.findViewById(R.id.heartrate_chart);

        // swipe refresh
        swipeRefresh = (CustomSwipeToRefresh)view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Each listener here ends the process when the service context is gone, before
                // touching any service state.
                if (MainService.context == null)
                    System.exit(0);

                // The spinner stops at once; updateViews shows the sync string in syncTitle while
                // syncInProcess is set.
                swipeRefresh.setRefreshing(false);

                if (MainService.bandController != null)
                    MainService.bandController.syncManually(true);
            }
        });

        // onClick
        RelativeLayout hrBlock = (RelativeLayout)view.findViewById(R.id.hr_block);
        if (hrBlock != null)
        {
            hrBlock.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (MainService.context == null)
                        System.exit(0);

                    try
                    {
                        // Class.newInstance throws checked exceptions, which is why each
                        // navigation call sits in a try/catch; a failure is only printed and the
                        // screen stays as it is.
                        getFragmentManager().beginTransaction().replace(R.id.content_main, HeartrateFragment.class.newInstance()).commit();
                        MainActivity.selectedItemId = R.id.action_heartrate;
                        MainActivity.showAdvertOnce();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        RelativeLayout sleepBlock = (RelativeLayout)view.findViewById(R.id.sleep_block);
        if (sleepBlock != null)
        {
            sleepBlock.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (MainService.context == null)
                        System.exit(0);

                    try
                    {
                        // The sleep block opens ProgressNotifier and records the sleep menu item
                        // as selected.
                        getFragmentManager().beginTransaction().replace(R.id.content_main, ProgressNotifier.class.newInstance()).commit();
                        MainActivity.selectedItemId = R.id.action_sleep;
                        MainActivity.showAdvertOnce();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        RelativeLayout batteryBlock = (RelativeLayout)view.findViewById(R.id.battery_block);
        if (batteryBlock != null)
        {
            batteryBlock.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (MainService.context == null)
                        System.exit(0);

                    try
                    {
                        Intent intent = new Intent(appContext, BatteryPopup.class);
                        // Starting an activity from the application context rather than an
                        // Activity requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        // The distance block, the calories block and the progress bar all open the steps screen
        // with the same transaction.
        if (distanceBlock != null)
        {
            distanceBlock.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (MainService.context == null)
                        System.exit(0);

                    try
                    {
                        getFragmentManager().beginTransaction().replace(R.id.content_main, StepsFragment.class.newInstance()).commit();
                        MainActivity.selectedItemId = R.id.action_steps;
                        MainActivity.showAdvertOnce();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (caloriesBlock != null)
        {
            caloriesBlock.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (MainService.context == null)
                        System.exit(0);

                    try
                    {
                        getFragmentManager().beginTransaction().replace(R.id.content_main, StepsFragment.class.newInstance()).commit();
                        MainActivity.selectedItemId = R.id.action_steps;
                        MainActivity.showAdvertOnce();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        // menu button
        ImageView menuButton = (ImageView)view.findViewById(R.id.menu_button);
        if (menuButton != null)
        {
            menuButton.setImageResource(MainActivity.lightTheme ? R.drawable.ic_menu_black_24dp : R.drawable.ic_menu_white_24dp);

            menuButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (MainService.context == null)
                        System.exit(0);

                    // Opens the navigation drawer from the start edge, which is left or right
                    // depending on layout direction.
                    MainActivity.drawerLayout.openDrawer(Gravity.START);
                }
            });
        }

        // bluetooth button
        bluetoothButton = (ImageView) view.findViewById(R.id.bluetooth_button);
        if (MainActivity.lightTheme)
            bluetoothButton.setImageResource(R.drawable.ic_bluetooth_black_24dp);
        else
            bluetoothButton.setImageResource(R.drawable.ic_bluetooth_white_24dp);

        if (bluetoothButton != null)
        {
            bluetoothButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (MainService.context == null)
                        System.exit(0);

                    // A tap asks the band controller to connect; the icon itself follows adapter
                    // state through updateBluetoothIcon.
                    if (MainService.bandController != null)
                        MainService.bandController.connect(true);
                }
            });
        }

        if (stepsProgressbar != null)
        {
            stepsProgressbar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (MainService.context == null)
                        System.exit(0);

                    try
                    {
                        getFragmentManager().beginTransaction().replace(R.id.content_main, StepsFragment.class.newInstance()).commit();
                        MainActivity.selectedItemId = R.id.action_steps;
                        MainActivity.showAdvertOnce();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Chart styling is applied before data is set so the first draw uses it; updateViews runs
        // last, after the charts and the Bluetooth icon.
        setupChart(heartRateChart);
        updateHeartRateChart();

        updateSleepChart();

        // The icon starts from the adapter's current state; later changes come through calls to
        // updateBluetoothIcon.
        updateBluetoothIcon(BluetoothAdapter.getDefaultAdapter().getState());

        updateViews();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared when the view goes away and set again by the next onCreateView.
        instance = null;
    }

    /**
     * Runs on every return to the foreground, not only after creation, and asks the band
     * controller for an update when one exists.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (MainService.bandController != null)
            MainService.bandController.requestUpdate();
    }
}
