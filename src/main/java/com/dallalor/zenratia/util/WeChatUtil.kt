/*
 * Sends requests to the WeChat app through one IWXAPI created when the object is first used:
 * payment, login authorization, sharing a web page or an image, and opening a mini program.
 * Sharing stores the params in mShareParams, then either sends at once for type 2 or first gets a
 * thumbnail bitmap (the launcher icon, a cached download or a new download) before share() picks
 * the request by type. Downloads finish asynchronously and read mShareParams in their callback, so
 * a second sendShare before that callback replaces the params it uses.
 */
package com.dallalor.zenratia.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.Utils
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.WxPayBean
import com.dallalor.zenratia.ui.share.ShareParams
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.File

/**
 * 微信工具类
 */
object WeChatUtil {
    /**
     * Thumbnail bounds in pixels for decodeFile and zoomBitmap; the large pair is used only when
     * the share type is 3.
     */
    const val width = 120
    const val height = 120
    const val width_large = 750
    const val height_large = 750

    /**
     * Written by sendShare and read later by share, shareUrl, shareImage and the download
     * callbacks.
     */
    private var mShareParams: ShareParams? = null
    /**
     * Created when the object is first touched and uses HlsApp.instance, so the application
     * instance must exist by then; the !! calls throw if setWxApi later stores null.
     */
    private var wxApi: IWXAPI? = WXAPIFactory.createWXAPI(
        HlsApp.instance,
        "YOUR_WECHAT_APP_ID"
    )

    fun getWxApi(): IWXAPI? {
        return wxApi
    }

    fun setWxApi(wxApi: IWXAPI?) {
        this.wxApi = wxApi
    }

    //微信支付
    fun sendWxPay(wxPayEntity: WxPayBean?): Boolean {
        // Returns false with a toast when WeChat is not installed or the bean is null; true only
        // means the request was handed to the SDK.
        if (wxApi!!.isWXAppInstalled && wxPayEntity != null) {
            val req = PayReq()
            req.appId = "YOUR_WECHAT_APP_ID"
            req.partnerId = wxPayEntity.partnerid
            req.prepayId =wxPayEntity.prepayid
            req.nonceStr = wxPayEntity.noncestr
            req.timeStamp = wxPayEntity.timestamp
            // Fixed package string for the app payment request; the other fields come straight
            // from the bean.
            req.packageValue = "Sign=WXPay"
            req.sign = wxPayEntity.sign
            wxApi!!.sendReq(req)
            return true
        } else {
            ToastUtil.showToastShort("请检查微信")
            return false
        }
    }

    //微信认证
    fun auth(): Boolean {
        val auth = wxApi!!.isWXAppInstalled
        return if (auth) {
            val req = SendAuth.Req()
            // The state value comes back in the auth response, so a handler can match it to this
            // request.
            req.scope = "snsapi_userinfo"
            req.state = "cgkc_app"
            wxApi!!.sendReq(req)
            true
        } else {
            ToastUtil.showToastShort("请检查微信")
            false
        }
    }

    /**
     * 分享消息
     */
    fun sendShare(params: ShareParams) {
        // Both checks run before mShareParams is set, so a failed check leaves the earlier params
        // in place.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        if (!wxApi!!.isWXAppInstalled) {
            ToastUtil.showToastShort("请检查微信")
            return
        }
        mShareParams = params
        // Type 2 skips thumbnail preparation because shareImage builds its own thumbnail.
        if (params.type == 2) {
            share()
        } else {
            if (TextUtils.isEmpty(mShareParams!!.imageUrl)) {
                // With no image URL, the launcher icon is used only when the caller supplied no
                // bitmap.
                if (mShareParams?.bitmap == null) {
                    mShareParams?.bitmap = BitmapFactory.decodeResource(
                        HlsApp.instance.resources,
                        R.mipmap.ic_launcher
                    )
                }
                share()
            } else {
                // The catch covers only exceptions thrown while starting the download; a later
                // failure arrives through onDownloadFailed, which falls back to the icon as well.
                try {
                    downloadImage(mShareParams!!.imageUrl!!)
                } catch (e: Exception) {
                    mShareParams?.bitmap = BitmapFactory.decodeResource(
                        HlsApp.instance.resources,
                        R.mipmap.ic_launcher
                    )
                    share()
                }

            }

        }

    }

    fun share() {
        // Only types 0 and 2 send a request; any other value passes through the when without
        // sending.
        val scene = mShareParams?.type
        when (scene) {
            0 -> {
                shareUrl()
            }
            2 -> {
                shareImage()
            }

        }
    }

    /**
     * 分享网址
     *
     *  int WXSceneSession  = 0;  **聊天界面
     *     int WXSceneTimeline = 1;  ** 朋友圈
     *     int WXSceneFavorite = 2;  **收藏
     */
    private fun shareUrl() {
        val webpage = WXWebpageObject().apply { webpageUrl = mShareParams!!.siteUrl }
        val msg = WXMediaMessage().apply {
            mediaObject = webpage
            description = mShareParams!!.text
            // An empty title falls back to the description text.
            val textTitle = if (StringUtil.isEmpty(mShareParams!!.title))
                description
            else
                mShareParams!!.title
            title = textTitle
            setThumbImage(mShareParams!!.bitmap)
        }

        val req = SendMessageToWX.Req().apply {
            message = msg
            transaction = buildTransaction("webpage")
            // wxScene picks the chat, timeline or favorites target, separately from type.
            scene = mShareParams!!.wxScene
        }
        wxApi?.sendReq(req)
    }

    /**
     * 分享图片
     * WXSceneSession  = 0;  **聊天界面
     * WXSceneTimeline = 1;  ** 朋友圈
     * WXSceneFavorite = 2;  **收藏
     */
    private fun shareImage() {
        val imageObject: WXImageObject
        val bitmap: Bitmap?
        if (mShareParams!!.srcBitmap != null) {
            imageObject = WXImageObject(mShareParams!!.srcBitmap)
            bitmap = BitmapUtils.zoomBitmap(mShareParams!!.srcBitmap, width, height)
        } else {
            //分享本地图片
            imageObject = WXImageObject()
            if (!StringUtil.isEmpty(mShareParams!!.imagePath))
                imageObject.imagePath = mShareParams!!.imagePath
            //将本地图片转化成缩略图使用
            bitmap = BitmapUtils.decodeFile(File(mShareParams!!.imagePath), width, height)
        }
        val msg = WXMediaMessage().apply {
            mediaObject = imageObject
            setThumbImage(bitmap)
        }
        val req = SendMessageToWX.Req().apply {
            message = msg
            transaction = buildTransaction("img")
            scene = mShareParams!!.wxScene
        }
        wxApi?.sendReq(req)
    }

    /**
     * 生成请求的 transaction 标识：类型加当前时间戳
     */
    private fun buildTransaction(type: String?): String {
        // For example, type "img" at time 12345 gives "img12345"; a null type gives just the time.
        return if (type == null) System.currentTimeMillis().toString()
        else type + System.currentTimeMillis()
    }


    /**
     * 下载图片
     *
     */
    private fun downloadImage(url: String) {
        // The cache name is the MD5 of the URL plus .jpg in the images folder, so sharing the same
        // URL again reuses the saved file.
        val fileName = Utils.getMD5(url) + ".jpg"
        val downLoadFile = DownloadUtil.get()!!.getDownLoadFile("images", fileName)
        if (downLoadFile.exists()) {
            // Type 3 decodes at 750x750, every other type at 120x120.
            var bitmap: Bitmap? = if (mShareParams!!.type == 3)
                BitmapUtils.decodeFile(downLoadFile, width_large, height_large)
            else
                BitmapUtils.decodeFile(downLoadFile, width, height)
            // A file that fails to decode shows a toast and shares nothing, with no icon fallback.
            if (bitmap == null) {
                ToastUtil.showToastShort("分享失败")
                return
            }
            mShareParams?.bitmap = bitmap
            share()
            return
        }

        DownloadUtil.get()!!.download(url, "images", fileName,
            object : DownloadUtil.OnDownloadListener {
                override fun onDownloadSuccess(path: String) {
                    // Decodes downLoadFile, not the path argument.
                    var bitmap: Bitmap? = if (mShareParams!!.type == 3)
                        BitmapUtils.decodeFile(downLoadFile, width_large, height_large)
                    else
                        BitmapUtils.decodeFile(downLoadFile, width, height)
                    if (bitmap == null) {
                        ToastUtil.showToastShort("分享失败")
                        return
                    }
                    mShareParams?.bitmap = bitmap
                    share()
                }

                override fun onDownloading(progress: Int) {

                }

                override fun onDownloadFailed() {
                    // Download failure still shares, with the launcher icon as thumbnail.
                    mShareParams?.bitmap = BitmapFactory.decodeResource(
                        HlsApp.instance.resources,
                        R.mipmap.ic_launcher
                    )
                    share()
                }

            })

    }

    /**
     * 打开小程序
     *
     */
    fun openMiniProgram(miniProgramId: String, path: String) {
        // No install check runs here, and the safe call sends nothing when wxApi is null.
        WXLaunchMiniProgram.Req().apply {
            this.userName = miniProgramId // 小程序原始id
            this.path = path // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
            this.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可选打开 开发版，体验版和正式版
        }.also {
            wxApi?.sendReq(it)
        }
    }
}
