/*
 * Stand-in for MPAndroidChart's Description (com.github.mikephil.charting), which is not served
 * here: the chart's description; this stand-in carries no text, so it draws nothing.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
