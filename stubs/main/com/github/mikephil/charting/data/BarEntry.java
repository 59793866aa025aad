// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting), which the registry does not serve:
// only the classes and members the app calls, with plain drawing; the data handed in is kept.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private float[] mYVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    /** A stacked bar: its y is the sum of the values. */
    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        mYVals = vals;
    }

    public float[] getYVals() { return mYVals; }

    public boolean isStacked() { return mYVals != null; }

    private static float sum(float[] vals) {
        float s = 0;
        if (vals != null)
            for (float v : vals) s += v;
        return s;
    }
}
