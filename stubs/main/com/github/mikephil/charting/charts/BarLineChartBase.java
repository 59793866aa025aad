// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting), which the registry does not serve:
// only the classes and members the app calls, with plain drawing; the data handed in is kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Charts with x and y axes: value-to-pixel mapping, axis lines and labels. */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean mZoomXEnabled = true, mScaleYEnabled = true, mPinchZoomEnabled;
    protected boolean mHighlightPerDragEnabled = true;
    protected float mZoomX = 1f, mZoomY = 1f, mViewX = Float.NaN;
    protected final RectF mContent = new RectF();

    public BarLineChartBase(Context context) { super(context); }

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public void setScaleEnabled(boolean enabled) {
        mZoomXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    /**
     * Ignored, since this stub has no panning; MPAndroidChart uses it to let the user drag the
     * chart.
     */
    public void setDragEnabled(boolean enabled) {}

    public void setPinchZoom(boolean enabled) { mPinchZoomEnabled = enabled; }

    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }

    /** Resets zoom and position. */
    public void fitScreen() {
        mZoomX = 1f;
        mZoomY = 1f;
        mViewX = Float.NaN;
        invalidate();
    }

    /**
     * Sets the zoom to exactly these values (at least 1), while MPAndroidChart only keeps the
     * scale from falling below them.
     */
    public void setScaleMinima(float scaleX, float scaleY) {
        mZoomX = Math.max(1f, scaleX);
        mZoomY = Math.max(1f, scaleY);
        invalidate();
    }

    /** Moves the visible window so that it starts at xValue (the y value is kept for the signature). */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        // The window here ends half a unit past xValue, and yValue and axis are ignored, while
        // MPAndroidChart puts xValue at the left edge and centres on yValue.
        mViewX = xValue;
        invalidate();
    }

    protected float xMin() { return mData.getXMin() - 0.5f; }

    protected float xMax() { return mData.getXMax() + 0.5f; }

    protected float yMin() { return mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : Math.min(0f, mData.getYMin()); }

    protected float yMax() {
        float max = mData.getYMax();
        float min = yMin();
        return max <= min ? min + 1f : max + (max - min) * 0.1f;
    }

    /** Visible x range, narrowed by the scale and ending at the moved-to x. */
    protected float[] visibleX() {
        float lo = xMin(), hi = xMax();
        float span = (hi - lo) / mZoomX;
        if (!Float.isNaN(mViewX)) {
            hi = Math.min(hi, mViewX + 0.5f);
            lo = Math.max(xMin(), hi - span);
        } else
            hi = lo + span;
        return new float[]{lo, hi};
    }

    protected float px(float x) {
        float[] r = visibleX();
        return mContent.left + (x - r[0]) / (r[1] - r[0]) * mContent.width();
    }

    protected float py(float y) {
        float lo = yMin(), hi = yMax();
        return mContent.bottom - (y - lo) / (hi - lo) * mContent.height();
    }

    @Override protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getDataSetCount() == 0)
            return null;
        float[] r = visibleX();
        float xValue = r[0] + (x - mContent.left) / mContent.width() * (r[1] - r[0]);
        // The data set index is always 0 here; MPAndroidChart picks the data set nearest the
        // touch.
        return new Highlight(xValue, 0);
    }

    @Override protected void drawData(Canvas canvas) {
        float text = mTextPaint.getTextSize();
        mContent.set(getPaddingLeft() + (mAxisLeft.isEnabled() ? text * 2.5f : 2f),
                getPaddingTop() + text * 1.5f + mExtraTopOffset,
                getWidth() - getPaddingRight() - (mAxisRight.isEnabled() ? text * 2.5f : 2f),
                getHeight() - getPaddingBottom() - (mXAxis.isEnabled() ? text * 1.8f : 2f));
        if (mContent.width() <= 0 || mContent.height() <= 0)
            return;

        drawValues(canvas);

        // x axis: line and labels at label-count positions, each through the axis formatter
        if (mXAxis.isEnabled()) {
            if (mXAxis.isDrawAxisLineEnabled()) {
                mPaint.setColor(mXAxis.getAxisLineColor());
                float ly = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? mContent.top : mContent.bottom;
                canvas.drawLine(mContent.left, ly, mContent.right, ly, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                float[] r = visibleX();
                int n = mXAxis.getLabelCount();
                float step = Math.max(1f, (float) Math.ceil((r[1] - r[0]) / n));
                // Labels always go under the bottom edge, even for position TOP, which
                // MPAndroidChart draws above the chart.
                for (float v = (float) Math.ceil(r[0]); v <= r[1]; v += step)
                    drawLabel(canvas, mXAxis.getFormattedLabel(v), px(v), mContent.bottom + text * 1.2f, 0f, mXAxis.getTextColor());
            }
        }
        drawYAxis(canvas, mAxisLeft, mContent.left, text);
        drawYAxis(canvas, mAxisRight, mContent.right, text);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, float text) {
        if (!axis.isEnabled())
            return;
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
        if (!axis.isDrawLabelsEnabled())
            return;
        float lo = yMin(), hi = yMax();
        int n = axis.getLabelCount();
        boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        float lx = axis.getAxisDependency() == YAxis.AxisDependency.LEFT ? (inside ? x + text * 1.2f : x - text * 1.2f)
                : (inside ? x - text * 1.2f : x + text * 1.2f);
        for (int i = 0; i < n; i++) {
            float v = lo + (hi - lo) * i / (n - 1);
            drawLabel(canvas, axis.getFormattedLabel(v), lx, py(v), 0f, axis.getTextColor());
        }
    }

    /** Draws the data sets (bars or lines) and their value labels. */
    protected abstract void drawValues(Canvas canvas);
}
