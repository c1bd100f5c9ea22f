/*
 * Clips an image view to rounded corners or an oval. The attribute constructor reads one radius
 * from riv_corner_radius and copies it to all four corners, and it reads the riv_oval flag. On
 * every draw the clip path is rebuilt from the current size, and the superclass draws the image
 * inside it.
 */
package com.dallalor.core.view.riv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dallalor.core.R;

/**
 * An ImageView drawn with rounded corners (riv_corner_radius) or as an oval (riv_oval).
 */
public class RoundedImageView extends AppCompatImageView {

    /** top-left, top-right, bottom-right, bottom-left */
    protected final float[] mCornerRadii = new float[4];
    private boolean mIsOval;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    /**
     * This constructor reads no attributes, so all radii stay 0 and the view is not oval, giving
     * square corners.
     */
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        float radius = ta.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
        mIsOval = ta.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        ta.recycle();
        for (int i = 0; i < mCornerRadii.length; i++) {
            mCornerRadii[i] = radius;
        }
    }

    public boolean isOval() {
        return mIsOval;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (mIsOval) {
            clipPath.addOval(bounds, Path.Direction.CW);
        } else {
            // addRoundRect needs an x and a y radius for each corner, eight values in all, so each
            // stored radius is used twice. For example, a radius of 8 on every corner gives
            // circular 8-pixel corners.
            clipPath.addRoundRect(bounds, new float[]{
                    mCornerRadii[0], mCornerRadii[0], mCornerRadii[1], mCornerRadii[1],
                    mCornerRadii[2], mCornerRadii[2], mCornerRadii[3], mCornerRadii[3]}, Path.Direction.CW);
        }
        // Saving first and then restoring to that count confines the clip to this view's own
        // drawing.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
