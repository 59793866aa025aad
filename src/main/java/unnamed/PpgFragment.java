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

import java.util.ArrayList;

/**
 * Streams PPG data from the band and plots one line. Chart and context are static so setChartData
 * works without an instance.
 */
public class PpgFragment extends Fragment {

    static Context context;
    public static LineChart chart;

    @Override
    public void unused() {}

    public PpgFragment() {
        super();
    }

    /**
     * context must already be set by onCreateView, because the no-data text is read from it.
     */
    public static void styleChart(LineChart chart) {
        chart.getDescription().d(false);

        // Включить обработку жестов для графика
        chart.setTouchEnabled(true);

        // Включить зум на обеих осях
        chart.setScaleEnabled(true);

        chart.setDragEnabled(true);

        chart.setNoDataText(context.getString(R.string.no_data));

        Legend legend = chart.getLegend();
        legend.d(false);
        legend.d(MainActivity.textColor);

        XAxis xAxis = chart.getXAxis();
        xAxis.a(XAxis.XAxisPosition.BOTTOM);
        xAxis.a(false);
        xAxis.d(MainActivity.textColor);

        YAxis leftYAxis = chart.getAxisLeft();
        leftYAxis.a(false);
        leftYAxis.d(MainActivity.textColor);
        leftYAxis.d(true);

        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.a(false);
        rightYAxis.d(false);
    }

    /**
     * A single line in the heart-rate module color, width 1.
     */
    public static void setChartData(ArrayList<Entry> line1) {
        LineDataSet set1 = new LineDataSet(line1, "DataSet 1");
        set1.c(MainActivity.moduleHeartrate);
        set1.d(1f);
        set1.a(false);
        set1.b(false);

        // создаем набор данных
        LineData dataSets = new LineData(set1);

        // передаем набор данных для отображения
        chart.setData(dataSets);

        // The redraw is posted to the main looper, so it runs on the UI thread whichever thread
        // supplies the data.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void unused() {}
            public void run() { chart.invalidate();}
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This reuses the G-sensor layout, so the start_button, stop_button and chart1 ids are
        // shared.
        View view = inflater.inflate(R.layout.stats_gsensor_fragment, container, false);
        context = l().getApplicationContext();

        startButton = (TextView) view.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void unused() {}
            public void onClick(View v) {
                // Band calls run on a new thread. Button changes are posted back to the main
                // looper.
                new Thread(new Runnable() {
                    public void unused() {}

                    @Override
                    public void run() {

                        // Both G-sensor and PPG support are required. Otherwise this returns
                        // without changing the buttons.
                        if (!MainService.bandController.isReady()) {
                            return;
                        }
                        if (!MainService.bandController.supportsGSensor()) {
                            return;
                        }
                        if (!MainService.bandController.supportsPpg()) {
                            return;
                        }
                        if (MainService.bandController.sensor.enable()) {
                            // The sensor is configured with ppgMode. Start is reached only after
                            // enable, configure and enablePpg all succeed.
                            boolean result = MainService.bandController.sensor.configure(MainService.bandController.sensor.ppgMode, (byte) 25);
                            if (result) {
                                if (MainService.bandController.heartrate.enablePpg()) {
                                    MainService.bandController.sensor.start();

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
                        if (!MainService.bandController.supportsGSensor()) {
                            return;
                        }
                        if (!MainService.bandController.supportsPpg()) {
                            return;
                        }
                        // Teardown reverses the start sequence: stop, disable, then disablePpg.
                        // The buttons are reset regardless.
                        MainService.bandController.sensor.stop();
                        MainService.bandController.sensor.disable();
                        MainService.bandController.heartrate.disablePpg();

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

        chart = (LineChart) view.findViewById(R.id.chart1);
        styleChart(chart);

        return view;
    }

    TextView startButton;
    TextView stopButton;

    @Override
    public void f() {
        super.f();

        // A running stream is stopped and disabled only when the band is connected and supports
        // both sensors.
        if (MainService.bandController.isConnected()) {
            if (MainService.bandController.supportsGSensor()) {
                if (MainService.bandController.supportsPpg()) {
                    if (MainService.bandController.sensor.started) {
                        MainService.bandController.sensor.stop();
                        MainService.bandController.sensor.disable();
                    }
                }
            }
        }
    }
}
