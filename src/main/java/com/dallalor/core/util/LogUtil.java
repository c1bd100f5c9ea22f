/*
 * Logs under one fixed tag; String.valueOf logs a null message as the text null.
 */
package com.dallalor.core.util;

import android.util.Log;

/**
 * 调试日志，allowD 为 false 时不输出
 */
public class LogUtil {

    private static final String TAG = "zenratia";

    public static boolean allowD = true;

    public static void writeDebug(String msg) {
        if (allowD) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
