/*
 * Generic wrapper whose data list holds items of type T.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ResponsePageList<T> {
    public ArrayList<T> data;
}
