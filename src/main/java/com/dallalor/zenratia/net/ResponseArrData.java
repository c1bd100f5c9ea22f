/*
 * Generic response holding a code, a message and a list of T; isSuccess accepts only code 200.
 */
package com.dallalor.zenratia.net;

import java.util.ArrayList;

public class ResponseArrData<T> {
    public int code;
    public String msg;
    public ArrayList<T> data;

    public boolean isSuccess() {
        return code == 200;
    }

}
