/*
 * Wraps one private SharedPreferences file of the core library with int and string getters and
 * setters. Each call fetches the file through the Application in CoreConfig, so CoreConfig.init
 * must have run first.
 */
package com.dallalor.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallalor.core.CoreConfig;

/**
 * core 库自己的 SharedPreferences
 */
public class CoreSPEngine {

    private static final String SP_NAME = "core_sp";

    private static CoreSPEngine instance;

    private CoreSPEngine() {
    }

    public static synchronized CoreSPEngine getInstance() {
        if (instance == null) {
            instance = new CoreSPEngine();
        }
        return instance;
    }

    private SharedPreferences sp() {
        return CoreConfig.getInstance().getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        sp().edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        return sp().getString(key, "");
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
