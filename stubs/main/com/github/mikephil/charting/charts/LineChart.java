// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting), which the registry does not serve:
// only the classes and members the app calls, with plain drawing; the data handed in is kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

/** Lines joining the entries (straight segments for every mode), circles where asked. */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override protected float yMin() {
        return mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : mData.getDataSetCount() == 0 ? 0f : minY();
    }

    private float minY() {
        float min = Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets())
            if (set.getEntryCount() > 0) min = Math.min(min, set.getYMin());
        return min == Float.MAX_VALUE ? 0f : min;
    }

    @Override protected void drawValues(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            LineDataSet set = mData.getDataSetByIndex(s);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry a = set.getEntryForIndex(i - 1), b = set.getEntryForIndex(i);
                canvas.drawLine(px(a.getX()), py(a.getY()), px(b.getX()), py(b.getY()), mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            LineDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setColor(set.getCircleColor());
                    // Circle and hole radii are fixed here at 4 and 2 dp, whereas MPAndroidChart
                    // reads them from the data set.
                    canvas.drawCircle(px(e.getX()), py(e.getY()), Utils.convertDpToPixel(4f), mPaint);
                    mPaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(px(e.getX()), py(e.getY()), Utils.convertDpToPixel(2f), mPaint);
                }
                if (set.isDrawValuesEnabled())
                    drawLabel(canvas, set.getFormattedValue(e.getY(), e, s, mViewPortHandler), px(e.getX()),
                            py(e.getY()) - 6f, set.getValueRotation(), set.getValueTextColor());
            }
        }
        Highlight[] h = mIndicesToHighlight;
        // Only a View marker is drawn, at the first highlight plus its offset, and no highlight
        // lines are drawn; MPAndroidChart draws both.
        if (h != null && mMarker instanceof android.view.View) {
            android.view.View marker = (android.view.View) mMarker;
            canvas.save();
            canvas.translate(px(h[0].getX()) + mMarker.getOffset().x, py(h[0].getY()) + mMarker.getOffset().y);
            marker.draw(canvas);
            canvas.restore();
        }
    }
}
