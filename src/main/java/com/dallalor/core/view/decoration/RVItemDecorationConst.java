package com.dallalor.core.view.decoration;

/**
 * Rvの配置モード
 *
 */
public final class RVItemDecorationConst {
    /**
     * 水平
     */
    public static final int MODE_HORIZONTAL = 0;

    /**
     * 垂直
     */
    public static final int MODE_VERTICAL = 1;

    /**
     * グリッド
     */
    public static final int MODE_GRID = 2;

    /**
     * 不明
     */
    public static final int MODE_UNKNOWN = -1;
}
