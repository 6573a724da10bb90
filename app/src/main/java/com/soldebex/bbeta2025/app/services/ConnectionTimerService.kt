/*
 * A main-thread Runnable ticks once a second, raising seconds, saving it to CONNECTION_TIMER and
 * broadcasting it as ACTION_TIMER within the app's package, until the service is destroyed.
 */
package com.soldebex.bbeta2025.app.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import config.ConfigKey
import messaging.ServiceMessenger

/** Counts a connection's seconds on from its start extra; saves and broadcasts each count. */
class ConnectionTimerService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private var seconds = 0

    private val tick = object : Runnable {
        override fun run() {
            seconds++
            ConfigKey.CONNECTION_TIMER.setInt(seconds)
            sendBroadcast(
                Intent(ServiceMessenger.ACTION_TIMER).setPackage(packageName).putExtra(ServiceMessenger.EXTRA_TIME, seconds)
            )
            handler.postDelayed(this, 1000)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Clears any pending tick first, so a second start command restarts the count instead of
        // running two loops side by side.
        handler.removeCallbacks(tick)
        // Without the extra the count starts at 0 and broadcasts 1, 2, 3…; with EXTRA_TIME 120 the
        // first broadcast says 121.
        seconds = intent?.getIntExtra(ServiceMessenger.EXTRA_TIME, 0) ?: 0
        handler.postDelayed(tick, 1000)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
