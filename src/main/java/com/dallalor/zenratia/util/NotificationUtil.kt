/*
 * Builds notifications on one app channel. getNotificationManager fetches the system manager and,
 * on Android O and later, creates the channel only when it does not exist yet. getNotification
 * calls it first, so the channel is in place before the notification is built.
 */
package com.dallalor.zenratia.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dallalor.zenratia.R

/**
 * Builds the app's notifications on its own channel.
 */
class NotificationUtil(private val context: Context) {

    fun getNotificationManager(): NotificationManager {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26, so older versions skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "通知", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        return manager
    }

    fun getNotification(title: String, content: String): Notification {
        getNotificationManager()
        // setAutoCancel removes the notification once the user taps it.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "zenratia"
    }
}
