/*
 * Builds a settings screen that shows the app version, the cache size, a saved flag for playing
 * video over mobile data and the theme label, and hides account rows when no user is logged in.
 * Every row click goes to one onClick, which opens password change, logs out, deletes cache
 * folders on a worker thread or asks PublicViewModel for a version check. The checkingVersion flag
 * is set before the request and cleared by either the error or the result observer, so taps while
 * a check runs are ignored. The cache size is recomputed on each resume.
 */
package com.dallalor.zenratia.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.FileUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.SwitchButton
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.getLoginState
import com.dallalor.zenratia.net.repository.UserRepository
import com.dallalor.zenratia.ui.login.ModifyPwdActivity
import com.dallalor.zenratia.ui.main.UpdateDialogFragment
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PublicViewModel
import com.dallalor.zenratia.widget.SettingItemView
import kotlinx.android.synthetic.main.activity_setting.*
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Text from calculateCache; onClick's toast reads it before it is reset to "0.0KB".
     */
    var cache: String? = null
    /**
     * True from the tap that starts a version request until the error or result observer runs, and
     * blocks a second request in that time.
     */
    var checkingVersion: Boolean = false

    /**
     * Fetched lazily on first use, which is in bindEvent when the observers are attached.
     */
    private val publicViewModel: PublicViewModel by lazy {
        ViewModelProvider(this).get(PublicViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {
        super.initData()

        siv_version.setValue("v" + ApplicationUtil.getAppVersionName(mThis))

        siv_version.setValue("v" + ApplicationUtil.getAppVersionName(mThis))

        //登录状态
        val loginState = getLoginState()
        // Rows that need an account are hidden, not just disabled, when getLoginState returns
        // false.
        if (loginState) {
            siv_modify_pwd.visibility = View.VISIBLE
            siv_bind_mobile.visibility = View.VISIBLE
            tv_logout.visibility = View.VISIBLE
        } else {
            siv_modify_pwd.visibility = View.GONE
            siv_bind_mobile.visibility = View.GONE
            tv_logout.visibility = View.GONE
        }

        // Stored as 1 or 0 rather than a boolean; any stored value other than 1, including the
        // default 0 when unset, shows the switch off.
        val integer = SharePreferencesUtil.getInteger("mobile_net_play_video", 0)
        switch_button.setOpened(integer == 1)
        // Each toggle writes the preference at once, so nothing needs saving when the screen
        // closes.
        switch_button.setOnStateChangedListener(object :SwitchButton.OnStateChangedListener{
            override fun toggleToOn(view: View) {
                SharePreferencesUtil.saveInteger("mobile_net_play_video", 1)
            }

            override fun toggleToOff(view: View) {
                SharePreferencesUtil.saveInteger("mobile_net_play_video", 0)
            }
        })
        siv_ui_theme.setValue(ThemeHelper.getThemeText())
    }

    override fun bindEvent() {
        super.bindEvent()
        siv_modify_pwd.setOnClickListener(this)
        siv_bind_mobile.setOnClickListener(this)
        tv_logout.setOnClickListener(this)
        siv_clear_cache.setOnClickListener(this)
        siv_version.setOnClickListener(this)
        siv_ui_theme.setOnClickListener(this)

        //获取异常
        publicViewModel.errorLiveData.observe(this) {
            // The error LiveData carries the name of the failing call; only a failed
            // "checkNewVersion" clears the flag, otherwise the version row would stay locked.
            if ("checkNewVersion" == it) {
                checkingVersion = false
            }
        }
        //获取最新版本
        publicViewModel.checkVersionLiveData
                .observe(this) { checkVersion ->
                    checkingVersion = false
                    val currentVersionName = ApplicationUtil.getAppVersionName(HlsApp.instance)
                    val newVersionCode = checkVersion?.versionCode
                    // An empty version code counts as an upgrade, so the dialog then depends only
                    // on a non-empty source.
                    val upgrade = if (!StringUtil.isEmpty(newVersionCode)) {
                        // The names are compared part by part as numbers, so 1.10 is above 1.9.
                        AppUtil.compareVersion(currentVersionName, newVersionCode!!) < 0
                    } else {
                        true
                    }
                    // Both must hold; e.g. current 1.9 and server 1.10 gives a result below zero,
                    // so the dialog is shown if source is non-empty.
                    if (checkVersion?.source?.isNotEmpty() == true && upgrade) {
                        val fragment = UpdateDialogFragment()
                        val bundle = Bundle()
                        // The whole result is handed to the dialog as a Parcelable under "arg".
                        bundle.putParcelable("arg", checkVersion)
                        fragment.arguments = bundle
                        fragment.show(supportFragmentManager, "updateFragment")
                    }
                }
    }

    override fun onClick(v: View?) {
        if (v == siv_modify_pwd) {//修改密码
            startActivity(Intent(this, ModifyPwdActivity::class.java))
        } else if (v == siv_bind_mobile) {//绑定手机
        } else if (v == tv_logout) {//退出登录
            logout()
        } else if (v == siv_clear_cache) {//清除缓存
            // File deletion runs off the main thread and is not joined with the delayed toast
            // below.
            Thread{
                FileUtil.deleteFile(AppFileUtil.getSplashImageDir())
                AppFileUtil.clearImageDiskCache(mThis)
                FileUtil.deleteFile(File("$cacheDir/" + "image_manager_disk_cache"))
                FileUtil.deleteFile(AppFileUtil.getCacheDir())
            }.start()
            // The toast and reset run after a fixed 1000 ms delay whatever the thread's progress;
            // if mHandler is null, neither runs.
            HlsApp.instance.mHandler?.postDelayed( {
                // cache still holds the size measured before clearing, so the toast reports that
                // earlier size.
                ToastUtil.showToastShort("清除缓存" + cache)
                cache = "0.0KB"
                siv_clear_cache.setValue(cache)
            }, 1000)
        } else if (v == siv_version) {//检测新版本
            // A tap while a check is pending does nothing; without network no request is sent and
            // the flag stays false.
            if (checkingVersion) return
            if (NetworkUtil.isNetworkAvailable()) {
                checkingVersion = true
                publicViewModel.checkNewVersion()
            }
        } else if (v == siv_ui_theme) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so the size reflects files written since the screen was last
        // visible.
        calculateCache()
        val mobile = SharePreferencesUtil.getString("phone")
        // An empty saved phone leaves the row's current value unchanged.
        if (!StringUtil.isEmpty(mobile)) {
            siv_bind_mobile.setValue(mobile)
        }
    }

    /**
     * 计算缓存
     */
    private fun calculateCache() {
        // Sums the same three folders that onClick deletes by path, so the shown number tracks
        // what clearing removes.
        var cacheSize = FileUtil.getFileSize(File("$cacheDir/" + "image_manager_disk_cache"))
        cacheSize += FileUtil.getFileSize(AppFileUtil.getCacheDir())
        cacheSize += FileUtil.getFileSize(AppFileUtil.getSplashImageDir())
        cache = FileUtil.showFileSize(cacheSize)
        siv_clear_cache.setValue(cache)
    }

    /**
     * 退出登录
     */
    private fun logout() {
        // The server is told first, while the token is still saved; its errors are swallowed, so
        // the local logout after it always runs.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                UserRepository.instance.logout()
            } catch (e: Exception) {
            }
            HlsApp.instance.logout(0)
        }
    }
}
