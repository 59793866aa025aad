/*
 * Draws a noon-to-noon day timeline of sleep records. Each record becomes coloured phase bars with
 * optional start and end flags, under an hour axis and two date labels. The outer group builds the
 * paints, records screen density and places one inner TimelineView inside its padding. The inner
 * view reads the group's records, day time and paints when it draws. Callers pass data in through
 * setSleepRecords and setDayStartTime. The inner view's onSizeChanged must run before its onDraw,
 * because it computes the scales, bounds and flag paths that drawing uses.
 */
package evmero.mibandmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import evmero.mibandmaster.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AppUtils;
import unnamed.SleepAnalyzer;
import unnamed.SleepPeriod;
import unnamed.SleepSegment;

public class SleepChart extends ViewGroup {

    private Paint fillPaint;
    private Paint markerPaint;
    private Paint labelPaint;
    private Paint textPaint;
    private Paint gridPaint;

    int tickTextSize;
    int labelSize;

    /**
     * Static, so every instance shares it; init overwrites it before any dpToPx call below.
     */
    static int densityDpi;
    /**
     * Scales dp by densityDpi over the 160 dpi baseline and truncates: at 480 dpi, 10 dp gives 30
     * px.
     */
    public static int dpToPx(float dp) {
        return (int)(dp * (((float) densityDpi) / DisplayMetrics.DENSITY_DEFAULT));
    }

    private TimelineView timelineView;

    private RectF bounds = new RectF();

    ArrayList<SleepPeriod> sleepRecords;
    /**
     * Passed to formatDate for the right-hand label; the left-hand label uses this value minus
     * 86400.
     */
    int dayStartTime;

    public SleepChart(Context context) {
        super(context);
        init();
    }

    public SleepChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Outside the layout editor, drawing goes through a software layer.
        if (!isInEditMode()) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Must be set before the dpToPx calls below and before TimelineView is created, since that
        // class's field initialisers call dpToPx.
        densityDpi = metrics.densityDpi;

        this.labelSize = dpToPx(6);
        this.tickTextSize = dpToPx(10);

        // Its colour is replaced for each phase in TimelineView.onDraw, so the colour set here is
        // only a starting value.
        this.fillPaint = new Paint();
        this.fillPaint.setColor(MainActivity.moduleSleep);
        this.fillPaint.setStyle(Paint.Style.FILL);

        // Fills the start and end flags; its colour comes from setBarColor.
        this.markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.markerPaint.setStyle(Paint.Style.FILL);

        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (MainActivity.lightTheme)
            this.labelPaint.setColor(Color.BLACK);
        else
            this.labelPaint.setColor(Color.WHITE);

        this.labelPaint.setTextSize(labelSize);
        this.labelPaint.setTextAlign(Paint.Align.LEFT);

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (MainActivity.lightTheme)
            this.textPaint.setColor(Color.BLACK);
        else
            this.textPaint.setColor(Color.WHITE);

        this.textPaint.setTextSize(tickTextSize);
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        this.gridPaint = new Paint();
        this.gridPaint.setColor(MainActivity.colorLine);
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setStrokeWidth(1);

        // The only child, and the view that does all the drawing.
        this.timelineView = new TimelineView(getContext());
        this.addView(timelineView);
    }

    /**
     * Gives the timeline background and the flags the same colour.
     */
    public void setBarColor(int color) {
        this.timelineView.setBackgroundColor(color);
        this.markerPaint.setColor(color);
    }

    /**
     * Stores the list reference without redrawing; the new data appears on the next draw.
     */
    public void setSleepRecords(ArrayList<SleepPeriod> list) {
        this.sleepRecords = list;
    }

    public void setDayStartTime(int timestamp) {
        this.dayStartTime = timestamp;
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
     * Shrinks the area by the padding and lays the child out in it, which in turn triggers the
     * child's own onSizeChanged.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float stubWidth = this.getPaddingLeft() + this.getPaddingRight();
        float stubHeight = this.getPaddingTop() + this.getPaddingBottom();
        bounds = new RectF(0, 0, w - stubWidth, h - stubHeight);
        bounds.offsetTo(this.getPaddingLeft(), this.getPaddingTop());

        this.timelineView.layout((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
    }

    public void JloLLIaPa() {

    }

    class TimelineView extends View {

        /**
         * Thirteen labels mark twelve two-hour steps from noon to the next noon, matching the
         * 12-hour shift applied to start times.
         */
        String[] hourLabels = new String[] {"12", "14", "16", "18", "20", "22", "00", "02", "04", "06", "08", "10", "12"};

        RectF bounds;

        int bottomPad = dpToPx(10);
        int sidePad = dpToPx(10);
        int topPad = dpToPx(10);
        int markerWidth = dpToPx(6);
        int plotWidth;
        int viewHeight;
        /**
         * Pixels per minute across the 1440-minute day.
         */
        float minuteScale;
        float stepWidth;

        /**
         * Awake phases use awakeColor, deep phases moduleSleepDark, and all other phases
         * moduleSleep.
         */
        int lightColor = MainActivity.moduleSleepDark;
        int accentColor = MainActivity.moduleSleep;
        int deepColor = MainActivity.awakeColor;

        Path endFlagPath;
        Path startFlagPath;

        public TimelineView(Context context) {
            super(context);
        }

        public void JloLLIaPa() {

        }

        void drawAxis(Canvas canvas) {
            // The axis line sits at the bottom edge of the bars.
            canvas.drawLine(sidePad, bounds.height() - bottomPad - topPad,
                    bounds.width() - sidePad, bounds.height() - bottomPad - topPad, gridPaint);

            // Label h is centred at sidePad + h * stepWidth, with its baseline tickTextSize plus 4
            // dp below the axis.
            for (int h = 0; h < hourLabels.length; h++)
                canvas.drawText(hourLabels[h], sidePad + (int) (stepWidth * h), bounds.height() - bottomPad - topPad + tickTextSize + dpToPx(4), textPaint);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (!isInEditMode() && sleepRecords != null) {
                for (int s = 0; s < sleepRecords.size(); s++) {
                    SleepPeriod sr = sleepRecords.get(s);
                    // Record length in whole minutes, from start and end times held in seconds.
                    int duration = (sr.endTime - sr.startTime) / 60;

                    // shift by 12 hours so the timeline runs from noon to noon
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(sr.startTime * 1000L);
                    // Example: a start at 23:30 becomes 11:30, so minutes is 690; with minuteScale
                    // 0.5 and sidePad 10, startX is 355, halfway between the 22 and 00 labels.
                    cal.add(Calendar.HOUR_OF_DAY, -12);

                    int minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

                    int startX = sidePad + (int) (minuteScale * minutes);
                    int endX = sidePad + (int) (minuteScale * (minutes + duration));

                    // Phases are laid end to end from the record's start, each advancing the
                    // minutes cursor by its duration.
                    ArrayList<SleepSegment> phases = SleepAnalyzer.parseSegments(sr.stages);

                    for (int ph = 0; ph < phases.size(); ph++) {
                        SleepSegment phase = phases.get(ph);

                        if (phase.type == SleepAnalyzer.PHASE_AWAKE)
                            fillPaint.setColor(deepColor);
                        else if (phase.type == SleepAnalyzer.PHASE_DEEP)
                            fillPaint.setColor(lightColor);
                        else
                            fillPaint.setColor(accentColor);

                        int sX = sidePad + (int) (minuteScale * minutes);
                        int eX = sidePad + (int) (minuteScale * (minutes + phase.duration));

                        // Each phase bar spans from topPad down to the axis line.
                        canvas.drawRect(sX, topPad, eX, bounds.height() - bottomPad - topPad, fillPaint);

                        minutes += phase.duration;
                    }

                    if (sr.hasStartMark) {
                        // Shifts the canvas so the flag path, built at the origin, lands at
                        // startX, then shifts back so later drawing is unaffected.
                        canvas.translate(startX, 0);
                        canvas.drawPath(this.startFlagPath, markerPaint);
                        canvas.translate(-startX, 0);
                    }

                    if (sr.hasEndMark) {
                        canvas.translate(endX, 0);
                        canvas.drawPath(this.endFlagPath, markerPaint);
                        canvas.translate(-endX, 0);
                    }
                }
            }

            // The date labels below leave the alignment at RIGHT, so it is reset to CENTER every
            // frame before the axis labels are drawn.
            textPaint.setTextAlign(Paint.Align.CENTER);
            drawAxis(canvas);

            // The left label shows the previous day, one day of seconds before dayStartTime.
            String startTime = AppUtils.formatDate(dayStartTime - 86400);
            textPaint.setTextAlign(Paint.Align.LEFT);
            // Both date labels are drawn at half the view's height.
            canvas.drawText(startTime, sidePad + dpToPx(4), viewHeight / 2, textPaint);

            String endTime = AppUtils.formatDate(dayStartTime);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(endTime, bounds.width() - sidePad - dpToPx(4), viewHeight / 2, textPaint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            bounds = new RectF(0, 0, w, h);
            plotWidth = w - sidePad * 2;
            viewHeight = h;

            // Example: w 740 and sidePad 10 give plotWidth 720, so minuteScale is 0.5 and
            // stepWidth is 60 px, which is 120 minutes per label step.
            minuteScale = (float) plotWidth / 1440;
            stepWidth = (float) (w - sidePad * 2) / (hourLabels.length - 1);

            this.startFlagPath = new Path();
            // A filled triangle whose top edge runs markerWidth to the right of its origin and
            // whose point reaches down to the height minus bottomPad.
            this.startFlagPath.moveTo(0, 0);
            this.startFlagPath.lineTo(markerWidth, 0);
            this.startFlagPath.lineTo(0, this.bounds.height() - bottomPad);

            this.endFlagPath = new Path();
            // Mirror of the start flag, with the top edge extending left so it sits inside the
            // record's end.
            this.endFlagPath.moveTo(0, 0);
            this.endFlagPath.lineTo(-markerWidth, 0);
            this.endFlagPath.lineTo(0, this.bounds.height() - bottomPad);
        }
    }
}
