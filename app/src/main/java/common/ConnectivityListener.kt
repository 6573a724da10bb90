/*
 * The default body is empty, so overriding the callback is optional.
 */
package common

/** Hears of connectivity changes from ConnectivityReceiver. */
interface ConnectivityListener {
    fun onNetworkConnectionChanged(isConnected: Boolean) {}
}
