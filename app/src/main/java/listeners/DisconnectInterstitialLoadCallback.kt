/*
 * Load callback for the disconnect interstitial. Both outcomes end by running MainRunnable type 3
 * on the calling thread, so either result enables the disconnect button.
 */
package listeners

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.soldebex.bbeta2025.app.ui.home.MainActivity
import homeactions.MainRunnable

/**
 * The disconnect interstitial's load: a loaded ad is kept for the Disconnect button, which shows it
 * and disconnects when it closes; loaded or not, the button becomes usable.
 */
class DisconnectInterstitialLoadCallback(private val activity: MainActivity, private val type: Int) :
    InterstitialAdLoadCallback() {

    override fun onAdLoaded(ad: InterstitialAd) {
        // The dismiss handler is attached before the ad is stored, so whenever the ad is closed
        // the activity's reference is cleared and the screen goes to disconnected.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                activity.interstitialAd = null
                activity.changeUiStateToDisConnected()
            }
        }
        activity.interstitialAd = ad
        MainRunnable(activity, 3).run()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        activity.interstitialAd = null
        MainRunnable(activity, 3).run()
    }
}
