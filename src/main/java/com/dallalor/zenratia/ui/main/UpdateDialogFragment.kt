/*
 * Shows an update prompt built from a CheckVersionBean passed in as "arg": tip HTML in a WebView,
 * and a close icon hidden when the update is forced. Tapping the update button first requests
 * storage permissions, then either installs an APK this instance already downloaded or downloads
 * it through DownloadUtil. Download callbacks drive the progress bar and text; on success they
 * turn the button into an install button, post a notification that opens the APK, and start the
 * install. downLoadSuccess links that callback to later taps, and notificationUtil is created in
 * download() before updateOnSuccessNotification reads it.
 */
package com.dallalor.zenratia.ui.main

import android.Manifest
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.jallenia.livepermissions.LivePermissions
import com.jallenia.livepermissions.PermissionResult
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CheckVersionBean
import com.dallalor.zenratia.ui.common.BaseDialogFragment
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.DownloadUtil
import com.dallalor.zenratia.util.NotificationUtil

class UpdateDialogFragment : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_update_dialog

    /**
     * Assigned in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var updateBean : CheckVersionBean

    /**
     * Used both as the download target name and in the existence checks, so the "/apk/" folder and
     * this name must match in all three places.
     */
    val appName = "epaper-app.apk"

    /**
     * Only onDownloadSuccess sets this, and it is per instance, so a new fragment deletes any
     * existing file and downloads again.
     */
    var downLoadSuccess = false

    var notificationUtil: NotificationUtil? = null

    /**
     * Together with the back-key listener below, this leaves the close icon as the only way to
     * dismiss.
     */
    override fun canCancel(): Boolean = false

    override fun getDialogStyle(): Int = R.style.translucentDialog

    override fun setWindowAttributes(window: Window?) {
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.height= WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Swallow the back key so the dialog can't be dismissed with it
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // True consumes the back key; any other key returns false and is handled normally.
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })

        // Both the arguments bundle and the "arg" parcelable are required; if either is missing,
        // the !! throws.
        updateBean = arguments!!.getParcelable<CheckVersionBean>("arg")!!

        val closeIcon = findViewById(R.id.iv_close_dialog)!!
        closeIcon.setOnClickListener { dismissAllowingStateLoss() }
        // Only the value 1 hides the close icon; any other value shows it.
        if (updateBean.isForceUpdate == 1)
            closeIcon.visibility = View.INVISIBLE
        else
            closeIcon.visibility = View.VISIBLE

        val webView = findViewById(com.dallalor.core.R.id.web_view) as WebView
        AppUtil.setWebView(webView)
        webView.setOnLongClickListener { true }
        webView.isLongClickable = false
        // A colour of 0 is fully transparent, so the dialog's own background shows through the
        // WebView.
        webView.setBackgroundColor(0)


        // With an empty tip, nothing is loaded and the WebView stays blank.
        if (!StringUtil.isEmpty(updateBean.updateTip)) {
            webView.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(updateBean.updateTip!!), "text/html", "utf-8", null)
        }



        val updateTv = findViewById(R.id.update_tv) as TextView
        updateTv.setOnClickListener {
            // The result is observed against the host activity's lifecycle.
            LivePermissions(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .observe(activity!!, Observer<PermissionResult> { result ->
                        when (result) {
                            is PermissionResult.Grant -> {
                                try {

                                    val file = DownloadUtil.get()!!.getDownLoadFile("/apk/", appName)
                                    // Install only if this instance finished a download and the
                                    // file is still there; otherwise any leftover file is removed
                                    // before starting over.
                                    if (downLoadSuccess && file.exists()) {
                                        SystemUtil.installApk(file.absolutePath)
                                    } else {
                                        file.delete()
                                        download()
                                    }
                                } catch (e: Exception) {
                                    // Any exception in the granted path, including a null
                                    // DownloadUtil instance, falls back to opening
                                    // updateBean.source with ACTION_VIEW.
                                    val intent = Intent()
                                    intent.action = Intent.ACTION_VIEW
                                    intent.data = Uri.parse(updateBean.source)
                                    startActivity(intent)
                                }
                            }
                            is PermissionResult.Rationale -> {
                                ToastUtil.showToastShort("请打开文件存储权限后重试")
                            }
                            is PermissionResult.Deny -> {
                                ToastUtil.showToastShort("权限拒绝")
                            }
                        }
                    })
        }
    }

    private fun download() {
        // Without a network, only a toast is shown and the UI is left unchanged.
        if (NetworkUtil.isNetworkAvailable()) {
            val progressbar = findViewById(R.id.progressbar) as ProgressBar
            val progressTv = findViewById(R.id.progress_tv) as TextView
            val updateTv = findViewById(R.id.update_tv) as TextView

            notificationUtil = NotificationUtil(HlsApp.instance)

            ToastUtil.showToastShort("开始下载")
            // Hiding the button while downloading means it cannot be tapped again to start a
            // second download.
            updateTv.visibility = View.GONE
            progressbar.visibility = View.VISIBLE
            progressTv.visibility = View.VISIBLE
            DownloadUtil.get()!!.download(updateBean.source, "/apk/", appName, object : DownloadUtil.OnDownloadListener {
                override fun onDownloadSuccess(path: String) {
                    downLoadSuccess = true
                    // UI work runs through runOnUiThread. If the fragment is detached, activity is
                    // null and the UI updates, notification and install are skipped, but
                    // downLoadSuccess is still set.
                    activity?.runOnUiThread {
                        updateTv.visibility = View.VISIBLE
                        updateTv.text = "立即安装"
                        progressbar.progress = 0
                        progressbar.visibility = View.GONE
                        progressTv.visibility = View.GONE
                        progressTv.text = ""

                        updateOnSuccessNotification()
                        SystemUtil.installApk(path)
                    }

                }

                override fun onDownloading(progress: Int) {
                    progressbar.progress = progress
                    activity?.runOnUiThread {
                        // A progress of 42 displays as "42%".
                        progressTv.text = progress.toString() + "%"
                    }
                }

                override fun onDownloadFailed() {
                    activity?.runOnUiThread {
                        // On failure the button comes back so the user can retry; the percentage
                        // text keeps its last value.
                        updateTv.visibility = View.VISIBLE
                        progressbar.visibility = View.GONE
                    }
                }
            })
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    /**
     * Builds an install intent only if the APK file exists; if it is missing, no notification is
     * posted.
     */
    private fun updateOnSuccessNotification() {
        var intent : Intent? = null

        val file = DownloadUtil.get()!!.getDownLoadFile("/apk/", appName)
        if (file.exists()) {
            intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = Intent.ACTION_VIEW

            val context = HlsApp.appContext
            // From API 24, file URIs can't be shared, so a content URI from the packageName +
            // ".fileprovider" authority is used with a read grant; older versions use a plain file
            // URI.
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            } else {
                Uri.fromFile(file)
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        }

        if (intent != null) {
            val pendingIntent = PendingIntent.getActivity(HlsApp.appContext, 0, intent, 0)


            val notification = notificationUtil?.getNotification("版本升级", "下载已完成，点击安装")
            notification!!.contentIntent = pendingIntent
            val manager = notificationUtil!!.getNotificationManager()
            // A fixed id makes a repeated success replace the same notification instead of adding
            // another.
            manager.notify(19174436, notification)
        }
    }
}
