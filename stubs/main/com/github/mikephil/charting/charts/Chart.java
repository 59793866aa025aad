// Stand-in for MPAndroidChart v3.0.x (com.github.mikephil.charting), which the registry does not serve:
// only the classes and members the app calls, with plain drawing; the data handed in is kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Base of the charts: keeps the data, the components and the highlight; subclasses draw. */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends ViewGroup {
    protected T mData;
    /**
     * Kept for the app's settings but never drawn here, while MPAndroidChart draws its text in the
     * bottom-right corner.
     */
    protected Description mDescription = new Description();
    /**
     * Only PieChart draws it; bar and line charts here draw no legend, unlike MPAndroidChart.
     */
    protected Legend mLegend = new Legend();
    protected XAxis mXAxis = new XAxis();
    protected String mNoDataText = "No chart data available.";
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightPerTapEnabled = true;
    protected float mExtraTopOffset, mExtraBottomOffset, mExtraLeftOffset, mExtraRightOffset;
    protected IMarker mMarker;
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight[] mIndicesToHighlight;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        mTextPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    public T getData() { return mData; }

    public boolean isEmpty() { return mData == null || mData.getEntryCount() <= 0; }

    /**
     * Only redraws; MPAndroidChart also recomputes axis ranges and offsets here.
     */
    public void notifyDataSetChanged() { invalidate(); }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public XAxis getXAxis() { return mXAxis; }

    public void setNoDataText(String text) { mNoDataText = text; }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTapEnabled = enabled; }

    public void setExtraTopOffset(float offset) { mExtraTopOffset = Utils.convertDpToPixel(offset); }

    public void setMarker(IMarker marker) { mMarker = marker; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }

    public void highlightValue(float x, int dataSetIndex) {
        highlightValue(x, dataSetIndex, true);
    }

    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        if (mData == null || dataSetIndex < 0 || dataSetIndex >= mData.getDataSetCount())
            highlightValue(null, callListener);
        else
            highlightValue(new Highlight(x, dataSetIndex), callListener);
    }

    /** Highlights the entry closest to the highlight's x (none when h is null) and tells the listener. */
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = null;
        if (high != null && mData != null) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(high.getDataSetIndex());
            e = set == null ? null : set.getEntryForXValue(high.getX());
        }
        if (e == null) {
            mIndicesToHighlight = null;
            high = null;
        } else {
            high = new Highlight(e.getX(), e.getY(), high.getDataSetIndex());
            mIndicesToHighlight = new Highlight[]{high};
            // The marker is refreshed once, when the highlight is set, not on every draw as in
            // MPAndroidChart.
            if (mMarker != null)
                mMarker.refreshContent(e, high);
        }
        if (callListener && mSelectionListener != null) {
            if (high == null)
                mSelectionListener.onNothingSelected();
            else
                mSelectionListener.onValueSelected(e, high);
        }
        invalidate();
    }

    /** The highlight for a touch at a pixel, or null. */
    protected Highlight getHighlightByTouchPoint(float x, float y) { return null; }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null)
            return false;
        // Every tap highlights afresh, whereas MPAndroidChart clears the highlight when the same
        // value is tapped again and also handles drags and pinches.
        if (event.getAction() == MotionEvent.ACTION_UP && mHighlightPerTapEnabled)
            highlightValue(getHighlightByTouchPoint(event.getX(), event.getY()), true);
        return true;
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {}

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.width = w;
        mViewPortHandler.height = h;
    }

    @Override protected void onDraw(Canvas canvas) {
        if (isEmpty()) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        drawData(canvas);
    }

    protected abstract void drawData(Canvas canvas);

    protected void drawLabel(Canvas canvas, String text, float x, float y, float degrees, int color) {
        if (text == null || text.isEmpty())
            return;
        mTextPaint.setColor(color);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        if (degrees != 0f) {
            canvas.save();
            canvas.rotate(degrees, x, y);
            mTextPaint.setTextAlign(degrees < 0 ? Paint.Align.LEFT : Paint.Align.CENTER);
            canvas.drawText(text, x, y, mTextPaint);
            canvas.restore();
        } else
            canvas.drawText(text, x, y, mTextPaint);
    }
}
