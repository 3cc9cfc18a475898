package com.rendanix.aoyuandata.adapter;

import android.view.View;

/**
 * 用于RecyclerView列表的item事件监听。
 */
public interface ItemEventListener {
    /**
     * @param eventType           事件类型(0x01:加载更多,0X02:点击事件,0x03:长按点击)
     * @param actualIndexInDataSet 数据集中真实的位置索引
     * @param view                View视图类
     * @param data                不一定会有值
     */
    void onItemEvent(int eventType, int actualIndexInDataSet, View view, Object data);

    /**
     * Called once for each plain data item bound; the index already excludes the header row.
     */
    void onItemBound(ViewHolder viewHolder, int actualIndexInDataSet);

}
