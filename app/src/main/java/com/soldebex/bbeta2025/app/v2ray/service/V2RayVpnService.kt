/*
 * On each start it builds a tunnel that takes every IPv4 route, starts the shared core with the
 * intent's config link and tells the app it runs. A main-thread loop then broadcasts speed text
 * each second until stopVpn. Commands arrive as app-only broadcasts. A failed start logs the
 * error, closes any tunnel, publishes StopProxyServiceEvent and stops the service.
 */
package com.soldebex.bbeta2025.app.v2ray.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.core.content.ContextCompat
import bus.RxBus
import bus.StopProxyServiceEvent
import com.soldebex.bbeta2025.app.R
import logging.ErrorLogger
import messaging.ServiceMessenger
import vpnstate.VpnServiceHolder
import java.net.InetAddress
import java.util.Locale

/**
 * The VPN: sets up the interface and runs the v2ray core with the config link it is started with,
 * publishes the speed each second, and answers ServiceMessenger's keys 1 and 4 and the
 * stop-and-disconnect broadcast.
 */
class V2RayVpnService : VpnService() {
    /**
     * The same core ConnectingActivity checks, so its isRunning there reflects this service.
     */
    private val v2rayPoint = V2RayServiceManager.v2rayPoint
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set by a successful establish; stopVpn closes and clears it.
     */
    private var tunInterface: ParcelFileDescriptor? = null

    private val publishSpeed = object : Runnable {
        override fun run() {
            // Read each second to match speedText's per-second amount: 1,250,000 bytes gives
            // 1,250,000 × 8 / 1,000,000 = "10.00 Mbp/S".
            val down = v2rayPoint.queryStats("proxy", "downlink")
            val up = v2rayPoint.queryStats("proxy", "uplink")
            sendBroadcast(
                Intent(ServiceMessenger.ACTION_SPEED).setPackage(packageName)
                    .putExtra("downloadSpeedText", "↓ " + speedText(down))
                    .putExtra("uploadSpeedText", "↑ " + speedText(up))
            )
            // Reposts itself, so it runs until stopVpn removes it.
            handler.postDelayed(this, 1000)
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The stop-and-disconnect action carries no key, so it is handled before the key
            // switch.
            if (intent.action == ServiceMessenger.ACTION_STOP_AND_DISCONNECT) {
                stopVpn()
                return
            }
            when (intent.getIntExtra("key", 0)) {
                1 -> if (v2rayPoint.isRunning) answer(ServiceMessenger.KEY_RUNNING)
                // Key 4 stops the VPN; nothing happens if the core is already stopped.
                4 -> stopVpn()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Held for the service's whole life and cleared in onDestroy.
        VpnServiceHolder.current = this
        val filter = IntentFilter(ServiceMessenger.ACTION_SERVICE)
        filter.addAction(ServiceMessenger.ACTION_STOP_AND_DISCONNECT)
        // Not exported, so only this app's broadcasts reach the receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // A missing intent or config throws here and takes the failure path below instead of
            // crashing.
            val config = intent!!.getStringExtra("config")!!
            tunInterface = Builder().setSession(getString(R.string.app_name))
                .addAddress(InetAddress.getByName("10.10.10.1"), 32)
                .addRoute(InetAddress.getByName("0.0.0.0"), 0).establish()
            // The core starts only once the tunnel exists; if it throws, the catch closes the
            // tunnel.
            v2rayPoint.start(config)
            // KEY_RUNNING reaches MainViewModel, then ACTION_STARTED announces the start.
            answer(ServiceMessenger.KEY_RUNNING)
            sendBroadcast(Intent(ServiceMessenger.ACTION_STARTED).setPackage(packageName))
            // post, not postDelayed, so the first speed is sent at once.
            handler.post(publishSpeed)
        } catch (e: Exception) {
            ErrorLogger.log("V2RayVpnService", "onStartCommand", e, "")
            tunInterface?.close()
            RxBus.publish(StopProxyServiceEvent())
            stopSelf()
        }
        return START_NOT_STICKY
    }

    /** Stops the core and the interface; answers KEY_STOPPED only when the core was running. */
    private fun stopVpn() {
        // The isRunning guard makes the call from onDestroy after a stop do nothing, so
        // KEY_STOPPED is sent once.
        if (!v2rayPoint.isRunning) return
        // The speed loop is removed first so no tick is left queued after the core stops.
        handler.removeCallbacks(publishSpeed)
        v2rayPoint.stop()
        tunInterface?.close()
        tunInterface = null
        answer(ServiceMessenger.KEY_STOPPED)
        stopSelf()
    }

    override fun onDestroy() {
        // Covers the service being destroyed while the core still runs.
        stopVpn()
        unregisterReceiver(receiver)
        VpnServiceHolder.current = null
        super.onDestroy()
    }

    private fun answer(key: Int) {
        // An int "key" extra under ACTION_ACTIVITY, the form MainViewModel's receiver reads.
        sendBroadcast(Intent(ServiceMessenger.ACTION_ACTIVITY).setPackage(packageName).putExtra("key", key))
    }

    /** Bytes of the last second as megabits a second. */
    private fun speedText(bytes: Long): String = String.format(Locale.US, "%.2f Mbp/S", bytes * 8 / 1_000_000.0)
}
