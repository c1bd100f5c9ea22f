/*
 * Hides the soft keyboard using the window token of a view, falling back to the activity's decor
 * view when nothing has focus.
 */
package com.dallalor.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyBoardUtil {

    /**
     * 隐藏软键盘：有焦点的 View 优先，否则用 DecorView
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeypad(view);
    }

    /**
     * The view must not be null; a view that is not attached to a window has no token, and the
     * hide request then has no effect.
     */
    public static void hideSoftKeypad(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
