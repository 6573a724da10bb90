/*
 * One process-wide slot with no locking; it holds whatever was last assigned, or null.
 */
package vpnstate

import android.net.VpnService

/** The running VPN service, or null. */
object VpnServiceHolder {
    var current: VpnService? = null
}
