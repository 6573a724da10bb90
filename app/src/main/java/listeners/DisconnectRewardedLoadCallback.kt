/*
 * Keeps the loaded rewarded interstitial on the activity, or clears it on failure. A load that
 * arrives while secondaryDialog is showing closes that dialog and shows the ad at once, with the
 * activity as reward listener.
 */
package listeners

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.soldebex.bbeta2025.app.ui.home.MainActivity

/**
 * The rewarded ad's load: a loaded ad is kept, and shown at once, with the activity as its reward
 * listener, when the loading dialog of the reward button is waiting for it.
 */
class DisconnectRewardedLoadCallback(private val activity: MainActivity, private val type: Int) :
    RewardedInterstitialAdLoadCallback() {

    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        activity.rewardedInterstitialAd = ad
        // The == true test treats a null dialog as not showing, so the !! below is reached only
        // with a dialog present.
        if (activity.secondaryDialog?.isShowing == true) {
            activity.secondaryDialog!!.dismiss()
            ad.show(activity, activity)
        }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        activity.rewardedInterstitialAd = null
        Log.d("DisconnectRewardedLoad", "type $type: ${error.message}")
    }
}
