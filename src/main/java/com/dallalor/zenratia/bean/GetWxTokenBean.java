/*
 * Holds a token response as strings, plus errcode and errmsg for error reporting.
 */
package com.dallalor.zenratia.bean;

public class GetWxTokenBean {
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String errmsg;
    public int errcode;
}
