package com.dallalor.zenratia.bean;

/**
 * type and position are ints, so a missing value reads as 0.
 */
public class ActivityIconInfo {

    /**
     * type : 1
     * iconSrc : www.baidu.com1.png
     * coverSrc : www.baidu.com1.png
     * position : 1
     */

    public int type;
    public String iconSrc;
    public String coverSrc;
    public int position;

}
