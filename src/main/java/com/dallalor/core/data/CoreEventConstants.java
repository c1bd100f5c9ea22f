package com.dallalor.core.data;

/**
 * 核心事件
 */
public interface CoreEventConstants {

    /**
     * 回到前台
     */
    String EVENT_TO_FOREGROUND = "to_foreground";
    /**
     * 退到后台
     */
    String EVENT_TO_BACKGROUND = "to_background";
    /**
     * 登出
     */
    String EVENT_LOGOUT = "logout";
    /**
     * 登录成功
     */
    String EVENT_LOGIN_SUCCESS = "login_success";
    /**
     * 网络变化
     */
    String EVENT_NET_CHANGE = "net_change";
    /**
     * 扫一扫
     */
    String EVENT_SCAN_RESULT = "scan_result";
}
