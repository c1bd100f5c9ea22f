package com.dallalor.core.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Divider lines of one colour and thickness between the items of a RecyclerView; the mode
 * (RVItemDecorationConst) follows the layout manager.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final int thickness;
    private final boolean firstLineVisible;
    private final boolean lastLineVisible;
    private final Paint paint;

    private RecyclerViewItemDecoration(Builder builder) {
        thickness = builder.thickness;
        firstLineVisible = builder.firstLineVisible;
        lastLineVisible = builder.lastLineVisible;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
    }

    private int getMode(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager || lm instanceof StaggeredGridLayoutManager) {
            return RVItemDecorationConst.MODE_GRID;
        }
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL
                    ? RVItemDecorationConst.MODE_HORIZONTAL : RVItemDecorationConst.MODE_VERTICAL;
        }
        return RVItemDecorationConst.MODE_UNKNOWN;
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanCount();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getSpanCount();
        }
        return 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int count = state.getItemCount();
        boolean first = position == 0;
        boolean last = position == count - 1;
        switch (getMode(parent)) {
            case RVItemDecorationConst.MODE_VERTICAL:
                outRect.set(0, first && firstLineVisible ? thickness : 0, 0,
                        !last || lastLineVisible ? thickness : 0);
                break;
            case RVItemDecorationConst.MODE_HORIZONTAL:
                outRect.set(first && firstLineVisible ? thickness : 0, 0,
                        !last || lastLineVisible ? thickness : 0, 0);
                break;
            case RVItemDecorationConst.MODE_GRID: {
                int span = getSpanCount(parent);
                int column = position % span;
                int row = position / span;
                int lastRow = (count - 1) / span;
                // each column gives up the same width, so the columns stay equally wide
                int left = column * thickness / span;
                int right = thickness - (column + 1) * thickness / span;
                int top = row == 0 && firstLineVisible ? thickness : 0;
                int bottom = row != lastRow || lastLineVisible ? thickness : 0;
                outRect.set(left, top, right, bottom);
                break;
            }
            default:
                outRect.set(0, 0, 0, 0);
                break;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (Color.alpha(paint.getColor()) == 0 || thickness <= 0) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm == null) {
            return;
        }
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = lm.getDecoratedLeft(child);
            int top = lm.getDecoratedTop(child);
            int right = lm.getDecoratedRight(child);
            int bottom = lm.getDecoratedBottom(child);
            offsets.set(lm.getLeftDecorationWidth(child), lm.getTopDecorationHeight(child),
                    lm.getRightDecorationWidth(child), lm.getBottomDecorationHeight(child));
            int tx = Math.round(child.getTranslationX());
            int ty = Math.round(child.getTranslationY());
            left += tx;
            right += tx;
            top += ty;
            bottom += ty;
            if (offsets.top > 0) {
                c.drawRect(left, top, right, top + offsets.top, paint);
            }
            if (offsets.bottom > 0) {
                c.drawRect(left, bottom - offsets.bottom, right, bottom, paint);
            }
            if (offsets.left > 0) {
                c.drawRect(left, top + offsets.top, left + offsets.left, bottom - offsets.bottom, paint);
            }
            if (offsets.right > 0) {
                c.drawRect(right - offsets.right, top + offsets.top, right, bottom - offsets.bottom, paint);
            }
        }
    }

    public static class Builder {
        private int color = Color.TRANSPARENT;
        private int thickness = 1;
        private boolean firstLineVisible = false;
        private boolean lastLineVisible = false;

        public Builder(Context context) {
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder thickness(int thickness) {
            this.thickness = thickness;
            return this;
        }

        public Builder firstLineVisible(boolean visible) {
            this.firstLineVisible = visible;
            return this;
        }

        public Builder lastLineVisible(boolean visible) {
            this.lastLineVisible = visible;
            return this;
        }

        public RecyclerViewItemDecoration create() {
            return new RecyclerViewItemDecoration(this);
        }
    }
}
