/*
 * Reports whether the system has an active network that is connected. It uses the Application from
 * CoreConfig, so CoreConfig.init must have run first, and a missing connectivity service counts as
 * no network.
 */
package com.dallalor.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallalor.core.CoreConfig;

/**
 * 网络状态
 */
public class NetworkUtil {

    /**
     * @return 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable() {
        Context context = CoreConfig.getInstance().getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
