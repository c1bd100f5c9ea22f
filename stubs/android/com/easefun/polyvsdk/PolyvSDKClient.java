/*
 * Stand-in for com.easefun.polyvsdk.PolyvSDKClient of the Polyv video SDK, which is not served
 * here: the single client that keeps the account settings the app gives it.
 */
package com.easefun.polyvsdk;

import android.content.Context;

public class PolyvSDKClient {

    private static PolyvSDKClient instance;

    private String configString;
    private String aesKey;
    private String iv;

    private PolyvSDKClient() {
    }

    public static synchronized PolyvSDKClient getInstance() {
        if (instance == null) {
            instance = new PolyvSDKClient();
        }
        return instance;
    }

    public void settingsWithConfigString(String configString, String aesKey, String iv) {
        this.configString = configString;
        this.aesKey = aesKey;
        this.iv = iv;
    }

    public void initSetting(Context context) {
    }
}
