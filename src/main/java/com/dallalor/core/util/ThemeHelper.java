/*
 * Reads the saved UI mode string on each call and maps it either to an AppCompat night mode or to
 * a display label. Both methods repeat the same three-way choice, so a new mode has to be added to
 * each.
 */
package com.dallalor.core.util;

import androidx.appcompat.app.AppCompatDelegate;

import com.dallalor.core.data.CoreConstants;
import com.dallalor.core.data.CoreSPEngine;

/**
 * 深色/浅色主题，保存在 CoreConstants.SP_KEY_UI_MODE，未设置时跟随系统
 */
public class ThemeHelper {

    public static void setTheme() {
        String mode = CoreSPEngine.getInstance().getString(CoreConstants.SP_KEY_UI_MODE);
        if (CoreConstants.UI_MODE_DARK.equals(mode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (CoreConstants.UI_MODE_LIGHT.equals(mode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            // Any other value, including null when nothing was saved, falls back to following the
            // system setting.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    public static String getThemeText() {
        String mode = CoreSPEngine.getInstance().getString(CoreConstants.SP_KEY_UI_MODE);
        if (CoreConstants.UI_MODE_DARK.equals(mode)) {
            return "深色";
        } else if (CoreConstants.UI_MODE_LIGHT.equals(mode)) {
            return "浅色";
        } else {
            return "跟随系统";
        }
    }
}
