/*
 * Created once per inflated row: it tags itself onto the row so BaseGridAdapter can recover it
 * from a recycled view, and caches child lookups by id. The adapter rewrites position on every
 * bind, so getPosition is valid only for the item the row currently shows.
 */
package com.rendanix.aoyuandata.adapter.list;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Caches the views of one list row for BaseGridAdapter.convert; knows the row's position.
 */
public class AdapterViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    final View convertView;
    int position;

    AdapterViewHolder(View convertView) {
        this.convertView = convertView;
        // This tag is what BaseGridAdapter casts back when the row is recycled; replacing the
        // row's tag elsewhere would break that cast.
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public int getPosition() {
        return position;
    }

    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
