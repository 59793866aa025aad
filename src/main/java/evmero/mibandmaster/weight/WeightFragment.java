/*
 * Shows stored weight measurements as a line chart, with a detail panel for the chosen point and
 * the scale's connection state. onCreateView binds the views into static fields, configures the
 * chart and calls refreshWeights. refreshWeights reloads every record from WeightDataStore,
 * rebuilds the timestamps list alongside the chart entries, and selects the newest point. Chart
 * selection callbacks switch the panel between showValueInfo and showEmptyInfo, and both the
 * x-axis labels and the panel look up dates in timestamps by entry index. Because the members are
 * static, refreshWeights and setConnectionState can be called without a fragment reference.
 */
package evmero.mibandmaster.weight;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.BaseFragment;
import unnamed.WeightDataStore;
import unnamed.WeightRecord;

public class WeightFragment extends BaseFragment {

    /**
     * Static so the static chart helpers can reach resources; it is set in onCreateView, so
     * configureChart and showData rely on that having run.
     */
    static Context appContext;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.weight_fragment, container, false);
        appContext = getActivity().getApplicationContext();

        // The action bar belongs to the activity; this page forces it visible and recolours it
        // with the weight module colour.
        if(!MainActivity.actionBar.isShowing()) {
            MainActivity.actionBar.show();
        }
        MainActivity.actionBar.setTitle(appContext.getString(R.string.weight));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleWeight));

        if(MainActivity.statusbarChangeColor)
        {
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.moduleWeight);
        }

        connectionStateView = (TextView) rootView.findViewById(R.id.connection_state);
        // secondaryController is read without a null check, so it must exist before this page is
        // created.
        connectionStateView.setText(MainService.secondaryController.getConnectionStateText());

        weightValueView = (TextView) rootView.findViewById(R.id.weight_value);
        weightTimeView = (TextView) rootView.findViewById(R.id.weight_time);
        blocksLayout = (LinearLayout) rootView.findViewById(R.id.blocks);

        editButton = (ImageView) rootView.findViewById(R.id.edit_button);
        deleteButton = (ImageView) rootView.findViewById(R.id.delete_button);

        // Details and the edit/delete buttons start hidden; refreshWeights reveals them when there
        // is a point to show.
        blocksLayout.setVisibility(View.INVISIBLE);
        editButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);

        chart = (LineChart) rootView.findViewById(R.id.chart1);

        configureChart(chart);

        refreshWeights();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the settings action from the toolbar menu inflated in onCreateOptionsMenu.
        menu.findItem(R.id.toolbar_action_settings).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.toolbar_action_settings)
        {
            Intent intent = new Intent(appContext, WeightSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu_settings, menu);
    }

    /**
     * Static chart used by refreshWeights; it is null until the first onCreateView, and until then
     * refreshWeights does nothing.
     */
    public static LineChart chart;

    public void JloLLIaPa(){

    }

    public static void configureChart(final LineChart chart)
    {
        chart.getDescription().setEnabled(false);

        chart.setTouchEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDragEnabled(true);

        // Shown by the chart when showData passes an empty entry list.
        chart.setNoDataText(appContext.getString(R.string.no_data));

        // The marker is centred on the touched point by CustomMarkerView.getOffset.
        CustomMarkerView mv = new CustomMarkerView(appContext, R.layout.custom_marker_view_layout);
        chart.setMarker(mv);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
        {
            @Override
            public void onNothingSelected()
            {
                Log.d("MBM", "onNothingSelected");
                showEmptyInfo();
            }

            @Override
            public void onValueSelected(Entry e, Highlight h)
            {
                Log.d("MBM", "onValueSelected x="+e.getX()+" y="+e.getY());
                showValueInfo(e);
            }
        });

        Legend l = chart.getLegend();
        l.setEnabled(false);
        l.setTextColor(MainActivity.textColor);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(MainActivity.textColor);
        // Each x value is an entry index, so the label is the date stored at that index in
        // timestamps, and ticks outside 0..size-1 get an empty label. Fractional ticks are
        // truncated, so 1.5 is labelled with record 1's date.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if(value >=0 && value < timestamps.size())
                    return dateFormat.format(new Date(timestamps.get((int)value)));

                return "";
            }
        });

        YAxis leftAxis = chart.getAxisLeft();

        leftAxis.setDrawGridLines(false);
        leftAxis.setTextColor(MainActivity.textColor);
        leftAxis.setEnabled(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
    }

    /**
     * Replaces all chart data with one cubic line of the given entries, then resets the zoom,
     * scrolls to the newest end and highlights there.
     */
    public static void showData(ArrayList<Entry> values){
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(values, "DataSet 1");

        set1.setColor(MainActivity.moduleWeightDark);
        set1.setLineWidth(2f);
        set1.setDrawCircles(true);
        set1.setCircleColor(MainActivity.moduleWeight);
        set1.setCircleColorHole(appContext.getResources().getColor(R.color.none));
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setDrawValues(false);
        // create a data object with the data sets
        LineData data = new LineData(set1);

        // set data
        chart.setData(data);
        // fitScreen clears the previous zoom before the new minimum scale is applied.
        chart.fitScreen();

        // The x minimum uses integer division: 25 entries give 2, and 9 or fewer give 0.
        chart.setScaleMinima(values.size()/10, 1f);
        chart.moveViewTo((float)values.size(), 1f, YAxis.AxisDependency.RIGHT);

        chart.highlightValue((float)values.size(), 0);
    }

    /**
     * Epoch milliseconds for each chart entry, indexed by the entry's x value; refreshWeights
     * rebuilds it in step with the entries.
     */
    public static ArrayList<Long> timestamps = new ArrayList<>();

    static void showValueInfo(Entry e)
    {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
        // The entry's x must be a valid index into timestamps, which holds because x values come
        // from the loop in refreshWeights.
        long ms = (timestamps.get((int)e.getX()));
        String dateStr = format.format(new Date(ms));

        weightTimeView.setText(dateStr);
        // Shows the raw float weight followed by the kg string, without rounding.
        weightValueView.setText(e.getY() +" "+ appContext.getResources().getString(R.string.kg));

        blocksLayout.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    static void showEmptyInfo()
    {
        // With records present, the time line shows a fixed prompt; with none, it is blank.
        weightTimeView.setText((timestamps.size() > 0)?"Выбери точку":"");
        weightValueView.setText("");


        blocksLayout.setVisibility(View.INVISIBLE);
        editButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
    }

    public static void refreshWeights()
    {
        if(chart == null)return;

        // timestamps must stay parallel to the chart entries
        timestamps.clear();

        ArrayList<Entry> values = new ArrayList<>();

        ArrayList<WeightRecord> data = WeightDataStore.getWeights(0L);

        if(data != null)
        {
            for (int i = 0; i < data.size(); i++)
            {
                WeightRecord d = data.get(i);

                // Records hold seconds, and multiplying by 1000L gives the milliseconds Date
                // expects, so 60 becomes 60000.
                timestamps.add(d.timestamp * 1000L);
                // x is the running index, so entry i pairs with timestamps entry i; points are
                // evenly spaced per record, not by elapsed time.
                values.add(new Entry(values.size(), d.weight));
            }

            // The newest record fills the panel by default; if data is null the panel is left as
            // it was and an empty chart is drawn.
            if(data.size() > 0)
            {
                showValueInfo(values.get(values.size() - 1));
            }else{
                showEmptyInfo();
            }
        }

        showData(values);
    }

    /**
     * Can be called from any thread: the text update is posted to the main looper, and it is
     * skipped until onCreateView has bound the view.
     */
    public static void setConnectionState(final String state)
    {
        android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if(connectionStateView != null)
                    connectionStateView.setText(state);
            }
        };
        mainHandler.post(myRunnable);
    }

    @SuppressWarnings("all")
    static TextView connectionStateView;

    static TextView weightValueView;
    static TextView weightTimeView; // дата/время
    static LinearLayout blocksLayout;
    static ImageView editButton;
    static ImageView deleteButton;

    /**
     * Popup drawn at the highlighted point; refreshContent adds nothing to the base behaviour.
     */
    public static class CustomMarkerView extends MarkerView {

        public CustomMarkerView(Context context, int layoutResource)
        {
            super(context, layoutResource);
        }

        private MPPointF offset;

        public void JloLLIaPa(){

        }

        @Override
        public void refreshContent(Entry e, Highlight highlight)
        {
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // The offset is computed once from the first measured size and then cached, centring
            // the marker on the point; a width of 80 gives an x offset of -40.
            if(offset == null) {
                offset = new MPPointF(-(getWidth() / 2), -(getHeight() / 2));
            }
            return offset;
        }
    }
}
