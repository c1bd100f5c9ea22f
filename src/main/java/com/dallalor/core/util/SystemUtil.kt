/*
 * Wraps a few system calls for the app: a notification check and an APK install that use the
 * application held by CoreConfig, and a device id. The id is created once, stored in CoreSPEngine
 * under SP_KEY_DEVICE_UUID, and returned from there on every later call.
 */
package com.dallalor.core.util

import android.content.Context
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.dallalor.core.CoreConfig
import com.dallalor.core.data.CoreSPEngine
import java.util.UUID

/**
 * 系统相关
 */
object SystemUtil {

    private const val SP_KEY_DEVICE_UUID = "device_uuid"

    /**
     * 应用是否开启了通知
     */
    fun isNotificationEnable(): Boolean {
        return NotificationManagerCompat.from(CoreConfig.getInstance().application).areNotificationsEnabled()
    }

    /**
     * 设备唯一标识：首次由 ANDROID_ID 生成（取不到时随机），之后从本地读取，保持不变
     */
    fun getDeviceUUID(context: Context): String {
        val saved = CoreSPEngine.getInstance().getString(SP_KEY_DEVICE_UUID)
        if (!saved.isNullOrEmpty()) {
            return saved
        }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val uuid = if (androidId.isNullOrEmpty()) {
            UUID.randomUUID().toString()
        } else {
            // nameUUIDFromBytes gives the same UUID for the same ANDROID_ID, so if the stored
            // value is lost the same id comes back; only the random fallback changes after such a
            // loss.
            UUID.nameUUIDFromBytes(androidId.toByteArray()).toString()
        }
        CoreSPEngine.getInstance().putString(SP_KEY_DEVICE_UUID, uuid)
        return uuid
    }

    /**
     * 安装 apk
     */
    fun installApk(path: String) {
        ApplicationUtil.installApk(CoreConfig.getInstance().application, path)
    }
}
