/*
 * Holds the main screen's view of V2RayVpnService: mMsgReceiver turns the service's key broadcasts
 * into LiveData, and refresh sends the running query, whose answer comes back through the same
 * receiver.
 */
package com.soldebex.bbeta2025.app.ui.home

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import messaging.ServiceMessenger
import servers.AutoServer

/**
 * refresh sends key 1, which V2RayVpnService answers with KEY_RUNNING only while its core runs; a
 * stopped core sends nothing, so isRunning keeps its last value.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    /** Whether the VPN runs, as the service last answered. */
    val isRunning = MutableLiveData<Boolean>()

    /** The key of the service's last answer. */
    val updateAction = MutableLiveData<Int>()

    /** The servers of the current auto-connect round. */
    val autoServers = ArrayList<AutoServer>()

    /** The service's answers: KEY_RUNNING, or KEY_STOPPED once it stopped the VPN. */
    val mMsgReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent is ignored; a missing key reads as 0, which changes neither flag but
            // is still posted to updateAction like every other key.
            val key = intent?.getIntExtra("key", 0) ?: return
            when (key) {
                ServiceMessenger.KEY_RUNNING -> isRunning.value = true
                ServiceMessenger.KEY_STOPPED -> isRunning.value = false
            }
            updateAction.value = key
        }
    }

    /** Asks the service whether the VPN runs. */
    fun refresh() = ServiceMessenger.send(getApplication(), 1)
}
