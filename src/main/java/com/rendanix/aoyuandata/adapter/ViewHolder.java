/*
 * Wraps one item view and memoises findViewById by id in a SparseArray, so repeated lookups of one
 * id search the tree once. The typed setters cast the found view to TextView or ImageView and
 * throw ClassCastException on a mismatch. findView and find are aliases of getView.
 */
package com.rendanix.aoyuandata.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a view tree and caches the views looked up in it by id; also the RecyclerView holder.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails where the result is used, not
     * here; a missing id returns null and is not cached, so it is searched again on the next call.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) views.put(id, view);
        }
        return (T) view;
    }

    public <T extends View> T findView(int id) {
        return getView(id);
    }

    public <T extends View> T find(int id) {
        return getView(id);
    }

    public String getText(int id) {
        return ((TextView) getView(id)).getText().toString();
    }

    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    /**
     * null shows as an empty string and any other object as its toString, e.g. 42 shows "42"; a
     * plain int argument picks the resource-id overload instead, so a number to display must be
     * boxed or passed as text.
     */
    public void setText(int id, Object value) {
        setText(id, value == null ? "" : String.valueOf(value));
    }

    public void setText(int id, int resId) {
        ((TextView) getView(id)).setText(resId);
    }

    public void setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    public void setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
