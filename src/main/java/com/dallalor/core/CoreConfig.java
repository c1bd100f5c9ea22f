/*
 * Keeps one lazily created instance that holds the Application passed to init. CoreSPEngine and
 * NetworkUtil read it through getApplication, which returns null until init has run, so init must
 * be called before either of them.
 */
package com.dallalor.core;

import android.app.Application;

/**
 * core 库配置
 */
public class CoreConfig {

    /**
     * 是否开启了通知权限：开启时用系统 Toast，否则用页面内的 MyToast
     */
    public static boolean isNotificationEnable = true;

    private static CoreConfig instance;

    private Application application;

    private CoreConfig() {
    }

    public static synchronized CoreConfig getInstance() {
        if (instance == null) {
            instance = new CoreConfig();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
