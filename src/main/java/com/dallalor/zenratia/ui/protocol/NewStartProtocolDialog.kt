/*
 * Shows a prompt that can't be cancelled and that links to UserPrivateProtocolActivity. Accepting
 * dismisses the dialog and then runs okLis. Declining dismisses it and finishes the host activity.
 */
package com.dallalor.zenratia.ui.protocol

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dallalor.core.dialog.BaseDialog
import com.dallalor.zenratia.R

class NewStartProtocolDialog(val activity: Activity, var okLis: () -> Unit) : BaseDialog(activity, R.style.translucentDialog),
    View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_protocol_tip)
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener(this)
        // Back presses and outside touches are blocked, so the dialog closes only through
        // tv_cancel or tv_ok.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Opening the protocol page leaves the dialog showing, so the user comes back to the
            // same choice.
            R.id.tv_protocol -> {
                activity.startActivity(Intent(activity, UserPrivateProtocolActivity::class.java))
            }
            R.id.tv_cancel -> {
                dismiss()
                activity.finish()
            }
            R.id.tv_ok -> {
                dismiss()
                okLis.invoke()
            }
        }
    }
}
