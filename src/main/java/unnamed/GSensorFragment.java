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
 * Starts and stops the band's G-sensor stream and plots three lines. Chart and context are static
 * so setChartData works without an instance.
 */
public class GSensorFragment extends Fragment {

    static Context context;
    public static LineChart chart;

    @Override
    public void unused() {}

    public GSensorFragment() {
        super();
    }

    /**
     * context must already be set by onCreateView, because the no-data text is read from it.
     */
    public static void styleChart(LineChart chart) {
        chart.getDescription().d(false);

        chart.setTouchEnabled(true);

        // Включить зум на обеих осях
        chart.setScaleEnabled(true);

        // Включить смещение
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
     * Each of the three lines gets its own module color, with width 1.
     */
    public static void setChartData(ArrayList<Entry> line1, ArrayList<Entry> line2, ArrayList<Entry> line3) {
        LineDataSet set1 = new LineDataSet(line1, "DataSet 1");
        set1.c(MainActivity.moduleHeartrate);
        set1.d(1f);
        set1.a(false);
        set1.b(false);

        LineDataSet set2 = new LineDataSet(line2, "DataSet 2");
        set2.c(MainActivity.moduleSteps);
        set2.d(1f);
        set2.a(false);
        set2.b(false);

        LineDataSet set3 = new LineDataSet(line3, "DataSet 3");
        set3.c(MainActivity.moduleSleep);
        set3.d(1f);
        set3.a(false);
        set3.b(false);

        // создаем набор данных
        LineData dataSets = new LineData();

        // добавляем в набор данных созданный набор точек (графиков)
        dataSets.a(set1);
        dataSets.a(set2);
        dataSets.a(set3);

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
        View view = inflater.inflate(R.layout.stats_gsensor_fragment, container, false);
        context = l().getApplicationContext();

        startButton = (TextView) view.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void unused() {}
            public void onClick(View v) {
                // Band calls run on a new thread to keep the click handler off the UI thread.
                // Button changes are posted back to the main looper.
                new Thread(new Runnable() {
                    public void unused() {}

                    @Override
                    public void run() {

                        // If the band is not ready or lacks the sensor, this returns and the
                        // buttons keep their state.
                        if (!MainService.bandController.isReady()) {
                            return;
                        }
                        if (!MainService.bandController.supportsGSensor()) {
                            return;
                        }
                        if (MainService.bandController.sensor.enable()) {
                            // The order is enable, configure, start. Buttons switch only when
                            // enable and configure both succeed.
                            boolean result = MainService.bandController.sensor.configure(MainService.bandController.sensor.gsensorMode, (byte) 25);
                            if (result) {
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
                        // Stop comes before disable, the reverse of start. The buttons are reset
                        // regardless of outcome.
                        MainService.bandController.sensor.stop();
                        MainService.bandController.sensor.disable();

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
        // the sensor. The buttons are not touched here.
        if (MainService.bandController.isConnected()) {
            if (MainService.bandController.supportsGSensor()) {
                if (MainService.bandController.sensor.started) {
                    MainService.bandController.sensor.stop();
                    MainService.bandController.sensor.disable();
                }
            }
        }
    }
}
