/*
 * Holds the item list and a set of positions to show as selected. TagFlowLayout registers itself
 * as the data-changed listener, and setSelectedList copies the given set and asks that layout to
 * rebuild its tag views.
 */
package com.dallalor.core.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies the tag views of a TagFlowLayout and the positions selected in advance.
 */
public abstract class TagAdapter<T> {

    private final List<T> datas;
    private final Set<Integer> checkedPositions = new HashSet<>();
    private OnDataChangedListener onDataChangedListener;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    interface OnDataChangedListener {
        void onChanged();
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        onDataChangedListener = listener;
    }

    int getCount() {
        // A null list counts as zero items, so the layout then creates no views.
        return datas == null ? 0 : datas.size();
    }

    T getItem(int position) {
        return datas.get(position);
    }

    /**
     * Returns the live set, not a copy; TagFlowLayout only reads it and skips positions outside 0
     * to getCount() - 1.
     */
    Set<Integer> getPreCheckedList() {
        return checkedPositions;
    }

    public void setSelectedList(Set<Integer> set) {
        checkedPositions.clear();
        if (set != null) {
            checkedPositions.addAll(set);
        }
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
