/*
 * Adapts a raw List whose entries are either plain data or ready-made Views. Plain data is
 * inflated from one item layout and bound through an ItemEventListener; View entries are shown as
 * they are. An optional header sits at position 0, an optional footer View is appended to the list
 * itself, and an optional empty view replaces everything else. getItemViewType encodes each
 * position as a negative marker or as the list index of a View entry, and buildViewHolder and
 * applyFullWidth branch on the same values, so these three must stay in step. While a header is
 * set, adapter positions run one ahead of list indexes.
 */
package com.rendanix.aoyuandata.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendanix.aoyuandata.R;

import java.util.List;

/**
 * 能添加 header 和 footer 的适配器
 */
public final class HeaderFooterAdapter extends RecyclerView.Adapter {

    /**
     * Created once in init and used for every plain data item.
     */
    private LayoutInflater inflater;

    /**
     * 数据列表
     */
    private List dataList;

    /**
     * 数据列表的布局
     */
    private int itemLayoutRes;

    /**
     * 横幅视图,置于顶部
     */
    private View headerView;

    /**
     * 无数据视图
     */
    private View emptyView;

    /**
     * 页脚视图,置于尾部
     */
    private View footerView;
    /**
     * A null listener means plain items are inflated but receive no binding or events.
     */
    private ItemEventListener itemEventListener;
    /**
     * When true, binding the item at the last list index sends event 1 to the listener.
     */
    private boolean loadMoreEnabled;

    /**
     * 是否已启用单击事件
     */
    private boolean clickEnabled;

    /**
     * 是否已启用长按点击事件
     */
    private boolean longClickEnabled;

    /**
     * Kept for addNoDataFooter, which inflates its own layout.
     */
    private Context context;

    /**
     * The list is kept by reference, so the caller's later changes show only after a notify call.
     */
    public HeaderFooterAdapter(Context context, List dataList, int itemLayoutRes) {
        init(context, dataList, itemLayoutRes);
    }

    private synchronized void init(Context context, List dataList, int itemLayoutRes) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.itemLayoutRes = itemLayoutRes;
    }

    /**
     * The flags are read on each bind, so changes affect only items bound afterwards.
     */
    public void setItemEventListener(ItemEventListener itemEventListener, boolean loadMoreEnabled, boolean clickEnabled, boolean longClickEnabled) {
        this.itemEventListener = itemEventListener;
        this.loadMoreEnabled = loadMoreEnabled;
        this.clickEnabled = clickEnabled;
        this.longClickEnabled = longClickEnabled;
    }

    public synchronized void addHeader(View headerView) {
        // With an empty view present the count was 1, so a single-insert notice would not match; a
        // full refresh is used instead.
        boolean hadEmptyView = emptyView != null;
        clearEmptyView();
        // Only the first header is kept; a later call just clears the empty view.
        if (this.headerView == null) {
            this.headerView = headerView;
            if (hadEmptyView) {
                notifyDataSetChanged();
            } else {
                notifyItemInserted(0);
            }
        }
    }

    public synchronized void addFooter(View footerView) {
        clearEmptyView();
        if (this.footerView == null) {
            this.footerView = footerView;
            // The footer View becomes the last list entry, so it counts in dataList.size() and is
            // announced through insertItem.
            insertItem(dataList.size(), footerView);
        }
    }

    public void addNoDataFooter() {
        // Inflated with no parent; the RecyclerView supplies layout params on attach.
        View footerView = LayoutInflater.from(context).inflate(R.layout.layout_no_data_more, null);
        addFooter(footerView);
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Only the first empty view is taken, and a full refresh follows because getItemCount drops to
     * 1.
     */
    public synchronized void setEmptyView(View emptyView) {
        if (this.emptyView == null) {
            this.emptyView = emptyView;
            notifyDataSetChanged();
        }
    }

    /**
     * Only the field is dropped. The View appended by addFooter stays in the list, where
     * getItemViewType then reports it by its index as a View entry.
     */
    public synchronized void removeFooter() {
        if (footerView != null) {
            footerView = null;
        }
    }

    /**
     * No notify is sent here; the refresh comes from the caller or from insertItem.
     */
    public synchronized void clearEmptyView() {
        emptyView = null;
    }

    /**
     * The position is a list index; insertItem adds one for a header when notifying.
     */
    public void insertView(int position, View view) {
        insertItem(position, view);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The lookup is installed only if a GridLayoutManager is set by attach time. Header
        // positions then take the whole row and every other position takes one span, e.g. 3 of 3.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == -100 ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        applyFullWidth((ViewHolder) holder);
    }

    /**
     * The local named position holds the view type, not a position. View entries and the footer
     * get full width, the header also gets full span in staggered grids, and plain data items
     * (-99) are left unchanged.
     */
    public void applyFullWidth(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        final View view = holder.itemView;
        final ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        int position = holder.getItemViewType();

        if (position >= 0) {
            // 内容项视图
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
        } else {
            switch (position) {
                case -100:
                    if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
                        ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
                    }
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    view.setLayoutParams(params);
                    break;
                case -98:
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    view.setLayoutParams(params);
                    break;
                case -97:
                    // 无数据视图铺满父视图
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted so it runs after layout, when the parent's height is known;
                            // the empty view then fills that height.
                            View parent = (View) view.getParent();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = parent.getHeight();
                            view.setLayoutParams(params);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    /**
     * A non-negative type is a list index, so the stored View itself becomes the holder's view.
     * The header, footer and empty view types reuse their held Views, and anything else inflates
     * itemLayoutRes.
     */
    public ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= 0) {
            return new ViewHolder((View) dataList.get(viewType));
        } else {
            // A marker whose View has since been cleared falls through to inflation.
            if (emptyView != null && viewType == -97) {
                return new ViewHolder(emptyView);
            } else if (headerView != null && viewType == -100) {
                return new ViewHolder(headerView);
            } else if (footerView != null && viewType == -98) {
                return new ViewHolder(footerView);
            }
        }

        // 创建数据项视图
        View view = inflater.inflate(itemLayoutRes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The empty view hides the header and data too. Otherwise the count is the list size plus
        // one for a header; the footer adds nothing because it is already a list entry.
        if (emptyView != null) {
            return 1;
        } else if (dataList != null) {
            return headerView != null ? dataList.size() + 1 : dataList.size();
        }
        // 数据集为空时
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The empty view takes precedence at position 0, then the header.
        if (emptyView != null && position == 0) {
            return -97;
        } else if (headerView != null && position == 0) {
            return -100;
        } else if (footerView != null) {
            // Both branches select the last adapter position, which holds the footer that
            // addFooter appended. With a header and 5 entries this is position 5; without a header
            // it is position 4.
            if (headerView != null && position >= dataList.size()) {
                return -98;
            } else if (headerView == null && (position >= dataList.size() - 1)) {
                return -98;
            }
        }
        // With a header, position 3 maps to list index 2.
        int index = headerView != null ? position - 1 : position;
        if (index < dataList.size()) {
            // The item in dataSet is a View
            Object itemView = dataList.get(index);
            if (itemView instanceof View) {
                // The data index becomes the view type, so buildViewHolder can fetch the View back
                // by index.
                return index;
            }
        }

        // 普通数据项
        return -99;
    }

    /**
     * 绑定数据
     */
    public void bindItem(final ViewHolder viewHolder, int position) {
        // 只绑定普通数据项
        if (getItemViewType(position) != -99) {
            // Only plain data entries are bound; every other type returns at once.
            return;
        }

        if (headerView != null) {
            // Converts the adapter position to a list index.
            --position;
        }
        if (dataList == null || position >= dataList.size()) {
            return;
        } else {
            Object itemView = dataList.get(position);
            if (itemView instanceof View) {
                // skip View item in dataSet
                return;
            }
        }
        if (itemEventListener != null) {
            // The listener receives the list index, not the adapter position.
            itemEventListener.onItemBound(viewHolder, position);
        }
        // Listeners are re-attached on every bind, and each setter replaces the one set before.
        attachClickListeners(viewHolder);
    }

    /**
     * 为View绑定事件
     */
    private void attachClickListeners(final ViewHolder holder) {
        if (itemEventListener != null) {

            // The layout position is read here for load-more and again inside each listener at tap
            // time, so clicks report the item's current position.
            final int position = holder.getLayoutPosition();
            int actualIndexInDataSet = (headerView != null) ? position - 1 : position;

            // 列表在滚动到底部时触发加载事件
            if (loadMoreEnabled) {
                // With 20 entries this fires when index 19 is bound, and again each time it is
                // re-bound.
                if (actualIndexInDataSet == dataList.size() - 1) {
                    itemEventListener.onItemEvent(1, actualIndexInDataSet, holder.itemView, null);
                }
            }

            if (clickEnabled) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = holder.getLayoutPosition();
                        if (headerView != null) {
                            --index;
                        }
                        itemEventListener.onItemEvent(2, index, holder.itemView, null);
                    }
                });
            }

            if (longClickEnabled) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int index = holder.getLayoutPosition();
                        if (headerView != null) {
                            --index;
                        }
                        itemEventListener.onItemEvent(3, index, holder.itemView, null);
                        // Returning true consumes the long press, so no click follows on release.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * 在指定位置添加任意项。
     *
     * @param position 位置
     * @param item     数据项
     */
    public synchronized void insertItem(int position, Object item) {
        clearEmptyView();
        // An empty list gets a full refresh; otherwise one insert is notified, shifted by one past
        // a header.
        if (dataList.size() == 0) {
            dataList.add(position, item);
            notifyDataSetChanged();
        } else {
            dataList.add(position, item);
            notifyItemInserted(headerView != null ? position + 1 : position);
        }
    }

    public synchronized void removeItem(int position) {
        // Takes a list index; an index at or past the end is ignored.
        if (position < dataList.size()) {
            dataList.remove(position);
            notifyItemRemoved(headerView != null ? position + 1 : position);
        }
    }

    public synchronized void clearItems() {
        // The footer field is dropped before the list is cleared; the header and empty view stay
        // as they are.
        removeFooter();
        dataList.clear();
        notifyDataSetChanged();
    }

}
