/*
 * A ScrollView that reports its new vertical scroll offset to one optional listener on every
 * scroll change. Each setOnScrollListener call replaces the listener, and a null listener stops
 * the reports.
 */
package com.rendanix.aoyuandata.common.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListenerScrollView extends ScrollView
{
    private OnScrollListener scrollListener;

    public ListenerScrollView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ListenerScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener)
    {
        scrollListener = listener;
    }

    /**
     * Widens the protected View method to public, so code outside the view can read the total
     * scrollable height, which comes unchanged from ScrollView.
     */
    @Override
    public int computeVerticalScrollRange()
    {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener!=null){
            scrollListener.onScrolled(t);
        }
    }

    public interface OnScrollListener
    {
        void onScrolled(int t);
    }
}
