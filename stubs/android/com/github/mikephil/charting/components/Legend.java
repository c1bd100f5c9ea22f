/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting), which is not served here:
 * the colour keys of the data sets under the chart.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
