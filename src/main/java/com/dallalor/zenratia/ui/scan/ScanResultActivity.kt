/*
 * Displays a string passed in the launching intent and lets the user copy it to the clipboard.
 * initData fills text before the copy button's click handler can read it.
 */
package com.dallalor.zenratia.ui.scan

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import kotlinx.android.synthetic.main.activity_scan_result.*

class ScanResultActivity : BaseActivity() {

    lateinit var text: String

    override fun initData() {
        super.initData()
        // The launching intent must carry a string extra under "arg"; if it is absent, the
        // non-null assertion throws.
        text = intent.getStringExtra("arg")!!
        tv_result.text = text
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_copy.setOnClickListener {
            val myClipboard: ClipboardManager =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val myClip = ClipData.newPlainText("扫描结果", text)
            myClipboard.setPrimaryClip(myClip)
            ToastUtil.showToastShort("复制成功")
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_scan_result
}
