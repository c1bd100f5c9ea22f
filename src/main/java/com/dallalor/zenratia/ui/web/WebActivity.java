/*
 * Shows one web page in a WebView, opened through showActivity or by a VIEW intent's data URL.
 * initData reads the URL and optional title, installs clients that drive the progress bar and
 * title and hand non-http links to other apps, configures WebSettings, and loads the URL. onResume
 * can reload the page on later returns. The back, close and share buttons handle navigation and
 * WebShareDialog, and onDestroy detaches the clients before destroying the WebView.
 */
package com.dallalor.zenratia.ui.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallalor.core.R;
import com.dallalor.core.base.BaseActivity;
import com.dallalor.core.dialog.IDialog;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.StringUtil;
import com.dallalor.zenratia.data.AppConfigKt;
import com.dallalor.zenratia.ui.login.LoginActivity;
import com.dallalor.zenratia.util.QQUtil;
import com.tencent.tauth.Tencent;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_back,iv_share, iv_close;

    TextView tv_title;
    WebView web_view;
    ProgressBar pb_loading;
    WebChromeClient wcc = null;
    WebViewClient wvc = null;
    /**
     * isInit is true from initData until the end of the first onResume, so the resume right after
     * creation never reloads the page.
     */
    boolean isInit;
    //返回页面时是否刷新
    boolean resumeRefresh;
    //url分享的标题
    String shareTitle;
    //是否需要登录才能分享，默认false
    boolean shareNeedLogin = false;

    @Override
    protected int getLayoutResId() {
        return com.dallalor.zenratia.R.layout.activity_web;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        // Views come from three R classes, and the activity_web layout must contain every id,
        // because setText and setOnClickListener run on these fields later.
        iv_close = findViewById(com.zenratia.epaper.R.id.iv_close);
        tv_title = findViewById(com.zenratia.epaper.R.id.tv_title);
        web_view = findViewById(R.id.web_view);
        pb_loading = findViewById(com.dallalor.zenratia.R.id.pb_loading);
        iv_share = findViewById(com.zenratia.epaper.R.id.iv_share);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        isInit = true;
        //获取参数地址
        url = intent.getStringExtra("extra_url");
        // extra_url takes priority and a VIEW intent's data string is the fallback; with neither,
        // the activity finishes before any WebView setup.
        if (StringUtil.isEmpty(url)) {
            url = intent.getDataString();
            if (StringUtil.isEmpty(url)) {
                finish();
                return;
            }
        }
        LogUtil.writeDebug("url:" + url);
        // title stays null when the caller passed none, and the empty title is then filled from
        // the page in the client callbacks.
        title = intent.getStringExtra("web_title");
        resumeRefresh = intent.getBooleanExtra("resume_refresh", false);
        tv_title.setText(title);

        wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //链接过滤,处理APP-SCHEME
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        //没有可处理该链接的应用
                    }
                    return true;
                }
                // Returning false lets the WebView load http and https links itself.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error, so such a page is not
                // shown.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //加载完成
                pb_loading.setVisibility(View.GONE);
                // title here is the field holding the caller's title, so the page title is shown
                // only when none was supplied.
                if (!StringUtil.isEmpty(view.getTitle()) && StringUtil.isEmpty(title)) {
                    tv_title.setText(view.getTitle());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        };
        wcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The parameter shadows the field, so WebActivity.this.title is needed to test the
                // caller's title.
                if (!StringUtil.isEmpty(title) && StringUtil.isEmpty(WebActivity.this.title)) {
                    tv_title.setText(title);
                }
                // Once shareTitle is non-empty it is kept, so later pages reached by navigation
                // share under the first page title received.
                if (StringUtil.isEmpty(shareTitle)) {
                    shareTitle = title;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress above 70 counts as loaded: the bar is hidden and a missing title is
                // filled; at 70 or below the bar is shown again.
                if (newProgress > 70) {
                    if (StringUtil.isEmpty(title)) {
                        tv_title.setText(view.getTitle());
                    }
                    pb_loading.setVisibility(View.GONE);
                } else {
                    pb_loading.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert is confirmed at once, so the script continues without waiting for the
                // dialog to close.
                IDialog.getInstance().showMessageDialog(mThis, null, message, "确定", true, null);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Dialog dialog = IDialog.getInstance().showChooseDialog(mThis, null, message, true, what ->
                {
                    // Only the value -1 from the dialog callback confirms; every other value
                    // cancels, so the page's confirm() returns false.
                    if (-1 == what) {
                        result.confirm();
                    } else {
                        result.cancel();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                // Dismissing with back also cancels the JsResult, so the script still gets an
                // answer if no button was pressed.
                dialog.setOnCancelListener(dia ->
                {
                    result.cancel();
                });

                return true;
            }

        };

        // 设置WebViewClient和WebChromeClient对象
        web_view.setWebViewClient(wvc);
        web_view.setWebChromeClient(wcc);
        web_view.requestFocusFromTouch();

        // Several settings are set more than once, and each later call overrides the earlier ones.
        // The effective values are wide viewport and overview mode on, zoom support and zoom
        // controls off, single-column layout, and a default font size of 12.
        WebSettings w = web_view.getSettings();
        w.setDomStorageEnabled(true);
        w.setBlockNetworkImage(false);
        w.setSavePassword(false);

        w.setDefaultTextEncodingName("utf-8");
        w.setBuiltInZoomControls(true);
        w.setUseWideViewPort(true);// 缩放至屏幕的大小

        w.setLoadWithOverviewMode(true);

        //设置WebView属性，能够执行Javascript脚本
          w.setJavaScriptEnabled(true);
          w.setUseWideViewPort(false);
          w.setBuiltInZoomControls(true); // 设置显示缩放按钮
          w.setSupportZoom(true); // 支持缩放
        w.supportMultipleWindows();
        // LOAD_NO_CACHE makes every load, including reloads from onResume, go to the network.
        w.setCacheMode(WebSettings.LOAD_NO_CACHE);
        w.setAllowFileAccess(true);
        w.setNeedInitialFocus(true);

        w.setJavaScriptCanOpenWindowsAutomatically(true);
        w.setLoadWithOverviewMode(true);
        w.setLoadsImagesAutomatically(true);
        w.setJavaScriptCanOpenWindowsAutomatically(true);
        w.setSupportZoom(true);
        w.setUseWideViewPort(true);
        w.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        w.setDefaultFontSize(12);
        w.setSupportZoom(false);
        w.setBuiltInZoomControls(false);

        // 开启WebView支持Geolocation
        w.setGeolocationEnabled(true);
        w.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        //追加userAgent数据
        String agent = w.getUserAgentString() + " app-android";
        // Pages receive the default user agent followed by " app-android".
        w.setUserAgentString(agent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, an https page may not load http subresources.
            w.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        web_view.loadUrl(url);
    }

    @Override
    protected void bindEvent() {
        iv_share.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the first onResume after creation only clears isInit. Returning from another
        // activity then reloads the page only if resume_refresh was true.
        if (!isInit && resumeRefresh) {
            web_view.reload();
        }
        isInit = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // Routing through onBackPressed steps back through the web history before leaving the
            // activity.
            onBackPressed();
        } else if (id == com.zenratia.epaper.R.id.iv_close) {
            finish();
        } else if (id == com.zenratia.epaper.R.id.iv_share) {
            // When login is required and the user is not logged in, the login screen opens instead
            // of the share dialog.
            if (shareNeedLogin && !AppConfigKt.getLoginState()) {
                //需要登录
                LoginActivity.Companion.start(mThis);
                return;
            }
            //分享
            String title = shareTitle;
            if (StringUtil.isEmpty(title)) {
                title = this.title;
            }
            if (!StringUtil.isEmpty(title) && !StringUtil.isEmpty(url)) {
                new WebShareDialog(mThis, url, title).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the Tencent SDK so a QQ share that returns to this
        // activity reaches its listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QQUtil.BaseUIListener());
    }

    @Override
    public void onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the base class teardown runs.
        destroyWebView();
        super.onDestroy();
    }


    /**
     * 释放WebView
     */
    protected void destroyWebView() {
        // The clients are detached first so no callback reaches this activity's views while the
        // WebView is torn down.
        if (wvc != null) {
            web_view.setWebViewClient(null);
            wvc = null;
        }
        if (wcc != null) {
            web_view.setWebChromeClient(null);
            wcc = null;
        }
        web_view.removeAllViews();
        // After destroy() the WebView must not be used again; only its visibility is changed
        // afterwards.
        web_view.destroy();
        web_view.setVisibility(View.GONE);
    }

    /**
     * Both are set in initData: url from the intent (required) and title from the web_title extra
     * (may be null).
     */
    public String url;
    public String title;

    public static void showActivity(Context context, String url, String title) {
        showActivity(context, url, title, false);
    }

    /**
     * An empty url starts nothing. The title and resume_refresh extras are added only when set,
     * and initData reads absent ones as null and false.
     */
    public static void showActivity(Context context, String url, String title, boolean resumeRefresh) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("extra_url", url);
        if (!StringUtil.isEmpty(title)) {
            intent.putExtra("web_title", title);
        }
        if (resumeRefresh) {
            intent.putExtra("resume_refresh", resumeRefresh);
        }
        // A non-Activity context has no task to join, so FLAG_ACTIVITY_NEW_TASK is needed for
        // startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
