/*
 * Holds the broadcast action and extra names that the main screen and the VPN service share, plus
 * the one sender. send always targets ACTION_SERVICE, limits delivery to this app's own package
 * with setPackage, and carries the key beside an empty content string. The other action names are
 * not used by send; they are constants for receivers to match.
 */
package messaging

import android.content.Context
import android.content.Intent

/**
 * Talks to the VPN service by broadcast: keys 1 (report whether the VPN runs) and 4 (stop it) act,
 * the others change no connection state. The service answers on [ACTION_ACTIVITY]. The other
 * actions are the broadcasts that MainActivity registers, with their senders elsewhere in the app.
 */
object ServiceMessenger {
    const val ACTION_SERVICE = "com.soldebex.bbeta2025.app.action.service"
    const val ACTION_ACTIVITY = "com.thor.thorvpn.action.activity"
    const val ACTION_STARTED = "thorvpnStartV2rayServiceAndShowNotificationIntentFilter"
    const val ACTION_STOP_AND_DISCONNECT = "thorvpnStopV2rayServiceAndDisconnectIntentFilter"
    const val ACTION_SPEED = "thorvpnPublishDownloadUploadSpeedIntentFilter"
    const val ACTION_CONNECT = "thorvpnconnectV2rayBroadCastIntentFilter"
    const val ACTION_CONNECTED = "thorvpnchangeUiStateToConnectedBroadCastIntentFilter"
    const val ACTION_CHECK_SEEN = "thorvpncheckConnectActivitySeenIntentFilter"
    const val ACTION_TIMER = "com.thor.thorvpn.timerUpdated"
    const val EXTRA_TIME = "com.thor.thorvpn.timeExtra"

    /** The service's answers: the VPN runs, or it was just stopped. */
    const val KEY_RUNNING = 11
    const val KEY_STOPPED = 9994

    /**
     * Any Context works, since only its packageName and sendBroadcast are used.
     */
    fun send(context: Context, key: Int) {
        context.sendBroadcast(
            Intent(ACTION_SERVICE).setPackage(context.packageName).putExtra("key", key).putExtra("content", "")
        )
    }
}
