/*
 * Relative layout that gets its height from its width: the offered width and its mode are kept,
 * and the height becomes width / weight_width * weight_height with an exact mode. The ratio
 * defaults to 16:9 and can be overridden through the WeightView XML attributes. Calling
 * setWeightEnable(false) hands both specs to RelativeLayout unchanged.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dallalor.core.R;

public class WeightRelativeLayout extends RelativeLayout {

    private int weight_width = 16;
    private int weight_height = 9;
    private boolean weightEnable = true;

    public WeightRelativeLayout(Context context) {
        this(context, null);
    }

    public WeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attributes are only read when the XML supplied at least one, so the defaults apply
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
            // The width mode is reused, so an unspecified width of size 0 yields a height of 0.
            int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
            // For a 1080 px width at 16:9 the height is 607 px, because 607.5 is truncated.
            int sizeHeight = (int) (sizeWidth * 1.0f / weight_width * weight_height);
            super.onMeasure(MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth),
                    MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.EXACTLY));
        }
    }
}
