/*
 * Shows a month of step counts as a bar chart of daily bars, with a step summary and a title
 * naming the period. refreshMonthPeriod is static and works only through static view references
 * that onCreateView captures, so it does nothing before a view exists or after onDestroyView
 * clears chart. Each refresh refills the shared timestamps and entries lists through StepsFragment
 * helpers, and the x-axis formatter reads those same lists by bar index. The date picker and the
 * mode button change StepsFragment.customRange, which picks between a rolling 30-day window and
 * one calendar month.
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

public class MonthStepsFragment extends BaseFragment {
    /**
     * The view and context fields are static and shared by every instance; each onCreateView
     * overwrites them, so refreshes reach only the most recently created view.
     */
    static TextView titleDate, stepsView;
    static Context appContext;
    static ImageView chooseDateButton,timeModeButton;
    public static BarChart chart;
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
     * fromDate is in seconds since the epoch, and 0 means now. Both lists are cleared and rebuilt
     * together because the formatter looks up labels in timestamps by the index of each bar in
     * entries.
     */
    public static void refreshMonthPeriod(int fromDate){
        if (MainService.settings==null) return;
        if (MonthStepsFragment.chart==null) return;
        if (fromDate==0) fromDate=(int) (Calendar.getInstance().getTimeInMillis()/1000L);
        selectedTime=fromDate;
        timestamps.clear();
        entries.clear();
        Calendar from=Calendar.getInstance();
        // The int is widened before multiplying; 1,700,000,000 × 1000 would overflow an int.
        from.setTimeInMillis((long)fromDate*1000L);
        // The first of the month is used only for the day count and the title; buildDayBuckets
        // still receives fromDate as given.
        from.set(Calendar.DAY_OF_MONTH,1);
        Date firstDate=from.getTime();
        columnTimeLabel.setText(appContext.getString(R.string.column_time)+" = "+appContext.getString(R.string.column_time_1_day));

        // Rolling mode always asks for 30 days; custom mode asks for the length of the chosen
        // month, for example 29 for February 2024 or 31 for March. The returned value is the total
        // that goes to the summary.
        int total=StepsFragment.buildDayBuckets(timestamps,entries,fromDate,!StepsFragment.customRange?30:from.getActualMaximum(Calendar.DAY_OF_MONTH),
                StepsFragment.MODE_MONTH);
        String title;
        if (StepsFragment.customRange){
            SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yy");
            // from is still in firstDate's month, so this lands on that month's last day: picking
            // 15 Feb 2024 gives the title 01.02.24 — 29.02.24.
            from.set(Calendar.DAY_OF_MONTH,from.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date lastDate=from.getTime();
            title=sdf.format(firstDate)+" — "+sdf.format(lastDate);
        } else
            title=appContext.getString(R.string.last_30d);
            titleDate.setText(title);

            StepsFragment.showSummary(total,stepsView,distanceView,distanceUnitView,caloriesView, caloriesLabelView);
            StepsFragment.showBars(chart,entries,true,true);
    }

    public void onInit() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.steps_period_fragment, container, false);

        // The application context is stored statically so the static refresh can resolve strings
        // without holding the activity.
        appContext=getActivity().getApplicationContext();

        stepsView = (TextView) rootView.findViewById(R.id.steps);
        distanceView=(TextView) rootView.findViewById(R.id.distance);
        distanceUnitView=(TextView) rootView.findViewById(R.id.distance_unit);
        caloriesView=(TextView) rootView.findViewById(R.id.calories);
        caloriesLabelView=(TextView) rootView.findViewById(R.id.calories_label);

        titleDate = (TextView) rootView.findViewById(R.id.title_date);
        columnTimeLabel=(TextView) rootView.findViewById(R.id.column_time);

        chart = (BarChart) rootView.findViewById(R.id.chart1);
        chart.setTag(1413);
        StepsFragment.styleChart(chart);

        XAxis xl = chart.getXAxis();
        // Up to 31 daily bars share 15 axis labels.
        xl.setLabelCount(15);
        xl.setValueFormatter(new IAxisValueFormatter() {
            private SimpleDateFormat mFormat = new SimpleDateFormat("dd");

        public void doNothing() {

        }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // "dd" turns each bar's timestamp into its day of month; axis positions outside
                // the current list get an empty label.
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
                // The spinner stops at once; a pull only asks the band controller for a manual
                // sync, when the service has one, and does not redraw the chart here.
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
                // When authenticate() fails, a popup with the month-limit text is shown and no
                // picker opens.
                if (!BandController.authenticate()) {
                    BandController.showBuyPopup(appContext,R.string.pro_month_limit);
                    return;
                }
                Calendar from=Calendar.getInstance();
                // The picker starts on the date of the period last drawn.
                from.setTimeInMillis((long)selectedTime*1000L);
                int year = from.get(Calendar.YEAR);
                int month = from.get(Calendar.MONTH);
                int day = from.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpDialog=new DatePickerDialog(getActivity(),MainActivity.lightTheme?R.style.AppThemeLightCalendarTheme:R.style.AppThemeDarkCalendarTheme, new DatePickerDialog.OnDateSetListener() {
                    public void doNothing() {

                    }

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Starts from the current time, so hour, minute, second and millisecond
                        // are cleared to get local midnight of the picked day.
                        Calendar c=Calendar.getInstance();
                        c.set(Calendar.YEAR,year);
                        c.set(Calendar.MONTH,month);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND,0);
                        // customRange lives in StepsFragment and is shared, so picking a date here
                        // also switches the other period views to custom mode; only this fragment
                        // is redrawn now.
                        StepsFragment.customRange=true;
                        refreshMonthPeriod((int) (c.getTimeInMillis() / 1000L));
                    }
                },year, month, day);
                // The dialog can be closed only through its own buttons, not by touching outside
                // it or pressing back.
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
                // Flips between the rolling window and the calendar period, then leaves redrawing
                // to StepsFragment.refreshAll rather than this fragment's own refresh.
                StepsFragment.customRange=!StepsFragment.customRange;
                StepsFragment.refreshAll();
            }
        });

        // chart is set by now, so unless settings are missing, the first draw happens here,
        // anchored at the current time.
        refreshMonthPeriod(0);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With chart null, later static refresh calls return early until a new view is created.
        chart=null;
    }
}
