/*
 * Runs the launch sequence. On first start it waits 1.5 s and shows a protocol dialog, then
 * requests storage, phone-state and Wi-Fi permissions and, whatever the result, asks
 * NetDataManager for province course data. Navigation waits until areaCourseArr is non-empty,
 * which is reached from the permission callback or from a province_course event; an empty result
 * offers retry or exit. nextPage then picks the guide, area selection or main screen from stored
 * preferences.
 */
package com.dallalor.zenratia.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.jallenia.livepermissions.LivePermissions
import com.jallenia.livepermissions.PermissionResult
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.guide.NewUserGuideActivity
import com.dallalor.zenratia.ui.launch.AreaSelectActivity
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.protocol.NewStartProtocolDialog
import com.dallalor.zenratia.util.SharePreferencesUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  首页的第一个activity
 */
class AppLauncherActivity : BaseActivity() {
    /**
     * Set by the first nextPage call, so the permission callback and the event cannot both start a
     * screen.
     */
    var isGotoNextPage: Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_app_launcher
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PolyvScreenUtils.hideNavigationBar(mThis)

        //判断是否需要显示协议
        if (SharePreferencesUtil.getInteger("agree_protocol",
                        0) > 0) {
            // A stored agree_protocol above 0 means the protocol was accepted earlier; the default
            // 0 shows the dialog.
            reqPermission()
        } else {
            // This coroutine is not bound to the lifecycle, so the isFinishing check below stops
            // the dialog from appearing if the activity began finishing during the delay.
            GlobalScope.launch(Dispatchers.Main) {
                delay(1500)
                if (!isFinishing)
                    NewStartProtocolDialog(mThis) {
                        // The flag is saved before permissions are asked, so later launches skip
                        // the dialog even if the next steps fail.
                        SharePreferencesUtil.saveInteger("agree_protocol", 1)
                        reqPermission()
                    }.show()
            }
        }
    }

    private fun reqPermission() {
        if (isFinishing) return
        try {
            // The observer runs for any PermissionResult, granted or denied, so a refusal does not
            // stop the launch.
            LivePermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                    .permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission
                            .ACCESS_WIFI_STATE)
                    .observe(this, Observer<PermissionResult?> {
                        NetDataManager.tryGetProvinceCourseInfo()
                        if (NetDataManager.areaCourseArr?.isNotEmpty() == true) tryNextPage()
                    })
        } catch (e: Exception) {
            // If the request throws, the app moves on only when course data is already present;
            // otherwise it waits for the event.
            tryNextPage()
        }

    }

    /**
     * Left empty so the back key cannot close the launcher.
     */
    override fun onBackPressed() {

    }

    private fun nextPage() {
        if (isGotoNextPage) return
        isGotoNextPage = true
        // When this activity is not the task root, it just closes and reveals whatever lies below
        // it.
        if (isTaskRoot) {
            GlobalScope.launch(Dispatchers.Main) {
                delay(1500)
                // A value of 1 means the guide was already shown: a saved location goes to the
                // main screen and an empty one goes to area selection. Any other value, such as
                // the default 0, stores 1 and opens the guide.
                if (1 == SharePreferencesUtil.getInteger("guide_version", 0)) {
                    if (SharePreferencesUtil.getString("location").isNotEmpty()) {
                        startActivity(Intent(this@AppLauncherActivity, MainGroupActivity::class
                                .java))
                    } else {
                        startActivity(Intent(this@AppLauncherActivity, AreaSelectActivity::class
                                .java))
                    }
                } else {
                    //切换到新用户引导页
                    SharePreferencesUtil.saveInteger("guide_version",
                                    1)
                    startActivity(Intent(this@AppLauncherActivity, NewUserGuideActivity::class
                            .java))
                }
                // Finishing after the launch keeps the launcher out of the back stack.
                finish()
            }
        } else {
            finish()
        }
    }

    private fun tryNextPage() {
        if (NetDataManager.areaCourseArr?.isNotEmpty() == true) nextPage()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventEntity: EventEntity) {
        if (eventEntity.key == "province_course") {
            if (NetDataManager.areaCourseArr?.isNotEmpty() == true)
                tryNextPage()
            else {
                IDialog.getInstance()
                        .showChooseDialog(mThis, "温馨提示", "加载数据失败", true, "退出", "重试") { index ->
                            if (-1 == index) {
                                NetDataManager.tryGetProvinceCourseInfo()
                            } else {
                                finish()
                            }
                        }.apply {
                            // Not cancelable, so the user must answer through one of the buttons.
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                        }
            }
        }
    }
}
