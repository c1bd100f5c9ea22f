/*
 * A text view that rounds the corners of its GradientDrawable background each time its size
 * changes. The constructors read the corner settings from XML attributes once, and onSizeChanged
 * applies them. By default the shape is a pill with radius half the height; otherwise it uses one
 * shared radius if one is set, or else a radius for each corner.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dallalor.core.R;

public class RoundRectBgTextView extends AppCompatTextView {
    /**
     * Defaults to true, so the radius attributes take effect only when rrb_is_half is set false in
     * XML.
     */
    boolean is_half;
    /**
     * -1 means no shared radius was given; only then are the per-corner radii used.
     */
    int rrb_radius;
    int rrb_radiusTopLeft;
    int rrb_radiusTopRight;
    int rrb_radiusBottomLeft;
    int rrb_radiusBottomRight;

    public RoundRectBgTextView(Context context) {
        this(context, null);
    }

    public RoundRectBgTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectBgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context mContext, AttributeSet attrs) {
        // Attributes come only from the layout, since init passes no default style to this lookup.
        TypedArray types = mContext.obtainStyledAttributes(attrs, R.styleable.RoundRectBgTextView);
        is_half = types.getBoolean(R.styleable.RoundRectBgTextView_rrb_is_half, true);
        rrb_radius = types.getDimensionPixelSize(R.styleable.RoundRectBgTextView_rrb_radius, -1);
        rrb_radiusTopLeft = types.getDimensionPixelSize(R.styleable.RoundRectBgTextView_rrb_radiusTopLeft, -1);
        rrb_radiusTopRight = types.getDimensionPixelSize(R.styleable.RoundRectBgTextView_rrb_radiusTopRight, 0);
        rrb_radiusBottomLeft = types.getDimensionPixelSize(R.styleable.RoundRectBgTextView_rrb_radiusBottomLeft, 0);
        rrb_radiusBottomRight = types.getDimensionPixelSize(R.styleable.RoundRectBgTextView_rrb_radiusBottomRight, 0);
        // This second read replaces the one above, so a missing top-left radius ends up 0 rather
        // than -1.
        rrb_radiusTopLeft = types.getDimensionPixelSize(R.styleable.RoundRectBgTextView_rrb_radiusTopLeft, 0);
        types.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a GradientDrawable background is reshaped; any other background is left unchanged.
        // This runs on every size change, so the radius keeps up with the current height. The
        // drawable is mutated first, so views sharing its resource keep their own radius.
        Drawable bgDrawable = getBackground();
        if (bgDrawable instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) bgDrawable.mutate();
            // h / 2 is integer division before the 0.5f is added, so h = 41 gives 20 + 0.5 = 20.5
            // px.
            if (is_half) gd.setCornerRadius(h / 2 + 0.5f);
            else {
                if (rrb_radius != -1) {
                    gd.setCornerRadius(rrb_radius);
                } else {
                    // 左上。右上、右下、左下
                    gd.setCornerRadii(new float[]{rrb_radiusTopLeft, rrb_radiusTopLeft, rrb_radiusTopRight, rrb_radiusTopRight, rrb_radiusBottomRight, rrb_radiusBottomRight, rrb_radiusBottomLeft, rrb_radiusBottomLeft, rrb_radiusBottomLeft});
                }
            }

        }
    }


}
