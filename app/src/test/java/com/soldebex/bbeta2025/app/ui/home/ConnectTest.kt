package com.soldebex.bbeta2025.app.ui.home

import bus.PassServerDataEvent
import bus.RxBus
import c2.ServerRepository
import com.soldebex.bbeta2025.app.R
import com.soldebex.bbeta2025.app.Screens
import com.soldebex.bbeta2025.app.v2ray.service.V2RayServiceManager
import com.soldebex.bbeta2025.app.v2ray.service.V2RayVpnService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @After
    fun tearDown() = Screens.reset()

    @Test
    fun connectReachesConnectedUi() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        Screens.online()
        val activity = Screens.launch()
        RxBus.publish(PassServerDataEvent(ServerRepository.locations[0], 1))
        activity.binding.power.performClick()
        assertEquals(activity.getString(R.string.connecting), activity.binding.buttonStart.text.toString())
        Screens.allowVpn(activity)
        Screens.runStarted(V2RayVpnService::class.java)
        Screens.idle(1)
        assertTrue(V2RayServiceManager.v2rayPoint.isRunning)
        assertEquals(activity.getString(R.string.connected), activity.binding.buttonStart.text.toString())
    }
}
