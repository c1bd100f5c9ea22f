/*
 * Describes one share option: an image resource and text for display, plus a type that holds one
 * of the seven TYPE_ codes, numbered 1 to 7.
 */
package com.dallalor.zenratia.ui.share;

public class ShareTypeBean
{
    public static int TYPE_WEIXIN = 1;
    public static int TYPE_WX_CIRCLE = 2;
    public static int TYPE_QQ = 3;
    public static int TYPE_QQ_ZONE = 4;
    public static int TYPE_IMG = 5;
    public static int TYPE_COPY = 6;
    public static int TYPE_SAVE_PIC = 7;

    /**
     * 分享的图片
     */
    public int imgRes;

    /**
     * 分享的文字
     */
    public String text;

    /**
     * 分享类型
     */
    public int type;
}
