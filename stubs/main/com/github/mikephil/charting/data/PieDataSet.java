// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting), which the registry does not serve:
// only the classes and members the app calls, with plain drawing; the data handed in is kept.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float mSliceSpace;

    public PieDataSet(List<PieEntry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * The value is kept as given, while MPAndroidChart clamps it to 0–20 dp and converts it to
     * pixels.
     */
    public void setSliceSpace(float spaceDp) { mSliceSpace = spaceDp; }

    public float getSliceSpace() { return mSliceSpace; }

    public void setSelectionShift(float shift) {}

    /** Sum of all slice values. */
    public float getYValueSum() {
        float s = 0;
        for (PieEntry e : mValues) s += e.getValue();
        return s;
    }
}
