/*
 * Shares a web link or a local image to QQ through the Tencent open SDK. sendShare first checks
 * that the network is up and that QQ is installed, then stores the parameters and calls share.
 * share picks a bundle builder by the params' type: 0 shares a link, 2 shares a local image, and
 * any other type does nothing. Both builders add the app name and, when qqScene is 2, the flag
 * that opens the QZone share dialog automatically. They then pass the bundle to the shared Tencent
 * instance, with a listener that shows a toast on completion or cancel.
 */
package com.dallalor.zenratia.util

import android.app.Activity
import android.os.Bundle
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.ui.share.ShareParams
import com.tencent.connect.share.QQShare
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

/**
 * QQ分享辅助工具
 */
object QQUtil {

    var mTencent: Tencent? = null
    private var mShareParams: ShareParams? = null

    init {
        // Runs once, when the object is first accessed, so the Tencent instance exists before any
        // share call.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", HlsApp.instance)
    }

    fun sendShare(activity: Activity, params: ShareParams) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        // QQ counts as installed if either the SDK check or the package lookup finds it. The user
        // is asked to install QQ only when both checks fail.
        if (!mTencent!!.isQQInstalled(HlsApp.instance) &&
                !ApplicationUtil.hasPackage(HlsApp.instance, "com.tencent.mobileqq")) {
            ToastUtil.showToastShort("请先安装QQ")
            return
        }

        // The parameters are kept on the object so the private builders can read them; each call
        // replaces the previous share's parameters.
        mShareParams = params
        share(activity)
    }

    private fun share(activity: Activity) {
        // A null params type or any value other than 0 or 2 matches no branch, so nothing is
        // shared.
        when (mShareParams?.type) {
            0 -> {
                shareUrl(activity)
            }
            2 -> shareImage(activity)
        }
    }

    private fun shareUrl(activity: Activity) {
        val bundle = Bundle()
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, mShareParams!!.title)// 标题
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, mShareParams!!.text)// 摘要
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mShareParams!!.siteUrl)// 内容地址
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mShareParams!!.imageUrl)// 网络图片地址
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, ApplicationUtil.getAppName(HlsApp.instance))// 应用名称
        // 场景 2：打开时自动弹出分享到 QQ 空间
        if (mShareParams!!.qqScene == 2) {
            bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
        }
        mTencent!!.shareToQQ(activity, bundle, BaseUIListener())
    }

    private fun shareImage(activity: Activity) {
        val bundle = Bundle()
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, mShareParams!!.imagePath)// 分享本地图片路径
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, ApplicationUtil.getAppName(HlsApp.instance))// 应用名称
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        if (mShareParams!!.qqScene == 2) {
            bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
        }
        mTencent!!.shareToQQ(activity, bundle, BaseUIListener())
    }

    class BaseUIListener : IUiListener {
        /**
         * Errors and warnings are received but show nothing to the user.
         */
        override fun onError(code: UiError?) {

        }

        override fun onComplete(response: Any?) {
            ToastUtil.showToastShort("分享成功")
        }

        override fun onWarning(code: Int) {

        }

        override fun onCancel() {
            ToastUtil.showToastShort("分享取消")
        }
    }

}
