// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting), which the registry does not serve:
// only the classes and members the app calls, with plain drawing; the data handed in is kept.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/** Entries of one data set with their look (colours, value labels). */
public abstract class DataSet<T extends Entry> {
    protected List<T> mValues;
    protected String mLabel;
    protected List<Integer> mColors = new ArrayList<>();
    protected boolean mDrawValues = true;
    protected int mValueTextColor = Color.BLACK;
    protected IValueFormatter mValueFormatter;
    /** Rotation of the value labels in degrees (not in stock v3; the app asks for it). */
    protected float mValueRotation;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getValues() { return mValues; }

    public String getLabel() { return mLabel; }

    public int getEntryCount() { return mValues.size(); }

    public T getEntryForIndex(int index) { return mValues.get(index); }

    /**
     * An empty set gives 0 from these four getters, while MPAndroidChart leaves its extremes at
     * -Float.MAX_VALUE and Float.MAX_VALUE.
     */
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mValues) max = Math.max(max, e.getY());
        return mValues.isEmpty() ? 0f : max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : mValues) min = Math.min(min, e.getY());
        return mValues.isEmpty() ? 0f : min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mValues) max = Math.max(max, e.getX());
        return mValues.isEmpty() ? 0f : max;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T e : mValues) min = Math.min(min, e.getX());
        return mValues.isEmpty() ? 0f : min;
    }

    /** The entry whose x is closest to the given x, or null when empty. */
    public T getEntryForXValue(float xValue) {
        T best = null;
        for (T e : mValues)
            if (best == null || Math.abs(e.getX() - xValue) < Math.abs(best.getX() - xValue))
                best = e;
        return best;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int c : colors) mColors.add(c);
    }

    public void setColors(List<Integer> colors) { mColors = colors; }

    public int getColor() { return mColors.get(0); }

    public int getColor(int index) { return mColors.get(index % mColors.size()); }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    public boolean isDrawValuesEnabled() { return mDrawValues; }

    public void setValueTextColor(int color) { mValueTextColor = color; }

    public int getValueTextColor() { return mValueTextColor; }

    public void setValueFormatter(IValueFormatter f) { mValueFormatter = f; }

    /**
     * With no formatter set this gives null, while MPAndroidChart hands back its default
     * formatter.
     */
    public IValueFormatter getValueFormatter() { return mValueFormatter; }

    public void setValueRotation(float degrees) { mValueRotation = degrees; }

    public float getValueRotation() { return mValueRotation; }

    /** The label drawn for an entry's value: through the app's formatter when one is set. */
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler vph) {
        // With no formatter, the raw String.valueOf text is drawn, not the library's rounded
        // default.
        if (mValueFormatter == null)
            return String.valueOf(value);
        return mValueFormatter.getFormattedValue(value, entry, dataSetIndex, vph);
    }
}
