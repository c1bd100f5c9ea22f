/*
 * Stateless helpers for the app's screens: WebView setup with a post-load height check,
 * HTML-to-text conversion and HTML page wrapping, labels for question and order codes, numeric
 * version comparison, countdown formatting, price text sizing, and opening image, web and service
 * screens. Both WebView helpers apply the same settings and defer their height work by 500 ms
 * through HlsApp.instance.mHandler, so that work only runs when the handler exists. No method
 * spawns threads, and the object keeps no state between calls.
 */
package com.dallalor.zenratia.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.view.NestedScrollWebView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.BannerBean
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.ui.web.WebActivity
import com.dallalor.zenratia.ui.web.WebQQServiceActivity

import java.text.DecimalFormat

object AppUtil {


    /**
     * Joins brand and model with a hyphen; for example, brand "abc" and model "X1" give "abc-X1".
     */
    fun getClient(): String {
        return Build.BRAND + "-" + Build.MODEL
    }

    /**
     * A maxHeight of 0 or less turns off the height cap; the default bgColor of 0 is a fully
     * transparent color int.
     */
    fun setWebView(web_view: WebView, maxHeight: Int = 0, bgColor: Int = 0) {
        val websettings = web_view.settings
        websettings.blockNetworkImage = false
        websettings.savePassword = false
        websettings.defaultTextEncodingName = "utf-8"
        websettings.builtInZoomControls = false
        websettings.loadWithOverviewMode = false
        websettings.builtInZoomControls = false
        @Suppress("DEPRECATION")
        websettings.setNeedInitialFocus(true)
        websettings.loadsImagesAutomatically = true
        websettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        websettings.defaultFontSize = 15
        // An HTTPS page will not load any HTTP subresources.
        websettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        web_view.setWebViewClient(object : WebViewClient() {
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel()
            }
            override fun onPageFinished(view: WebView, url: String) {
                // Runs 500 ms after each page finish on the app handler, so view.height reflects
                // the loaded content; if mHandler is null, nothing is scheduled.
                HlsApp.instance.mHandler?.postDelayed(Runnable
                {
                    // scroll back to the top once the page has loaded
                    view.scrollTo(0, 0)
                    if (maxHeight > 0) {
                        // For example, with maxHeight 600 and a rendered height of 900, the view
                        // is clamped to 600 and a NestedScrollWebView scrolls its content itself;
                        // at 500, innerScroll is reset to false.
                        if (view.height > maxHeight) {
                            view.layoutParams.height = maxHeight
                            view.requestLayout()
                            if (view is NestedScrollWebView)
                                view.innerScroll = true
                        }
                        else
                        {
                            if (view is NestedScrollWebView)
                                view.innerScroll = false
                        }
                    }

                }, 500)
            }
        })

        web_view.setBackgroundColor(bgColor)
    }

    /**
     * Uses the same settings as setWebView but never resizes the view; instead it hands the view
     * height to lis, and the background is always transparent.
     */
    fun setAndListenWebView(web_view: WebView, lis: (Int) -> Unit) {
        val websettings = web_view.settings
        websettings.blockNetworkImage = false
        websettings.savePassword = false
        websettings.defaultTextEncodingName = "utf-8"
        websettings.builtInZoomControls = false
        websettings.loadWithOverviewMode = false
        websettings.builtInZoomControls = false
        @Suppress("DEPRECATION")
        websettings.setNeedInitialFocus(true)
        websettings.loadsImagesAutomatically = true
        websettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        websettings.defaultFontSize = 15
        websettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        web_view.setWebViewClient(object : WebViewClient() {
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                handler.cancel()
            }
            override fun onPageFinished(view: WebView, url: String) {
                HlsApp.instance.mHandler?.postDelayed(Runnable
                {
                    // Fires once per onPageFinished, so lis can be called more than once for a
                    // single view.
                    lis(view.height)
                }, 500)
            }
        })

        web_view.setBackgroundColor(0)
    }

    /**
     * Returns null for input StringUtil.isEmpty treats as empty; otherwise the non-null assertion
     * below relies on that check.
     */
    fun fromHtml(bodyHtml: String?): Spanned? {
        return if (StringUtil.isEmpty(bodyHtml)) {
            null
        } else {
            var newHtml = bodyHtml!!
            // Removes one outer paragraph wrapper only when the text starts with "<p>" and ends
            // exactly with "</p>", so "<p>Hi</p>" becomes "Hi" and loses the paragraph spacing.
            if(newHtml.indexOf("<p>") == 0)
            {
                val idx = newHtml.lastIndexOf("</p>")
                if(idx >= 0 && idx == newHtml.length - 4)
                    newHtml = newHtml.substring(3, idx)
            }
            // "\r\n" is replaced before "\n" so a Windows line break becomes one <br /> rather
            // than two; raw newlines would otherwise be collapsed by HTML.
            @Suppress("DEPRECATION")
            Html.fromHtml(newHtml.replace("\r\n", "<br />").replace("\n", "<br />"))
        }
    }

    /**
     * Codes 1 to 5 map to fixed labels; null and any other value get the fallback label.
     */
    fun getQuestionTypeText(qtype: Int?): String {
        return when (qtype) {
            1 -> "单选题"
            2 -> "多选题"
            3 -> "判断题"
            4 -> "填空题"
            5 -> "简答题"
            else -> "未知题型"
        }
    }

    /**
     * Compares two version names part by part as numbers, so 1.10 is above 1.9: below 0 when [a] is the older one.
     */
    fun compareVersion(a: String, b: String): Int {
        // Parts that are not integers count as 0, and the shorter list is padded with 0, so "1.a"
        // equals "1.0" and "2.0.1" vs "2.0" compares 1 against 0 in the third place, giving a
        // positive result.
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        return (0 until maxOf(x.size, y.size)).map { x.getOrElse(it) { 0 }.compareTo(y.getOrElse(it) { 0 }) }
            .firstOrNull { it != 0 } ?: 0
    }

    /**
     * Any exception from startActivity is printed and swallowed, so the call never throws.
     */
    fun gotoQQService(context: Context) {
        try {
            context.startActivity(Intent(context, WebQQServiceActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Wraps the body in a full page that disables zoom, scales images to the screen width and sets
     * a 13px body margin; null or empty input yields the same page with an empty body.
     */
    fun getPaperHtmlData(bodyHTML: String?):String {
        val html = StringBuilder()
        if(StringUtil.isEmpty(bodyHTML)) {
            html.append("<html>")
                    .append("<head>")
                    .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> ")
                    .append("<style>img{max-width: 100%; height:auto;}*{vertical-align:middle;} body{margin:13px;}</style>")
                    .append("</head>")
                    .append("<body>")
            html.append("</body></html>")
        } else {
            html.append("<html>")
                    .append("<head>")
                    .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> ")
                    .append("<style>img{max-width: 100%; height:auto;}*{vertical-align:middle;} body{margin:13px;}</style>")
                    .append("</head>")
                    .append("<body>")
                    .append(bodyHTML)
                    .append("</body></html>")
        }
        return html.toString()
    }

    /**
     * Same wrapping as getPaperHtmlData, but with no body margin and with paragraph top and bottom
     * margins set to zero.
     */
    fun getProdDetailHtmlData(bodyHTML: String?):String {
        val html = StringBuilder()
        if(StringUtil.isEmpty(bodyHTML)) {
            html.append("<html>")
                    .append("<head>")
                    .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> ")
                    .append("<style>p{margin-top:0;margin-bottom:0} </style>")
                    .append("<style>img{max-width: 100%; height:auto; }*{vertical-align:middle;} </style>")
                    .append("</head>")
                    .append("<body>")
            html.append("</body></html>")
        } else {
            html.append("<html>")
                    .append("<head>")
                    .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> ")
                    .append("<style>p{margin-top:0;margin-bottom:0} </style>")
                    .append("<style>img{max-width: 100%; height:auto; }*{vertical-align:middle;} </style>")
                    .append("</head>")
                    .append("<body>")
                    .append(bodyHTML)
                    .append("</body></html>")
        }
        return html.toString()
    }

    fun setHtmlText(textView: TextView, text: String?) {
        // Null or empty text leaves the TextView's current text unchanged; images in the HTML are
        // fetched by a UrlImgGetter bound to this view.
        if (text != null && text.isNotEmpty())
            @Suppress("DEPRECATION")
            textView.text = Html.fromHtml(text, UrlImgGetter(textView), null)
    }

    fun showLargeImage(activity: Activity, bean: ImageBean) {
        KeyBoardUtil.hideKeyBoard(activity)
        val imageList = ArrayList<String>()
        // The remote URL is preferred; when it is null or empty, localPath must be non-null or the
        // assertion throws.
        val url = bean.imgUrl
        if (url == null || url.isEmpty())
            imageList.add(bean.localPath!!)
        else
            imageList.add(url)
        // Opens the pager at index 0 with a one-image list.
        ImagePagerActivity.showActivity(activity, imageList, 0, true)
    }

    /**
     * @param needHour 即使没有小时，也显示小时
     */
    fun formatTimeInfo(timeMS: Long, sb: StringBuilder, timeDF: DecimalFormat, needHour: Boolean = false, needSeconds: Boolean = true) {
        val timeInfo = TimeUtil.getTimeInfo(timeMS)
        // The builder is cleared first so the caller can reuse one instance for each tick.
        sb.setLength(0)
        // A day count forces the hour to show, for example "1天2:"; without days, the hour shows
        // only when non-zero or needHour is set, and the hour is never padded by timeDF.
        if (timeInfo.day > 0) {
            sb.append(timeInfo.day)
            sb.append("天")
            sb.append(timeInfo.hour)
            sb.append(":")
        } else if (timeInfo.hour > 0 || needHour) {
            sb.append(timeInfo.hour)
            sb.append(":")
        }
        sb.append(timeDF.format(timeInfo.minutes.toLong()))
        // Seconds always show when there are no days; with days, they show only if needSeconds is
        // true. With a two-digit timeDF, 0 d 0 h 5 min 7 s gives "05:07", and 1 d 2 h 3 min with
        // needSeconds false gives "1天2:03".
        if (timeInfo.day == 0) {
            sb.append(":")
            sb.append(timeDF.format(timeInfo.seconds.toLong()))
        } else {
            if (needSeconds) {
                sb.append(":")
                sb.append(timeDF.format(timeInfo.seconds.toLong()))
            }
        }
    }

    fun gotoAdvert(activity: Activity, bean: BannerBean) {
        val url = bean.url
        // Does nothing unless the URL is non-empty and http or https, as URLUtil.isNetworkUrl
        // checks.
        if(url == null || url.isEmpty() || !URLUtil.isNetworkUrl(url))
            return
        // Type value "1" hands the URL to an external app through ACTION_VIEW, ignoring any launch
        // failure; every other type opens it inside WebActivity.
        if(bean.type?.value == "1") {//external
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
            } catch (ignore: Exception) {

            }
        } else {
            WebActivity.showActivity(activity, url, null)
        }
    }

    /**
     * Unknown order types give an empty string, so callers can show nothing.
     */
    fun getOrderTypeStr(type: String): String {
        return when (type) {
            "normal" -> "开通会员"
            "upgrade" -> "升级会员"
            "renew" -> "续费会员"
            "super" -> "开通超级会员"
            else -> ""
        }
    }

    fun setPriceTextSize(textView: TextView, price: String?,
                         flagSize: Int, intSize: Int, decimalSize: Int, unit: String?) {
        // A null price clears the view instead of showing a bare currency sign.
        if (price == null) {
            textView.text = ""
            return
        }
        val idx = price.indexOf(".")
        // Text is "¥" + price + optional unit, so every price index is shifted by 1 in the
        // spannable.
        val s = StringBuilder("¥").append(price)
        if(!StringUtil.isEmpty(unit))
            s.append(unit)
        val result = SpannableString(s)
        result.setSpan(AbsoluteSizeSpan(flagSize), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // For "12.50" with unit "x": idx is 2, "¥" gets flagSize over [0,1), "12" gets intSize
        // over [1,3), and "50" gets decimalSize over [4,6); the dot and the unit keep the view's
        // own size.
        if (idx > 0) {
            result.setSpan(AbsoluteSizeSpan(intSize), 1, idx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            result.setSpan(AbsoluteSizeSpan(decimalSize),  idx + 2, price.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = result
        }
        else {
            // With no dot, or a leading dot where idx is 0, the whole price gets intSize; for
            // example, "99" spans [1,3).
            result.setSpan(AbsoluteSizeSpan(intSize), 1, price.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = result
        }
    }

}
