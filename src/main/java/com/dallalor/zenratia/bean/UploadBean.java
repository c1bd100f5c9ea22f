package com.dallalor.zenratia.bean;

/**
 * Every field is a string, even the numeric ones like size and code; width and height may come
 * back empty.
 */
public class UploadBean {

    /**
     * bucket : b-sms
     * filename : 9a8a7f880bb2adfbeffd8211053c9050xyj_message.xml
     * mimeType : application/xml
     * size : 2219
     * width :
     * height :
     * code : 200
     * msg : 成功！
     */

    public String bucket;
    public String filename;
    public String mimeType;
    public String size;
    public String width;
    public String height;
    public String code;
    public String msg;
}
