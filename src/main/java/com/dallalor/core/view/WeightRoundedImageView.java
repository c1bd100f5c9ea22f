/*
 * Rounded image view that keeps a fixed width:height ratio, 16:9 by default or as given by the
 * WeightView XML attributes. The rounding comes from RoundedImageView, while onMeasure replaces
 * the height spec with an exact height derived from the offered width. setWeightEnable(false)
 * makes measuring fall back to the parent class unchanged.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dallalor.core.R;
import com.dallalor.core.view.riv.RoundedImageView;

public class WeightRoundedImageView extends RoundedImageView {

    private int weight_width = 16;
    private int weight_height = 9;
    private boolean weightEnable = true;

    public WeightRoundedImageView(Context context) {
        this(context, null);
    }

    public WeightRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes are read only when at least one was supplied; the 16:9 defaults are kept
        // otherwise.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WeightView);
            if (ta != null) {
                weight_height = ta.getInteger(R.styleable.WeightView_weight_height, 9);
                weight_width = ta.getInteger(R.styleable.WeightView_weight_width, 16);
                ta.recycle();
            }
        }
    }

    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!weightEnable) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
            int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
            int sizeHeight = (int) (sizeWidth * 1.0f / weight_width * weight_height);
            // Only the height becomes EXACTLY; the width keeps the size and mode the parent
            // offered.
            super.onMeasure(MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth),
                    MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.EXACTLY));
        }
    }
}
