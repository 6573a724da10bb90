/*
 * Starts a rewarded-interstitial load for the given unit; the result goes to
 * DisconnectRewardedLoadCallback with the activity and 0.
 */
package common

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.soldebex.bbeta2025.app.ui.home.MainActivity
import listeners.DisconnectRewardedLoadCallback

/** Loads the rewarded ad of the reward button ahead of its use. */
object RewardAdLoader {
    fun load(activity: MainActivity, adUnit: String) {
        RewardedInterstitialAd.load(activity, adUnit, AdManagerAdRequest.Builder().build(), DisconnectRewardedLoadCallback(activity, 0))
    }
}
