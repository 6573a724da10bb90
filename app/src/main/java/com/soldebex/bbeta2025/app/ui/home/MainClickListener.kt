/*
 * Turns each click on the main screen into one action, chosen by the integer the listener was
 * built with, and calls back into the activity for dialogs, ad loading, navigation and connection
 * state changes. Most branches read stored flags from ConfigKey and the running state from the
 * activity's view model. The same connect click can therefore open the server list, start
 * connecting, show a smart ad or open the disconnect dialog. The connect logic is an ordered chain
 * of checks in which the first match returns, so the order of checks sets which case wins. Dialogs
 * built here install further listeners of this class with other codes, for example code 6 to
 * cancel the loading dialog.
 */
package com.soldebex.bbeta2025.app.ui.home

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout

import com.soldebex.bbeta2025.app.R
import com.soldebex.bbeta2025.app.ui.DisConnectingActivity
import com.soldebex.bbeta2025.app.ui.faq.FAQActivity
import com.soldebex.bbeta2025.app.ui.servers.ServerActivity
import com.soldebex.bbeta2025.app.utils.ListUtils
import com.soldebex.bbeta2025.app.utils.StringFormatter
import com.soldebex.bbeta2025.app.v2ray.service.V2RayTestService
import com.bumptech.glide.Glide

import java.io.Serializable

import common.LoadingDialog
import common.SmartAds
import config.ConfigKey
import logging.ErrorLogger
import messaging.ServiceMessenger
import servers.ServerRepository
import viewbinding.DialogLayoutBinding

/**
 * Dispatches the click actions of [MainActivity]; [clickType] selects the action.
 */
class MainClickListener(
    val activity: MainActivity,
    val clickType: Int,
) : View.OnClickListener {

    /**
     * The action is fixed by clickType at construction, and the clicked view is passed on only for
     * code 3. Any code outside 0 to 18 falls through to else and shares the app, the same as code
     * 18.
     */
    override fun onClick(view: View) {
        when (clickType) {
            0 -> {
                try {
                    // Code 0 does nothing at all unless MainActivity.isRewardAdEnabled is true.
                    if (MainActivity.isRewardAdEnabled) {
                        // Users with IS_IRANIAN_USER set load the rewarded interstitial at once.
                        // All others get initAdmob posted to the main looper 5000 ms later, while
                        // the loading dialog below is already showing.
                        if (ConfigKey.IS_IRANIAN_USER.getBoolean()) {
                            activity.loadRewardedInterstitialDisconnectAd()
                        } else {
                            Handler(Looper.getMainLooper()).postDelayed({
                                activity.initAdmob()
                            }, 5000)
                        }

                        // The dialog is stored in activity.secondaryDialog before it is set up,
                        // because the code 6 listener added below cancels it through that field.
                        val loadingDialog = LoadingDialog(activity)
                        activity.secondaryDialog = loadingDialog
                        loadingDialog.apply {
                            // Set dim amount for the window
                            window?.setDimAmount(0.4f)

                            // Make the window background transparent
                            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                            // Bind the dialog's layout
                            activity.navBinding =
                                DialogLayoutBinding.inflate(loadingDialog.layoutInflater)

                            // Configure dialog settings
                            activity.secondaryDialog!!.setCancelable(false)
                            activity.secondaryDialog!!.setCanceledOnTouchOutside(false)

                            loadingDialog.setCancelable(false)
                            // Set the content view for the dialog
                            loadingDialog.setContentView(activity.navBinding!!.root)

                            // Set layout parameters for the content view
                            val params = activity.navBinding!!.clMain.layoutParams
                            activity.navBinding!!.clMain.layoutParams = params

                            // Cancel and outside touches are disabled on this dialog, so this code
                            // 6 listener on the start text is the way it gets closed.
                            activity.navBinding!!.txtStart.setOnClickListener(MainClickListener(activity, 6))

                            activity.navBinding?.let {
                                // Glide loads the same loading drawable into both image views, and
                                // the requests are tied to the application context rather than the
                                // activity.
                                Glide.with(activity.applicationContext).load(R.drawable.ic_loading).into(it.imgStart)

                                Glide.with(activity.applicationContext).load(R.drawable.ic_loading).into(it.imgEnd)
                            }

                            // Show the dialog
                            loadingDialog.show()
                        }
                    }
                } catch (t: Exception) {
                    // Any failure while building or showing the dialog is logged, and the click
                    // then has no further effect.
                    ErrorLogger.log(activity.logTag, "showUpdateDialog", t, "")
                }
            }

            // When smart mode is on and a smart ad is ready, smartAdsScenario is cleared and the
            // ad is shown instead of the server list. Without an ad, or with smart mode off,
            // ServerActivity opens directly.
            1 -> {
                if (ConfigKey.SMART_ACTIVE.getBoolean()) {
                    activity.smartStopped = true
                    if (SmartAds.smartAd != null) {
                        ConfigKey.smartAdsScenario.setBoolean(false)
                        SmartAds.smartAd?.show(activity)
                    } else {
                        activity.startActivity(Intent(activity, ServerActivity::class.java))
                    }
                } else {
                    activity.startActivity(Intent(activity, ServerActivity::class.java))
                }
            }

            // Code 2 runs the same ordered checks as handleConnectClick, except that it has no
            // isConnecting step and its final disconnect condition has no selectedLocation clause.
            2 -> {
                try {
                    // isRunning holds a nullable Boolean, so a null value matches neither the ==
                    // true nor the == false checks below. With null, every branch is skipped and
                    // the click does nothing.
                    if (activity.viewModel.isRunning.value == true) {
                        SmartAds.smartAd?.let {
                            activity.smartStopped = true
                            ConfigKey.smartAdsScenario.setBoolean(false)
                            it.show(activity)
                            return
                        }
                    }

                    // Example: running, IS_UI_ON_CONNECTED_STATE false and no smart ad leads to
                    // ServiceMessenger.send(activity, 4), and the click ends.
                    if (activity.viewModel.isRunning.value == true && !ConfigKey.IS_UI_ON_CONNECTED_STATE.getBoolean()) {
                        activity.smartStopped = true

                        if (SmartAds.smartAd != null) {
                            ConfigKey.smartAdsScenario.setBoolean(false)
                            SmartAds.smartAd?.show(activity)
                        } else {
                            ServiceMessenger.send(activity, 4)
                        }
                        return
                    }

                    // With auto connect on and the VPN stopped, a ready smart ad wins over the
                    // auto-connect server fetch in the next block.
                    if (ConfigKey.AUTO_CONNECT.getBoolean() && activity.viewModel.isRunning.value == false) {
                        SmartAds.smartAd?.let {
                            activity.smartStopped = true
                            ConfigKey.smartAdsScenario.setBoolean(false)
                            it.show(activity)

                            return
                        }
                    }

                    if (ConfigKey.AUTO_CONNECT.getBoolean() && activity.viewModel.isRunning.value == false) {
                        // AUTO_DIALOG_SHOWED keeps the auto-connect dialog from being shown twice.
                        // Code 14 resets it to false when auto connect is cancelled.
                        if (!ConfigKey.AUTO_DIALOG_SHOWED.getBoolean()) {
                            activity.showAutoConnectDialog()
                        }
                        // retryCount is reset to 1 before each fetch. AUTO_CONNECT_PING then picks
                        // between the fetch that tests servers and the one that does not.
                        activity.retryCount = 1
                        if (ConfigKey.AUTO_CONNECT_PING.getBoolean()) {
                            activity.fetchAutoServers()
                        } else {
                            activity.fetchAutoServersWithoutTest()
                        }
                        return
                    }

                    if (ConfigKey.SMART_ACTIVE.getBoolean() && activity.viewModel.isRunning.value == false) {
                        activity.smartStopped = true

                        if (SmartAds.smartAd != null) {
                            ConfigKey.smartAdsScenario.setBoolean(false)
                            SmartAds.smartAd?.show(activity)
                        } else {
                            // With no smart ad, the stop broadcast is sent first and the server
                            // list is opened after it.
                            val stopIntent = Intent("thorvpnStopV2rayServiceAndDisconnectIntentFilter")
                            Log.d("WSC", "2")
                            activity.sendBroadcast(stopIntent)

                            activity.startActivity(Intent(activity, ServerActivity::class.java))
                        }

                        return
                    }

                    // Stopped with no chosen location opens the server list. Stopped with a
                    // location goes to the connecting UI in the next check.
                    if (activity.viewModel.isRunning.value == false && activity.selectedLocation == null) {
                        activity.startActivity(Intent(activity, ServerActivity::class.java))
                        return
                    }

                    if (activity.viewModel.isRunning.value == false && activity.selectedLocation != null) {
                        activity.changeUiStateToConnecting()
                        return
                    }

                    // This disconnect path is reached only while running with no smart ad. Either
                    // the connected-UI flag or auto connect must also be set.
                    if ((activity.viewModel.isRunning.value == true && SmartAds.smartAd == null && ConfigKey.IS_UI_ON_CONNECTED_STATE.getBoolean())
                        || (ConfigKey.AUTO_CONNECT.getBoolean() && activity.viewModel.isRunning.value == true && SmartAds.smartAd == null)
                    ) {

                        // With AdMob ads off, the dialog opens with its button enabled, white text
                        // and the progress bar hidden, so disconnect can happen at once.
                        if (!ConfigKey.SHOW_ADMOB_ADS.getBoolean()) {
                            activity.showDisconnectDialog()
                            activity.rDisconnectDialogBinding.btnDisconnect.setTextColor(Color.WHITE)
                            activity.rDisconnectDialogBinding.btnDisconnect.setBackgroundResource(2131231095)
                            activity.rDisconnectDialogBinding.btnDisconnect.isEnabled = true
                            activity.rDisconnectDialogBinding.btnDisconnect.isClickable = true
                            activity.rDisconnectDialogBinding.progressBar.visibility = View.GONE
                            return
                        }

                        // With LOAD_ADS_BY_VPN set, an active network with a cellular, Wi-Fi or
                        // VPN transport is required. A missing network, missing capabilities or an
                        // exception returns silently, with no dialog shown.
                        if (ConfigKey.LOAD_ADS_BY_VPN.getBoolean()) {
                            val connectivityManager = activity.getSystemService(
                                Context.CONNECTIVITY_SERVICE
                            ) as android.net.ConnectivityManager
                            val network = connectivityManager.activeNetwork ?: return
                            val isConnected = try {
                                val activeNetwork =
                                    connectivityManager.getNetworkCapabilities(network) ?: return
                                activeNetwork.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                        activeNetwork.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) ||
                                        activeNetwork.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN)
                            } catch (t: Exception) {
                                return
                            }
                            // Without a usable network nothing is shown
                            if (!isConnected) {
                                return
                            }
                            try {
                                // In this branch the button and progress bar keep whatever state
                                // showDisconnectDialog set while the disconnect interstitial
                                // loads. The else branch enables the button explicitly.
                                if (ConfigKey.INT_DIS_ACTIVE.getBoolean() && ConfigKey.INTERSTITIAL_DISCONNECT_AD_UNIT.getString() != null) {
                                    activity.showDisconnectDialog()
                                    activity.loadInterstitialDisconnectAd()
                                } else {
                                    activity.showDisconnectDialog()
                                    activity.rDisconnectDialogBinding.btnDisconnect.isEnabled = true
                                    activity.rDisconnectDialogBinding.btnDisconnect.isClickable = true
                                    activity.rDisconnectDialogBinding.progressBar.visibility = View.GONE

                                    return
                                }
                            } catch (t: Exception) {
                                ErrorLogger.log(
                                    activity.logTag, "initViews", t, "btnVpnConnect.setOnClickListener"
                                )
                            }
                        } else if (!ConfigKey.LOAD_ADS_BY_VPN.getBoolean()) {
                            // Without LOAD_ADS_BY_VPN, the dialog is shown with whatever button
                            // state showDisconnectDialog gives it.
                            activity.showDisconnectDialog()
                        }
                        return
                    }
                } catch (t: Exception) {
                    // Any exception in the chain is logged, and the click is dropped.
                    ErrorLogger.log(activity.logTag, "initViews", t, "btnVpnConnect.setOnClickListener")
                }
            }

            3 -> {
                handleConnectClick(view)
            }

            4 -> {
                activity.showCancelConnectionDialog()
            }

            5 -> {
                // Drawer at the start (left) edge
                val drawerLayout = activity.binding.drawerLayout
                // Each child is cast to DrawerLayout.LayoutParams, and the first one with START
                // gravity is chosen. This branch has no catch, so if no child matches, the
                // IllegalArgumentException leaves onClick.
                val drawerView = drawerLayout.children.firstOrNull { (it.layoutParams as DrawerLayout.LayoutParams).gravity == GravityCompat.START }
                    ?: throw IllegalArgumentException(
                        StringFormatter.concat("No drawer view found with gravity ", "LEFT")
                    )
                drawerLayout.openDrawer(drawerView)
            }

            6 -> {
                // Only code 0 installs this listener, and it assigns secondaryDialog before doing
                // so, so the field is set when this runs.
                activity.secondaryDialog!!.cancel()
            }

            7 -> {
                try {
                    // The built-in link is used when GOOGLE_PLAY_LINK is null or empty. The stored
                    // value is read again after the check.
                    var shareLink = "https://play.google.com/store/apps/details?id=com.thor.thorvpn"
                    val googlePlayLink = ConfigKey.GOOGLE_PLAY_LINK
                    if (!googlePlayLink.getString().isNullOrEmpty()) {
                        shareLink = googlePlayLink.getString()!!
                    }
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Let me recommend you this application\n" + shareLink)
                    shareIntent.type = "text/plain"
                    // A null title gives the system chooser with its default heading.
                    activity.startActivity(Intent.createChooser(shareIntent, null))
                } catch (e: Exception) {
                    ErrorLogger.log(activity.logTag, "setupMenuRecyclerview", e, "googlePlayLink")
                }
            }

            8 -> {
                try {
                    activity.startActivity(Intent(activity, FAQActivity::class.java))
                } catch (e: Exception) {
                    ErrorLogger.log(activity.logTag, "setupMenuRecyclerview", e, "aboutLink")
                }
            }

            // Code 9 is the same as code 16 but leaves the drawer open.
            9 -> {
                try {
                    val policyLink = ConfigKey.POLICY_LINK

                    // Use a default URL if the stored value is null or empty
                    val finalLink = if (policyLink.getString().isNullOrEmpty()) {
                        "http://policy.example/privacy.html" // Default URL
                    } else {
                        policyLink.getString()!! // Safe to use !! because of the null/empty check
                    }

                    // Create an intent to open the policy link in a browser
                    val policyIntent = Intent(Intent.ACTION_VIEW)
                    policyIntent.data = Uri.parse(finalLink)

                    // Start the activity
                    activity.startActivity(policyIntent)

                } catch (e: Exception) {
                    // If no app can open the URL, startActivity throws. The exception is caught
                    // here and logged.
                    ErrorLogger.log(activity.logTag, "setupMenuRecyclerview", e, "policyLink")
                }
            }

            10 -> {
                activity.initAdmob()
            }

            11 -> {
                activity.startActivity(Intent(activity, ServerActivity::class.java))
                activity.binding.drawerLayout.closeDrawers()
            }

            12 -> {
                // Code 12 only closes the disconnect dialog, and the connection is left as it is.
                // Code 13 is the confirming choice.
                activity.dialogDisconnect?.dismiss()
            }

            13 -> {
                activity.dialogDisconnect?.dismiss()
                // Example: ads on, LOAD_ADS_BY_VPN off, INT_DIS_ACTIVE on and an ad unit set opens
                // DisConnectingActivity. With LOAD_ADS_BY_VPN on, a loaded interstitialAd is shown
                // instead, and without one the UI changes to disconnected at once.
                val showAds = ConfigKey.SHOW_ADMOB_ADS.getBoolean()
                val tag = activity.logTag
                if (showAds) {
                    if (!ConfigKey.LOAD_ADS_BY_VPN.getBoolean()) {
                        if (ConfigKey.INT_DIS_ACTIVE.getBoolean() && ConfigKey.INTERSTITIAL_DISCONNECT_AD_UNIT.getString() != null) {
                            activity.startActivity(Intent(activity, DisConnectingActivity::class.java))
                        } else {
                            activity.changeUiStateToDisConnected()
                            // The numbers 6 to 9 in these log lines tell apart which branch led to
                            // the disconnected state.
                            Log.d(tag, "changeUiStateToDisConnectedBitBak -> 6")
                        }
                    } else if (ConfigKey.INT_DIS_ACTIVE.getBoolean() && ConfigKey.INTERSTITIAL_DISCONNECT_AD_UNIT.getString() != null) {
                        if (activity.interstitialAd == null) {
                            activity.changeUiStateToDisConnected()
                            Log.d(tag, "changeUiStateToDisConnectedBitBak -> 7")
                        } else {
                            // On this path changeUiStateToDisConnected is not called here, so the
                            // change is left to whatever runs after the ad.
                            activity.interstitialAd?.show(activity)
                        }
                    } else {
                        activity.changeUiStateToDisConnected()
                        Log.d(tag, "changeUiStateToDisConnectedBitBak -> 8")
                    }
                } else {
                    activity.changeUiStateToDisConnected()
                    Log.d(tag, "changeUiStateToDisConnectedBitBak -> 9")
                }
            }

            // Code 14 cancels auto connect in order: it stops the server tests, removes the auto
            // servers, cancels the dialog, resets the flag, marks the cancel, clears pending
            // handler work and then shows the disconnected UI.
            14 -> {
                try {
                    val applicationContext = activity.applicationContext
                    try {
                        // Ask the test service to stop the running server tests
                        val testIntent = Intent()
                        // An explicit component intent is sent to V2RayTestService with KEY_CANCEL
                        // and empty content. A failure to start it is only printed, so the cleanup
                        // below still runs.
                        testIntent.component = ComponentName(applicationContext, V2RayTestService::class.java)
                        testIntent.putExtra("key", V2RayTestService.KEY_CANCEL)
                        testIntent.putExtra("content", "" as Serializable)
                        applicationContext.startService(testIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val model = activity.viewModel
                    // Servers are removed from ServerRepository by guid, and the list of guids is
                    // passed through ListUtils.copyList first.
                    ServerRepository.removeServers(ListUtils.copyList(model.autoServers.map { it.guid }))
                    // If rAutoConnectDialog is null, this throws into the outer catch, and the flag
                    // reset, handler cleanup and UI change below are skipped.
                    activity.rAutoConnectDialog!!.cancel()
                    ConfigKey.AUTO_DIALOG_SHOWED.setBoolean(false)
                    activity.autoConnectCanceled = true
                    // Passing null removes every pending callback and message on
                    // autoConnectHandler. This stops scheduled auto-connect steps from running
                    // after the cancel.
                    activity.autoConnectHandler.removeCallbacksAndMessages(null)
                    activity.changeUiStateToDisConnected()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            15 -> {
                // Codes 11 and 15 open a screen and then close any open drawers.
                activity.startActivity(Intent(activity, FAQActivity::class.java))
                activity.binding.drawerLayout.closeDrawers()
            }

            16 -> {
                try {
                    val policyLink = ConfigKey.POLICY_LINK

                    // Use a default URL if the stored value is null or empty
                    val finalLink = if (policyLink.getString().isNullOrEmpty()) {
                        "http://policy.example/privacy.html" // Default URL
                    } else {
                        policyLink.getString()!! // Safe to use !! because of the null/empty check
                    }

                    // Create an intent to open the policy link in a browser
                    val policyIntent = Intent(Intent.ACTION_VIEW)
                    policyIntent.data = Uri.parse(finalLink)

                    // Start the activity
                    activity.startActivity(policyIntent)

                } catch (e: Exception) {
                    ErrorLogger.log(activity.logTag, "setupMenuRecyclerview", e, "policyLink")
                }
                // The drawers close even when opening the link failed, because this call is
                // outside the try.
                activity.binding.drawerLayout.closeDrawers()
            }

            17 -> {
                // Codes 10 and 17 both only call initAdmob.
                activity.initAdmob()
            }

            18 -> {
                activity.shareApp()
            }

            else -> {
                activity.shareApp()
            }
        }
    }

    /**
     * Ordered checks for the connect button, in which the first matching case acts and returns.
     * Example: stopped, auto connect off, smart mode off and a chosen location goes to
     * changeUiStateToConnecting. Running with a smart ad shows the ad before any other check.
     */
    private fun handleConnectClick(view: View) {
        try {
            // Logs the inputs that decide the branch, namely the running state, the location, the
            // smart ad and auto connect, before any of them is acted on.
            Log.d(
                "ON_CLICK_VALIDATION",
                "isRunning = ${activity.viewModel.isRunning.value.toString()} selectedLocation = ${activity.selectedLocation.toString()} AdMobUtils.getSmartAd() = ${SmartAds.smartAd.toString()}" + "  auto = ${ConfigKey.AUTO_CONNECT.getBoolean()}"
            )
            if (activity.viewModel.isRunning.value == true) {
                SmartAds.smartAd?.let {
                    activity.smartStopped = true
                    ConfigKey.smartAdsScenario.setBoolean(false)
                    it.show(activity)
                    return
                }
            }

            // During a connection attempt, the click offers to cancel it. This check comes after
            // the smart-ad check, so a running VPN with a ready ad still shows the ad first.
            if (activity.isConnecting) {
                activity.showCancelConnectionDialog()
                return
            }

            if (activity.viewModel.isRunning.value == true && !ConfigKey.IS_UI_ON_CONNECTED_STATE.getBoolean()) {
                activity.smartStopped = true

                if (SmartAds.smartAd != null) {
                    ConfigKey.smartAdsScenario.setBoolean(false)
                    SmartAds.smartAd?.show(activity)
                } else {
                    // Running with IS_UI_ON_CONNECTED_STATE false and no smart ad sends message 4
                    // through ServiceMessenger instead of opening a dialog.
                    ServiceMessenger.send(activity, 4)
                }
                return

            }

            if (ConfigKey.AUTO_CONNECT.getBoolean() && activity.viewModel.isRunning.value == false) {
                SmartAds.smartAd?.let {
                    activity.smartStopped = true
                    ConfigKey.smartAdsScenario.setBoolean(false)
                    it.show(activity)

                    return
                }
            }

            if (ConfigKey.AUTO_CONNECT.getBoolean() && activity.viewModel.isRunning.value == false) {
                if (!ConfigKey.AUTO_DIALOG_SHOWED.getBoolean()) {
                    activity.showAutoConnectDialog()
                }
                activity.retryCount = 1
                if (ConfigKey.AUTO_CONNECT_PING.getBoolean()) {
                    activity.fetchAutoServers()
                } else {
                    activity.fetchAutoServersWithoutTest()
                }
                return
            }

            // With smart mode on and the VPN stopped, smartStopped is set whether an ad is shown
            // or the stop broadcast is sent.
            if (ConfigKey.SMART_ACTIVE.getBoolean() && activity.viewModel.isRunning.value == false) {


                activity.smartStopped = true

                if (SmartAds.smartAd != null) {
                    ConfigKey.smartAdsScenario.setBoolean(false)
                    SmartAds.smartAd?.show(activity)
                } else {
                    val stopIntent = Intent("thorvpnStopV2rayServiceAndDisconnectIntentFilter")
                    Log.d("WSC", "3")
                    activity.sendBroadcast(stopIntent)

                    activity.startActivity(Intent(activity, ServerActivity::class.java))
                }

                return
            }

            if (activity.viewModel.isRunning.value == false && activity.selectedLocation == null) {
                activity.startActivity(Intent(activity, ServerActivity::class.java))
                return
            }

            if (activity.viewModel.isRunning.value == false && activity.selectedLocation != null) {
                activity.changeUiStateToConnecting()
                return
            }

            // Example: running, smartAd null, no location and auto connect off still matches when
            // IS_UI_ON_CONNECTED_STATE is true, through the third clause.
            if ((activity.viewModel.isRunning.value == true && activity.selectedLocation != null && SmartAds.smartAd == null)
                || (ConfigKey.AUTO_CONNECT.getBoolean() && activity.viewModel.isRunning.value == true && SmartAds.smartAd == null)
                || (activity.viewModel.isRunning.value == true && SmartAds.smartAd == null && ConfigKey.IS_UI_ON_CONNECTED_STATE.getBoolean())
            ) {

                if (!ConfigKey.SHOW_ADMOB_ADS.getBoolean()) {
                    activity.showDisconnectDialog()
                    activity.rDisconnectDialogBinding.btnDisconnect.setTextColor(Color.WHITE)
                    activity.rDisconnectDialogBinding.btnDisconnect.setBackgroundResource(2131231095)
                    activity.rDisconnectDialogBinding.btnDisconnect.isEnabled = true
                    activity.rDisconnectDialogBinding.btnDisconnect.isClickable = true
                    activity.rDisconnectDialogBinding.progressBar.visibility = View.GONE
                    return
                }

                if (ConfigKey.LOAD_ADS_BY_VPN.getBoolean()) {
                    val connectivityManager = activity.getSystemService(
                        Context.CONNECTIVITY_SERVICE
                    ) as android.net.ConnectivityManager
                    // The same network check as code 2 applies: a missing network, missing
                    // capabilities, an error or a missing cellular, Wi-Fi or VPN transport ends
                    // the click without a dialog.
                    val network = connectivityManager.activeNetwork ?: return
                    val isConnected = try {
                        val activeNetwork =
                            connectivityManager.getNetworkCapabilities(network) ?: return
                        activeNetwork.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                activeNetwork.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) ||
                                activeNetwork.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN)
                    } catch (t: Exception) {
                        return
                    }
                    // Without a usable network nothing is shown
                    if (!isConnected) {
                        return
                    }
                    try {
                        // When the disconnect interstitial is active and has an ad unit, the
                        // dialog opens while the ad loads. The button is not enabled here, unlike
                        // in the else branch.
                        if (ConfigKey.INT_DIS_ACTIVE.getBoolean() && ConfigKey.INTERSTITIAL_DISCONNECT_AD_UNIT.getString() != null) {
                            activity.showDisconnectDialog()
                            activity.loadInterstitialDisconnectAd()
                        } else {
                            activity.showDisconnectDialog()
                            activity.rDisconnectDialogBinding.btnDisconnect.isEnabled = true
                            activity.rDisconnectDialogBinding.btnDisconnect.isClickable = true
                            activity.rDisconnectDialogBinding.progressBar.visibility = View.GONE

                            return
                        }
                    } catch (t: Exception) {
                        ErrorLogger.log(
                            activity.logTag, "initViews", t, "btnVpnConnect.setOnClickListener"
                        )
                    }
                } else if (!ConfigKey.LOAD_ADS_BY_VPN.getBoolean()) {
                    activity.showDisconnectDialog()
                }
                return
            }
        } catch (t: Exception) {
            // Any failure in the chain is logged under the connect button's listener label, and
            // the click is dropped.
            ErrorLogger.log(activity.logTag, "initViews", t, "btnVpnConnect.setOnClickListener")

        }
    }
}
