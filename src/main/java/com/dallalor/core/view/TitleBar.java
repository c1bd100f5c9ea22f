/*
 * Builds a title bar by inflating the title_bar layout into itself and exposing its back, title
 * and right text views. Optional attributes set the title text and show or hide the back view and
 * divider. A tap on the back view calls onBackPressed on the hosting Activity.
 */
package com.dallalor.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalor.core.R;

public class TitleBar extends LinearLayout implements View.OnClickListener {

    public TextView tv_back, tv_title, tv_right;
    private View line1;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        // Attaching to this adds the layout's views as children, so the findViewById calls below
        // find them.
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        tv_back = findViewById(R.id.tv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_right = findViewById(R.id.tv_right);
        line1 = findViewById(R.id.line1);
        tv_back.setOnClickListener(this);


        //处理属性
        if (attrs == null || attrs.getAttributeCount() <= 0) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        if (typedArray == null) {
            return;
        }
        typedArray.getIndexCount();

        String titleText = typedArray.getString(R.styleable.TitleBar_title_text);
        boolean leftVisible = typedArray.getBoolean(R.styleable.TitleBar_left_visible, true);
        // INVISIBLE keeps the hidden view's space, so the other views do not shift.
        tv_back.setVisibility(leftVisible ? View.VISIBLE : View.INVISIBLE);
        boolean dividerVisible = typedArray.getBoolean(R.styleable.TitleBar_divider_visible, false);
        line1.setVisibility(dividerVisible ? View.VISIBLE : View.INVISIBLE);
        typedArray.recycle();

        // An empty or missing title leaves the layout's text in place.
        if (!TextUtils.isEmpty(titleText)) {
            tv_title.setText(titleText);
        }


    }

    @Override
    public void onClick(View view) {
        // Does nothing when the context is not an Activity.
        if (view.getId() == R.id.tv_back && getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    public void setTitle(String t) {
        tv_title.setText(t);
    }

    public void setTitle(int res) {
        setTitle(getContext().getString(res));
    }
}
