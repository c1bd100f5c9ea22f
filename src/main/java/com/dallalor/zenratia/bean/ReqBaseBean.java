/*
 * Empty base class extended by request beans such as ReqCreateOrderBean.
 */
package com.dallalor.zenratia.bean;

public class ReqBaseBean {
}
