package com.dallalor.zenratia.bean;

public class BannerBean {

    /**
     * img : b47600afe0338ee05c0d39e7e919d7ed.png
     * url : https://www.baidu.com
     * type : {"value":"1","label":"内部链接"}
     */

    public String img;
    public String url;
    /**
     * type is an object, not a plain value; its value is a String such as "1".
     */
    public TypeBean type;
    public static class TypeBean {
        /**
         * value : 1
         * label : 内部链接
         */

        public String value;
        public String label;
    }
}
