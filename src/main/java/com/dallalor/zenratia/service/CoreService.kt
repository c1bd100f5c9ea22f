package com.dallalor.zenratia.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Started by HlsApp each time the app comes to the foreground.
 */
class CoreService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
