/*
 * A reply envelope that counts as successful only when code is 200.
 */
package com.dallalor.zenratia.net;

public class ResponseData<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == 200;
    }

}
