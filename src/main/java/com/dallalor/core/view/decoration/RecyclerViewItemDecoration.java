/*
 * The Builder collects the colour, the thickness in pixels, and whether lines go above the first
 * item and below the last. The decoration reserves that thickness as item offsets in
 * getItemOffsets and paints the reserved bands in onDraw. Because onDraw reads the decoration
 * heights back from the layout manager, the painted lines follow whatever space was reserved.
 */
package com.dallalor.core.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines of one colour and thickness between the items of a vertical RecyclerView list.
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

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets no space.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int count = state.getItemCount();
        boolean first = position == 0;
        boolean last = position == count - 1;
        // Only the first item can get a top line, and every item gets a bottom line except the
        // last, unless lastLineVisible is set. With 3 items, thickness 2 and both flags off, the
        // bottoms are 2, 2 and 0 and all tops are 0, so two lines separate three items.
        outRect.set(0, first && firstLineVisible ? thickness : 0, 0, !last || lastLineVisible ? thickness : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Nothing is drawn for the default transparent colour or a non-positive thickness,
        // although offsets are still reserved for a transparent colour.
        if (Color.alpha(paint.getColor()) == 0 || thickness <= 0) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding the translation keeps the lines attached to items that are moving in an item
            // animation.
            int tx = Math.round(child.getTranslationX());
            int ty = Math.round(child.getTranslationY());
            int left = lm.getDecoratedLeft(child) + tx;
            int top = lm.getDecoratedTop(child) + ty;
            int right = lm.getDecoratedRight(child) + tx;
            int bottom = lm.getDecoratedBottom(child) + ty;
            // The decorated bounds include the offsets, so the top band is the first topLine
            // pixels inside them and the bottom band the last bottomLine pixels; these heights sum
            // all decorations on the view.
            int topLine = lm.getTopDecorationHeight(child);
            int bottomLine = lm.getBottomDecorationHeight(child);
            if (topLine > 0) {
                c.drawRect(left, top, right, top + topLine, paint);
            }
            if (bottomLine > 0) {
                c.drawRect(left, bottom - bottomLine, right, bottom, paint);
            }
        }
    }

    public static class Builder {
        private int color = Color.TRANSPARENT;
        /**
         * Thickness is in pixels and is used as-is for both offsets and drawing.
         */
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
