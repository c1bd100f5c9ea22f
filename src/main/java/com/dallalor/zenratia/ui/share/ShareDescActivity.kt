/*
 * Shows the share description layout under a fully transparent status bar; the back icon's click
 * handler finishes the activity.
 */
package com.dallalor.zenratia.ui.share

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.R

class ShareDescActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutResId() = R.layout.activity_share_desc

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag is already in place while the base class runs its
        // own onCreate.
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == com.dallalor.core.R.id.iv_back) {
            finish()
        }
    }
}
