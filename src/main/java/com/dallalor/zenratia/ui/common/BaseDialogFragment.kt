/*
 * Base for dialogs whose subclasses supply a layout, a style, a cancel flag and window settings.
 * onCreateDialog inflates the layout into mRootView and wraps it in a Dialog with that style. It
 * then applies the flag and hands the window to setWindowAttributes, after which findViewById can
 * look up views in the inflated layout.
 */
package com.dallalor.zenratia.ui.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import java.lang.ref.WeakReference

abstract class BaseDialogFragment : DialogFragment() {
    protected var mContext: Context? = null
    protected var mRootView: View? = null

    @LayoutRes
    protected abstract fun getLayoutId(): Int
    @StyleRes
    protected abstract fun getDialogStyle(): Int
    protected abstract fun canCancel(): Boolean
    protected abstract fun setWindowAttributes(window: Window?)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mContext = WeakReference(activity).get()
        mRootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null)
        val dialog = Dialog(mContext!!, getDialogStyle())
        dialog.setContentView(mRootView!!)
        dialog.setCancelable(canCancel())
        // One canCancel() value governs both back-key cancelling and cancelling by a touch
        // outside.
        dialog.setCanceledOnTouchOutside(canCancel())
        setWindowAttributes(dialog.window)
        return dialog
    }

    protected open fun findViewById(@IdRes id: Int): View? {
        return mRootView?.findViewById(id)
    }
}
