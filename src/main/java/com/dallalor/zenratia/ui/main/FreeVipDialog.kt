/*
 * Shows a non-cancelable full-screen advert whose close icon appears only after a delay; tapping
 * the advert opens AreaSelectActivity with doType 1 for a logged-in user, or LoginActivity
 * otherwise, and then closes the dialog.
 */
package com.dallalor.zenratia.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.BaseDialog
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.launch.AreaSelectActivity
import com.dallalor.zenratia.ui.login.LoginActivity

class FreeVipDialog(val activity: BaseActivity) : BaseDialog(activity,R.style.translucentDialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pop_advert)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_advert).setOnClickListener(this)
        // With back-key and outside-touch cancelling both off, onClick's dismiss calls are the
        // only way out of the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.iv_close).visibility = View.INVISIBLE
        // The close button only shows up after a short delay
        HlsApp.instance.mHandler?.postDelayed({
            // If HlsApp.instance.mHandler is null, nothing is posted and the close icon stays
            // invisible for the dialog's lifetime.
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        },1500)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            com.zenratia.epaper.R.id.iv_close -> dismiss()
            com.zenratia.epaper.R.id.iv_advert -> {
                // loginState picks the destination, but both branches reach the dismiss below.
                if (loginState) {
                    val intent = Intent(activity,AreaSelectActivity::class.java)
                    intent.putExtra("doType",1)
                    activity.startActivity(intent)
                } else {
                    LoginActivity.start(activity)
                }
                dismiss()
            }
        }
    }

}
