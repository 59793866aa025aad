// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting), which the registry does not serve:
// only the classes and members the app calls, with plain drawing; the data handed in is kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Bars (stacked where an entry holds several values) in the data set colours. */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean mHighlightFullBarEnabled;

    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**
     * Only stored; this stub draws no highlight, while MPAndroidChart uses it to highlight the
     * whole stacked bar instead of one stack entry.
     */
    public void setHighlightFullBarEnabled(boolean enabled) { mHighlightFullBarEnabled = enabled; }

    @Override protected void drawValues(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        float text = mData.getValueTextSize();
        mTextPaint.setTextSize(com.github.mikephil.charting.utils.Utils.convertDpToPixel(text));
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = px(e.getX() - half), right = px(e.getX() + half);
                if (e.isStacked()) {
                    float base = 0f;
                    float[] vals = e.getYVals();
                    for (int k = 0; k < vals.length; k++) {
                        mPaint.setColor(set.getColor(k));
                        canvas.drawRect(left, py(base + vals[k]), right, py(base), mPaint);
                        base += vals[k];
                    }
                } else {
                    mPaint.setColor(set.getColor(i));
                    canvas.drawRect(left, py(Math.max(0f, e.getY())), right, py(Math.min(0f, e.getY())), mPaint);
                }
                // A stacked bar gets a single label with its total, placed above the bar, where
                // MPAndroidChart labels each stack segment.
                if (set.isDrawValuesEnabled())
                    drawLabel(canvas, set.getFormattedValue(e.getY(), e, s, mViewPortHandler), px(e.getX()),
                            py(e.getY()) - 4f, set.getValueRotation(), set.getValueTextColor());
            }
        }
    }
}
