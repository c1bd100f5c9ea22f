/*
 * Hosts an in-app browser that loads one http or https address, taken from an intent extra or the
 * intent's data string, and closes at once for anything else. initData reads the intent, installs
 * the page and chrome clients, configures the WebView and starts loading. The clients keep the
 * toolbar title and a progress bar in step with the page and route script alerts and confirms to
 * app dialogs. A long press on an image asks for storage permission, then saves the picture on a
 * worker thread. The title that arrives with the page is kept for the share dialog.
 */
package com.dallalor.zenratia.ui.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Base64;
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

import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.jallenia.livepermissions.LivePermissions;
import com.jallenia.livepermissions.PermissionResult;
import com.dallalor.core.base.BaseActivity;
import com.dallalor.core.dialog.IDialog;
import com.dallalor.core.util.BitmapUtils;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.StringUtil;
import com.dallalor.core.util.ToastUtil;
import com.dallalor.zenratia.HlsApp;
import com.dallalor.zenratia.data.AppConfigKt;
import com.dallalor.zenratia.ui.login.LoginActivity;
import com.dallalor.zenratia.util.QQUtil;
import com.tencent.tauth.Tencent;

public class WebOtherActivity extends BaseActivity implements View.OnClickListener {

    ImageView iv_back;
    ImageView iv_close;
    TextView tv_title;
    ImageView iv_share;
    WebView web_view;
    ProgressBar pb_loading;
    public String url;
    public String title;

    /**
     * Both clients are held so that destroyWebView can detach them; a null field means that client
     * was never set or was already detached.
     */
    WebChromeClient wcc = null;
    WebViewClient wvc = null;

    /**
     * When true, each return to this screen after the first reloads the page; it comes from the
     * resume_refresh extra.
     */
    boolean resumeRefresh;
    /**
     * Set in initData, so the first onResume after it only clears the flag and does not reload.
     */
    boolean isInit;

    /**
     * The share button demands a signed-in user only while this is true.
     */
    boolean shareNeedLogin = false;
    /**
     * 分享标题
     */
    String shareTitle;

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(com.dallalor.core.R.id.iv_back);
        iv_close = (ImageView) findViewById(com.zenratia.epaper.R.id.iv_close);
        tv_title = (TextView) findViewById(com.zenratia.epaper.R.id.tv_title);
        web_view = (WebView) findViewById(com.dallalor.core.R.id.web_view);
        pb_loading = (ProgressBar) findViewById(com.dallalor.zenratia.R.id.pb_loading);
        iv_share = (ImageView) findViewById(com.zenratia.epaper.R.id.iv_share);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        isInit = true;
        // The explicit extra wins; the data string is only a fallback when the extra is absent or
        // empty, as when the screen is opened from a link.
        url = intent.getStringExtra("extra_url");
        if (StringUtil.isEmpty(url)) {
            url = intent.getDataString();
        }
        if (StringUtil.isEmpty(url)) {
            finish();
            return;
        }
        // A string with no scheme parses to a null scheme, which matches neither comparison, so
        // the activity closes as it does for any scheme other than http or https.
        String scheme = Uri.parse(url).getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            finish();
            return;
        }
        title = intent.getStringExtra("web_title");
        resumeRefresh = intent.getBooleanExtra("resume_refresh", false);
        // This fixed caption shows until a page title arrives; the clients below replace it.
        tv_title.setText("推荐赚助学金");
        wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any address that does not begin with "http" goes to the system as an ACTION_VIEW
                // intent, and a missing handler is ignored; returning true stops the WebView from
                // loading it. Web addresses return false and load in place.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error, so such pages stay blank
                // instead of loading.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb_loading.setVisibility(View.GONE);
                // The document title is used here only when the caller passed no web_title extra.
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
                // Unlike onPageFinished, this sets the caption even when web_title was given, and
                // it records the title that the share button needs.
                if (!StringUtil.isEmpty(title)) {
                    tv_title.setText(title);
                    shareTitle = title;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides once loading passes 70 percent: at 71 it is gone, at 70 it still
                // shows.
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
                // The message is shown in an app dialog while the script is confirmed straight
                // away, so the page never waits for the user; returning true suppresses the
                // WebView's own alert.
                IDialog.getInstance().showMessageDialog(mThis, null, message, "确定", true, null);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The script stays blocked until the user picks a button: the positive button
                // confirms and any other button cancels.
                Dialog dialog = IDialog.getInstance().showChooseDialog(mThis, null, message,
                        true, which -> {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                result.confirm();
                            } else {
                                result.cancel();
                            }
                        });

                // Outside taps cannot close the dialog, and a back-press cancel still answers the
                // script, so the JsResult always gets an answer.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(dialog1 -> result.cancel());
                return true;
            }
        };
        web_view.setWebViewClient(wvc);
        web_view.setWebChromeClient(wcc);
        web_view.requestFocusFromTouch();
        // Several settings below are called more than once with different values; the last call
        // wins, so zoom ends up off, the wide viewport on, and the layout single-column at a
        // 12-point default font.
        WebSettings settings = web_view.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setSavePassword(false);//设置不保存密码
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setBuiltInZoomControls(true);//设置支持缩放
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        // 支持JavaScript
        settings.setJavaScriptEnabled(true);
        // 支持缩放
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(true);

        // 多窗口
        settings.supportMultipleWindows();
        // 缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // File access, geolocation and automatic script-opened windows are enabled here, alongside
        // JavaScript and DOM storage.
        settings.setAllowFileAccess(true);// 允许访问文件
        settings.setNeedInitialFocus(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕大小
        settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        settings.setMediaPlaybackRequiresUserGesture(false);// 无需用户手势即可播放媒体
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);

        settings.setUseWideViewPort(true);
        // 设置布局方式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultFontSize(12);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

        settings.getUserAgentString();

        // Mixed content control exists only from API 21; from there on, http resources are refused
        // inside https pages.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        web_view.loadUrl(url);
    }

    @Override
    protected void bindEvent() {
        iv_share.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        web_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The hit test reflects the element under the long press; its extra holds the
                // image address, either a web address or an inline data URI.
                final WebView.HitTestResult hitTestResult = web_view.getHitTestResult();
                // 如果是图片类型或者是带有图片链接的类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    LivePermissions livePermissions = new LivePermissions(mThis);
                    livePermissions.request("android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE").
                            observe(mThis, new Observer<PermissionResult>() {
                                @Override
                                public void onChanged(PermissionResult permissionResult) {
                                    // Grant means both permissions were given; Rationale means the
                                    // user refused but may be asked again; any other result is
                                    // taken as a refusal that will not be asked again.
                                    if (permissionResult instanceof PermissionResult.Grant) {
                                        // 用户同意了请求权限
                                        String picUrl = hitTestResult.getExtra();
                                        // Saving runs off the main thread because decoding and
                                        // writing a large image can be slow.
                                        new Thread(() -> saveImage(picUrl)).start();
                                    } else if (permissionResult instanceof PermissionResult.Rationale) {
                                        // 用户拒绝了权限
                                        ToastUtil.showToastShort("权限拒绝");
                                    } else {
                                        // 用户点击了不在询问
                                        ToastUtil.showToastShort("请打开文件存储权限后重试");
                                    }
                                }
                            });


                    // Returning true consumes the long press only for images, so other elements
                    // keep the WebView's default long-press handling.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Addresses starting with "http" are fetched with Glide and saved from its callback; anything
     * else is treated as an inline data URI and decoded locally. The success toast appears only
     * when the saver returns a non-empty result; failures in the non-http branch show a failure
     * toast on the UI thread.
     */
    public void saveImage(String picUrl) {
        try {
            if (picUrl.startsWith("http")) {
                Glide.with(mThis)
                        .asBitmap()
                        .load(picUrl)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                LogUtil.writeDebug("下载失败");
                                // Returning false lets Glide carry on with its normal failure
                                // handling; only a debug line is logged here.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                try {

                                    // A non-empty return from the saver is taken as success; an
                                    // empty one gets no toast at all.
                                    if (!StringUtil.isEmpty(BitmapUtils.savePictureToLocal(mThis, resource))) {
                                        HlsApp.instance.getMHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showToastShort("保存成功");
                                            }
                                        });
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } else {
                // A data string with no comma makes the lookup of the second part throw, which
                // lands in the outer catch and shows the failure toast.
                Bitmap bitmap = webData2bitmap(picUrl);
                if (null != bitmap) {
                    if (!StringUtil.isEmpty(BitmapUtils.savePictureToLocal(mThis, bitmap))) {
                        HlsApp.instance.getMHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToastShort("保存成功");
                            }
                        });
                    }
                } else {
                    runOnUiThread(() -> ToastUtil.showToastShort("保存失败"));
                }
            }
        } catch (Exception e) {
            runOnUiThread(() -> ToastUtil.showToastShort("保存失败"));
            e.printStackTrace();
        }
    }

    /**
     * 把base64图片数据转换成Bitmap
     */
    public Bitmap webData2bitmap(String data) {
        // For "data:image/png;base64,AAAA" the split gives the header and "AAAA", and only the
        // part after the first comma is decoded. Malformed Base64 throws before the try block, so
        // the caller's catch handles it.
        String[] ss = data.split(",");
        byte[] bytes = Base64.decode(ss[1], Base64.DEFAULT);
        try {
            // BitmapFactory returns null for bytes it cannot decode, and the caller treats that
            // null as a failed save.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap;
        } catch (Exception e) {
            LogUtil.writeDebug("生成图片错误");
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only on a genuine return to the screen, and only when the caller asked for it;
        // the first resume after initData is skipped.
        if (!isInit) {
            if (resumeRefresh) {
                web_view.reload();
            }
        }
        isInit = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.dallalor.core.R.id.iv_back) {
            onBackPressed();
        } else if (id == com.zenratia.epaper.R.id.iv_close) {
            finish();
        } else if (id == com.zenratia.epaper.R.id.iv_share) {
            // A user who is not signed in is sent to login and no dialog opens; sharing then needs
            // a second tap.
            if (shareNeedLogin && !AppConfigKt.getLoginState()) {
                LoginActivity.Companion.start(mThis);
                return;
            }
            // The dialog needs both the current page address and a title received from the page,
            // so before a title arrives the button does nothing.
            if (!StringUtil.isEmpty(web_view.getUrl()) && !StringUtil.isEmpty(shareTitle)) {
                new WebShareDialog(mThis, web_view.getUrl(), shareTitle).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results from the QQ share flow to the Tencent SDK so that it can deliver its
        // callbacks.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QQUtil.BaseUIListener());
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only when there is nothing to go
        // back to, while the close button always finishes.
        if (web_view.canGoBack()) {
            web_view.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the base class finishes its own destruction.
        destroyWebView();
        super.onDestroy();
    }

    /**
     * 回收webview的资源
     */
    protected void destroyWebView() {
        // Clients are detached before destroy so that late page events cannot reach this
        // activity's views after teardown.
        if (null != wvc) {
            web_view.setWebViewClient(null);
            wvc = null;
        }
        if (null != wcc) {
            web_view.setWebChromeClient(null);
            wcc = null;
        }
        web_view.removeAllViews();
        web_view.destroy();
        web_view.setVisibility(View.GONE);
    }

    /**
     * An empty address starts nothing. Only the extra_url extra is set, so the title stays unset
     * and resume reloads stay off.
     */
    public static void showActivity(Context context, String url) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebOtherActivity.class);
        intent.putExtra("extra_url", url);

        // Starting an activity from a context that is not an Activity requires the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return com.dallalor.zenratia.R.layout.activity_web;
    }
}
