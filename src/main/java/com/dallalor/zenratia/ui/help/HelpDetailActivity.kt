/*
 * Shows one help entry's HTML content in a WebView and adds a feedback action to the title bar.
 * The companion start() puts the entry's quContent into the "arg" extra. initData reads that extra
 * back, wires the title bar, configures the WebView clients and settings, then loads the HTML as
 * wrapped by getHtmlData. Links with non-http schemes leave this screen for an external handler,
 * and back presses walk the WebView history before the activity closes.
 */
package com.dallalor.zenratia.ui.help

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.HelpBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_help_detail.*

class HelpDetailActivity : BaseActivity() {
    override fun initData() {
        super.initData()

        val tv_right = findViewById<TitleBar>(R.id.titlebar).tv_right
        tv_right.visibility = View.VISIBLE
        tv_right.text = "反馈"
        // Feedback needs a logged-in user; without one, the tap opens the login screen instead of
        // FeedbackActivity.
        tv_right.setOnClickListener {
            if (loginState)
                startActivity(Intent(this@HelpDetailActivity, FeedbackActivity::class.java))
            else LoginActivity.start(mThis)
        }
        // This is the raw HTML body passed by start(). It is null when the activity is launched
        // without that extra, and the !! at the load call then throws.
        val html = intent.getStringExtra("arg")

        //显示详情
        val webViewClient = object : WebViewClient() {

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // 证书无效时不继续加载
                handler.cancel()
            }

            // Any URL not starting with "http", such as a mailto: or tel: link, goes to the system
            // as ACTION_VIEW and this screen finishes. Returning true stops the WebView from
            // loading it, even when no app can handle it and the exception is swallowed. Returning
            // false lets the WebView load web links itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW,
                                Uri.parse(url))
                        this@HelpDetailActivity.startActivity(intent)
                        finish()
                    } catch (e: Exception) {
                    }

                    return true
                }

                return false
            }
        }
        val webChromeClient = object : WebChromeClient() {}

        web_view.webViewClient = webViewClient
        web_view.webChromeClient = webChromeClient
        web_view.requestFocusFromTouch()
        val webSetting = web_view.settings
        webSetting.blockNetworkImage = false
        webSetting.savePassword = false
        webSetting.defaultTextEncodingName = "utf-8"
        webSetting.builtInZoomControls = false

        webSetting.setLoadWithOverviewMode(false)
        webSetting.builtInZoomControls = false

        webSetting.javaScriptEnabled = true
        webSetting.allowFileAccess = true
        webSetting.setNeedInitialFocus(true)
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.loadWithOverviewMode = true
        webSetting.loadsImagesAutomatically = true // 支持自动加载图片
        webSetting.javaScriptCanOpenWindowsAutomatically = true

        webSetting.setSupportZoom(true)

        //设置以web视图的方式打开页面
        webSetting.useWideViewPort = true
        //缩放至屏幕的大小
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //设置默认为屏的文字大小
        webSetting.defaultFontSize = 14
        // Mixed-content mode exists only from Lollipop on. Blocking it keeps an https page from
        // pulling in http subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // With a null base URL, the page has no site origin to resolve relative links against.
        web_view.loadDataWithBaseURL(null, getHtmlData(html!!), "text/html", "utf-8", null)
    }

    //对HTML进行包装
    private fun getHtmlData(bodyHTML: String): String {
        // 屏幕自适应
        val head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;}</style></head>"
        // The style resets every element's margin to zero, so the leading non-breaking-space
        // paragraph gives the body some top spacing. Images are stretched to the device width.
        return "$head<body><p>&nbsp;</p>$bodyHTML</body></html>"
    }


    // Back first pops the WebView's own history, so pages reached through links return to the help
    // content before the activity closes.
    override fun onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_help_detail
    }


    companion object {
        /**
         * Only the entry's quContent travels in the intent, under the "arg" key that initData
         * reads.
         */
        fun start(context: Context, helpBan: HelpBean) {

            val intent = Intent(context, HelpDetailActivity::class.java)

            intent.putExtra("arg", helpBan.quContent)

            context.startActivity(intent)
        }
    }
}
