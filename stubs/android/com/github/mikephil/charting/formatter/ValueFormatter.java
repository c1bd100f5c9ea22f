/*
 * Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting), which is not served
 * here: turns an axis or point value into the text the chart draws.
 */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
