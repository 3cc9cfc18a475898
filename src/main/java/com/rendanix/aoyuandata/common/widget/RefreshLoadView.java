/*
 * Adds a 56dp header TextView above the first inflated child and moves the two together with
 * offsetTopAndBottom, tracking the shift in offset. Touch handling takes over a downward drag once
 * the child cannot scroll up, and it moves the content by half the finger's travel. On release
 * past the header height it sets refreshing and calls onRefresh, and finishRefresh clears that
 * state. Load-more starts from the RecyclerView's scroll listener, and loadingMore blocks repeat
 * calls until finishLoadMore. Both paths read the refreshing and loadingMore flags.
 */
package com.rendanix.aoyuandata.common.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling child. Pulling it down past the header height and releasing calls
 * onRefresh; scrolling a RecyclerView child to its last item calls onLoadMore.
 */
public class RefreshLoadView extends FrameLayout {

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private RefreshListener listener;
    /**
     * setFootEnable can switch canLoadMore off; loadMoreAllowed remembers the value given to
     * setRefreshListener so that finishRefresh can restore it.
     */
    private boolean canRefresh, canLoadMore, loadMoreAllowed;
    private boolean refreshing, loadingMore, dragging;
    private TextView header;
    private View target;
    /**
     * offset is how far, in px, the content is pushed down: 0 at rest and headerHeight while
     * refreshing.
     */
    private int headerHeight, offset, touchSlop;
    private float downY, lastY;

    public RefreshLoadView(Context context) {
        this(context, null);
    }

    public RefreshLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉刷新");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated child is taken as target before the header is inserted at index 0 in front
        // of it.
        if (getChildCount() > 0) {
            target = getChildAt(0);
            addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
            if (target instanceof RecyclerView) {
                ((RecyclerView) target).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Only scrolls toward the end (dy > 0) can start a load.
                        if (dy > 0 && isLastItemVisible(recyclerView)) {
                            startLoadMore();
                        }
                    }
                });
            }
        }
    }

    private boolean isLastItemVisible(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int count = manager == null ? 0 : manager.getItemCount();
        if (count == 0) return false;
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= count - 1;
        }
        // Other layout managers fall back to checking whether the list can still scroll down.
        return !recyclerView.canScrollVertically(1);
    }

    private void startLoadMore() {
        // A running refresh blocks load-more, so this view never starts a next-page load during a
        // refresh.
        if (canLoadMore && !loadingMore && !refreshing && listener != null) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }

    public void setRefreshListener(RefreshListener listener, boolean canRefresh, boolean canLoadMore) {
        this.listener = listener;
        this.canRefresh = canRefresh;
        this.canLoadMore = canLoadMore;
        loadMoreAllowed = canLoadMore;
    }

    public void setFootEnable(boolean enable) {
        canLoadMore = enable;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    /** A new first page was loaded: load-more is on again, as far as setRefreshListener allowed it. */
    public void finishRefresh() {
        refreshing = false;
        // For example, after setRefreshListener(l, true, true) and then setFootEnable(false) on
        // the last page, the next finishRefresh turns load-more back on.
        canLoadMore = loadMoreAllowed;
        header.setText("下拉刷新");
        moveTo(0);
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canRefresh || target == null || refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The gesture is claimed only after more than touchSlop of downward travel, and
                // only while the child is at its top, so normal scrolling still reaches the list.
                if (ev.getY() - downY > touchSlop && !target.canScrollVertically(-1)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canRefresh || target == null || refreshing) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half of the finger's travel moves the list, so the pull feels heavy.
                moveTo(Math.max(0, offset + (int) ((ev.getY() - lastY) / 2)));
                lastY = ev.getY();
                // The header asks for release once offset reaches headerHeight, the same threshold
                // that ACTION_UP tests.
                header.setText(offset >= headerHeight ? "释放刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= headerHeight && listener != null) {
                    refreshing = true;
                    header.setText("正在刷新...");
                    // The content stays pushed down by exactly the header height while refreshing,
                    // so the header remains visible until finishRefresh moves everything back to
                    // 0.
                    moveTo(headerHeight);
                    listener.onRefresh();
                } else {
                    moveTo(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveTo(int newOffset) {
        // With no child there is nothing to move, and offset stays unchanged.
        if (target == null) return;
        int dy = newOffset - offset;
        offset = newOffset;
        target.offsetTopAndBottom(dy);
        header.offsetTopAndBottom(dy);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // super.onLayout places both views back at their laid-out positions, so the header is
        // lifted by its own height and both views are shifted by the current offset. A relayout in
        // the middle of a pull therefore keeps the current position.
        header.offsetTopAndBottom(offset - headerHeight);
        if (target != null) target.offsetTopAndBottom(offset);
    }
}
