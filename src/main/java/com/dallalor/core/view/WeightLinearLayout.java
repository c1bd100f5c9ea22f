/*
 * Linear layout whose height is forced to its offered width scaled by a width:height ratio, 16:9
 * unless the WeightView XML attributes set another. onMeasure passes the width spec through
 * unchanged but swaps in an exact computed height, so children are measured against that fixed
 * height. setWeightEnable(false) restores normal measuring from the next measure pass.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dallalor.core.R;

public class WeightLinearLayout extends LinearLayout {

    private int weight_width = 16;
    private int weight_height = 9;
    private boolean weightEnable = true;

    public WeightLinearLayout(Context context) {
        this(context, null);
    }

    public WeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With no XML attributes, the 16:9 defaults are kept.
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
            // A 720 px width at 16:9 gives 720 / 16 * 9 = 405 px; any fraction is dropped by the
            // int cast.
            int sizeHeight = (int) (sizeWidth * 1.0f / weight_width * weight_height);
            super.onMeasure(MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth),
                    MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.EXACTLY));
        }
    }
}
