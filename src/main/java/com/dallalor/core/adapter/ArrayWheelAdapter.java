/*
 * Serves a wheel picker from a list that is held by reference, so later changes to that list show
 * up in the wheel; a null list counts as empty.
 */
package com.dallalor.core.adapter;

import com.contrarywind.adapter.WheelAdapter;

import java.util.List;

/**
 * 列表数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int index) {
        // Any index outside 0 to count minus 1 returns null instead of throwing, and so does every
        // index when the list is null.
        if (index >= 0 && index < getItemsCount()) {
            return items.get(index);
        }
        return null;
    }
}
