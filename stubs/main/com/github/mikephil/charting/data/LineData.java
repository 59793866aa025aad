// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting), which the registry does not serve:
// only the classes and members the app calls, with plain drawing; the data handed in is kept.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
    public LineData() {
        super();
    }

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
