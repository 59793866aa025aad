// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting), which the registry does not serve:
// only the classes and members the app calls, with plain drawing; the data handed in is kept.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    private float mBarWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float width) { mBarWidth = width; }

    public float getBarWidth() { return mBarWidth; }
}
