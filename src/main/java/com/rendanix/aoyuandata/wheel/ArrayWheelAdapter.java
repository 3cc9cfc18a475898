package com.rendanix.aoyuandata.wheel;

import android.content.Context;

/**
 * Gives a WheelView its items from an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> {
    private final Context context;
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        T item = index >= 0 && index < getItemsCount() ? items[index] : null;
        return item == null ? "" : item.toString();
    }
}
