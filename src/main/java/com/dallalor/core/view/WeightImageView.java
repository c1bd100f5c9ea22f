/*
 * Image view that sets its height from the width its parent offers, using a width:height ratio
 * that defaults to 16:9 and can come from the WeightView XML attributes or setWHRatio. It can also
 * cover the drawn image with a rectangle in the image_mask colour. The constructor reads the ratio
 * and the mask flag, onMeasure applies the ratio unless setWeightEnable(false) was called, and
 * onDraw paints the mask over the image.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dallalor.core.R;

public class WeightImageView extends AppCompatImageView {

    private int weight_width = 16;
    private int weight_height = 9;
    private boolean weightEnable = true;

    private boolean mask = false;

    public WeightImageView(Context context) {
        this(context, null);
    }

    public WeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read only when the XML supplied at least one; otherwise the 16:9 defaults
        // and no mask stay in place.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WeightView);
            if (ta != null) {
                weight_height = ta.getInteger(R.styleable.WeightView_weight_height, 9);
                weight_width = ta.getInteger(R.styleable.WeightView_weight_width, 16);
                mask = ta.getBoolean(R.styleable.WeightView_mask, false);
                ta.recycle();
            }
        }

        // The mask flag is set only here, so paint exists exactly when onDraw's mask check will
        // use it.
        if (mask) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(R.color.image_mask));
        }
    }

    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    /**
     * The new ratio is used from the next measure pass; this method does not request one itself.
     */
    public void setWHRatio(int width, int height) {
        this.weight_width = width;
        this.weight_height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!weightEnable) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
            int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
            // The cast truncates: a 1080 px width at 16:9 gives 1080 / 16 * 9 = 607.5, so the
            // height is 607 px.
            int sizeHeight = (int) (sizeWidth * 1.0f / weight_width * weight_height);
            super.onMeasure(MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth),
                    MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.EXACTLY));
        }
    }

    Paint paint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mask) {
            // The rectangle is drawn after super.onDraw, so it covers the image rather than
            // sitting under it.
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
