/*
 * Runs the shared interstitial loader with the disconnect ad unit, then broadcasts
 * ACTION_STOP_AND_DISCONNECT, which V2RayVpnService's receiver stops on, and closes.
 */
package com.soldebex.bbeta2025.app.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import config.ConfigKey
import messaging.ServiceMessenger

/** Shows the disconnect interstitial when one loads, then stops the VPN and disconnects the main screen. */
class DisConnectingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        // Needs INTERSTITIAL_DISCONNECT_AD_UNIT to be set; a failed ad load still stops the VPN.
        ConnectingActivity.showInterstitialThen(this, ConfigKey.INTERSTITIAL_DISCONNECT_AD_UNIT.getString()!!) {
            sendBroadcast(Intent(ServiceMessenger.ACTION_STOP_AND_DISCONNECT).setPackage(packageName))
            finish()
        }
    }
}
