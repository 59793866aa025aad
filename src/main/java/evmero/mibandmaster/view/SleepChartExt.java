/*
 * Draws one sleep record as a strip of phase bars scaled to the record's length, with start and
 * end times and a summary line. After a tap it also shows the name and time range of the chosen
 * phase. setSleepRecord parses the record's stages into segments, and setAwakeMinutes builds the
 * summary text. The inner DetailView reads those fields, plus selectedIndex and selectedInfo, when
 * it draws. Taps are hit-tested in the group's onInterceptTouchEvent with the same minute-to-pixel
 * scale DetailView uses, and the group then redraws. The child is laid out inside the padding from
 * onSizeChanged.
 */
package evmero.mibandmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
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

public class SleepChartExt extends ViewGroup {

    private Paint barPaint;
    private Paint labelPaint;
    private Paint gridPaint;

    /**
     * Index into segments of the highlighted phase, or -1 when none is selected.
     */
    int selectedIndex = -1;

    int textSize;

    /**
     * Shared by every instance and set in init before any dpToPx call.
     */
    static int densityDpi;
    public static int dpToPx(float dp) {
        return (int)(dp * (((float) densityDpi) / DisplayMetrics.DENSITY_DEFAULT));
    }

    Context context;
    private DetailView detailView;
    private RectF bounds = new RectF();

    SleepPeriod sleepRecord;
    ArrayList<SleepSegment> segments;
    /**
     * Set only by setAwakeMinutes and drawn centred under the bar.
     */
    String summaryText;
    /**
     * Starts empty so nothing shows above the bar until a phase is tapped.
     */
    String selectedInfo = "";

    public SleepChartExt(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SleepChartExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Must come before the dpToPx call below and the creation of DetailView, whose field
        // initialisers use dpToPx.
        densityDpi = metrics.densityDpi;

        this.textSize = dpToPx(12);

        // Recoloured for each segment in DetailView.onDraw.
        this.barPaint = new Paint();
        this.barPaint.setColor(MainActivity.moduleSleep);
        this.barPaint.setStyle(Paint.Style.FILL);

        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelPaint.setColor(MainActivity.textColor);
        this.labelPaint.setTextSize(textSize);
        this.labelPaint.setTextAlign(Paint.Align.LEFT);

        this.gridPaint = new Paint();
        this.gridPaint.setColor(MainActivity.colorLine);
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setStrokeWidth(2);

        this.detailView = new DetailView(getContext());
        this.addView(detailView);
    }

    public void setViewBackground(int color) {
        this.detailView.setBackgroundColor(color);
    }

    /**
     * Keeps segments in step with the record; a null record leaves the old segments in place, but
     * drawing and tap handling both skip while the record is null.
     */
    public void setSleepRecord(SleepPeriod record) {
        this.sleepRecord = record;

        if (sleepRecord != null)
            segments = SleepAnalyzer.parseSegments(this.sleepRecord.stages);
    }

    public void setAwakeMinutes(int duration) {
        // The resource string is formatted with the minute count as its argument.
        summaryText = String.format(context.getString(R.string.awake_minutes), duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN with a loaded record is hit-tested; the method returns true in every
        // case, so the group takes every touch event away from its child.
        if (sleepRecord != null && segments != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int bx = (int) event.getX();

                // minutes holds the start timestamp in seconds, while duration is the record
                // length in minutes.
                int minutes = sleepRecord.startTime;
                int duration = (sleepRecord.endTime - minutes) / 60;

                // Pixels per minute, the same scale DetailView.onDraw uses: plotWidth 480 over a
                // 480-minute record gives 1 px per minute.
                float msc = (float)detailView.plotWidth / duration;

                int moffset = 0;

                // find the tapped segment and toggle its selection
                for (int i = 0; i < segments.size(); i++) {
                    SleepSegment phase = segments.get(i);

                    // Example at 1 px per minute: segments of 60 and 90 minutes span [0,60) and
                    // [60,150), so a tap at x 100 hits index 1.
                    int widthEnd = (int)((moffset + phase.duration) * msc);

                    if (bx >= (int)(moffset * msc) && bx < widthEnd) {
                        // Tapping the selected phase again clears the selection.
                        if (selectedIndex == i) {
                            selectedInfo = "";
                            selectedIndex = -1;
                        }
                        else {
                            selectedIndex = i;

                            String phaseName = "";

                            // Deep and light phases get their own names; any other type is
                            // reported as awake.
                            if (phase.type == SleepAnalyzer.PHASE_DEEP)
                                phaseName = context.getString(R.string.deep_sleep);
                            else if (phase.type == SleepAnalyzer.PHASE_LIGHT)
                                phaseName = context.getString(R.string.light_sleep);
                            else
                                phaseName = context.getString(R.string.awake);

                            // Times are built in seconds from the start timestamp, and every phase
                            // after the first starts one minute after the previous one ends.
                            // Example: start 23:00, moffset 60 and duration 90 give 00:01 — 01:30.
                            selectedInfo = phaseName + ": " +
                                    AppUtils.formatTime(minutes + moffset * 60 + (i == 0 ? 0 : 60)) + " — " +
                                    AppUtils.formatTime(minutes + (moffset + phase.duration) * 60);
                        }

                        // Redraws so the new colour and info text show; break stops at the first
                        // matching segment.
                        invalidate();
                        break;
                    }

                    // Advances past this segment so the next one's span starts where this one
                    // ends.
                    moffset += phase.duration;
                }
            }
        }

        return true;
    }


    /**
     * The child is placed in onSizeChanged instead, so nothing is done here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * Shrinks the area by the padding and lays DetailView out in it, which triggers DetailView's
     * own onSizeChanged.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float stubWidth = this.getPaddingLeft() + this.getPaddingRight();
        float stubHeight = this.getPaddingTop() + this.getPaddingBottom();
        bounds = new RectF(0, 0, w - stubWidth, h - stubHeight);
        bounds.offsetTo(this.getPaddingLeft(), this.getPaddingTop());

        this.detailView.layout((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
    }

    public void JloLLIaPa() {

    }

    class DetailView extends View {

        RectF bounds;

        int plotWidth;
        int viewHeight;
        int leftPad = dpToPx(5);
        int inset = dpToPx(5);
        int barTop = dpToPx(30);
        /**
         * Leaves room under the bar for the time and summary row: at 160 dpi, 20 + 12 gives 32 px.
         */
        int bottomPad = dpToPx(20) + textSize;

        /**
         * Awake and light bars start this much lower than deep ones, so deep phases stand taller.
         */
        int highlightOffset = dpToPx(6);

        int lightColor = MainActivity.moduleSleepDark;
        int accentColor = MainActivity.moduleSleep;
        int deepColor = MainActivity.awakeColor;
        /**
         * Fill for the selected segment, overriding its phase colour.
         */
        int selectedColor = MainActivity.lightTheme ? Color.parseColor("#e3e6bf") : Color.WHITE;

        public DetailView(Context context) {
            super(context);
        }

        public void JloLLIaPa() {

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (!isInEditMode() && sleepRecord != null && segments != null) {
                int minutes = sleepRecord.startTime;
                int duration = (sleepRecord.endTime - minutes) / 60;

                float msc = (float)plotWidth / duration;

                int moffset = 0;

                for (int i = 0; i < segments.size(); i++) {
                    SleepSegment phase = segments.get(i);

                    int top = barTop;

                    // Awake uses awakeColor, deep uses moduleSleepDark, and all other types use
                    // moduleSleep; awake and the other types are lowered by highlightOffset.
                    if (phase.type == SleepAnalyzer.PHASE_AWAKE) {
                        barPaint.setColor(deepColor);
                        top += highlightOffset;
                    }
                    else if (phase.type == SleepAnalyzer.PHASE_DEEP)
                        barPaint.setColor(lightColor);
                    else {
                        barPaint.setColor(accentColor);
                        top += highlightOffset;
                    }

                    if (i == selectedIndex)
                        barPaint.setColor(selectedColor);

                    int widthStart = (int)(moffset * msc);
                    int widthEnd = (int)((moffset + phase.duration) * msc);

                    // The last bar is stretched to plotWidth - 1 so the strip ends flush with the
                    // baseline whatever the rounding or leftover minutes.
                    if (i == segments.size() - 1)
                        widthEnd = plotWidth - 1;

                    // Bars run from their top down to the baseline at viewHeight - bottomPad,
                    // shifted right by leftPad.
                    canvas.drawRect(widthStart + leftPad, top, widthEnd + leftPad,
                            viewHeight - bottomPad, barPaint);

                    moffset += phase.duration;
                }

                labelPaint.setTextAlign(Paint.Align.LEFT);
                // Start and end times sit at the two ends of the bottom row, each pulled in by
                // inset; the summary is centred between them.
                canvas.drawText(AppUtils.formatTime(sleepRecord.startTime),
                        leftPad + inset, viewHeight - textSize, labelPaint);

                labelPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(AppUtils.formatTime(sleepRecord.endTime),
                        leftPad - inset + plotWidth, viewHeight - textSize, labelPaint);

                labelPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(summaryText,
                        leftPad + plotWidth / 2, viewHeight - textSize, labelPaint);

                // The tapped phase's info is centred above the bar.
                canvas.drawText(selectedInfo,
                        leftPad + plotWidth / 2, barTop - textSize, labelPaint);

                // Baseline under the bars, as wide as the strip.
                canvas.drawLine(leftPad, viewHeight - bottomPad,
                        leftPad + plotWidth - 1, viewHeight - bottomPad, gridPaint);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            bounds = new RectF(0, 0, w, h);
            viewHeight = h;

            // Keeps leftPad on both sides, so the strip is w minus 2 * leftPad wide.
            this.plotWidth = w - leftPad * 2;
        }
    }
}
