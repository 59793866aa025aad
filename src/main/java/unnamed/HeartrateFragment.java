/*
 * Builds the heart-rate screen and the static chart helpers behind it. The screen is a five-tab
 * pager (hour to year) with three floating buttons that start or stop manual, interval and
 * continuous measurements through MainService.bandController. The collect methods turn a start
 * time and a period count into bars of average heart rate read from HeartrateDatabase, plus
 * min/average/max statistics. updateCharts draws those bars and a pie of how many bars fall into
 * each zone, using thresholds from calcZones and colors from stylePieChart. Shared state lives in
 * static fields that onCreateView sets, and view work is posted to the main looper so it can be
 * started from any thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.heartrate.HeartrateSettingsActivity;
import evmero.mibandmaster2.R;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HeartrateFragment extends Fragment {
    /**
     * Application context captured in onCreateView. It is static so the static helpers can load
     * strings and resources, so onCreateView must run before styleBarChart, stylePieChart,
     * updateCharts or updateFabTitles read it.
     */
    static Context appContext2;

    TabLayout tabLayout;
    /**
     * Pager holding the five period tabs; it is public and static, and each onCreateView call
     * replaces it with the newest view's pager.
     */
    public static ViewPager viewPager;

    /**
     * Long-duration snackbar anchored to this view's coordinator layout, created with empty text
     * and rebuilt each time the view is created.
     */
    public static Snackbar snackbar;

    /**
     * Shared toggle flipped by a tap on the bar chart tagged 14. styleBarChart uses it to enable
     * or disable the left axis of each chart it styles.
     */
    public static boolean valuesVisible;

    /**
     * When true, the collect methods snap periods to calendar boundaries (Monday, first of month,
     * January) and refreshData reloads each tab at its own stored time. When false, periods are
     * counted back from the current time.
     */
    public static boolean alignToCalendar;

    /**
     * Six pie slice colors, built once by stylePieChart. They are applied in the order
     * updateCharts adds pie entries, highest zone first, so the first color marks the top zone.
     */
    static ArrayList<Integer> zoneColors;

    /**
     * The buttons are static so updateFabTitles can retitle them from any thread; they are null
     * until onCreateView has run.
     */
    public static com.getbase.floatingactionbutton.FloatingActionButton continuousFab;
    public static com.getbase.floatingactionbutton.FloatingActionButton manualFab;
    public static com.getbase.floatingactionbutton.FloatingActionButton intervalFab;

    /**
     * Five ascending thresholds splitting readings into six zones, filled by calcZones.
     * zoneBounds[k] is the lowest value counted in zone k+1, and anything below zoneBounds[0] is
     * zone 0.
     */
    public static int[] zoneBounds = new int[6-1];

    /**
     * Period codes passed as periodType to the collect methods. Of these, only PERIOD_DAY and
     * PERIOD_WEEK change how a start time is aligned there.
     */
    public static int PERIOD_HOUR = 0;
    public static int PERIOD_DAY = 1;
    public static int PERIOD_WEEK = 2;
    public static int PERIOD_MONTH = 3;
    public static int PERIOD_YEAR = 4;

    /**
     * Each call rebinds the static views and context, so the static helpers always act on the
     * latest view. The shared action bar, status bar and tab strip take the heart-rate module
     * color.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.heartrate_fragment, container, false);

        appContext2 = this.getActivity().getApplicationContext();

        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();

        MainActivity.actionBar.setTitle(getString(R.string.heartrate));

        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleHeartrate));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.moduleHeartrate);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleHeartrate));
        // Unselected tab titles use the inactiveTab color and the selected one is white.
        tabLayout.setTabTextColors(appContext2.getResources().getColor(R.color.inactiveTab), Color.WHITE);

        // Tabs take their titles from the adapter in the order the fragments are added: hour, day,
        // week, month, year.
        StepsPagerAdapter adapter = new StepsPagerAdapter(getChildFragmentManager());

        adapter.addFragment(new HeartRateHourFragment(), getString(R.string.hour));
        adapter.addFragment(new HeartRateDayFragment(), getString(R.string.day));
        adapter.addFragment(new HeartRateWeekFragment(), getString(R.string.week));
        adapter.addFragment(new HeartRateMonthFragment(), getString(R.string.month));
        adapter.addFragment(new HeartRateYearFragment(), getString(R.string.year));

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(adapter);

        // Created with empty text. Its text view is reached through the snackbar's own
        // snackbar_text id so the message shows in white.
        snackbar = Snackbar.make((CoordinatorLayout) view.findViewById(R.id.coordinator_layout), "", Snackbar.LENGTH_LONG);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);

        // Declared final so the three click listeners can collapse the menu after they send an
        // action.
        final FloatingActionsMenu mFloatingActionsMenu = (FloatingActionsMenu) view.findViewById(R.id.multiple_actions);
        manualFab = (FloatingActionButton) view.findViewById(R.id.action_a);
        // Checks run in order: controller, connection, heartrateUtil, settings. A disconnected
        // band returns silently, while a missing object is logged; either way the menu stays open.
        manualFab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (MainService.bandController == null) {
                    AppUtils.log("HeartrateFragment.mManualMeasureFAB MainService.mMiBandApi == null");
                    return;
                }
                if (!MainService.bandController.isConnected())
                    return;
                if (MainService.bandController.heartrateUtil == null) {
                    AppUtils.log("HeartrateFragment.mManualMeasureFAB MainService.mMiBandApi.mHeartrateUtil == null");
                    return;
                }
                if (MainService.settings == null) {
                    AppUtils.log("HeartrateFragment.mManualMeasureFAB MainService.mSettingsInfo == null");
                    return;
                }

                // A manual measurement is refused with a short toast while the settings select
                // continuous mode, so the two modes never run together from this button.
                if (MainService.settings.hrConstMeasureMode == HeartrateUtil.MODE_CONTINUOUS) {
                    AppUtils.showToast(appContext2, appContext2.getString(R.string.need_to_stop_continuous_measure), Toast.LENGTH_SHORT);
                    return;
                }

                // The button toggles: it sends a start when no manual measurement is running and a
                // stop otherwise, reading the flag kept by heartrateUtil.
                if (!MainService.bandController.heartrateUtil.manualMeasuring)
                    MainService.bandController.heartrateUtil.startManualMeasureMessage();
                else
                    MainService.bandController.heartrateUtil.stopManualMeasureMessage();

                mFloatingActionsMenu.collapse();
            }
        });

        intervalFab = (FloatingActionButton) view.findViewById(R.id.action_b);
        // Unlike the other two buttons, the connection is checked only before starting, so a
        // running interval measurement can be stopped even while the band is disconnected.
        intervalFab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (MainService.bandController == null) {
                    AppUtils.log("HeartrateFragment.mIntervalMeasureFAB MainService.mMiBandApi == null");
                    return;
                }
                if (MainService.bandController.heartrateUtil == null) {
                    AppUtils.log("HeartrateFragment.mIntervalMeasureFAB MainService.mMiBandApi.mHeartrateUtil == null");
                    return;
                }
                if (MainService.settings == null) {
                    AppUtils.log("HeartrateFragment.mIntervalMeasureFAB MainService.mSettingsInfo == null");
                    return;
                }

                if (MainService.bandController.heartrateUtil.intervalMeasuring)
                    MainService.bandController.heartrateUtil.stopIntervalMeasure();
                else {
                    if (!MainService.bandController.isConnected())
                        return;
                    MainService.bandController.heartrateUtil.startIntervalMeasureMessage();
                }

                mFloatingActionsMenu.collapse();
            }
        });

        continuousFab = (FloatingActionButton) view.findViewById(R.id.action_c);
        // Continuous measuring needs a connected band both to start and to stop; the running state
        // comes from heartrateUtil.continuousMeasuring.
        continuousFab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (MainService.bandController == null) {
                    AppUtils.log("HeartrateFragment.mContinuousMeasureFAB MainService.mMiBandApi == null");
                    return;
                }
                if (!MainService.bandController.isConnected())
                    return;
                if (MainService.bandController.heartrateUtil == null) {
                    AppUtils.log("HeartrateFragment.mContinuousMeasureFAB MainService.mMiBandApi.mHeartrateUtil == null");
                    return;
                }
                if (MainService.settings == null) {
                    AppUtils.log("HeartrateFragment.mContinuousMeasureFAB MainService.mSettingsInfo == null");
                    return;
                }

                if (MainService.bandController.heartrateUtil.continuousMeasuring)
                    MainService.bandController.heartrateUtil.stopContinuousMeasureMessage();
                else
                    MainService.bandController.heartrateUtil.startContinuousMeasureMessage();

                mFloatingActionsMenu.collapse();
            }
        });

        // Titles are set from the current measuring flags, and zone thresholds are recomputed from
        // the current settings each time the view is built.
        updateFabTitles();

        calcZones();

        return view;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so this fragment's onCreateOptionsMenu and onPrepareOptionsMenu are called at
        // all.
        setHasOptionsMenu(true);
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        // Hides the settings entry that onCreateOptionsMenu inflates, each time the menu is
        // prepared; the menu must contain this id.
        menu.findItem(R.id.toolbar_action_settings).setVisible(false);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.toolbar_menu_settings, menu);
    }

    /**
     * Opens the heart-rate settings screen for the settings item; any other item goes to the
     * default handling.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_action_settings) {
            Intent intent = new Intent(appContext2, HeartrateSettingsActivity.class);
            // The activity is started from the application context rather than an Activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for that.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext2.startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onResume() {
        super.onResume();

        // Asks the band controller for fresh data whenever the screen becomes visible again;
        // nothing happens if the service has no controller.
        if (MainService.bandController != null)
            MainService.bandController.requestUpdate();
    }

    /**
     * Leaves zoneBounds unchanged when settings are missing, so they keep earlier values or the
     * initial zeros. With hrRest 60 and hrMax 180, the range of 120 gives thresholds 120, 132,
     * 144, 156 and 168.
     */
    public static void calcZones() {
        if (MainService.settings == null) {
            AppUtils.log("HeartrateFragment.CalcZones MainService.mSettingsInfo == null");
            return;
        }

        // Zone thresholds at 50%..90% of the range between the minimum and maximum heart rate
        int offset = 0;
        // For i = 6 the factor is 5/10, giving 60 + 120*5/10 = 120 in the example; i = 10 gives 60
        // + 108 = 168.
        for (int i = 6; i <= 10; i++) {
            zoneBounds[offset] = Math.round(((MainService.settings.hrMax - MainService.settings.hrRest) * (i - 1))/10 + MainService.settings.hrRest);
            offset++;
        }
    }

    /**
     * Runs on the main looper because view titles must change on the UI thread, so services may
     * call it from any thread. Each button is null-checked since this can run before onCreateView.
     */
    public static void updateFabTitles() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (MainService.bandController == null)
                    AppUtils.log("HeartrateFragment.UpdateFABs MainService.mMiBandApi == null");
                else if (MainService.settings == null)
                    AppUtils.log("HeartrateFragment.UpdateFABs MainService.mSettingsInfo == null");
                else if (MainService.bandController.heartrateUtil == null)
                    AppUtils.log("HeartrateFragment.UpdateFABs MainService.mMiBandApi.mHeartrateUtil == null");
                else {
                    if (manualFab != null)
                        manualFab.setTitle(MainService.bandController.heartrateUtil.manualMeasuring ? appContext2.getString(R.string.manual_measure_stop) : appContext2.getString(R.string.manual_measure_run));
                    if (continuousFab != null)
                        continuousFab.setTitle(MainService.bandController.heartrateUtil.continuousMeasuring ? appContext2.getString(R.string.continuous_measure_stop) : appContext2.getString(R.string.continuous_measure_run));
                    if (intervalFab != null)
                        intervalFab.setTitle(MainService.bandController.heartrateUtil.intervalMeasuring ? appContext2.getString(R.string.interval_measure_stop) : appContext2.getString( R.string.interval_measure_run));
                }
            }
        });
    }

    /**
     * Reloads all five period tabs on the main looper, typically after new data or the value-label
     * toggle.
     */
    public static void refreshData() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                int startTime;

                // When aligned, each tab reloads at the time it already shows (its selectedTime or
                // startTime); the year tab's own startTime is kept for the last call.
                if (alignToCalendar) {
                    HeartRateHourFragment.refresh();
                    HeartRateDayFragment.refresh(HeartRateDayFragment.selectedTime);
                    HeartRateWeekFragment.loadPeriod(HeartRateWeekFragment.startTime);
                    HeartRateMonthFragment.refresh(HeartRateMonthFragment.selectedTime);
                    startTime = HeartRateYearFragment.startTime;
                }
                else {
                    // Current time in whole seconds, the unit every collect method takes.
                    startTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                    HeartRateHourFragment.refresh();
                    HeartRateDayFragment.refresh(startTime);
                    HeartRateWeekFragment.loadPeriod(startTime);
                    HeartRateMonthFragment.refresh(startTime);
                }

                // The year tab loads in both branches, from its stored start when aligned or from
                // now otherwise.
                HeartRateYearFragment.loadPeriod(startTime);
            }
        });
    }

    /**
     * Draws the bars and the zone pie. Each bar's y value is an average heart rate, and 0 means no
     * data. makeInvisible swaps labelling: true hides the left axis and prints values on the bars,
     * false shows the axis and hides bar values. Only barChart is null-checked.
     */
    public static void updateCharts(BarChart barChart, PieChart pieChart, ArrayList<BarEntry> mBarEntries, boolean isWeek, boolean makeInvisible) {
        if (barChart == null)
            return;

        barChart.getAxisLeft().setEnabled(!makeInvisible);

        ZoneBarDataSet zoneBarDataSet = new ZoneBarDataSet(mBarEntries, "DataSet 1");
        zoneBarDataSet.color = MainActivity.moduleHeartrate;
        zoneBarDataSet.setDrawValues(makeInvisible);
        zoneBarDataSet.setValueTextColor(MainActivity.textColor);

        // Week bars are narrow, so their value labels are turned vertical.
        if (isWeek)
            zoneBarDataSet.setValueRotation(-90f);

        // Empty bars get no label; other values print as whole numbers.
        zoneBarDataSet.setValueFormatter(new IValueFormatter() {
            @Override public String getFormattedValue(float value, Entry entry, int location, ViewPortHandler vp) {
                return value != 0 ? String.format("%d", (int) value) : "";
            }
        });

        BarData barData = new BarData(zoneBarDataSet);
        barData.setValueTextSize(10f);
        // invalidate redraws the chart with the new data.
        barChart.setData(barData);

        barChart.invalidate();

        // Count the non-empty values per heart rate zone
        int[] zoneCountsPre = new int[6];
        int maxZone = 0;
        // Zero bars are skipped, so the pie counts only intervals that have data.
        for (int i = 0; i < mBarEntries.size(); i++) {
            int data = (int) mBarEntries.get(i).getY();
            if (data != 0) {
                if (data > maxZone)
                    maxZone = data;
                // Finds the highest threshold the value reaches. With bounds 120, 132, 144, 156,
                // 168, a value of 150 stops at j = 2 (144) and counts in zone 3, while 110 counts
                // in zone 0.
                if (data >= zoneBounds[0]) {
                    for (int j = 5-1; j >= 0; j--)
                        if (data >= zoneBounds[j]) {
                            zoneCountsPre[j+1]++;
                            break;
                        }
                }
                else
                    zoneCountsPre[0]++;
            }
        }
        // Axis labels are drawn only when at least one bar has data.
        barChart.getAxisLeft().setDrawLabels(maxZone != 0);

        ArrayList<PieEntry> zoneEntries = new ArrayList<>();
        // The hr_zones_names array needs at least six names, where index i names zone i.
        String[] zonesNames = appContext2.getResources().getStringArray(R.array.hr_zones_names);
        // Entries run from zone 5 down to zone 0, and each name shows its threshold, such as "(<
        // 120)" for zone 0 or "(≥ 168)" for zone 5 with the example bounds.
        for (int i = 5; i >= 0; i--) {
            String name;
            if (i == 0)
                name = zonesNames[0] + " (< " + zoneBounds[0] + ")";
            else
                name = zonesNames[i] + " (≥ " + zoneBounds[i-1] + ")";
            zoneEntries.add(new PieEntry(zoneCountsPre[i], name));
        }

        PieDataSet pieDataSet = new PieDataSet(zoneEntries, " ");
        pieDataSet.setSliceSpace(1f);
        pieDataSet.setSelectionShift(5f);
        // stylePieChart turns on percent values, so this receives shares. A non-zero share under
        // 1%, such as 0.4, truncates to 0 and is shown as "1%", while an empty zone shows nothing.
        pieDataSet.setValueFormatter(new IValueFormatter() {
            @Override public String getFormattedValue(float value, Entry entry, int location, ViewPortHandler vp) {
                if (value == 0)
                    return "";
                int val = (int) value;
                if (val == 0)
                    val = 1;
                return val + "%";
            }
        });
        // zoneColors is filled by stylePieChart, so that must run before this call.
        pieDataSet.setColors(zoneColors);

        PieData pieData = new PieData(pieDataSet);
        pieData.setDrawValues(true);
        pieData.setValueTextColor(Color.WHITE);
        pieData.setValueTextSize(8f);
        pieChart.setData(pieData);
        pieChart.invalidate();
    }

    /**
     * Appends to timeData and data1 rather than clearing them: each bar's x is the current data1
     * size, and timeData gets that bar's start in milliseconds at the same index. Bars are
     * intervalMinutes long, and the returned stats follow the heartrateUseAbsoluteValues setting.
     */
    public static HeartrateStats collectMinuteData(ArrayList<Long> timeData, ArrayList<BarEntry> data1, int startTime, int numPeriods, int intervalMinutes, int periodType, boolean resetAxis) {
        Calendar selectedDate = Calendar.getInstance();
        // The long literal makes the multiplication long, since seconds times 1000 overflows an
        // int.
        selectedDate.setTimeInMillis(startTime * 1000l);

        // With resetAxis the range starts at the top of the hour, or at midnight for PERIOD_DAY.
        if (resetAxis) {
            if (periodType == PERIOD_DAY)
                selectedDate.set(Calendar.HOUR_OF_DAY, 0);

            selectedDate.set(Calendar.MINUTE, 0);
        }
        else {
            if (periodType == PERIOD_DAY)
                selectedDate.set(Calendar.MINUTE, 0);
            // Counts back so the range ends near now. At 14:37 with numPeriods 60 this gives
            // 13:38, and the loop below moves it to 13:40 for 5-minute bars.
            selectedDate.add(Calendar.MINUTE, -numPeriods + 1);
            if (periodType == PERIOD_DAY && selectedDate.get(Calendar.MINUTE) > 0) {
                selectedDate.add(Calendar.HOUR_OF_DAY, 1);
                selectedDate.set(Calendar.MINUTE, 0);
            }
        }
        // Rounds the start up to a multiple of intervalMinutes, so bar edges land on round
        // minutes.
        while (selectedDate.get(Calendar.MINUTE) % intervalMinutes != 0)
            selectedDate.add(Calendar.MINUTE, 1);

        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        // startTime now serves as the loop cursor, and rangeStart keeps the first edge for the
        // mode 1 queries.
        startTime = (int) (selectedDate.getTimeInMillis() / 1000);
        int rangeStart = startTime;

        int intervalLen = intervalMinutes * 60;

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(startTime * 1000l);

        int averageHR = 0;
        int maxHR = 0;
        int nonZeroDataCount = 0;
        int minHR = Integer.MAX_VALUE;
        int endTime = startTime;
        int maxTimeEnd = 0;

        // numPeriods counts minutes, so 60 minutes in 5-minute steps gives 12 bars of 300 seconds
        // each.
        for (int i = 0; i < numPeriods / intervalMinutes; i++) {
            endTime = startTime + intervalLen;

            if (endTime > maxTimeEnd)
                maxTimeEnd = endTime;

            // A result of 0 is treated as an interval with no readings in the statistics below.
            int sums = HeartrateDatabase.getAverageHeartrate(startTime, endTime);
            timeData.add(startTime * 1000l);

            data1.add(new BarEntry(data1.size(), sums));

            if (sums != 0) {
                nonZeroDataCount++;

                // Mode 0: statistics from the per-interval values
                if (MainService.settings.heartrateUseAbsoluteValues == 0) {
                    averageHR += sums;
                    if (sums > maxHR)
                        maxHR = sums;
                    if (sums < minHR)
                        minHR = sums;
                }
            }
            startTime = endTime;
        }
        endCal.setTimeInMillis(startTime * 1000l);

        // Mode 1: statistics queried over the whole range
        if (MainService.settings.heartrateUseAbsoluteValues == 1) {
            // Mode 1 queries the raw readings over the whole span instead of combining bar
            // averages. If no bar was built, maxTimeEnd is still 0.
            averageHR = HeartrateDatabase.getAverageHeartrate(rangeStart, maxTimeEnd);
            minHR = HeartrateDatabase.getMinHeartrate(rangeStart, maxTimeEnd);
            maxHR = HeartrateDatabase.getMaxHeartrate(rangeStart, maxTimeEnd);
        }
        else {
            // With no data, minHR would still be Integer.MAX_VALUE, so it is reset to 0, as the
            // average is.
            if (nonZeroDataCount == 0) {
                averageHR = 0;
                minHR = 0;
            }
            else
                averageHR = averageHR / nonZeroDataCount;
        }

        HeartrateStats hrStats = new HeartrateStats(minHR, averageHR, maxHR);
        return hrStats;
    }

    /**
     * Same layout and statistics as collectMinuteData, but intervalSeconds is applied as a number
     * of hours: it is matched against HOUR_OF_DAY and multiplied by 3600.
     */
    public static HeartrateStats collectHourlyData(ArrayList<Long> timeData, ArrayList<BarEntry> data1, int startTime, int numPeriods, int intervalSeconds, int periodType, boolean resetAxis) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(startTime * 1000l);

        if (resetAxis) {
            // With resetAxis the range starts at midnight, on that week's Monday for PERIOD_WEEK.
            if (periodType == PERIOD_WEEK)
                AppUtils.moveToMonday(selectedDate);

            selectedDate.set(Calendar.HOUR_OF_DAY, 0);
        }
        else {
            // For a week of 168 hours at Wednesday 10:00, going back 167 hours gives Thursday
            // 11:00 a week earlier. The week branch then moves to the following Friday at
            // midnight.
            selectedDate.add(Calendar.HOUR_OF_DAY, -numPeriods + 1);
            if (periodType == PERIOD_WEEK) {
                selectedDate.add(Calendar.DAY_OF_WEEK, 1);
                selectedDate.set(Calendar.HOUR_OF_DAY, 0);
            }
        }
        // Unlike the minute version, the start rounds down: hour 14 with 3-hour bars becomes 12.
        while (selectedDate.get(Calendar.HOUR_OF_DAY) % intervalSeconds != 0)
            selectedDate.add(Calendar.HOUR_OF_DAY, -1);

        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        startTime = (int) (selectedDate.getTimeInMillis() / 1000);
        int rangeStart = startTime;

        int intervalLen = intervalSeconds * 60 * 60;

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(startTime * 1000l);

        int averageHR = 0;
        int maxHR = 0;
        int nonZeroDataCount = 0;
        int minHR = Integer.MAX_VALUE;
        int endTime = startTime;
        int maxTimeEnd = 0;

        // 168 hours in 6-hour steps gives 28 bars of 21,600 seconds.
        for (int i = 0; i < numPeriods / intervalSeconds; i++) {
            endTime = startTime + intervalLen;

            if (endTime > maxTimeEnd)
                maxTimeEnd = endTime;

            int sums = HeartrateDatabase.getAverageHeartrate(startTime, endTime);
            timeData.add(startTime * 1000l);

            data1.add(new BarEntry(data1.size(), sums));

            if (sums != 0) {
                nonZeroDataCount++;

                if (MainService.settings.heartrateUseAbsoluteValues == 0) {
                    averageHR += sums;
                    if (sums > maxHR)
                        maxHR = sums;
                    if (sums < minHR)
                        minHR = sums;
                }
            }
            startTime = endTime;
            endCal.setTimeInMillis(endTime * 1000l);
        }

        // Mode 1 queries the raw readings over rangeStart to maxTimeEnd; mode 0 uses the per-bar
        // values.
        if (MainService.settings.heartrateUseAbsoluteValues == 1) {
            averageHR = HeartrateDatabase.getAverageHeartrate(rangeStart, maxTimeEnd);
            minHR = HeartrateDatabase.getMinHeartrate(rangeStart, maxTimeEnd);
            maxHR = HeartrateDatabase.getMaxHeartrate(rangeStart, maxTimeEnd);
        }
        else {
            if (nonZeroDataCount == 0) {
                averageHR = 0;
                minHR = 0;
            }
            else
                averageHR = averageHR / nonZeroDataCount;
        }

        HeartrateStats hrStats = new HeartrateStats(minHR, averageHR, maxHR);
        return hrStats;
    }

    /**
     * Builds one bar per day, numPeriods bars in all, with the same list appending and statistics
     * as the other collectors. Alignment follows the static alignToCalendar flag rather than a
     * parameter.
     */
    public static HeartrateStats collectDailyData(ArrayList<Long> timeData, ArrayList<BarEntry> data1, int startTime, int numPeriods, int periodType) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(startTime * 1000l);

        // When aligned, week periods start on Monday and any other periodType on the first of the
        // month. Otherwise the start goes back numPeriods - 1 days, so the last bar is today.
        if (alignToCalendar) {
            if (periodType == PERIOD_WEEK) {
                AppUtils.moveToMonday(selectedDate);
            }
            else {
                selectedDate.set(Calendar.DAY_OF_MONTH, 1);
            }
        }
        else
            selectedDate.add(Calendar.DAY_OF_MONTH, -numPeriods + 1);

        selectedDate.set(Calendar.HOUR_OF_DAY, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        // The start is local midnight, converted to whole seconds.
        startTime = (int) (selectedDate.getTimeInMillis() / 1000);
        int rangeStart = startTime;

        // Each bar is a fixed 86,400-second step from the previous edge.
        int intervalLen = 86400;

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(startTime * 1000l);

        int averageHR = 0, maxHR = 0;
        int nonZeroDataCount = 0;
        int minHR = Integer.MAX_VALUE;
        int endTime = startTime;
        int maxTimeEnd = 0;

        for (int i = 0; i < numPeriods; i++) {
            endTime = startTime + intervalLen;

            if (endTime > maxTimeEnd)
                maxTimeEnd = endTime;

            // As in the other collectors, a 0 average means the day had no readings.
            int sums = HeartrateDatabase.getAverageHeartrate(startTime, endTime);
            timeData.add(startTime * 1000l);

            data1.add(new BarEntry(data1.size(), sums));

            if (sums != 0) {
                nonZeroDataCount++;

                if (MainService.settings.heartrateUseAbsoluteValues == 0) {
                    averageHR += sums;
                    if (sums > maxHR)
                        maxHR = sums;
                    if (sums < minHR)
                        minHR = sums;
                }
            }
            startTime = endTime;
            endCal.setTimeInMillis(endTime * 1000l);
        }

        // Mode 1 queries the raw readings over rangeStart to maxTimeEnd; mode 0 uses the per-day
        // values.
        if (MainService.settings.heartrateUseAbsoluteValues == 1) {
            averageHR = HeartrateDatabase.getAverageHeartrate(rangeStart, maxTimeEnd);
            minHR = HeartrateDatabase.getMinHeartrate(rangeStart, maxTimeEnd);
            maxHR = HeartrateDatabase.getMaxHeartrate(rangeStart, maxTimeEnd);
        }
        else {
            if (nonZeroDataCount == 0) {
                averageHR = 0;
                minHR = 0;
            }
            else
                averageHR = averageHR / nonZeroDataCount;
        }

        HeartrateStats hrStats = new HeartrateStats(minHR, averageHR, maxHR);
        return hrStats;
    }

    /**
     * Builds one bar per calendar month, numPeriods bars. When aligned, the first bar is January
     * of the start time's year; otherwise the start goes back numPeriods - 1 months so the last
     * bar is the current month.
     */
    public static HeartrateStats collectMonthlyData(ArrayList<Long> timeData, ArrayList<BarEntry> data1, int startTime, int numPeriods) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(startTime * 1000l);

        if (alignToCalendar) {
            selectedDate.set(Calendar.MONTH, Calendar.JANUARY);
        }
        else {
            selectedDate.add(Calendar.MONTH, -numPeriods + 1);
        }
        // Every bar starts at midnight on the 1st of its month.
        selectedDate.set(Calendar.DAY_OF_MONTH, 1);
        selectedDate.set(Calendar.HOUR_OF_DAY, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        startTime = (int) (selectedDate.getTimeInMillis() / 1000);
        int rangeStart = startTime;

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(startTime * 1000l);

        int averageHR = 0, maxHR = 0;
        int nonZeroDataCount = 0;
        int minHR = Integer.MAX_VALUE;
        int endTime = startTime;
        int maxTimeEnd = 0;

        for (int i = 0; i < numPeriods; i++) {
            // A bar's end is its length in days times 86,400: a 30-day month gives 2,592,000
            // seconds and a 28-day month 2,419,200.
            endTime = startTime + selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH) * 86400;

            if (endTime > maxTimeEnd)
                maxTimeEnd = endTime;

            int sums = HeartrateDatabase.getAverageHeartrate(startTime, endTime);
            timeData.add(startTime * 1000l);

            data1.add(new BarEntry(data1.size(), sums));

            if (sums != 0) {
                nonZeroDataCount++;

                if (MainService.settings.heartrateUseAbsoluteValues == 0) {
                    averageHR += sums;
                    if (sums > maxHR)
                        maxHR = sums;
                    if (sums < minHR)
                        minHR = sums;
                }
            }
            // The next start comes from a calendar month step rather than from endTime, so every
            // start stays on the 1st.
            selectedDate.add(Calendar.MONTH, 1);
            startTime = (int) (selectedDate.getTimeInMillis() / 1000);
        }
        endCal.setTimeInMillis(startTime * 1000l);

        // Mode 1 queries the raw readings over rangeStart to maxTimeEnd; mode 0 uses the per-month
        // values.
        if (MainService.settings.heartrateUseAbsoluteValues == 1) {
            averageHR = HeartrateDatabase.getAverageHeartrate(rangeStart, maxTimeEnd);
            minHR = HeartrateDatabase.getMinHeartrate(rangeStart, maxTimeEnd);
            maxHR = HeartrateDatabase.getMaxHeartrate(rangeStart, maxTimeEnd);
        }
        else {
            if (nonZeroDataCount == 0) {
                averageHR = 0;
                minHR = 0;
            }
            else {
                averageHR = averageHR / nonZeroDataCount;
            }
        }

        HeartrateStats hrStats = new HeartrateStats(minHR, averageHR, maxHR);
        return hrStats;
    }

       /**
        * Turns off highlighting, zooming and dragging but keeps touch enabled so the tap listener
        * below still receives events. Bar values are labelled by updateCharts, not here.
        */
       public static void styleBarChart(BarChart aChart) {
        aChart.getDescription().setEnabled(false);

        aChart.setHighlightPerDragEnabled(false);
        aChart.setHighlightFullBarEnabled(false);
        aChart.setHighlightPerTapEnabled(false);

        aChart.setScaleEnabled(false);
        aChart.setPinchZoom(false);
        aChart.setDragEnabled(false);

        aChart.setTouchEnabled(true);

        aChart.setExtraTopOffset(0);

        aChart.setNoDataText(appContext2.getString(R.string.no_data));

        // Tapping the chart tagged 14 toggles the value labels
        final boolean isSpecialTag = (Integer) aChart.getTag() == 14;
        aChart.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (isSpecialTag && event.getAction() == MotionEvent.ACTION_UP) {
                    valuesVisible = !valuesVisible;
                    refreshData();
                }
                return false;
            }
        });

        // Legend
        Legend lLegend = aChart.getLegend();
        lLegend.setEnabled(false);
        // -1 is the ARGB value 0xFFFFFFFF, which is white; the legend is disabled anyway.
        lLegend.setTextColor(-1);

        // X-Axis
        XAxis xAxis = aChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(MainActivity.textColor);
        xAxis.setAxisLineColor(MainActivity.colorLine);
        xAxis.setDrawAxisLine(true);

        // Y-Axis
        YAxis lAxis = aChart.getAxisLeft();
        lAxis.setDrawGridLines(false);
        // The axis starts at 0 so bar heights stay comparable across periods.
        lAxis.setAxisMinimum(0f);
        lAxis.setAxisLineColor(MainActivity.colorLine);
        lAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override public String getFormattedValue(float value, AxisBase axis) {
                // Labels are rounded whole numbers, and the 0 label is left blank.
                String ret = String.valueOf(Math.round(value));
                if (ret.equals("0"))
                    ret = "";
                return ret;
            }
        });
        lAxis.setTextColor(MainActivity.textColor);
        // Reads valuesVisible once here; a later toggle shows only after the chart is styled
        // again.
        lAxis.setEnabled(valuesVisible);

        // Right Y-Axis
        YAxis rAxis = aChart.getAxisRight();
        rAxis.setDrawGridLines(false);
        rAxis.setEnabled(false);
    }

    /**
     * Bar data set with one base color whose opacity scales with each bar's value. The color field
     * must be set before drawing, and its alpha bits are ignored.
     */
    public static class ZoneBarDataSet extends BarDataSet {
        public int color;

        public ZoneBarDataSet(List<BarEntry> yVals, String label) {
            super(yVals, label);
        }

        // Bar opacity grows with the value relative to the maximum
        @Override public int getColor(int pos) {
            float value = getEntryForIndex(pos).getY();
            float maximum = getYMax();
            // The tallest bar is fully opaque. With a maximum of 160, a value of 120 gives 255 /
            // 160 * 120 = 191, and a zero bar is fully transparent.
            int opacity = maximum == 0 ? 0 : (int) (255 / (maximum) * value);

            int red = (color >> 16) & 0xFF, green = (color >> 8) & 0xFF, blue = (color) & 0xFF;
            return Color.argb(opacity, red, green, blue);
        }
    }

    /**
     * Result of the collect methods. In mode 0 with no data, min and average are 0, and min
     * otherwise comes from the non-empty bars.
     */
    static class HeartrateStats {
        int min, average, max;

        public HeartrateStats(int min, int average, int max) {
            this.min = min;
            this.average = average;
            this.max = max;
        }
    }

    /**
     * Shows slice values as percentages of the zone counts. setMaxAngle(90) with a rotation of 270
     * draws a 90-degree fan, and the legend sits inside the chart at the top right in one column.
     */
    public static void stylePieChart(PieChart aChart) {
        aChart.setUsePercentValues(true);

        aChart.getDescription().setEnabled(false);
        aChart.setNoDataText(appContext2.getString(R.string.no_data));
        aChart.setDrawHoleEnabled(true);
        aChart.setHoleColor(MainActivity.colorBackground);
        float r = 30f;
        // The same radius for the hole and the transparent circle leaves no translucent ring
        // around the hole.
        aChart.setHoleRadius(r);
        aChart.setTransparentCircleRadius(r);
        aChart.setDrawCenterText(false);

        aChart.setRotationEnabled(false);
        aChart.setHighlightPerTapEnabled(true);
        aChart.setDrawEntryLabels(false);

        aChart.setMaxAngle(90f);
        aChart.setRotationAngle(270f);
        aChart.setPositionX(0f);
        aChart.setInLeftBottomCorner(true);

        Legend lLegend = aChart.getLegend();
        lLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        lLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        lLegend.setOrientation(Legend.LegendOrientation.VERTICAL);
        lLegend.setTextColor(MainActivity.textColor);
        lLegend.setForm(Legend.LegendForm.CIRCLE);
        lLegend.setDrawInside(true);
        lLegend.setXEntrySpace(7f);
        lLegend.setYEntrySpace(0f);
        lLegend.setYOffset(0f);

        // Built only once and shared by every pie. Six colors match the six zones, in the order
        // updateCharts adds entries, from the top zone down.
        if (zoneColors == null) {
            zoneColors = new ArrayList<>();
            zoneColors.add(Color.rgb(0xdd, 0x8d, 0x8c));
            zoneColors.add(Color.rgb(0xef, 0xa6, 0x57));
            zoneColors.add(Color.rgb(0xed, 0xc5, 0x56));
            zoneColors.add(Color.rgb(0x6f, 0x99, 0x6b));
            zoneColors.add(Color.rgb(0x7f, 0x88, 0xbf));
            zoneColors.add(Color.rgb(0xb7, 0xb7, 0xb7));
        }
    }
}
