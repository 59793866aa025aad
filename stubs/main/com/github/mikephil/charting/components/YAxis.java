// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting), which the registry does not serve:
// only the classes and members the app calls, with plain drawing; the data handed in is kept.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;

    public YAxis(AxisDependency position) { mAxisDependency = position; }

    public AxisDependency getAxisDependency() { return mAxisDependency; }

    public void setPosition(YAxisLabelPosition pos) { mPosition = pos; }

    public YAxisLabelPosition getLabelPosition() { return mPosition; }
}
