/*
 * Stands between the user's connect and the connection: it shows a spinner, loads the connect
 * interstitial and, when the ad closes or fails to load, broadcasts to the main screen whether to
 * connect or only show connected. The goneOn flag separates that path from the user leaving early,
 * which onStop reports. DisConnectingActivity reuses the same ad loader from the companion.
 */
package com.soldebex.bbeta2025.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.soldebex.bbeta2025.app.v2ray.service.V2RayServiceManager
import config.ConfigKey
import messaging.ServiceMessenger

/**
 * Opened before a connection when a connect interstitial is set (extra "Config": the server's link).
 * It shows the ad when one loads, then lets the connection go on: the main screen connects, or, when
 * the VPN already runs, shows it connected. Left before that, it asks the main screen to check it.
 */
class ConnectingActivity : AppCompatActivity() {
    /**
     * Set once the ad path ends, so the onStop that follows finish() does not send
     * ACTION_CHECK_SEEN.
     */
    private var goneOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        // The !! needs INTERSTITIAL_CONNECT_AD_UNIT to be set, since its default is null.
        showInterstitialThen(this, ConfigKey.INTERSTITIAL_CONNECT_AD_UNIT.getString()!!) {
            goneOn = true
            // When the shared core already runs, a second connect is not asked for; the main
            // screen is only told to show the connected state.
            val action = if (V2RayServiceManager.v2rayPoint.isRunning) {
                ServiceMessenger.ACTION_CONNECTED
            } else {
                ServiceMessenger.ACTION_CONNECT
            }
            sendBroadcast(Intent(action).setPackage(packageName))
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        // Any stop before the ad path ends, such as the user leaving the app, asks the main screen
        // to check the state itself.
        if (!goneOn) {
            sendBroadcast(Intent(ServiceMessenger.ACTION_CHECK_SEEN).setPackage(packageName))
        }
    }

    companion object {
        /** Loads the interstitial of [adUnit] and shows it; [next] runs when it closes or none loads. */
        fun showInterstitialThen(activity: Activity, adUnit: String, next: () -> Unit) {
            InterstitialAd.load(activity, adUnit, AdManagerAdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() = next()
                    }
                    ad.show(activity)
                }

                // A failed load goes straight on, so a missing ad never holds up the connection.
                override fun onAdFailedToLoad(error: LoadAdError) = next()
            })
        }
    }
}
