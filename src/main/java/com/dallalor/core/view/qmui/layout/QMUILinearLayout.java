/*
 * A LinearLayout that turns drawing on so its onDraw runs. The two shorter constructors chain down
 * to the three-argument one, which clears the will-not-draw flag.
 */
package com.dallalor.core.view.qmui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * A LinearLayout that draws itself (subclasses draw in onDraw).
 */
public class QMUILinearLayout extends LinearLayout {

    public QMUILinearLayout(Context context) {
        this(context, null);
    }

    public QMUILinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMUILinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default, so without this call any drawing a subclass does in
        // onDraw would never appear.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(@Nullable Canvas canvas) {
        super.onDraw(canvas);
    }
}
