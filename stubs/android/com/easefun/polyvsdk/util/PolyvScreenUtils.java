/*
 * Stand-in for com.easefun.polyvsdk.util.PolyvScreenUtils of the Polyv video SDK, which is not
 * served here: screen helpers the app calls.
 */
package com.easefun.polyvsdk.util;

import android.app.Activity;
import android.view.View;

public class PolyvScreenUtils {

    public static void hideNavigationBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
