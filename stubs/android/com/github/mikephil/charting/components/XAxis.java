/*
 * Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting), which is not served here:
 * the x axis of a LineChart, drawn above or below the plot.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
