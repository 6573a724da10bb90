/*
 * Checks the manual connect path of the main screen. A location chosen through RxBus, the power
 * click, VPN permission and the VPN service bring the UI to connected with the core running. The
 * dialog, the time limit, a stop broadcast or destroying the screen end the connection.
 * connected() runs that sequence once and returns the activity, so most tests start from a live
 * connection; tearDown resets Screens.
 */
package com.soldebex.bbeta2025.app.ui.home

import android.app.Dialog
import android.content.Context
import android.content.Intent
import bus.PassCustomServerDataEvent
import bus.PassServerDataEvent
import bus.RxBus
import com.soldebex.bbeta2025.app.R
import com.soldebex.bbeta2025.app.Screens
import com.soldebex.bbeta2025.app.services.ConnectionTimerService
import com.soldebex.bbeta2025.app.v2ray.service.V2RayServiceManager
import com.soldebex.bbeta2025.app.v2ray.service.V2RayVpnService
import config.ConfigKey
import messaging.ServiceMessenger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import servers.ServerRepository

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @After
    fun tearDown() = Screens.reset()

    /**
     * Order matters: the location is published before the click, the button must read connecting
     * before allowVpn, and the VPN service is run only after that.
     */
    private fun connected(): MainActivity {
        Screens.online()
        val activity = Screens.launch()
        RxBus.publish(PassServerDataEvent(ServerRepository.locations[0], 1))
        activity.binding.power.performClick()
        assertEquals(activity.getString(R.string.connecting), activity.binding.buttonStart.text.toString())
        Screens.allowVpn(activity)
        Screens.runStarted(V2RayVpnService::class.java)
        Screens.idle(1)
        return activity
    }

    private fun disconnectedText(activity: MainActivity) = activity.getString(R.string.disconnected)

    /**
     * Counts the ACTION_ACTIVITY broadcasts with key KEY_STOPPED among all the app has sent, so a
     * doubled stop message gives 2.
     */
    private fun stoppedAnswers() = shadowOf(Screens.app).broadcastIntents
        .count { it.action == ServiceMessenger.ACTION_ACTIVITY && it.getIntExtra("key", 0) == ServiceMessenger.KEY_STOPPED }

    @Test
    fun connectReachesConnectedUi() {
        val activity = connected()
        assertTrue(V2RayServiceManager.v2rayPoint.isRunning)
        assertEquals(activity.getString(R.string.connected), activity.binding.buttonStart.text.toString())
        assertTrue(activity.viewModel.isRunning.value!!)
        assertTrue(activity.binding.speedLayout.root.isShown)
        // The stub's queryStats always returns 0, so the speed shows its zero form.
        assertEquals("0.00Mbp/S", activity.binding.speedLayout.tvSpeed.text.toString())
        // The stub keeps the link it was started with, so this checks that the published
        // location's server reached the core.
        assertTrue(V2RayServiceManager.v2rayPoint.config!!.contains("de2.vpn.example"))
    }

    @Test
    fun timerShowsTimeLeftAndTheLimitDisconnects() {
        val activity = connected()
        Screens.runStarted(ConnectionTimerService::class.java)
        Screens.idle(1)
        assertEquals("00:59:59", activity.binding.timeShow.text.toString())
        // Raising USER_CONNECTION_LIMIT_INCREASED while connected ends the connection by the next
        // idle step.
        ConfigKey.USER_CONNECTION_LIMIT_INCREASED.setInt(6)
        Screens.idle(1)
        assertEquals(disconnectedText(activity), activity.binding.buttonStart.text.toString())
        assertFalse(V2RayServiceManager.v2rayPoint.isRunning)
    }

    @Test
    fun disconnectStopsTheServiceOnce() {
        val activity = connected()
        activity.binding.power.performClick()
        // Held before the disconnect click, so the later check concerns this dialog even if
        // another one opens afterwards.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(activity.rDisconnectDialogBinding.btnDisconnect.isEnabled)
        activity.rDisconnectDialogBinding.btnDisconnect.performClick()
        Screens.idle(2)
        assertFalse(dialog.isShowing)
        assertFalse(V2RayServiceManager.v2rayPoint.isRunning)
        assertFalse(activity.viewModel.isRunning.value!!)
        assertEquals(disconnectedText(activity), activity.binding.buttonStart.text.toString())
        assertEquals(1, stoppedAnswers())
    }

    @Test
    fun cancelDialogNoClosesYesDisconnects() {
        val activity = Screens.launch()
        // No connected() here: locations[1] is chosen and the VPN is never allowed, so both
        // dialogs are tried before any connection exists.
        RxBus.publish(PassServerDataEvent(ServerRepository.locations[1], 0))
        activity.binding.power.performClick()
        activity.binding.speeders.performClick()
        var dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.btnNo).performClick()
        assertFalse(dialog.isShowing)
        activity.binding.animationView.performClick()
        // Fetched again because the second click shows a new dialog, which getLatestDialog now
        // returns.
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.btnYes).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isConnecting)
        assertEquals(disconnectedText(activity), activity.binding.buttonStart.text.toString())
    }

    @Test
    fun serviceMessagesDisconnect() {
        val activity = connected()
        Screens.app.sendBroadcast(Intent(ServiceMessenger.ACTION_ACTIVITY).putExtra("key", ServiceMessenger.KEY_STOPPED))
        Screens.idle()
        assertEquals(disconnectedText(activity), activity.binding.buttonStart.text.toString())
        assertFalse(activity.viewModel.isRunning.value!!)

        // Custom text that is no link must leave the core stopped and the button disconnected
        // after the full connect steps.
        RxBus.publish(PassCustomServerDataEvent("not a server link"))
        activity.binding.power.performClick()
        Screens.allowVpn(activity)
        Screens.runStarted(V2RayVpnService::class.java)
        assertFalse(V2RayServiceManager.v2rayPoint.isRunning)
        assertEquals(disconnectedText(activity), activity.binding.buttonStart.text.toString())
    }

    @Test
    fun otherAppsCannotSendTheScreensBroadcasts() {
        Screens.launch()
        val own = listOf(
            ServiceMessenger.ACTION_ACTIVITY, ServiceMessenger.ACTION_STARTED, ServiceMessenger.ACTION_STOP_AND_DISCONNECT,
            ServiceMessenger.ACTION_SPEED, ServiceMessenger.ACTION_CONNECT, ServiceMessenger.ACTION_CONNECTED,
            ServiceMessenger.ACTION_CHECK_SEEN, ServiceMessenger.ACTION_TIMER
        )
        // Infix and binds tighter than ==, so this keeps receivers whose flags lack
        // RECEIVER_NOT_EXPORTED, such as ones registered with RECEIVER_EXPORTED or with flags 0,
        // and collects their actions; none of those may be one of the screen's own.
        val open = shadowOf(Screens.app).registeredReceivers
            .filter { it.flags and Context.RECEIVER_NOT_EXPORTED == 0 }
            .flatMap { it.intentFilter.actionsIterator().asSequence().toList() }
        assertEquals(emptyList<String>(), open.filter { it in own })
    }

    @Test
    fun closingTheMainScreenStopsTheVpn() {
        // Built through Robolectric directly rather than Screens.launch, since the test needs the
        // controller to pause, resume and destroy the activity.
        val controller = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        RxBus.publish(PassServerDataEvent(ServerRepository.locations[0], 0))
        activity.binding.power.performClick()
        Screens.allowVpn(activity)
        Screens.runStarted(V2RayVpnService::class.java)
        Screens.idle(1)
        val connections = ConfigKey.CONNECTION_COUNT.getInt()
        // Pause and resume must keep the connected UI without counting another connection.
        controller.pause().resume()
        assertEquals(activity.getString(R.string.connected), activity.binding.buttonStart.text.toString())
        assertEquals(connections, ConfigKey.CONNECTION_COUNT.getInt())
        activity.onBackPressed()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        controller.destroy()
        Screens.idle()
        assertFalse(V2RayServiceManager.v2rayPoint.isRunning)
    }
}
