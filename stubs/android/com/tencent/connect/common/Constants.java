/*
 * Stand-in for com.tencent.connect.common.Constants of the Tencent QQ Open SDK, which is not served
 * here: the request codes under which the QQ app's results come back, and the result extras.
 */
package com.tencent.connect.common;

public final class Constants {

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;

    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    private Constants() {
    }
}
