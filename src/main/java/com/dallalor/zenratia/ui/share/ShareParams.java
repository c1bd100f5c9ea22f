/*
 * A mutable holder for share data. The type field takes one of the four TYPE_ constants, and the
 * other public fields carry the text, URLs, image path or bitmaps, and the WeChat or QQ scene for
 * a share of that type.
 */
package com.dallalor.zenratia.ui.share;

import android.graphics.Bitmap;

public class ShareParams
{

    /** 分享网页 */
    public static final int TYPE_WEB_PAGE = 0;
    /** 分享文本 */
    public static final int TYPE_TEXT      = 1;
    /** 分享图片 */
    public static final int TYPE_IMAGE     = 2;
    /** 分享小程序 */
    public static final int TYPE_MINI_PROGRAM  = 3;

    /** 分享类型 */
    public int type;

    public String text;


    public String siteUrl;

    /** 分享到微信的场景 */
    public int wxScene;
    /** 分享到QQ的场景 */
    public int qqScene;

    public String imageUrl;

    /** 文章的标题 */
    public String title;

    /** 文章的图片地址*/
    public String imagePath;
    public String path;

    public Bitmap srcBitmap;
    /** 图片的实体数据 */
    public Bitmap bitmap;






}
