/*
 * One shared slot for a loaded interstitial, null until something sets it.
 */
package common

import com.google.android.gms.ads.interstitial.InterstitialAd

/** The ad that the SMART_ACTIVE paths of the main screen show, once one is loaded. */
object SmartAds {
    var smartAd: InterstitialAd? = null
}
