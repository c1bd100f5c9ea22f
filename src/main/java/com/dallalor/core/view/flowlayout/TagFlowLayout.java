/*
 * Builds one child view per adapter item, in order, so child index and item position stay equal,
 * and keeps the selected positions in its own set. setAdapter, and any setSelectedList call on the
 * adapter, clear that set and rebuild every view from the adapter's pre-checked positions. Taps go
 * through doSelect, which applies maxSelectCount and reports a copy of the selection to the select
 * listener.
 */
package com.dallalor.core.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A FlowLayout whose tags come from a TagAdapter; tapping a tag selects or unselects it, up to
 * maxSelectCount selected tags (-1: no limit).
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelected(HashSet<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> tagAdapter;
    /**
     * 0 makes every tag unselectable; 1 turns taps into a single choice.
     */
    private int maxSelectCount = -1;
    /**
     * Taps change only this set; the adapter's pre-checked set keeps its old contents, so a
     * rebuild restores those instead.
     */
    private final HashSet<Integer> selectedPositions = new HashSet<>();
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public TagAdapter<?> getAdapter() {
        return tagAdapter;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        tagAdapter = adapter;
        if (tagAdapter != null) {
            tagAdapter.setOnDataChangedListener(dataChangedListener);
        }
        selectedPositions.clear();
        changeAdapter();
    }

    private final TagAdapter.OnDataChangedListener dataChangedListener = new TagAdapter.OnDataChangedListener() {
        @Override
        public void onChanged() {
            selectedPositions.clear();
            changeAdapter();
        }
    };

    private <T> View getTagView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void changeAdapter() {
        removeAllViews();
        if (tagAdapter == null) {
            return;
        }
        // Pre-checked positions that are null or out of range are ignored, so positions left over
        // after the list shrinks select nothing.
        for (Integer pos : tagAdapter.getPreCheckedList()) {
            if (pos != null && pos >= 0 && pos < tagAdapter.getCount()) {
                selectedPositions.add(pos);
            }
        }
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            View tagView = getTagView(tagAdapter, i);
            if (selectedPositions.contains(i)) {
                tagView.setSelected(true);
            }
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        // The tag click listener runs first, and its return value does not stop
                        // the selection change below.
                        onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                    doSelect(v, position);
                }
            });
            addView(tagView);
        }
    }

    /**
     * A tap on a selected tag unselects it. With maxSelectCount 1 and one tag selected, the old
     * tag is unselected and the new one selected: {2} plus a tap on 4 gives {4}. Otherwise a tag
     * is added while the selection is under the limit. At the limit the tap is ignored and no
     * listener is called; for example, with limit 2 and {0, 3} selected, a tap on 5 does nothing.
     */
    private void doSelect(View tagView, int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
            tagView.setSelected(false);
        } else if (maxSelectCount == 1 && selectedPositions.size() == 1) {
            Iterator<Integer> it = selectedPositions.iterator();
            int old = it.next();
            selectedPositions.clear();
            View oldView = getChildAt(old);
            if (oldView != null) {
                oldView.setSelected(false);
            }
            selectedPositions.add(position);
            tagView.setSelected(true);
        } else if (maxSelectCount < 0 || selectedPositions.size() < maxSelectCount) {
            selectedPositions.add(position);
            tagView.setSelected(true);
        } else {
            return;
        }
        if (onSelectListener != null) {
            // The listener gets a copy, so changing it does not touch the layout's selection.
            onSelectListener.onSelected(new HashSet<>(selectedPositions));
        }
    }
}
