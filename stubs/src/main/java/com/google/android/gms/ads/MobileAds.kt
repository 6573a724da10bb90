// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app
// calls. No ad ever fills: every load ends in onAdFailedToLoad with "No fill.".
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    /**
     * Does nothing here, while the SDK's initialize starts the Mobile Ads SDK.
     */
    @JvmStatic
    fun initialize(context: Context) {}
}

class LoadAdError(val code: Int, val message: String, val domain: String)

interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: com.google.android.gms.ads.rewarded.RewardItem)
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}

    open fun onAdFailedToLoad(error: LoadAdError) {}

    /** Ends a load without an ad, as the SDK does, on the main thread. */
    fun noFill() {
        Handler(Looper.getMainLooper()).post { onAdFailedToLoad(LoadAdError(3, "No fill.", "com.google.android.gms.ads")) }
    }
}
