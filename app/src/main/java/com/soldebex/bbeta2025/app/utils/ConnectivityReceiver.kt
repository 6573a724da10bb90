/*
 * Every broadcast it receives counts as a change: it asks ConnectivityManager for an active
 * network and reports up or down to the one static listener.
 */
package com.soldebex.bbeta2025.app.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import common.ConnectivityListener

/** Tells [listener] whether a network is up each time connectivity changes. */
class ConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        listener?.onNetworkConnectionChanged(cm.activeNetwork != null)
    }

    companion object {
        /**
         * One listener at a time; while null the reports are dropped.
         */
        var listener: ConnectivityListener? = null
    }
}
