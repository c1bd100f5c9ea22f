/*
 * A bottom-style dialog offers four share targets in a single grid row: WeChat chat, QQ, WeChat
 * circle and QQ zone. Tapping a target fills a ShareParams with the dialog's url and title, sets
 * the scene value for that target, hands it to WeChatUtil or QQUtil, and then dismisses. The
 * cancel view also dismisses the dialog. The dialog holds the activity because QQ sharing needs it
 * and the grid layout manager is built from it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dallalor.zenratia.ui.web

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.share.ShareParams
import com.dallalor.zenratia.ui.share.ShareTypeAdapter
import com.dallalor.zenratia.ui.share.ShareTypeBean
import com.dallalor.zenratia.util.QQUtil
import com.dallalor.zenratia.util.WeChatUtil

class WebShareDialog(var activity: BaseActivity, var url: String, var title: String) : Dialog(activity, R.style.bottomDialog), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStatusBarColor needs API 21, so the transparent status bar is applied only on
        // Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window? = window
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.setStatusBarColor(Color.TRANSPARENT)
            }
        }
        setContentView(R.layout.dialog_share_common)
        // Four columns let the four entries from initData fit in one row.
        findViewById<RecyclerView>(R.id.rv_share).setLayoutManager(GridLayoutManager(activity, 4))
        val datas = initData()
        val btnCancel = findViewById<TextView>(R.id.tv_cancel)

        btnCancel.setOnClickListener(this)

        val adapter = ShareTypeAdapter(R.layout.adapter_share_type)
        adapter.setNewInstance(datas)
        findViewById<RecyclerView>(R.id.rv_share).setAdapter(adapter)
        // The position is resolved through the adapter, so each tap maps to the ShareTypeBean at
        // that grid cell.
        adapter.setOnItemClickListener { _, _, position -> clickItem(adapter.getItem(position)) }
    }

    private fun clickItem(item: ShareTypeBean) {
        val shareParams = ShareParams()
        shareParams.title = title
        shareParams.siteUrl = url
        shareParams.type = 0
        shareParams.text = "易学仕在线是好老师旗下在线学习平台"
        // The when has no else branch. An unmatched type shares nothing, but the dialog still
        // closes.
        when (item.type) {
            ShareTypeBean.TYPE_WEIXIN -> {
                // WeChat chat and circle sharing use the same sender and differ only in wxScene, 0
                // versus 1.
                shareParams.wxScene = 0//0会话 1朋友圈 2收藏
                WeChatUtil.sendShare(shareParams)
            }
            ShareTypeBean.TYPE_WX_CIRCLE -> {
                shareParams.wxScene = 1//0会话 1朋友圈 2收藏
                WeChatUtil.sendShare(shareParams)
            }
            ShareTypeBean.TYPE_QQ -> {
                // QQ and QQ zone also share one sender, told apart by qqScene 1 versus 2.
                shareParams.qqScene = 1//0默认 1qq分享 2qq空间分享
                QQUtil.sendShare(activity, shareParams)
            }
            ShareTypeBean.TYPE_QQ_ZONE -> {
                shareParams.qqScene = 2//0默认 1qq分享 2qq空间分享
                QQUtil.sendShare(activity, shareParams)
            }
        }
        // Dismissal runs after every tap, whatever happens inside the share helper.
        this@WebShareDialog.dismiss()
    }

    /**
     * Builds the entries in display order: WeChat, QQ, circle, QQ zone. Each entry pairs a type
     * constant with its label and icon.
     */
    private fun initData(): ArrayList<ShareTypeBean> {
        val datas = ArrayList<ShareTypeBean>()
        var type = ShareTypeBean()
        type.type = ShareTypeBean.TYPE_WEIXIN
        type.text = "微信"
        type.imgRes = R.drawable.icon_share_weixin
        datas.add(type)
        type = ShareTypeBean()
        type.type = ShareTypeBean.TYPE_QQ
        type.text = "QQ"
        type.imgRes = R.drawable.icon_share_qq
        datas.add(type)
        type = ShareTypeBean()
        type.type = ShareTypeBean.TYPE_WX_CIRCLE
        type.text = "朋友圈"
        type.imgRes = R.drawable.icon_share_wx_circle
        datas.add(type)
        type = ShareTypeBean()
        type.type = ShareTypeBean.TYPE_QQ_ZONE
        type.text = "QQ空间"
        type.imgRes = R.drawable.icon_share_qq_zone
        datas.add(type)

        return datas
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only a click on the cancel view closes the dialog here. Clicks from any other view
            // are ignored.
            com.dallalor.core.R.id.tv_cancel -> dismiss()
        }
    }
}
