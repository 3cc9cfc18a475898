/*
 * Keeps its own list of items and calls notifyDataSetChanged after each change so the attached
 * view redraws. getView inflates a row only when no recycled one is offered, creating an
 * AdapterViewHolder that stays tagged to that row, then updates the holder's position and calls
 * the subclass's convert with the item. Item ids are the positions, so they are not stable across
 * changes.
 */
package com.rendanix.aoyuandata.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for lists and grids with one item layout; subclasses fill each row in convert.
 */
public abstract class BaseGridAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private final List<T> data = new ArrayList<>();

    public BaseGridAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    protected abstract void convert(AdapterViewHolder holder, T item);

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Copies the items into the internal list, so later changes to the passed list are not seen; a
     * null list throws NullPointerException after the old items are already cleared.
     */
    public void setData(List<T> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is taken to have come from this adapter, so its tag is the holder its
        // constructor set.
        AdapterViewHolder holder = convertView == null
                ? new AdapterViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
                : (AdapterViewHolder) convertView.getTag();
        // Set before convert so click handlers created there can read the current position through
        // getPosition.
        holder.position = position;
        convert(holder, getItem(position));
        return holder.convertView;
    }
}
