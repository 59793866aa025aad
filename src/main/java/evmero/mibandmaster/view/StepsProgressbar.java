/*
 * Draws a step-goal gauge: a ring whose upper half fills from left to right with progress, sitting
 * on a horizontal baseline. The outer group reads the screen density, builds three shared paints
 * and places its single inner StepsView inside the padding. The inner view works out its geometry
 * on each size change and draws with the outer paints and the outer progress value. setProgress
 * stores the fraction and invalidates, but nothing is drawn until the inner view's onSizeChanged
 * has run.
 */
package evmero.mibandmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

public class StepsProgressbar extends ViewGroup {
	private Paint progressPaint;
	private Paint backgroundPaint;
	private Paint strokePaint;
	/**
	 * Static and overwritten by every init, so all instances and dpToPx share the density of the
	 * most recent construction; it stays 0 until the first one.
	 */
	static int screenDensity;
	/**
	 * Fraction of the half ring to fill; StepsView turns it into a sweep of 180 * progress
	 * degrees, so 0.5 covers 90 degrees.
	 */
	float progress;
	private RectF bounds = new RectF();
	private StepsView stepsView;

	public StepsProgressbar(Context context) {
		super(context);
		init();
	}

	public StepsProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Converts with densityDpi / 160 and truncates to int: at 480 dpi, 1 dp gives 3 px and 2.5 dp
	 * gives 7 px. Returns 0 while screenDensity is unset.
	 */
	public static int dpToPx(float dp) {
		float displayDensity = screenDensity / 160f;
		return (int) (dp * displayDensity);
	}

	private void init() {
		if (!isInEditMode())
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Must run before the paints are built, because the stroke width below goes through
		// dpToPx.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		screenDensity = metrics.densityDpi;

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(MainActivity.moduleSteps);
		progressPaint.setStyle(Paint.Style.FILL);

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (MainActivity.lightTheme)
			backgroundPaint.setColor(getResources().getColor(R.color.colorBackground_ThemeLight));
		else
			backgroundPaint.setColor(getResources().getColor(R.color.colorBackground_ThemeDark));
		backgroundPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(MainActivity.colorLine);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(dpToPx(1));

		// The child draws everything; this group only positions it.
		stepsView = new StepsView(getContext());
		addView(stepsView);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void JloLLIaPa() {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The child view is laid out in onSizeChanged.
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Bounds shrink by the padding and are moved to the top-left padding corner: width 300
		// with 10 px padding on each side gives left 10 and right 290.
		float paddingX = getPaddingLeft() + getPaddingRight();
		float paddingY = getPaddingTop() + getPaddingBottom();
		bounds = new RectF(0, 0, w - paddingX, h - paddingY);
		bounds.offsetTo(getPaddingLeft(), getPaddingTop());

		stepsView.layout((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
	}

	public void setProgress(float newProgress) {
		progress = newProgress;
		invalidate();
	}

	/**
	 * Inner view that draws with the outer paints and progress; its geometry fields are only
	 * filled by onSizeChanged.
	 */
	class StepsView extends View {
		RectF fullRect, circleBounds;
		int marginX, trackWidth, centerY, halfWidth, innerRadius, radius;

		public StepsView(Context context) {
			super(context);
		}

		public void JloLLIaPa() {
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			if (isInEditMode())
				return;

			// Skips drawing until onSizeChanged has set the geometry.
			if (circleBounds == null)
				return;

			// The shared stroke paint is recolored before each use because the same object draws
			// the baseline in two colors and then the outline.
			strokePaint.setColor(MainActivity.moduleSteps);
			canvas.drawLine(0, centerY, marginX + dpToPx(1), centerY, strokePaint);

			// The right baseline stays in the line color until progress reaches 1.0, then takes
			// the steps color like the left segment.
			if (progress < 1.0f)
				strokePaint.setColor(MainActivity.colorLine);
			canvas.drawLine(marginX + trackWidth, centerY, fullRect.width(), centerY, strokePaint);

			strokePaint.setColor(MainActivity.colorLine);
			canvas.drawOval(circleBounds, strokePaint);

			// The filled wedge starts at the left (-180 degrees) and sweeps clockwise over the
			// top. The background wedge drawn after it with the smaller radius covers its inside,
			// so only a band remains; swapping the two draws would hide the band.
			RectF oval = new RectF(marginX + halfWidth - radius, centerY - radius, marginX + halfWidth + radius, centerY + radius);
			canvas.drawArc(oval, -180, 180 * progress, true, progressPaint);
			oval = new RectF(marginX + halfWidth - innerRadius, centerY - innerRadius, marginX + halfWidth + innerRadius, centerY + innerRadius);
			canvas.drawArc(oval, -180, 180, true, backgroundPaint);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Example at 320 dpi (2 px per dp) with w = 400: marginX 100, trackWidth 200, radius
			// 100, innerRadius 80, so the center is at x 200 and the band is 20 px thick. centerY
			// is the bottom edge, so only the upper half of the circle lies within the view's
			// height.
			fullRect = new RectF(0, 0, w, h);
			marginX = dpToPx(50);
			trackWidth = w - marginX * 2;
			centerY = h;
			halfWidth = trackWidth / 2;
			innerRadius = (trackWidth - dpToPx(20)) / 2;
			radius = trackWidth / 2;
			circleBounds = new RectF(marginX + halfWidth - radius + dpToPx(1), centerY - radius + dpToPx(1), marginX + halfWidth + radius, centerY + radius);
		}
	}
}
