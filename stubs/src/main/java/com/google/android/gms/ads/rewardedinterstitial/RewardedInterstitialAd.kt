// Stand-in for the Google Mobile Ads SDK (see MobileAds.kt): a load never fills.
package com.google.android.gms.ads.rewardedinterstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest

abstract class RewardedInterstitialAd {
    abstract fun show(activity: Activity, listener: OnUserEarnedRewardListener)

    companion object {
        // Ignores its arguments, while the SDK's load requests an ad for the given unit.
        @JvmStatic
        fun load(
            context: Context,
            adUnitId: String,
            request: AdManagerAdRequest,
            callback: RewardedInterstitialAdLoadCallback,
        ) = callback.noFill()
    }
}

abstract class RewardedInterstitialAdLoadCallback : AdLoadCallback<RewardedInterstitialAd>()
