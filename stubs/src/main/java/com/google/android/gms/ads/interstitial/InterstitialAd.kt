// Stand-in for the Google Mobile Ads SDK (see MobileAds.kt): a load never fills.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.admanager.AdManagerAdRequest

abstract class InterstitialAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    abstract fun show(activity: Activity)

    companion object {
        // Ignores its arguments, while the SDK's load requests an ad for the given unit.
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdManagerAdRequest, callback: InterstitialAdLoadCallback) =
            callback.noFill()
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
