/*
 * Draws a compact bar of one sleep record's phases, scaled to fill the width, with its start and
 * end times written in white over the bar. setSleepRecord stores the record and parses its stages
 * into segments. The inner BarView reads both fields and the group's paints when it draws. The
 * group lays BarView out inside its padding from onSizeChanged, which also gives BarView the size
 * its drawing depends on.
 */
package evmero.mibandmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.SleepAnalyzer;
import unnamed.SleepPeriod;
import unnamed.SleepSegment;

public class SleepChartHome extends ViewGroup {

    private Paint barPaint;
    private Paint backgroundPaint;
    private Paint labelPaint;

    int labelSize;

    /**
     * Shared by every instance; init sets it before any dpToPx call.
     */
    static int densityDpi;
    /**
     * At 320 dpi, 12 dp becomes 24 px.
     */
    public static int dpToPx(float dp) {
        return (int)(dp * (((float) densityDpi) / DisplayMetrics.DENSITY_DEFAULT));
    }

    private BarView barView;
    private RectF bounds = new RectF();

    SleepPeriod sleepRecord;
    ArrayList<SleepSegment> segments;

    public SleepChartHome(Context context) {
        super(context);
        init();
    }

    public SleepChartHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (!isInEditMode())
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Must come before the dpToPx call below and before BarView is created, whose field
        // initialisers call dpToPx.
        densityDpi = metrics.densityDpi;

        this.labelSize = dpToPx(12);

        // Recoloured for each segment in BarView.onDraw.
        this.barPaint = new Paint();
        this.barPaint.setColor(MainActivity.moduleSleep);
        this.barPaint.setStyle(Paint.Style.FILL);

        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(getResources().getColor(R.color.colorBackgroundAlt_ThemeLight));

        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // White labels are drawn on top of the bar.
        this.labelPaint.setColor(Color.WHITE);
        this.labelPaint.setTextSize(labelSize);
        this.labelPaint.setTextAlign(Paint.Align.LEFT);

        this.barView = new BarView(getContext());
        this.addView(barView);
    }

    /**
     * A null record keeps the old segments, but BarView skips drawing while the record is null.
     */
    public void setSleepRecord(SleepPeriod record) {
        this.sleepRecord = record;

        if (this.sleepRecord != null)
            segments = SleepAnalyzer.parseSegments(this.sleepRecord.stages);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * The child is placed in onSizeChanged instead, so nothing is done here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * Shrinks the area to the padded region and lays BarView out there, which triggers BarView's
     * onSizeChanged.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float stubWidth = this.getPaddingLeft() + this.getPaddingRight();
        float stubHeight = this.getPaddingTop() + this.getPaddingBottom();
        bounds = new RectF(0, 0, w - stubWidth, h - stubHeight);
        bounds.offsetTo(this.getPaddingLeft(), this.getPaddingTop());

        this.barView.layout((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
    }

    public void JloLLIaPa() {

    }

    class BarView extends View {

        RectF bounds;

        int plotWidth;
        int viewHeight;
        int leftPad = dpToPx(5);
        int topPad = dpToPx(0);
        int bottomPad = dpToPx(5);
        /**
         * Used only as the horizontal inset of the two time labels; the bar's margin on both sides
         * comes from leftPad.
         */
        int rightPad = dpToPx(5);

        /**
         * Awake uses awakeColor, deep uses moduleSleepDark, and all other types use moduleSleep.
         */
        int lightColor = MainActivity.moduleSleepDark;
        int accentColor = MainActivity.moduleSleep;
        int deepColor = MainActivity.awakeColor;

        public BarView(Context context) {
            super(context);
        }

        public void JloLLIaPa() {

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (!isInEditMode() && sleepRecord != null && segments != null) {
                // Record length in minutes, from timestamps held in seconds.
                int minutes = (sleepRecord.endTime - sleepRecord.startTime) / 60;

                int moffset = 0;

                for (int i = 0; i < segments.size(); i++) {
                    SleepSegment phase = segments.get(i);

                    if (phase.type == SleepAnalyzer.PHASE_AWAKE)
                        barPaint.setColor(deepColor);
                    else if (phase.type == SleepAnalyzer.PHASE_DEEP)
                        barPaint.setColor(lightColor);
                    else
                        barPaint.setColor(accentColor);

                    // Example: plotWidth 300 and 600 minutes give 0.5 px per minute; a segment at
                    // offset 120 lasting 60 spans 60 to 90, drawn at 65 to 95 after leftPad.
                    int widthStart = (int)(((float) plotWidth / minutes) * moffset);
                    int widthEnd = (int)(((float) plotWidth / minutes) * (moffset + phase.duration));

                    // The last bar is stretched to plotWidth - 1 so the strip always reaches its
                    // right end despite rounding.
                    if (i == segments.size() - 1)
                        widthEnd = plotWidth - 1;

                    // Bars fill the full height below topPad, which is 0 dp.
                    canvas.drawRect(widthStart + leftPad, topPad, widthEnd + leftPad,
                            viewHeight, barPaint);

                    moffset += phase.duration;
                }

                labelPaint.setTextAlign(Paint.Align.LEFT);
                // Labels sit at the two ends, rightPad inside the bar, with their baseline
                // bottomPad above the bottom edge.
                canvas.drawText(AppUtils.formatTime(sleepRecord.startTime), leftPad + rightPad,
                        viewHeight - bottomPad, labelPaint);

                labelPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(AppUtils.formatTime(sleepRecord.endTime),  leftPad - rightPad + plotWidth,
                        viewHeight - bottomPad, labelPaint);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            bounds = new RectF(0, 0, w, h);
            viewHeight = h;

            // Leaves leftPad on both sides of the bar.
            this.plotWidth = w - leftPad * 2;
        }
    }
}
