/*
 * A ListView whose rows can be reordered by dragging. startDrag hides the row for an item id and
 * draws a bitmap copy of it at dragRect. onTouchEvent moves that rect with the finger, and
 * swapWithDragTarget swaps entries in the list given to setArray whenever the rect's centre lies
 * over another row, then animates the rows into place; the swaps become visible only if the
 * adapter reads that same list. Auto-scrolling near the edges, the scroll listener and
 * layoutChildren keep the hidden row tracked by item id as views are recycled. On finger up the
 * drag ends and, if any swap happened, the end-swap runnable runs once.
 */
package evmero.mibandmaster.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class DynamicRecyclingView extends ListView {
    /**
     * -1 stands for no item id; cancelDrag resets dragItemId to the same value.
     */
    private final int emptyPosition = -1;
    private long dragItemId = emptyPosition;
    /**
     * Adapter position of the dragged item, refreshed whenever its row is found again.
     */
    private int dragPosition = -1;
    /**
     * The live row for the dragged item, kept INVISIBLE while the bitmap stands in for it; null
     * while that row is scrolled out of view.
     */
    private View dragView;
    private Bitmap dragBitmap;
    /**
     * Set when a swap happens during a drag and cleared by runEndSwapIfPending.
     */
    private boolean swapPending;
    private final int invalidPosition = -1;

    /**
     * The list whose entries swapItems exchanges, supplied by setArray.
     */
    private ArrayList items;
    /**
     * viewRect follows the dragged row's real bounds, while dragRect is where the bitmap is drawn
     * and moves with the finger.
     */
    private Rect viewRect, dragRect;
    private Paint dragPaint;
    /** Keeps track of the last touch position recorded */
    private float lastTouchY = Float.NaN;

    /**
     * The pointer whose movement drives the drag; -1 means none.
     */
    private int activePointerId = invalidPosition;
    private boolean dragging = false;
    /**
     * Pixels per auto-scroll step, 15 dp, set in init.
     */
    private int scrollStep = 0;
    /**
     * Set when autoScroll has started a smooth scroll; the scroll listener takes another step when
     * scrolling goes idle while this is still set.
     */
    boolean autoScrolling = false;

    /**
     * Replaced for each swap so that a new animation can cancel the previous one.
     */
    private AnimatorSet swapAnimator = new AnimatorSet();
    private Runnable endSwapRunnable;

    /**
     * Tracks the visible range; when the first visible position or the end of the range changes
     * during a drag, updateDragState re-finds or releases the hidden row and checks for a swap.
     */
    private OnScrollListener scrollListener = new OnScrollListener() {
        private int lastFirstVisiblePosition = -1;
        private int lastVisibleItemCount = -1;

        private int firstVisiblePosition, visibleItemCount;

        public void JloLLIaPa() { }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            this.firstVisiblePosition = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;

            // On the first callback the previous values start equal to the current ones, so no
            // change is reported.
            lastFirstVisiblePosition = (lastFirstVisiblePosition == -1) ? this.firstVisiblePosition : lastFirstVisiblePosition;
            lastVisibleItemCount = (lastVisibleItemCount == -1) ? this.visibleItemCount : lastVisibleItemCount;

            // One past the last visible position; for example, first 10 with 5 visible gives 15.
            int lastVisiblePosition = this.firstVisiblePosition + this.visibleItemCount;
            int lastVisiblePositionPrevious = lastFirstVisiblePosition + lastVisibleItemCount;

            if (this.firstVisiblePosition != lastFirstVisiblePosition || lastVisiblePosition != lastVisiblePositionPrevious) {
                updateDragState(this.firstVisiblePosition, lastVisiblePosition);
            }

            lastFirstVisiblePosition = this.firstVisiblePosition;
            lastVisibleItemCount = this.visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When a smooth scroll settles while the drag still wants auto-scrolling, another step
            // is taken, so holding the bitmap at an edge keeps the list scrolling.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleItemCount > 0) {
                if (dragging && autoScrolling)
                    autoScroll();
            }
        }
    };

    public DynamicRecyclingView(Context context) {
        super(context);
        init(context);
    }

    public DynamicRecyclingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicRecyclingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Mirrors dragView's bounds into viewRect, reusing the Rect when one exists; viewRect becomes
     * null when no row is tracked.
     */
    private void updateDragRect() {
        if (dragView == null) {
            viewRect = null;
        } else if (viewRect == null) {
            viewRect = new Rect(dragView.getLeft(), dragView.getTop(), dragView.getRight(), dragView.getBottom());
        } else {
            viewRect.set(dragView.getLeft(), dragView.getTop(), dragView.getRight(), dragView.getBottom());
        }
    }

    private void updateDragState(int firstVisiblePosition, int lastVisiblePosition) {
        if (dragging) {
            boolean containsDraggedView = (dragPosition >= firstVisiblePosition && dragPosition <= lastVisiblePosition);

            // A row that has left the visible range is made visible before being released, because
            // its recycled view will show another item; a row that has come back is looked up by
            // id and hidden again.
            if (dragView != null) {
                if (!containsDraggedView) {
                    dragView.setVisibility(View.VISIBLE);
                    dragView = null;
                }
            } else {
                if (containsDraggedView) {
                    dragView = getViewForItemId(dragItemId);
                    if (dragView == null)
                        return;

                    dragView.setVisibility(View.INVISIBLE);
                }
            }

            updateDragRect();
            swapWithDragTarget();
        }
    }

    /**
     * Ends the drag and restores the hidden row; clearing dragBitmap stops dispatchDraw from
     * painting the copy.
     */
    private void cancelDrag() {
        dragging = false;
        dragRect = null;
        if (dragView != null) {
            dragView.setVisibility(View.VISIBLE);
        }
        dragView = null;
        dragItemId = -1;
        dragBitmap = null;
        autoScrolling = false;
        lastTouchY = Float.NaN;
        invalidate();
    }

    private void swapWithDragTarget() {
        // The centre of the dragged bitmap decides the target row.
        final int touchScreenX = dragRect.centerX();
        final int touchScreenY = dragRect.centerY();
        Rect childRect = new Rect();

        int targetPosition = invalidPosition;
        // The loop runs from the last child down and overwrites on each hit, so if two children
        // contain the point the lower index wins; for example, hits at children 3 and 2 leave
        // child 2.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != null) {
                childRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                if (childRect.contains(touchScreenX, touchScreenY)) {
                    // Child index plus the first visible position gives the adapter position.
                    targetPosition = getFirstVisiblePosition() + i;
                }
            }
        }
        final int oldPosition = dragPosition;
        if (targetPosition == invalidPosition)
            return;

        if (targetPosition != oldPosition) {
            final int target = targetPosition;
            final ViewTreeObserver observer = getViewTreeObserver();

            // Runs once on the next frame, after the data change below has relaid the rows. The
            // row now at oldPosition holds the item that was at target, so it is offset back to
            // the target row's top and then every translated row slides to 0 over 150 ms.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public void JloLLIaPa() { }

                @Override
                public boolean onPreDraw() {
                    // Removed at once so it fires only for this swap.
                    observer.removeOnPreDrawListener(this);

                    final int firstVisiblePosition = getFirstVisiblePosition();
                    final View viewForPosition = getChildAt(oldPosition - firstVisiblePosition);
                    if (viewForPosition == null) {
                        // Returning true lets the frame draw even when either row is off screen;
                        // the slide is then skipped.
                        return true;
                    }

                    final View targetView = getChildAt(target - firstVisiblePosition);
                    if (targetView == null) {
                        return true;
                    }

                    viewForPosition.setTranslationY(targetView.getTop() - viewForPosition.getTop() + viewForPosition.getTranslationY());

                    if (swapAnimator.isRunning())
                        swapAnimator.cancel();

                    swapAnimator = new AnimatorSet();
                    int childCount = getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = getChildAt(i);
                        if (child.getTranslationY() != 0)
                            swapAnimator.play(ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, 0));
                    }
                    swapAnimator.setDuration(150);
                    swapAnimator.start();
                    return true;
                }
            });

            getArray();
            // Exchanges the two list entries, so the dragged item moves to target.
            swapItems(target, oldPosition);
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            // dragPosition is not changed here; layoutChildren looks the item up by id again after
            // the data change.
            swapPending = true;
        }
    }

    /**
     * Scrolls one step up when the bitmap's top is at or above the list's top and the list is not
     * at its start, or one step down when the bitmap's bottom reaches the list height and the list
     * is not at its end. For example, with scrollStep 45, top -2 and scrollY 100 it calls
     * smoothScrollBy(-45, 0).
     */
    private void autoScroll() {
        if (dragRect == null)
            return;

        int scrollY = computeVerticalScrollOffset();
        int height = getHeight();
        int extent = computeVerticalScrollExtent();
        int range = computeVerticalScrollRange();
        int delta = scrollStep;

        final int top = dragRect.top;
        final int height1 = dragRect.height();
        if (top <= 0 && scrollY > 0) {
            delta = -delta;
        } else if (top + height1 < height
                || scrollY + extent >= range) {
            return;
        }

        smoothScrollBy(delta, 0);
        autoScrolling = true;
    }

    public void JloLLIaPa() { }

    /**
     * Searches only the attached children, comparing adapter ids by position; returns null when
     * the item is not on screen.
     */
    public View getViewForItemId(long itemId) {
        final int firstVisiblePosition = getFirstVisiblePosition();
        final Adapter adapter = getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            final View v = getChildAt(i);
            final int position = firstVisiblePosition + i;
            final long id = adapter.getItemId(position);

            if (id == itemId) {
                return v;
            }
        }
        return null;
    }

    /**
     * If an item swap happened during the drag, runs the end swap runnable once.
     */
    public void runEndSwapIfPending() {
        if (swapPending) {
            if (endSwapRunnable != null)
                endSwapRunnable.run();

            swapPending = false;
        }
    }

    /**
     * If either position is out of range, get throws before any set, so the list is left
     * unchanged.
     */
    public void swapItems(int pos1, int pos2) {
        try {
            Object i1 = items.get(pos1);
            Object i2 = items.get(pos2);

            items.set(pos1, i2);
            items.set(pos2, i1);
        }
        catch (IndexOutOfBoundsException e){
        }
    }

    public void init(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        // 15 dp in pixels, for example 45 at density 3.
        scrollStep = (int) (15 * density);

        setOnScrollListener(scrollListener);
    }

    /**
     * Returns false without change if a drag is already running or the item's row is not on
     * screen; otherwise it snapshots the row, hides it and starts dragRect at the row's bounds.
     */
    public boolean startDrag(long itemId) {
        if (!dragging) {
            dragItemId = itemId;
            dragView = getViewForItemId(dragItemId);
            if (dragView == null)
                return false;

            dragPosition = getPositionForView(dragView);
            dragView.setVisibility(View.INVISIBLE);
            // A bitmap the size of the row; drawing the row into it gives the image that
            // dispatchDraw paints while the row itself is invisible.
            dragBitmap = Bitmap.createBitmap(dragView.getWidth(), dragView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dragBitmap);
            dragView.draw(canvas);

            Canvas viewCanvas = new Canvas(dragBitmap);
            viewCanvas.drawBitmap(dragBitmap, 0, 0, null);

            updateDragRect();
            // A copy, so dragRect can move while viewRect keeps tracking the real row.
            dragRect = new Rect(viewRect);
            dragPaint = new Paint();

            invalidate();
            dragging = true;
            return true;
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // Drawn after the children so the copy sits above every row.
            canvas.drawBitmap(dragBitmap, dragRect.left, dragRect.top, dragPaint);
        }
    }

    public ArrayList getArray() {
        return items;
    }

    /**
     * Need to reget drag view when layout occurs
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        // After layout a view may hold a different item, so the old one is made visible before the
        // row for dragItemId is found and hidden again.
        if (dragView != null)
            dragView.setVisibility(View.VISIBLE);

        dragView = getViewForItemId(dragItemId);
        if (dragView != null) {
            dragPosition = getPositionForView(dragView);
            dragView.setVisibility(View.INVISIBLE);
        }

        updateDragRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside a drag the list handles touches as usual.
        if (!dragging)
            return super.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            default:
                break;

            case MotionEvent.ACTION_MOVE: {
                // If the lastTouchY is NaN, then it hasn't been set yet.
                if (Float.isNaN(lastTouchY)) {
                    // The first move sets the baseline, so dy is 0 for that event.
                    activePointerId = event.getPointerId(0);
                    lastTouchY = event.getY(event.findPointerIndex(activePointerId));
                }

                invalidate();

                if (activePointerId == invalidPosition)
                    break;

                // get the index of the active pointer and compute the change in y
                final float eventY = event.getY(event.findPointerIndex(activePointerId));
                // For example, a previous y of 200 and a new y of 212 give dy 12, moving the
                // bitmap down 12 px.
                float dy = eventY - lastTouchY;

                // if we are currently dragging a view then we want to adjust the location of the element
                if (dragging) {
                    // move the dragged bitmap's bounds by the change in y
                    dragRect.offsetTo(dragRect.left, (int) (dragRect.top + dy));

                    // if the element has been dragged to swap with another element, check and perform the swap
                    swapWithDragTarget();
                    // Cleared before autoScroll so it stays set only if this move asks for another
                    // scroll step.
                    autoScrolling = false;
                    autoScroll();

                    // cache for next time
                    lastTouchY = (int) eventY;
                }
            } break;

            case MotionEvent.ACTION_UP: {
                cancelDrag();
                // The drag ends first, then a completed reorder is reported once.
                runEndSwapIfPending();
            } break;

            case MotionEvent.ACTION_POINTER_UP: {
                // If the tracked finger lifts, follow one of the remaining fingers instead.
                final int pointerIndex = event.getActionIndex();
                if (event.getPointerId(pointerIndex) == activePointerId) {
                    // When the tracked finger lifts, the other of the first two pointers takes
                    // over; lastTouchY is reset to that pointer's position so the bitmap does not
                    // jump.
                    final int newIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastTouchY = event.getY(newIndex);
                }
            } break;

            case MotionEvent.ACTION_CANCEL: {
                // Cancel ends the drag without calling runEndSwapIfPending, so swapPending stays
                // set until a later ACTION_UP.
                cancelDrag();
            } break;

        }
        // Every event is consumed during a drag so the list itself does not scroll.
        return true;
    }

    /**
     * The list reference is stored as given, so swaps change the caller's list.
     */
    public void setArray(ArrayList array) {
        items = array;
    }

    /**
     * Run by runEndSwapIfPending when a drag that swapped items ends.
     */
    public void setOnEndSwapRunnable(Runnable endSwapRunnable) {
        this.endSwapRunnable = endSwapRunnable;
    }
}
