/*
 * Shows a week of step counts as a bar chart, either as seven daily bars or, when
 * StepsFragment.minuteView is set, as hour-based buckets, with a step summary and a title. The
 * static refreshWeekPeriod draws through static view references captured in onCreateView and
 * returns early while chart is null. It refills the shared timestamps and entries lists through
 * StepsFragment helpers, and the axis formatter labels each bar with the weekday of its timestamp.
 * StepsFragment.customRange, changed by the date picker and the mode button, picks between a
 * Monday-to-Sunday week and the last seven days.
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
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WeekStepsFragment extends BaseFragment {
    /**
     * The view and context fields are static and shared by every instance; each onCreateView
     * replaces them, so only the latest view is refreshed.
     */
    static TextView titleDate, stepsView;
    static Context appContext;
    public static BarChart chart;
    static ImageView chooseDateButton,timeModeButton;
    static TextView columnTimeLabel;
    static TextView distanceView,distanceUnitView,caloriesView, caloriesLabelView;
    /**
     * Seconds since the epoch of the date the last refresh used; the date picker opens on it.
     */
    static int selectedTime=0;
    /**
     * Read by the axis formatter by bar index and passed to new Date, so the values are epoch
     * milliseconds.
     */
    public static ArrayList<Long> timestamps=new ArrayList<>();
    public static ArrayList<BarEntry> entries=new ArrayList<>();
    static CustomSwipeToRefresh swipeRefresh;


    /**
     * fromDate is in seconds since the epoch, and 0 means now. Both lists are cleared together
     * because the formatter reads timestamps by the index of each bar in entries.
     */
    public static void refreshWeekPeriod(int fromDate){
        if (MainService.settings==null) return;
        if (chart==null) return;
        if (fromDate==0) fromDate=(int) (Calendar.getInstance().getTimeInMillis()/1000L);
        selectedTime=fromDate;
        timestamps.clear();
        entries.clear();
        int total;
        if (StepsFragment.minuteView) {
            // Covers 24*7 = 168 hours, with 2 passed alongside the two-hour column label.
            total=StepsFragment.buildHourBuckets(timestamps,entries,fromDate,24*7,2,StepsFragment.MODE_WEEK);
            columnTimeLabel.setText(appContext.getString(R.string.column_time)+" = "+appContext.getString(R.string.column_time_2_hours));
        } else {
            // Daily mode asks for seven day buckets.
            total=StepsFragment.buildDayBuckets(timestamps,entries,fromDate,7,StepsFragment.MODE_WEEK);
            columnTimeLabel.setText(appContext.getString(R.string.column_time)+" = "+appContext.getString(R.string.column_time_1_day));
        }

        String title;
        if (StepsFragment.customRange) {
            SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yy");
            Calendar from=Calendar.getInstance();
            // The int is widened to long before multiplying by 1000, which would overflow for any
            // present-day value in seconds.
            from.setTimeInMillis((long)fromDate*1000L);
            // The title runs Monday to Sunday whatever the locale's first day; firstDate is taken
            // before the same Calendar moves on to the Sunday.
            AppUtils.moveToMonday(from);
            Date firstDate=from.getTime();
            // Six days after the Monday is the Sunday: a Wednesday, 13.03.24, gives the title
            // 11.03.24 — 17.03.24.
            from.add(Calendar.DAY_OF_MONTH,6);
            Date lastDate=from.getTime();
            title=sdf.format(firstDate)+" — "+sdf.format(lastDate);
        } else
            title=appContext.getString(R.string.last_7d);
            titleDate.setText(title);

            // The summary shows the total returned by whichever bucket builder ran.
            StepsFragment.showSummary(total,stepsView, distanceView, distanceUnitView, caloriesView, caloriesLabelView);
            // The last argument follows the bucket mode: true for daily bars and false for hour
            // buckets.
            StepsFragment.showBars(chart,entries,false,!StepsFragment.minuteView);

    }


    public void onInit() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.steps_period_fragment, container, false);

        appContext=getActivity().getApplicationContext();


        stepsView = (TextView) rootView.findViewById(R.id.steps);
        distanceView=(TextView) rootView.findViewById(R.id.distance);
        distanceUnitView=(TextView) rootView.findViewById(R.id.distance_unit);
        caloriesView=(TextView) rootView.findViewById(R.id.calories);
        caloriesLabelView=(TextView) rootView.findViewById(R.id.calories_label);

        titleDate = (TextView) rootView.findViewById(R.id.title_date);
        columnTimeLabel=(TextView) rootView.findViewById(R.id.column_time);

        chart = (BarChart) rootView.findViewById(R.id.chart1);
        chart.setTag(14);
        StepsFragment.styleChart(chart);

        XAxis xl = chart.getXAxis();
        // No label count is set here, so the chart's own default applies. "EEE" gives the
        // abbreviated weekday name in the default locale.
        xl.setValueFormatter(new IAxisValueFormatter() {
            private SimpleDateFormat mFormat = new SimpleDateFormat("EEE");

            public void doNothing() {

            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Axis positions outside the current timestamps list get an empty label.
                return value >= 0 && value < timestamps.size() ?

                        mFormat.format(new Date(timestamps.get((int) value)))
                        : "";
            }
        });

        swipeRefresh=(CustomSwipeToRefresh) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void JloLLIaPa() {

            }

            @Override
            public void onRefresh() {
                // The spinner stops at once; a pull only requests a manual band sync, when a
                // controller exists, and does not redraw here.
                swipeRefresh.setRefreshing(false);
                if (MainService.bandController!=null)
                    MainService.bandController.syncManually(true);

            }
        });

        chooseDateButton=(ImageView) rootView.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            public void doNothing() {

            }

            @Override
            public void onClick(View v) {
                // When authenticate() fails, a popup with the week-limit text is shown instead of
                // the picker.
                if (!BandController.authenticate()) {
                    BandController.showBuyPopup(appContext,R.string.pro_week_limit);
                    return;
                }
                Calendar from=Calendar.getInstance();
                // The picker opens on the date of the period last drawn.
                from.setTimeInMillis((long)selectedTime*1000L);
                int year = from.get(Calendar.YEAR);
                int month = from.get(Calendar.MONTH);
                int day = from.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpDialog=new DatePickerDialog(getActivity(),MainActivity.lightTheme?R.style.AppThemeLightCalendarTheme:R.style.AppThemeDarkCalendarTheme, new DatePickerDialog.OnDateSetListener() {
                    public void doNothing() {

                    }

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Starts from the current time, so the time fields are cleared to get
                        // local midnight of the picked day.
                        Calendar c=Calendar.getInstance();
                        c.set(Calendar.YEAR,year);
                        c.set(Calendar.MONTH,month);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND,0);
                        // customRange is shared through StepsFragment, so the other period views
                        // also switch to custom mode; only this fragment is redrawn here.
                        StepsFragment.customRange=true;
                        refreshWeekPeriod((int) (c.getTimeInMillis() / 1000L));
                    }
                },year, month, day);
                // The dialog closes only through its buttons, not by an outside touch or back
                // press.
                dpDialog.setCanceledOnTouchOutside(false);
                dpDialog.setCancelable(false);
                dpDialog.show();
            }
        });

        timeModeButton=(ImageView) rootView.findViewById(R.id.time_mode);
        timeModeButton.setOnClickListener(new View.OnClickListener() {
            public void doNothing() {

            }

            @Override
            public void onClick(View v) {
                // Flips the shared range mode and lets StepsFragment.refreshAll do the redrawing.
                StepsFragment.customRange=!StepsFragment.customRange;
                StepsFragment.refreshAll();
            }
        });

        // chart is assigned above, so the first draw happens here, anchored at the current time,
        // unless settings are still missing.
        refreshWeekPeriod(0);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling chart makes later static refresh calls return early until the view is recreated.
        chart=null;
    }
}
