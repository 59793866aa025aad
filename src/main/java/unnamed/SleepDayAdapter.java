/*
 * Feeds a ListView with one card per sleep period of a day, followed by one row for adding a
 * sleep. Each card shows the period's stage chart, its total, deep and light durations, and its
 * average heart rate. When SleepDayFragment.showHeartRate is set, the card also draws a heart rate
 * line chart built from HeartrateDatabase. The add row and each card's edit icon both open
 * SleepEditor, but only when BandController.authenticate() succeeds; otherwise a limit popup is
 * shown.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.sleep.SleepEditor;
import evmero.mibandmaster.view.SleepChartExt;
import evmero.mibandmaster2.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;

public class SleepDayAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<SleepDayItem> items;

	public SleepDayAdapter(Context context, ArrayList<SleepDayItem> items) {
		this.context = context;
		this.items = items;
		// Appends an item with a null period to the caller's list, changing that list in place, so
		// the last position is always the add row.
		items.add(new SleepDayItem(null));

		// The inflater comes from the action bar's themed context, set to the transparent light or
		// dark style picked by MainActivity.lightTheme. It stays null when there is no action bar.
		if (MainActivity.actionBar != null) {
			Context ctx = MainActivity.actionBar.getThemedContext();
			if (ctx != null) {
				ctx.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
				inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		}
	}

	public void JloLLIaPa() {}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from item hash codes. SleepDayItem defines no hashCode, so each id is the
		// identity hash of its item object.
		return true;
	}

	@Override
	public long getItemId(int position) {
		try {
			return items.get(position).hashCode();
		} catch (IndexOutOfBoundsException e) {
			// A position out of range gives -1 instead of throwing.
			return -1;
		}
	}

	/**
	 * Makes a chart static: touch and the description, legend and x axis are off, the left y axis
	 * shows labels inside the plot with grid lines, and the right axis is hidden. Label colors
	 * follow MainActivity.textColor.
	 */
	public static void setupChart(LineChart chart) {
		chart.getDescription().setEnabled(false);

		chart.setTouchEnabled(false);
		chart.setScaleEnabled(false);
		chart.setDragEnabled(true);
		chart.setNoDataText(MainService.context.getString(R.string.no_data));

		Legend l = chart.getLegend();
		l.setEnabled(false);
		l.setTextColor(MainActivity.textColor);

		XAxis xAxis = chart.getXAxis();
		xAxis.setDrawGridLines(false);
		xAxis.setEnabled(false);

		YAxis yAxis = chart.getAxisLeft();
		yAxis.setDrawAxisLine(false);
		yAxis.setDrawGridLines(true);
		yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
		yAxis.setTextColor(MainActivity.textColor);
		yAxis.setEnabled(true);

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setEnabled(false);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SleepDayItem item = (SleepDayItem) getItem(position);

		// A fresh layout is inflated on every call, chosen by whether the item has a period.
		if(item.period == null) {
			view = inflater.inflate(R.layout.sleep_add_day_item, parent, false);

			Button addSleepButton = (Button) view.findViewById(R.id.add_sleep);
			addSleepButton.setOnClickListener(new View.OnClickListener() {
				public void JloLLIaPa() {}

				@Override
				public void onClick(View v) {
					if (!BandController.authenticate()) {
						BandController.showBuyPopup(context, R.string.func_limit);
					} else {
						try {
							Intent sleepEditorActivity = new Intent(context, SleepEditor.class);
							sleepEditorActivity.putExtra("add_sleep", true);
							// NEW_TASK is needed because the context can be an application
							// context, which SleepDayFragment passes, and Android requires this
							// flag to start an activity from a non-activity context. Any exception
							// is only printed.
							sleepEditorActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(sleepEditorActivity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			view = inflater.inflate(R.layout.sleep_day_ext_item, parent, false);

			SleepPeriod sleepPeriod = item.period;
			SleepChartExt chart = (SleepChartExt) view.findViewById(R.id.sleep_chart_ext);
			chart.setSleepRecord(sleepPeriod);
			chart.setViewBackground(MainActivity.colorBackground);

			// Total sleep counts deep and light minutes but not awake ones. Example: deep 95 and
			// light 250 give 345 minutes, passed as formatDuration(5, 45).
			int allSleepMinutes = sleepPeriod.deep + sleepPeriod.light;
			TextView totalSleepTime = (TextView) view.findViewById(R.id.total_sleep_time);
			totalSleepTime.setText(AppUtils.formatDuration(allSleepMinutes / 60, allSleepMinutes % 60));

			chart.setAwakeMinutes(sleepPeriod.awake);

			TextView deepTime = (TextView) view.findViewById(R.id.deep_time);
			deepTime.setText(AppUtils.formatDuration(sleepPeriod.deep / 60, sleepPeriod.deep % 60));

			TextView lightTime = (TextView) view.findViewById(R.id.light_time);
			lightTime.setText(AppUtils.formatDuration(sleepPeriod.light / 60, sleepPeriod.light % 60));

			int avgHeartRate = HeartrateDatabase.getAverageHeartrate(sleepPeriod.startTime, sleepPeriod.endTime);
			TextView avgHRTime = (TextView) view.findViewById(R.id.avg_hr);
			// An average of 0 is shown as a dash instead of a number.
			avgHRTime.setText(avgHeartRate == 0 ? "—" : String.valueOf(avgHeartRate));

			if(SleepDayFragment.showHeartRate) {
				ArrayList<Entry> values = new ArrayList<>();
				ArrayList<HeartrateRecord> data = HeartrateDatabase.getDataInTimeRange(sleepPeriod.startTime, sleepPeriod.endTime);
				if(data != null) {
					for (int i = 0; i < data.size(); i++) {
						HeartrateRecord tmp = data.get(i);

						// x is seconds since the period started, so every chart begins at 0
						// whatever the clock time.
						values.add(new Entry(
								tmp.time - sleepPeriod.startTime,
								tmp.heartrate
						));
					}
				}

				final LineChart heartrateDataChart = (LineChart) view.findViewById(R.id.heartrate_chart);
				if(heartrateDataChart != null) {
					heartrateDataChart.setVisibility(View.VISIBLE);
					setupChart(heartrateDataChart);
					LineDataSet set1 = new LineDataSet(values, "DataSet 1");
					set1.setColor(MainActivity.moduleHeartrate);
					set1.setLineWidth(2f);
					set1.setDrawValues(false);
					set1.setDrawCircles(false);
					heartrateDataChart.setData(new LineData(set1));

					// The redraw is posted to the main looper, so it runs on the UI thread after
					// this view has been returned.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void JloLLIaPa() {}

						@Override
						public void run() {
							heartrateDataChart.invalidate();
						}
					});
				}
			} else {
				final LineChart heartrateDataChart = (LineChart) view.findViewById(R.id.heartrate_chart);
				if(heartrateDataChart != null) {
					// GONE makes the chart take no space in the card.
					heartrateDataChart.setVisibility(View.GONE);
				}
			}

			ImageView editBtn = (ImageView) view.findViewById(R.id.edit_sleep);
			editBtn.setOnClickListener(new View.OnClickListener() {
				public void JloLLIaPa() {}

				@Override
				public void onClick(View v) {
					if (!BandController.authenticate()) {
						BandController.showBuyPopup(context, R.string.func_limit);
					} else {
						try {
							Intent sleepEditorActivity = new Intent(context, SleepEditor.class);
							// The edit screen receives the period's id, while the add row sends
							// add_sleep instead.
							sleepEditorActivity.putExtra("sleep_id", sleepPeriod.id);
							sleepEditorActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(sleepEditorActivity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		return view;
	}
}
