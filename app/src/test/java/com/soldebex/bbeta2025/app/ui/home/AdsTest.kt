/*
 * Robolectric tests of the ad paths, with ads switched on in setUp and each ad kind enabled per
 * test through ConfigKey. Each test goes online, launches MainActivity, picks a server by
 * publishing PassServerDataEvent where it needs one, and drives the power or reward button.
 * Screens plays the VPN permission answer and the service start, and tearDown stops whatever is
 * left running.
 */
package com.soldebex.bbeta2025.app.ui.home

import bus.PassServerDataEvent
import bus.RxBus
import com.google.android.gms.ads.rewarded.RewardItem
import com.soldebex.bbeta2025.app.R
import com.soldebex.bbeta2025.app.Screens
import com.soldebex.bbeta2025.app.ui.ConnectingActivity
import com.soldebex.bbeta2025.app.ui.DisConnectingActivity
import com.soldebex.bbeta2025.app.v2ray.service.V2RayServiceManager
import com.soldebex.bbeta2025.app.v2ray.service.V2RayVpnService
import config.ConfigKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import servers.ServerRepository

/** The ad paths with ads on; the ads SDK stand-in never fills. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Before
    fun setUp() {
        // setUp runs before each launch, so the activity sees ads enabled from its first creation.
        ConfigKey.SHOW_ADMOB_ADS.setBoolean(true)
        Screens.online()
    }

    @After
    fun tearDown() = Screens.reset()

    @Test
    fun connectAndDisconnectGoThroughTheirAdScreens() {
        ConfigKey.INT_CON_ACTIVE.setBoolean(true)
        ConfigKey.INTERSTITIAL_CONNECT_AD_UNIT.setString("connect-unit")
        ConfigKey.INT_DIS_ACTIVE.setBoolean(true)
        ConfigKey.INTERSTITIAL_DISCONNECT_AD_UNIT.setString("disconnect-unit")
        val activity = Screens.launch()
        // Index 2 needs at least three locations in servers.json.
        val location = ServerRepository.locations[2]
        RxBus.publish(PassServerDataEvent(location, 0))
        activity.binding.power.performClick()
        // The first activity started after the power click is the connect ad screen, whose Config
        // extra must carry the chosen server's address.
        val connecting = shadowOf(activity).nextStartedActivity
        assertEquals(location.servers[0].address, connecting.getStringExtra("Config"))
        // Robolectric does not launch started activities by itself, so the ad screen is built from
        // the captured intent.
        val adScreen = Robolectric.buildActivity(ConnectingActivity::class.java, connecting).setup().get()
        Screens.idle()
        assertTrue(adScreen.isFinishing)
        // Only after both the permission result and the queued service start does the label switch
        // to connected.
        Screens.allowVpn(activity)
        Screens.runStarted(V2RayVpnService::class.java)
        assertEquals(activity.getString(R.string.connected), activity.binding.buttonStart.text.toString())

        activity.binding.power.performClick()
        // The second power click opens the disconnect dialog, and its Disconnect button must lead
        // to the disconnecting ad screen.
        activity.rDisconnectDialogBinding.btnDisconnect.performClick()
        val disconnecting = shadowOf(activity).nextStartedActivity
        assertEquals(DisConnectingActivity::class.java.name, disconnecting.component!!.className)
        // Building that screen and idling must stop the core and bring back the disconnected
        // label.
        Robolectric.buildActivity(DisConnectingActivity::class.java, disconnecting).setup()
        Screens.idle()
        assertFalse(V2RayServiceManager.v2rayPoint.isRunning)
        assertEquals(activity.getString(R.string.disconnected), activity.binding.buttonStart.text.toString())
    }

    @Test
    fun disconnectButtonWaitsForTheInterstitial() {
        ConfigKey.LOAD_ADS_BY_VPN.setBoolean(true)
        ConfigKey.INT_DIS_ACTIVE.setBoolean(true)
        ConfigKey.INTERSTITIAL_DISCONNECT_AD_UNIT.setString("disconnect-unit")
        val activity = Screens.launch()
        RxBus.publish(PassServerDataEvent(ServerRepository.locations[0], 0))
        activity.binding.power.performClick()
        Screens.allowVpn(activity)
        Screens.runStarted(V2RayVpnService::class.java)
        activity.binding.power.performClick()
        // Just after the dialog opens the button is still disabled; after one idle, the enabled
        // state matches what MainRunnable type 3 sets.
        assertFalse(activity.rDisconnectDialogBinding.btnDisconnect.isEnabled)
        Screens.idle()
        assertTrue(activity.rDisconnectDialogBinding.btnDisconnect.isEnabled)
    }

    @Test
    fun rewardButtonShowsTheLoadingDialogAndARewardDoublesTheLimit() {
        ConfigKey.REW_ACTIVE.setBoolean(true)
        ConfigKey.REWARD_AD_UNIT.setString("reward-unit")
        val activity = Screens.launch()
        // The reward button's click must leave a dialog showing, and navBinding's txtStart must
        // close it.
        activity.binding.adView.performClick()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        activity.navBinding!!.txtStart.performClick()
        assertFalse(loading.isShowing)

        // The reward callback is called directly with an object that overrides nothing, so no ad
        // has to show.
        activity.onUserEarnedReward(object : RewardItem {})
        assertEquals(7200, ConfigKey.USER_CONNECTION_LIMIT_INCREASED.getInt())
        assertEquals(activity.getString(R.string.reward_earned), ShadowToast.getTextOfLatestToast())
    }
}
