/*
 * Shared Robolectric helpers for the app tests. A test calls online before launch, launch to build
 * MainActivity from the launcher intent, allowVpn to answer the permission request, runStarted to
 * turn queued service starts into live services, and reset in teardown. pending and running live
 * on this object across tests, so reset must run after each test or services and intents leak into
 * the next one.
 */
package com.soldebex.bbeta2025.app

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.drawerlayout.widget.DrawerLayout
import com.soldebex.bbeta2025.app.ui.home.MainActivity
import com.soldebex.bbeta2025.app.v2ray.service.V2RayServiceManager
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import servers.ServerRepository

/** Test helpers: the app as its launcher starts it, and the system's part (network, services, time). */
object Screens {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** Wi-Fi up, as the main screen checks it before reaching the network. */
    fun online() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Setting capabilities for cm.activeNetwork makes checks of the active network see a Wi-Fi
        // transport.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    fun launch(): MainActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup drives create, start, postCreate, resume and visible; idle then drains the tasks
        // already due on the main looper.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        idle()
        return activity
    }

    /** The user allows the VPN in the system's dialog that the app opened. */
    fun allowVpn(activity: Activity) {
        // With nothing requested the shadow returns null, and reading request.intent then throws
        // NullPointerException.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
    }

    /** Runs the frames of a drawer's slide, which Robolectric does not draw. */
    fun slide(drawer: DrawerLayout) = repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        drawer.computeScroll()
    }

    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private val pending = ArrayList<Intent>()
    private val running = HashMap<Class<*>, ServiceController<*>>()

    /** Runs the app's requests to start a [type] service, as the system would: one instance, a start each. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Service> runStarted(type: Class<T>): T? {
        // Every start request made so far is drained; requests for other services wait in pending
        // for their own call.
        generateSequence { shadowOf(app).nextStartedService }.forEach { pending.add(it) }
        val mine = pending.filter { it.component?.className == type.name }
        pending.removeAll(mine)
        for (intent in mine) {
            // getOrPut creates each service class once, so later intents reach the same instance,
            // and each intent gets its own onStartCommand.
            val controller = running.getOrPut(type) { Robolectric.buildService(type, intent).create() }
            controller.withIntent(intent).startCommand(0, 1)
        }
        idle()
        return running[type]?.get() as T?
    }

    /** Ends what a test left running: the services and the v2ray core, and the read server list. */
    fun reset() {
        running.values.forEach { it.destroy() }
        pending.clear()
        running.clear()
        V2RayServiceManager.v2rayPoint.stop()
        ServerRepository.locations = emptyList()
    }
}
