/*
 * Shows a fixed web page by writing its URL and title into this activity's intent before the
 * inherited initData runs.
 */
package com.dallalor.zenratia.ui.web;

/**
 * 在线客服
 */
public class WebQQServiceActivity extends WebActivity {

    @Override
    protected void initData() {
        getIntent().putExtra("extra_url", "https://service.example/web/kefu.html");
        getIntent().putExtra("web_title", "在线客服");
        super.initData();
    }
}
