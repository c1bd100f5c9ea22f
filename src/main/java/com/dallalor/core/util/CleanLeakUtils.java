/*
 * Clears input-method fields that still point at a view of the given context, so that context can
 * be collected once it is destroyed. The fields are read and written through reflection, and
 * fields that point at views of another context are left alone.
 */
package com.dallalor.core.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 清除 InputMethodManager 对已销毁 Activity 的引用
 */
public class CleanLeakUtils {

    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] fieldNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String name : fieldNames) {
            // Each field has its own try block, so a field that this platform's InputMethodManager
            // lacks skips only that field.
            try {
                Field field = imm.getClass().getDeclaredField(name);
                field.setAccessible(true);
                Object obj = field.get(imm);
                if (obj instanceof View) {
                    View view = (View) obj;
                    if (view.getContext() == destContext) {
                        field.set(imm, null);
                    }
                }
            } catch (Throwable t) {
                // 该系统版本没有这个字段
            }
        }
    }
}
