/*
 * Plain holder of seven public string fields; expire is kept as text.
 */
package com.dallalor.zenratia.bean;

public class AliOssBean {

    public String accessid;
    public String host;
    public String policy;
    public String signature;
    public String expire;
    public String dir;
    public String callback;


}
