// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting), which the registry does not serve:
// only the classes and members the app calls, with plain drawing; the data handed in is kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.Utils;

/**
 * Slices in the data set colours over a sweep of maxAngle from rotationAngle. setPositionX and
 * setInLeftBottomCorner (not in stock v3) place the pie's centre at the bottom-left corner.
 */
public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues, mDrawHole = true, mDrawCenterText = true, mRotationEnabled = true;
    private boolean mDrawEntryLabels = true, mInLeftBottomCorner;
    private int mHoleColor = 0xffffffff;
    private float mHoleRadiusPercent = 50f, mTransparentCircleRadiusPercent = 55f;
    private float mMaxAngle = 360f, mRotationAngle = 270f, mPositionX = Float.NaN;

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }

    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }

    public void setHoleColor(int color) { mHoleColor = color; }

    public void setHoleRadius(float percent) { mHoleRadiusPercent = percent; }

    /**
     * Stored but unused: no translucent ring is drawn, while MPAndroidChart draws one around the
     * hole.
     */
    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadiusPercent = percent; }

    public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }

    /**
     * Stored only: this stub has no rotation by touch, which MPAndroidChart offers.
     */
    public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }

    /**
     * Entry labels are never drawn on the slices here, whatever this is set to; MPAndroidChart
     * draws them by default.
     */
    public void setDrawEntryLabels(boolean enabled) { mDrawEntryLabels = enabled; }

    public void setMaxAngle(float maxangle) { mMaxAngle = Math.max(90f, Math.min(360f, maxangle)); }

    public void setRotationAngle(float angle) { mRotationAngle = angle % 360f; }

    public void setPositionX(float x) { mPositionX = x; }

    public void setInLeftBottomCorner(boolean enabled) { mInLeftBottomCorner = enabled; }

    @Override protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float sum = set.getYValueSum();
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx, cy, r;
        if (mInLeftBottomCorner) {
            cx = getPaddingLeft() + (Float.isNaN(mPositionX) ? 0f : mPositionX);
            cy = getPaddingTop() + h;
            r = Math.min(w, h) * 0.95f;
        } else {
            cx = getPaddingLeft() + (Float.isNaN(mPositionX) ? w / 2f : mPositionX);
            cy = getPaddingTop() + h / 2f;
            r = Math.min(w, h) / 2f * 0.9f;
        }
        if (r <= 0 || sum <= 0)
            return;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        mTextPaint.setTextSize(Utils.convertDpToPixel(mData.getValueTextSize()));
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e.getValue() / sum * mMaxAngle;
            mPaint.setColor(set.getColor(i));
            // Slice space is taken off the sweep in degrees here, while MPAndroidChart treats it
            // as a gap in dp.
            canvas.drawArc(oval, angle, Math.max(0f, sweep - set.getSliceSpace()), true, mPaint);
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? e.getValue() / sum * 100f : e.getValue();
                double mid = Math.toRadians(angle + sweep / 2f);
                float lr = r * (mDrawHole ? (0.5f + mHoleRadiusPercent / 200f) : 0.65f);
                drawLabel(canvas, set.getFormattedValue(value, e, 0, mViewPortHandler),
                        cx + (float) Math.cos(mid) * lr, cy + (float) Math.sin(mid) * lr, 0f, set.getValueTextColor());
            }
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, r * mHoleRadiusPercent / 100f, mPaint);
        }
        if (mLegend.isEnabled()) {
            float y = getPaddingTop() + mTextPaint.getTextSize() + Utils.convertDpToPixel(mLegend.getYOffset());
            for (int i = 0; i < set.getEntryCount(); i++) {
                mPaint.setColor(set.getColor(i));
                float x = getWidth() - getPaddingRight() - w / 2f;
                canvas.drawCircle(x, y - mTextPaint.getTextSize() / 3f, mTextPaint.getTextSize() / 3f, mPaint);
                mTextPaint.setColor(mLegend.getTextColor());
                mTextPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
                canvas.drawText(set.getEntryForIndex(i).getLabel(), x + mTextPaint.getTextSize(), y, mTextPaint);
                y += mTextPaint.getTextSize() * 1.4f;
            }
        }
    }
}
