/*
 * Draws dividers for a RecyclerView using one Drawable and a fixed pixel size. getItemOffsets
 * reserves space to the right of each item, below it, or both. It chooses the sides from the
 * layout manager type, its span count and whether the adapter is a HeaderFooterAdapter with a
 * header. onDraw then paints the drawable for every attached child, first along the bottom edge
 * and then along the right edge. The two constructors differ only in where the size comes from: an
 * explicit value or the line_height dimension resource.
 */
package com.rendanix.aoyuandata.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.rendanix.aoyuandata.R;

/**
 * 列表项分隔线
 */
public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One Drawable serves all dividers: its bounds are reset before each draw call, so no
     * per-child instance is needed.
     */
    private Drawable divider;
    /**
     * 分割线大小
     */
    private int dividerSize;

    /**
     * @param divider    分隔线
     * @param dividerSize 分隔线尺寸
     */
    @TargetApi(21)
    public DividerItemDecoration(Context context, int divider, int dividerSize) {
        // API 21 added getDrawable(int, Theme), and passing a null theme resolves the resource
        // without one; older versions only offer the one-argument form.
        if (Build.VERSION.SDK_INT >= 21) {
            this.divider = context.getResources().getDrawable(divider, null);
        } else {
            this.divider = context.getResources().getDrawable(divider);
        }
        // Size in pixels, used both as the offset reserved around items and as the thickness of
        // each painted divider.
        this.dividerSize = dividerSize;
    }

    /**
     * @param divider 分隔线(分隔线大小默认为R.dimen.line_height)
     */
    public DividerItemDecoration(Context context, int divider) {
        if (Build.VERSION.SDK_INT >= 21){
            this.divider = context.getResources().getDrawable(divider, null);
        } else {
            this.divider = context.getResources().getDrawable(divider);
        }
        // getDimension returns pixels as a float, and the cast truncates; for example 1.5 px
        // becomes 1.
        this.dividerSize = (int) context.getResources().getDimension(R.dimen.line_height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both passes walk the same attached children, so every visible child gets a bottom and a
        // right divider, whatever offsets getItemOffsets gave it.
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    /**
     * Returns the span count for grid and staggered grid managers and -1 for any other manager.
     * The -1 never reaches a modulo, because isLastRow and isLastColumn only divide by it on their
     * grid branches.
     */
    private int spanCountOf(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).getSpanCount();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * 画水平分隔线(下分隔线)
     */
    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // The bottom divider extends dividerSize past the right margin, so it also fills the
            // corner square under the right divider, which stops at the bottom margin.
            final int right = child.getRight() + params.rightMargin + dividerSize;
            // The divider starts just past the child's bottom margin and is dividerSize thick.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 画垂直分隔线
     */
    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Vertical dividers span the child's height including its top and bottom margins, and
            // begin just past its right margin.
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * For GridLayoutManager with spanCount 3 and no header, positions 2, 5 and 8 qualify; with a
     * header the test becomes position % 3 == 0, so 0, 3 and 6 qualify. Any other
     * LinearLayoutManager always returns true, and other managers return false.
     */
    private boolean isLastRow(RecyclerView parent, int position, int spanCount, int childCount) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        boolean hasHeader = parent.getAdapter() instanceof HeaderFooterAdapter
                && ((HeaderFooterAdapter) parent.getAdapter()).getHeaderView() != null;
        // GridLayoutManager is tested before the final LinearLayoutManager check because it is a
        // subclass of LinearLayoutManager.
        if (manager instanceof GridLayoutManager) {
            return hasHeader ? (position % spanCount == 0) : ((position + 1) % spanCount == 0);
        } else if (manager instanceof StaggeredGridLayoutManager) {
            final int orientation = ((StaggeredGridLayoutManager) manager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                return (position + 1) % spanCount == 0;
            } else { // StaggeredGridLayoutManager.HORIZONTAL
                // With 10 items and spanCount 3, this is true from position 9 on; with 9, from 6 on.
                int remainder = childCount % spanCount;
                return position >= childCount - (remainder == 0 ? spanCount : remainder);
            }
        } else
            return manager instanceof LinearLayoutManager;
    }

    /**
     * The same last-block rule applies to vertical staggered grids, while horizontal staggered
     * grids use (position + 1) % spanCount. Non-grid managers always return false.
     */
    private boolean isLastColumn(RecyclerView parent, int position, int spanCount, int childCount) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // With 10 items and spanCount 3, this is true only for position 9. When the count
            // divides evenly, the last spanCount positions qualify.
            int remainder = childCount % spanCount;
            if (position >= childCount - (remainder == 0 ? spanCount : remainder))
                return true;// 如果是最后一列,则不需要绘制右边
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) manager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                int remainder = childCount % spanCount;
                if (position >= childCount - (remainder == 0 ? spanCount : remainder))
                    return true;// 如果是最后一列,则不需要绘制右边
            } else {
                if ((position + 1) % spanCount == 0) { // 如果是最后一列,则不需要绘制右边
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts come from the adapter, not from attached children, so the tail checks refer to the
     * whole data set. A last-column item gets only a right offset, a last-row item only a bottom
     * one, and the rest get both. For a 3-span grid of 10 items: 9 is right only, 5 is bottom
     * only, and 4 gets both.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = spanCountOf(parent);
        int childCount = parent.getAdapter().getItemCount();
        if (isLastColumn(parent, itemPosition, spanCount, childCount))
            outRect.set(0, 0, dividerSize, 0);
        else if (isLastRow(parent, itemPosition, spanCount, childCount))
            outRect.set(0, 0, 0, dividerSize);
        else
            outRect.set(0, 0, dividerSize, dividerSize);
    }

}
