/*
 * Draws a vertical picker of ArrayWheelAdapter items, five rows high, with the selected row
 * between two centre lines. The position is currentItem plus a pixel offset, and doScroll folds
 * every whole item of offset into currentItem. Finger drags call doScroll directly. Flings,
 * animated selections and the final snap go through the Scroller, advanced once per animation
 * frame by scrollStep. justify snaps any leftover offset to the nearest item. The scroll listener
 * hears a start when a gesture or animation begins and a finish only once offset is zero.
 */
package com.rendanix.aoyuandata.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Vertical wheel picker: shows a few items around the current one, scrolls by drag and fling,
 * and always comes to rest on an item.
 */
public class WheelView extends View {

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    public interface OnWheelScrollListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }

    private ArrayWheelAdapter<?> adapter;
    /**
     * offset is the number of pixels past the centred item (positive toward later items).
     * lastScrollerY is the scroller position at the previous frame.
     */
    private int currentItem, offset, lastScrollerY;
    /**
     * visibleItems sets both the measured height (5 × 40dp = 200dp) and the rows drawn. minFling
     * is the platform's minimum fling speed in pixels per second.
     */
    private final int visibleItems = 5, itemHeight, minFling;
    /**
     * scrolling stays true from the start of a drag or animation until the wheel rests, so start
     * and finish are each reported once.
     */
    private boolean cyclic, scrolling;
    private OnWheelChangedListener changedListener;
    private OnWheelScrollListener scrollListener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG), linePaint = new Paint();
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastTouchY;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // Only the change since the last frame is applied, because doScroll adds to offset
            // rather than setting it.
            doScroll(y - lastScrollerY);
            lastScrollerY = y;
            // isFinished is checked as well because doScroll may have stopped the scroller at an
            // end of a non-cyclic list.
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (offset != 0) {
                justify();
            } else if (scrolling) {
                scrolling = false;
                if (scrollListener != null) scrollListener.onScrollingFinished(WheelView.this);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every row is 40dp high; for example, at density 3 that is 120 pixels, and the view asks
        // for 600 pixels.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        scroller = new Scroller(context);
        minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        offset = 0;
        // The selection is kept while the new adapter still has that index; otherwise it resets to
        // 0 without calling the changed listener.
        if (currentItem >= count()) currentItem = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        changedListener = listener;
    }

    public void setOnWheelScrollListener(OnWheelScrollListener listener) {
        scrollListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Selects an item; animated, the wheel scrolls there and reports the scroll to its listener. */
    public void setCurrentItem(int index, boolean animated) {
        int count = count();
        if (count == 0) return;
        if (index < 0 || index >= count) {
            if (!cyclic) return;
            // The index wraps; for example, with 12 items, -1 becomes 11 and 14 becomes 2.
            index = (index % count + count) % count;
        }
        if (index == currentItem && offset == 0) return;
        if (animated) {
            startScrolling();
            // This is the distance from the current position to the target. From item 2 with
            // offset 10 to item 5, with 120-pixel rows, it is 3×120−10 = 350 pixels over 400 ms.
            scroll((index - currentItem) * itemHeight - offset, 400);
        } else {
            // Any running animation is stopped first, so a pending frame cannot move the wheel off
            // the item just chosen.
            removeCallbacks(scrollStep);
            scroller.forceFinished(true);
            offset = 0;
            select(index);
            invalidate();
            if (scrolling) {
                scrolling = false;
                if (scrollListener != null) scrollListener.onScrollingFinished(this);
            }
        }
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void select(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            if (changedListener != null) changedListener.onChanged(this, old, index);
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            if (scrollListener != null) scrollListener.onScrollingStarted(this);
        }
    }

    private void scroll(int distance, int duration) {
        removeCallbacks(scrollStep);
        // The scroller starts at 0, so this reset makes the first frame's difference equal the
        // distance actually moved.
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, distance, duration);
        postOnAnimation(scrollStep);
    }

    private void justify() {
        int half = itemHeight / 2;
        // Picks the nearest item. With 120-pixel rows (half 60), offset 70 scrolls 50 forward,
        // offset -70 scrolls 50 back, and offset 30 scrolls 30 back to the current item. Offset 0
        // gives a zero scroll, which only ends the scroll.
        int target = offset > half ? itemHeight - offset : offset < -half ? -itemHeight - offset : -offset;
        scroll(target, 200);
    }

    /** Moves the items by delta pixels (positive shows later items), stopping at the ends unless cyclic. */
    private void doScroll(int delta) {
        int count = count();
        if (count == 0) return;
        offset += delta;
        // Integer division truncates toward zero, so the remainder keeps its sign and stays under
        // one row. At 120 pixels, offset 250 gives steps 2 and offset 10, and offset -250 gives
        // steps -2 and offset -10.
        int steps = offset / itemHeight;
        int item = currentItem + steps;
        offset -= steps * itemHeight;
        if (cyclic) {
            item = (item % count + count) % count;
        } else if (item <= 0 && (item < 0 || offset < 0)) {
            item = 0;
            offset = 0;
            // Ending the scroller stops a fling that is pushing past the end, so the next check in
            // scrollStep finishes the scroll.
            scroller.forceFinished(true);
        } else if (item >= count - 1 && (item > count - 1 || offset > 0)) {
            item = count - 1;
            offset = 0;
            scroller.forceFinished(true);
        }
        select(item);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel declines the event, leaving it to other views.
        if (!isEnabled() || count() == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any running fling or snap, so the finger takes over from the
                // current position.
                removeCallbacks(scrollStep);
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Scrolling is reported as started on touch down, even before the finger moves; a
                // tap with no movement still finishes through a zero snap.
                startScrolling();
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (lastTouchY - event.getY());
                doScroll(delta);
                // Subtracting the whole-pixel delta keeps the fractional remainder for the next
                // move. For example, moves of 0.6 and then 0.6 pixels give 0 and then 1, so slow
                // drags are not lost.
                lastTouchY -= delta;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                removeCallbacks(scrollStep);
                lastScrollerY = 0;
                // The velocity is negated because a downward swipe shows earlier items. The bounds
                // are wide enough not to limit the fling, which leaves the list ends to doScroll.
                if (Math.abs(velocity) > minFling) {
                    scroller.fling(0, 0, 0, -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postOnAnimation(scrollStep);
                } else {
                    // A slow release snaps to the nearest item straight away.
                    justify();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // resolveSize takes an exact parent size as is, caps the height at an at-most limit, and
        // otherwise uses five rows plus padding.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        int centerY = getHeight() / 2;
        int half = itemHeight / 2;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
        if (count == 0) return;
        // Subtracting the midpoint of ascent and descent from y places the text's vertical middle
        // on y.
        float baseline = (textPaint.descent() + textPaint.ascent()) / 2;
        // Draws rows -3 to 3: one extra above and one below the five visible rows, so a row
        // sliding in with an offset is already there.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) index = (index % count + count) % count;
            else if (index < 0 || index >= count) continue;
            float y = centerY + i * itemHeight - offset;
            // Only the row within half a row of the centre, between the two lines, is drawn black.
            textPaint.setColor(Math.abs(y - centerY) < half ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, y - baseline, textPaint);
        }
    }
}
