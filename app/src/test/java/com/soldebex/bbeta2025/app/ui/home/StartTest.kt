/*
 * Checks what the main screen shows right after launch. These are the disconnected defaults, the
 * no internet toast when the default network is inactive, and a connection restored from a saved
 * selection while the VPN service is listed as running. Each test sets the platform and config
 * state before Screens.launch; tearDown resets Screens.
 */
package com.soldebex.bbeta2025.app.ui.home

import android.app.ActivityManager
import android.content.ComponentName
import android.net.ConnectivityManager
import com.google.gson.Gson
import com.soldebex.bbeta2025.app.R
import com.soldebex.bbeta2025.app.Screens
import com.soldebex.bbeta2025.app.dto.LocationModel
import com.soldebex.bbeta2025.app.v2ray.service.V2RayVpnService
import config.ConfigKey
import java.io.File
import messaging.ServiceMessenger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun tearDown() = Screens.reset()

    @Test
    fun opensDisconnected() {
        Screens.online()
        val activity = Screens.launch()
        val binding = activity.binding
        assertEquals("+ 60 Mins", binding.connectionTimeText.text.toString())
        assertEquals(activity.getString(R.string.select_location), binding.locationName.text.toString())
        assertEquals(R.drawable.ic_power, shadowOf(binding.power.drawable).createdFromResId)
        // The single launch in this test gives a launch count of 1.
        assertEquals(1, ConfigKey.APP_LAUNCH_COUNT.getInt())
        assertNull(ShadowToast.getLatestToast())
        // These are the actions of every receiver the app registered; the screen needs at least
        // the timer, started and activity ones.
        val actions = shadowOf(Screens.app).registeredReceivers.flatMap { it.intentFilter.actionsIterator().asSequence().toList() }
        assertTrue(actions.containsAll(listOf(ServiceMessenger.ACTION_TIMER, ServiceMessenger.ACTION_STARTED, ServiceMessenger.ACTION_ACTIVITY)))
        val copied = File(activity.getExternalFilesDir("assets"), "servers.json")
        // The copy of servers.json finishes off the test thread, so this polls up to 50 times at
        // 100 ms, about 5 s, before asserting.
        repeat(50) { if (!copied.exists()) Thread.sleep(100) }
        assertTrue(copied.exists())
    }

    @Test
    fun offlineStartTellsNoInternet() {
        val cm = Screens.app.getSystemService(ConnectivityManager::class.java)
        // No Screens.online() here, and the default network is marked inactive.
        shadowOf(cm).setDefaultNetworkActive(false)
        val activity = Screens.launch()
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun restartShowsRunningConnection() {
        val location = LocationModel("Spain", null, listOf(LocationModel.Server("Madrid 1", "vless://id@es1.vpn.example:443")))
        ConfigKey.SELECTED_LOCATION.setString(Gson().toJson(location))
        ConfigKey.SELECTED_LOCATION_SERVER_INDEX.setInt(0)
        // CONNECTION_STATUS is false, yet the VPN service that ActivityManager lists as running
        // makes the screen show connected, with the saved location and server 0.
        ConfigKey.CONNECTION_STATUS.setBoolean(false)
        val service = ActivityManager.RunningServiceInfo()
        service.service = ComponentName(Screens.app, V2RayVpnService::class.java)
        shadowOf(Screens.app.getSystemService(ActivityManager::class.java)).setServices(listOf(service))
        val activity = Screens.launch()
        assertEquals(activity.getString(R.string.connected), activity.binding.buttonStart.text.toString())
        assertEquals("Spain", activity.binding.locationName.text.toString())
        assertEquals("Madrid 1", activity.binding.modeIndicator.text.toString())
    }
}
