/*
 * Shared constants: a default page size, millisecond spans, UI mode preference key and values, and
 * lifecycle stage codes numbered 1 to 6.
 */
package com.dallalor.core.data;

/**
 * 基础常量
 */
public interface CoreConstants {
    /**
     * 默认页面大小
     */
    int PAGE_SIZE = 20;
    /**
     * 分钟换算毫秒
     */
    long MINUTE_MILLIS = 1000 * 60;
    long HOUR_MILLIS = 1000 * 60 * 60;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 is computed in int before widening to long, and it stays
     * below Integer.MAX_VALUE.
     */
    long DAY_MILLIS = 1000 * 60 * 60 * 24;

    double DOUBLE_ZERO = 0.00000001;

    String SP_KEY_UI_MODE = "ui_mode";
    String UI_MODE_DARK = "ui_dark";
    String UI_MODE_LIGHT = "ui_light";


    int LIFE_CYCLE_CREATE = 1;
    int LIFE_CYCLE_START = 2;
    int LIFE_CYCLE_RESUME = 3;

    int LIFE_CYCLE_PAUSE = 4;

    int LIFE_CYCLE_STOP = 5;
    int LIFE_CYCLE_DESTROY = 6;

}
