package com.soldebex.bbeta2025.app.ui.home

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.soldebex.bbeta2025.app.R
import com.soldebex.bbeta2025.app.Screens
import com.soldebex.bbeta2025.app.dto.LocationModel
import com.soldebex.bbeta2025.app.v2ray.service.V2RayTestService
import com.soldebex.bbeta2025.app.v2ray.service.V2RayVpnService
import config.ConfigKey
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import servers.ServerRepository

/** Auto connect against servers on this machine: sockets the test listens on, and a closed port. */
@RunWith(RobolectricTestRunner::class)
class AutoConnectTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own listener on a free loopback
     * port (0 lets the system pick one) with a backlog of 5.
     */
    private val open = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
    /**
     * ServerSocket still reports its bound port after close, so this yields a port where nothing
     * listens any more.
     */
    private val closedPort = ServerSocket(0, 5, InetAddress.getLoopbackAddress()).run { close(); localPort }

    private fun location(name: String, port: Int) =
        LocationModel(name, null, listOf(LocationModel.Server(name, "vless://id@127.0.0.1:$port#$name")))

    @Before
    fun setUp() {
        ConfigKey.AUTO_CONNECT.setBoolean(true)
        Screens.online()
    }

    @After
    fun tearDown() {
        open.close()
        Screens.reset()
    }

    /** Runs the delay tests the app asked for, and waits for their results. */
    private fun runTests(activity: MainActivity) {
        Screens.runStarted(V2RayTestService::class.java)
        // At most 50 rounds. A round sleeps 100 ms only while some auto server has no delay stored
        // under its guid, so the wait ends near 5 s and a timeout shows up in the assertions that
        // follow.
        repeat(50) {
            if (activity.viewModel.autoServers.any { !servers.ServerFetchState.delays.containsKey(it.guid) }) Thread.sleep(100)
            Screens.idle()
        }
    }

    @Test
    fun reachableServerGetsConnected() {
        // The closed location comes first, so picking "open" shows the choice follows the delays
        // rather than list order.
        ServerRepository.locations = listOf(location("closed", closedPort), location("open", open.localPort))
        val activity = Screens.launch()
        activity.binding.power.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is BottomSheetDialog)
        runTests(activity)
        assertEquals("open", activity.selectedLocation!!.name)
        assertTrue(activity.isConnecting)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        Screens.allowVpn(activity)
        assertNotNull(Screens.runStarted(V2RayVpnService::class.java))
    }

    @Test
    fun unreachableServersEndAfterTheRetries() {
        ServerRepository.locations = listOf(location("closed", closedPort))
        val activity = Screens.launch()
        activity.binding.animationView.performClick()
        repeat(3) {
            runTests(activity)
            Screens.idle(2)
        }
        assertEquals(3, activity.retryCount)
        assertNull(activity.selectedLocation)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(ConfigKey.AUTO_DIALOG_SHOWED.getBoolean())
        assertEquals(activity.getString(R.string.auto_connect_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cancelStopsTheTests() {
        ServerRepository.locations = listOf(location("open", open.localPort))
        val activity = Screens.launch()
        activity.binding.power.performClick()
        // Read before the cancel, so the same guids can be looked up in ServerRepository
        // afterwards.
        val guids = activity.viewModel.autoServers.map { it.guid }
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.cancelButton).performClick()
        // nextStartedService pops the oldest queued service intent and gives null when none is
        // left, which ends the sequence; the list thus holds the key of every started service, in
        // order.
        val started = generateSequence { shadowOf(Screens.app).nextStartedService }.map { it.getIntExtra("key", 0) }
        assertEquals(listOf(V2RayTestService.KEY_TEST, V2RayTestService.KEY_CANCEL), started.toList())
        assertTrue(guids.all { ServerRepository.autoServer(it) == null })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(activity.autoConnectCanceled)
        // A delay result that arrives after the cancel must not select a location.
        bus.RxBus.publish(bus.ServerEvent(guids[0], 5))
        assertNull(activity.selectedLocation)
    }

    @Test
    fun withoutTestAServerGetsConnected() {
        ConfigKey.AUTO_CONNECT_PING.setBoolean(false)
        val activity = Screens.launch()
        activity.binding.power.performClick()
        assertNotNull(activity.selectedLocation)
        assertTrue(activity.isConnecting)
    }
}
