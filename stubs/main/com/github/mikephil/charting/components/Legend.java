// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting), which the registry does not serve:
// only the classes and members the app calls, with plain drawing; the data handed in is kept.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    /** The legend is drawn in one place and form: these settings keep nothing. */
    public void setForm(LegendForm shape) {}

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {}

    public void setVerticalAlignment(LegendVerticalAlignment value) {}

    public void setOrientation(LegendOrientation value) {}

    public void setDrawInside(boolean value) {}

    public void setXEntrySpace(float space) {}

    public void setYEntrySpace(float space) {}
}
