/*
 * Logs a named Firebase Analytics event with an empty parameter bundle.
 */
package extras

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsHelper {
    fun logEvent(context: Context, name: String) {
        FirebaseAnalytics.getInstance(context).logEvent(name, Bundle())
    }
}
