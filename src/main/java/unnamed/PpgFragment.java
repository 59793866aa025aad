/*
 * Streams samples from the band's heart-rate sensor and plots them as a single line, with Start
 * and Stop buttons that run their band calls on background threads. Starting sets the sensor mode,
 * turns on continuous heart-rate measurement and starts the reader; stopping stops the reader,
 * turns notifications off and sends the heart-rate stop command. Samples reach the screen through
 * the static setChartData, which posts new data to the static chart built in onCreateView, so a
 * view must exist first. onPause stops the reader if it is still listening.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;

public class PpgFragment extends BaseFragment {

    /**
     * Set in onCreateView and read by styleChart for the no-data text, so it must be set before
     * styleChart is called.
     */
    static Context context;
    /**
     * Static handle to the current view's chart for setChartData; null until onCreateView runs,
     * replaced on each recreation.
     */
    public static LineChart chart;

    public void unused() {}

    public PpgFragment() {
        super();
    }

    /**
     * Enables gestures, zoom and drag, hides the legend and the description, puts the x-axis at
     * the bottom, shows only the left y-axis, drops grid lines and uses the app text color.
     */
    public static void styleChart(LineChart chart) {
        chart.getDescription().setEnabled(false);

        // Включить обработку жестов для графика
        chart.setTouchEnabled(true);

        // Включить зум на обеих осях
        chart.setScaleEnabled(true);

        chart.setDragEnabled(true);

        chart.setNoDataText(context.getString(R.string.no_data));

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        legend.setTextColor(MainActivity.textColor);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(MainActivity.textColor);

        YAxis leftYAxis = chart.getAxisLeft();
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setTextColor(MainActivity.textColor);
        leftYAxis.setEnabled(true);

        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setEnabled(false);
    }

    /**
     * Wraps one list of entries in a single series drawn in the heart-rate module color as a plain
     * line of width 1 without value labels or circles; the built data is set on the chart only
     * inside the runnable posted to the main looper, so any thread may call this.
     */
    public static void setChartData(ArrayList<Entry> line1) {
        LineDataSet set1 = new LineDataSet(line1, "DataSet 1");
        set1.setColor(MainActivity.moduleHeartrate);
        set1.setLineWidth(1f);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);

        // создаем набор данных
        final LineData dataSets = new LineData(set1);

        // передаем набор данных для отображения
        // The data change and redraw are posted to the main looper, so they run on the UI thread
        // whichever thread supplies the data.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void unused() {}
            public void run() {
                chart.setData(dataSets);
                chart.invalidate();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the stats_gsensor_fragment layout, so that layout must provide the start_button,
        // stop_button and chart1 ids read below.
        View view = inflater.inflate(R.layout.stats_gsensor_fragment, container, false);
        context = getActivity().getApplicationContext();

        startButton = (TextView) view.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void unused() {}
            public void onClick(View v) {
                // Runs off the UI thread and gives up silently unless the controller is ready,
                // isMiBand2Or3 holds and the band has a heart-rate sensor.
                new Thread(new Runnable() {
                    public void unused() {}

                    @Override
                    public void run() {

                        if (!MainService.bandController.isReady()) {
                            return;
                        }
                        if (!MainService.bandController.isMiBand2Or3()) {
                            return;
                        }
                        if (!(MainService.bandController.isMiBand2Or3() && MainService.bandController.hasHeartrateSensor())) {
                            return;
                        }
                        // Four steps in order: enable notifications, set the sensor to its start
                        // mode with argument 25, send the continuous heart-rate start command,
                        // then start the reader. The buttons swap only when every step succeeds;
                        // if one fails the thread ends there and steps that already succeeded stay
                        // in effect.
                        if (MainService.bandController.sensorUtil.enableNotifications()) {
                            boolean result = MainService.bandController.sensorUtil.setSensorState(MainService.bandController.sensorUtil.modeStart, (byte) 25);
                            if (result) {
                                if (MainService.bandController.heartrateUtil.writeHeartrateCommand(MainService.bandController.heartrateUtil.CMD_CONTINUOUS, MainService.bandController.heartrateUtil.ARG_START)) {
                                    MainService.bandController.sensorUtil.start();

                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void unused() {}
                                        public void run() {
                                            startButton.setEnabled(false);
                                            stopButton.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }).start();
            }
        });

        stopButton = (TextView) view.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void unused() {}
            public void onClick(View v) {
                new Thread(new Runnable() {
                    public void unused() {}
                    public void run() {

                        if (!MainService.bandController.isReady()) {
                            return;
                        }
                        if (!MainService.bandController.isMiBand2Or3()) {
                            return;
                        }
                        if (!(MainService.bandController.isMiBand2Or3() && MainService.bandController.hasHeartrateSensor())) {
                            return;
                        }
                        // Reader stop, notification disable and the heart-rate stop command run in
                        // this order; their results are ignored and the buttons are reset in every
                        // case.
                        MainService.bandController.sensorUtil.stop();
                        MainService.bandController.sensorUtil.disableNotifications();
                        MainService.bandController.heartrateUtil.writeHeartrateCommand(MainService.bandController.heartrateUtil.CMD_CONTINUOUS, MainService.bandController.heartrateUtil.ARG_STOP);

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void unused() {}
                            public void run() {
                                startButton.setEnabled(true);
                                stopButton.setEnabled(false);
                            }
                        });
                    }
                }).start();
            }
        });

        // Styled after context has been stored at the top of this method.
        chart = (LineChart) view.findViewById(R.id.chart1);
        styleChart(chart);

        return view;
    }

    TextView startButton;
    TextView stopButton;

    @Override
    public void onPause() {
        super.onPause();

        // Acts only when connected, isMiBand2Or3 holds, the band has a heart-rate sensor and the
        // reader is listening; it stops the reader and disables notifications but sends no
        // heart-rate command and leaves the buttons as they are.
        if (MainService.bandController.isConnected()) {
            if (MainService.bandController.isMiBand2Or3()) {
                if ((MainService.bandController.isMiBand2Or3() && MainService.bandController.hasHeartrateSensor())) {
                    if (MainService.bandController.sensorUtil.listening) {
                        MainService.bandController.sensorUtil.stop();
                        MainService.bandController.sensorUtil.disableNotifications();
                    }
                }
            }
        }
    }
}
