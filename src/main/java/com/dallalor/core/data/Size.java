/*
 * Plain mutable holder of two integer dimensions, both 0 until set.
 */
package com.dallalor.core.data;

/**
 * 宽高
 */
public class Size {
    public int width;
    public int height;
}
