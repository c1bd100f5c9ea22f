/*
 * Bottom-style dialog that offers four share targets in a one-row grid and forwards the caller's
 * title, description and link to the WeChat or QQ helper for the chosen target. onCreate builds
 * the list from initData, binds it through ShareTypeAdapter and routes item clicks to clickItem,
 * which fills a ShareParams and then dismisses the dialog. The cancel text only dismisses.
 */
package com.dallalor.zenratia.ui.share

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.util.QQUtil
import com.dallalor.zenratia.util.WeChatUtil

class ShareDialog(
    var activity: BaseActivity,
    var title: String,
    var shareDesc: String?,
    var url: String) : Dialog(activity, R.style.bottomDialog), View.OnClickListener {
     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // statusBarColor is honoured only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both
        // are applied together, and only from API 21, where these window APIs exist.
        if (Build.VERSION.SDK_INT >= 21) {
            window?.apply {
                setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.TRANSPARENT
            }
        }

         setContentView(R.layout.dialog_share_common)
        // Four columns match the four entries from initData, so every target fits on one row.
        this.findViewById<RecyclerView>(R.id.rv_share).layoutManager = GridLayoutManager(activity, 4)
        val list: ArrayList<ShareTypeBean> = initData()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)

        val adapter = ShareTypeAdapter(R.layout.adapter_share_type)
        adapter.setNewInstance(list)
        findViewById<RecyclerView>(R.id.rv_share).adapter = adapter
        adapter.setOnItemClickListener { _, _, i ->
            clickItem(adapter.getItem(i))
        }
    }

    /**
     * Builds a fresh ShareParams on each click from the dialog's constructor values, and a null or
     * empty shareDesc falls back to a fixed default text. The when chooses the helper and its
     * scene value by item type. A type that matches no branch sends nothing, but the dialog is
     * still dismissed.
     */
    private fun clickItem(item: ShareTypeBean) {
        val params = ShareParams()
        params.title = title

        params.siteUrl = url
        params.type = 0
        if (shareDesc.isNullOrEmpty()) {
            params.text = "书山有路勤为径，学海无涯苦作舟"
        } else {
             params.text = shareDesc
        }

        when (item.type) {
            ShareTypeBean.TYPE_WEIXIN -> {
                params.wxScene = 0
                WeChatUtil.sendShare(params)
            }

            ShareTypeBean.TYPE_WX_CIRCLE -> {
                params.wxScene = 1
                WeChatUtil.sendShare(params)
            }
            ShareTypeBean.TYPE_QQ -> {
                params.qqScene = 1
                QQUtil.sendShare(activity, params)
            }

            ShareTypeBean.TYPE_QQ_ZONE -> {
                params.qqScene = 2
                QQUtil.sendShare(activity, params)
            }
        }
        dismiss()
    }

    /**
     * List order sets grid order: WeChat, QQ, moments, QQ zone. Each bean pairs a type constant
     * with its label and icon.
     */
    private fun initData(): ArrayList<ShareTypeBean> {
        val list: ArrayList<ShareTypeBean> = ArrayList<ShareTypeBean>()
        var bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_WEIXIN
        bean.text = "微信"
        bean.imgRes = R.drawable.icon_share_weixin
        list.add(bean)

        bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_QQ
        bean.text = "QQ"
        bean.imgRes = R.drawable.icon_share_qq
        list.add(bean)

        bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_WX_CIRCLE
        bean.text = "朋友圈"
        bean.imgRes = R.drawable.icon_share_wx_circle
        list.add(bean)

        bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_QQ_ZONE
        bean.text = "QQ空间"
        bean.imgRes = R.drawable.icon_share_qq_zone
        list.add(bean)
        return list
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.dallalor.core.R.id.tv_cancel -> {
                dismiss()
            }
        }
    }
}
