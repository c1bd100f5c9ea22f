/*
 * Builds a toast-like label on demand: show adds a styled TextView to the activity's content
 * frame, anchored at the bottom center, and removes it again after the chosen delay. Each call to
 * show creates a new view, and nothing happens if the activity has no content frame.
 */
package com.dallalor.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 画在 Activity 窗口内的 Toast，用于关闭了通知权限、系统 Toast 可能不显示的情况
 */
public class MyToast {

    private static final long SHORT_MILLIS = 2000;
    private static final long LONG_MILLIS = 3500;

    private final Activity activity;
    private final String text;
    private final int duration;

    private MyToast(Activity activity, String text, int duration) {
        this.activity = activity;
        this.text = text;
        this.duration = duration;
    }

    /**
     * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
     */
    public static MyToast makeText(Activity activity, String text, int duration) {
        return new MyToast(activity, text, duration);
    }

    public void show() {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // Sizes are in dp and converted with the screen density: at density 3, the padding is 30
        // px vertically and 60 px horizontally, the corner radius is 18 px and the bottom margin
        // is 192 px.
        float density = activity.getResources().getDisplayMetrics().density;
        final TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (10 * density);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(6 * density);
        textView.setBackground(bg);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (64 * density);
        content.addView(textView, params);
        // Posting on the label itself ties the removal to that view. Any duration other than
        // Toast.LENGTH_LONG, including custom millisecond values, shows the label for 2000 ms.
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(textView);
            }
        }, duration == Toast.LENGTH_LONG ? LONG_MILLIS : SHORT_MILLIS);
    }
}
