/*
 * Runs the home screen of a V2Ray-based VPN client. It shows the connect button, the selected
 * location, a session countdown and live speeds, and moves the UI between the disconnected,
 * connecting and connected states. Most state lives in ConfigKey preferences shared with services
 * and other screens. App-internal broadcasts from those services reach the receivers declared
 * here, and those receivers call the changeUiState methods. onCreate must run first, because it
 * inflates the binding, loads the animation, subscribes to the RxBus and registers every receiver;
 * onDestroy later disposes and unregisters them. The ad, update, rate-us and support dialogs all
 * read the same ConfigKey flags.
 */
package com.soldebex.bbeta2025.app.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import com.bumptech.glide.Glide
import com.google.gson.Gson
import bus.PassCustomServerDataEvent
import bus.PassServerDataEvent
import bus.RxBus
import bus.ServerEvent
import bus.StartAutoConnectProcessEvent
import bus.StopProxyServiceEvent
import com.soldebex.bbeta2025.app.App
import com.soldebex.bbeta2025.app.R
import com.soldebex.bbeta2025.app.dto.LocationModel
import com.soldebex.bbeta2025.app.services.ConnectionTimerService
import com.soldebex.bbeta2025.app.ui.ConnectingActivity
import com.soldebex.bbeta2025.app.utils.ConnectivityReceiver
import com.soldebex.bbeta2025.app.v2ray.service.V2RayServiceManager
import com.soldebex.bbeta2025.app.v2ray.service.V2RayVpnService
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import common.ConnectivityListener
import common.RewardAdLoader
import config.ConfigKey
import confirm.DialogCancelConnectionBinding
import core.ContextHolder
import dagger.hilt.android.AndroidEntryPoint
import extras.AnalyticsHelper
import extras.DialogSupportBinding
import extras.SupportSelection
import homeactions.BackgroundTask
import homeactions.BusConsumer
import homeactions.BusEventHandler
import homeactions.CopyAssetsTask
import homeactions.DialogActionListener
import homeactions.DialogClickListener
import homeactions.FetchAutoServersTask
import homeactions.FetchAutoServersWithoutTestTask
import homeactions.FlagImageListener
import homeactions.MainResultCallback
import homeactions.MainRunnable
import homeactions.RateUsClickListener
import homeactions.SendLogClickListener
import homeactions.ServiceEventObserver
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.DisconnectInterstitialLoadCallback
import listeners.DisconnectRewardedLoadCallback
import listeners.DismissDialogListener
import listeners.SupportOptionListener
import logging.ErrorLogger
import messaging.ServiceMessenger
import notices.DialogDisconnectFirstBinding
import viewbinding.DialogLayoutBinding
import prompts.DialogDisconnectBinding
import prompts.DialogUpdateBinding
import servers.ServerFetchState
import sheets.DialogAutoConnectBinding
import sheets.DialogRateUsBinding
import viewbinding.ActivityMainBinding
import vpnstate.VpnServiceHolder
import java.util.Locale

/**
 * Hilt's generated base class Hilt_MainActivity performs injection for this activity. The activity
 * also serves as the reward callback for rewarded ads and as the ConnectivityReceiver listener,
 * which onResume sets.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity(), OnUserEarnedRewardListener, ConnectivityListener {
    val logTag: String = "MainActivity"
    val viewModel: MainViewModel by viewModels()
    private val itemList = ArrayList<Any>()
    private val connectivityReceiver: ConnectivityReceiver = ConnectivityReceiver()
    private val mainHandler = Handler()

    /**
     * Backing field for binding. It is set when onCreate inflates the layout and cleared in
     * onDestroy, so the non-null getter throws if any view code runs outside that window.
     */
    private var _binding: ActivityMainBinding? = null
    val binding: ActivityMainBinding get() = _binding!!
    /**
     * Cancelled and reset by stopConnectingAnimation, and started on the rate dialog's button.
     * changeUiStateToConnected checks isInitialized before touching it, but the disconnect path
     * does not, so it relies on onCreate having loaded it.
     */
    private lateinit var connectingAnimation: Animation
    var dialogDisconnect: Dialog? = null
    var rAutoConnectDialog: BottomSheetDialog? = null
    private var autoConnectSheetBinding: DialogAutoConnectBinding? = null
    var interstitialAd: InterstitialAd? = null
    var rewardedInterstitialAd: RewardedInterstitialAd? = null
    lateinit var rDisconnectDialogBinding: DialogDisconnectBinding
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * The location picked for connecting. selectedServerIndex indexes its servers list to choose
     * the address handed to ConnectingActivity, and the disconnected UI state resets it to null.
     */
    var selectedLocation: LocationModel? = null
    var selectedServerIndex = 0

    private lateinit var passServerDataDisposable: Disposable
    private lateinit var passCustomServerDataDisposable: Disposable
    private lateinit var stopProxyServiceDisposable: Disposable
    private lateinit var startAutoConnectProcessDisposable: Disposable
    private lateinit var serverEventDisposable: Disposable
    private lateinit var timerServiceIntent: Intent
    /**
     * updateTime stores here the seconds left in the session, not the seconds used, and stopTimer
     * sets it back to zero.
     */
    private var elapsedTime: Int = 0
    private var serverSearching: Boolean = false
    /**
     * True from onPause until onResume. The start broadcast receiver reads it and tears down a
     * connection that completes while the screen is in the background.
     */
    private var isPaused = false
    /**
     * Set by changeUiStateToConnecting and cleared by both the connected and disconnected paths.
     * onResume reads it to decide which UI state to replay while the tunnel is running.
     */
    var isConnecting = false
    var retryCount: Int = 0
    private var rateUsPending: Boolean = false
    /**
     * Ensures that the smart-mode stop in onPause fires at most once per activity instance.
     * onCreate also sets it when SMART_ACTIVE is already off.
     */
    private var smartActiveTurnedOff: Boolean = false

    /** The loading dialog of the reward button, with its layout. */
    var secondaryDialog: Dialog? = null
    var navBinding: DialogLayoutBinding? = null
    var smartStopped: Boolean = false
    var autoConnectCanceled: Boolean = false

    /** Runs the retries of auto connect; cancelling auto connect clears it. */
    val autoConnectHandler = Handler(Looper.getMainLooper())

    /**
     * Builds a Locale from App.language, makes it the process default and applies it to a
     * configuration context before super runs, so every resource this activity resolves comes out
     * in that language. A null newBase or configuration falls through and passes newBase
     * unchanged.
     */
    override fun attachBaseContext(newBase: Context?) {
        val lang = App.language
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val config = newBase?.resources?.configuration
        config?.setLocale(locale)
        val context = config?.let { newBase?.createConfigurationContext(it) } ?: newBase
        super.attachBaseContext(context)
    }

    /**
     * The body is mostly wrapped in one try, so a failure part-way logs "all" and skips the
     * remaining setup steps. The click listeners at the end sit outside that try and are attached
     * even then.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onCreate(savedInstanceState: Bundle?) {
        val tag = logTag
        super.onCreate(savedInstanceState)
        Log.d("ALAUNCHES", ConfigKey.APP_LAUNCH_COUNT.getInt().toString())
        try {
            // Cleared first so that a later onResume or connected broadcast is free to apply the
            // connected UI state again.
            ConfigKey.IS_UI_ON_CONNECTED_STATE.setBoolean(false)
            timerServiceIntent = Intent(applicationContext, ConnectionTimerService::class.java)
            _binding = ActivityMainBinding.inflate(layoutInflater)
            // On API 30 and above, the status and navigation bars are hidden through the insets
            // controller. Older releases use the no-title feature and the fullscreen window flag
            // instead.
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= 30) {
                this.window.decorView.windowInsetsController?.hide(
                    WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
                )
            } else if (sdkInt < 30) {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                this.window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }

            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            setContentView(binding.root)
            // Both flags are reset on every launch, so no connecting-screen exemption or open
            // auto-connect sheet carries over from an earlier run.
            ConfigKey.IS_CONNECTING_ACTIVITY_NOT_SEEN.setBoolean(false)
            ConfigKey.AUTO_DIALOG_SHOWED.setBoolean(false)

            // Listens on the same action as the view model's receiver that setupViewModel
            // registers. When the stop key arrives, this one drives the UI back to disconnected.
            // onDestroy unregisters it.
            if (sdkInt >= 33) {
                try {
                    ContextCompat.registerReceiver(
                        this,
                        mMsgReceiver,
                        IntentFilter("com.thor.thorvpn.action.activity"),
                        ContextCompat.RECEIVER_NOT_EXPORTED
                    )
                } catch (e: Exception) {
                    Log.d("TIRAMISU", "1 -> $e")
                }
            } else {
                ContextCompat.registerReceiver(this, mMsgReceiver, IntentFilter("com.thor.thorvpn.action.activity"), ContextCompat.RECEIVER_NOT_EXPORTED)
            }

            // Orientation is left unspecified only on API 26; every other release locks it to
            // portrait. The try stops a failure here from aborting the rest of onCreate.
            try {
                requestedOrientation = if (Build.VERSION.SDK_INT == 26) {
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } catch (e: Exception) {
                ErrorLogger.log(tag, "OnCreate", e, "")
            }

            if (ConfigKey.LANGUAGE_SELECTED.getBoolean() && ConfigKey.IS_IRANIAN_USER.getBoolean()) {
                askNotificationPermission()
            } else {
                askNotificationPermission()
            }

            // Loaded before initViews and registerReceivers, because receivers that can fire right
            // after registration reach stopConnectingAnimation, which uses it without a check.
            connectingAnimation = AnimationUtils.loadAnimation(this, 2130772014)
            AnimationUtils.loadAnimation(this, 2130772016)
            initViews()

            val launchCount = ConfigKey.APP_LAUNCH_COUNT
            // the result of this check is not used
            if (launchCount.getInt() > 1 && !ConfigKey.IS_IRANIAN_USER.getBoolean() && !ConfigKey.CONNECTION_STATUS.getBoolean()) {
            }

            // Preloads the rewarded ad only for users not flagged IS_IRANIAN_USER, and only when
            // CONNECTION_STATUS is true or the view model reports it is not running. A null ad
            // unit or disabled reward ads skip the load.
            if (!ConfigKey.IS_IRANIAN_USER.getBoolean() &&
                (ConfigKey.CONNECTION_STATUS.getBoolean() || viewModel.isRunning.value == false)
            ) {
                val rewardAdUnit = ConfigKey.REWARD_AD_UNIT.getString()
                if (rewardAdUnit != null && isRewardAdEnabled) {
                    RewardAdLoader.load(this, rewardAdUnit)
                }
            }

            // Treats the link as up when the active network reports a cellular, Wi-Fi or VPN
            // transport. A null active network counts as down, and so do null capabilities,
            // because the !! throws and the catch returns false. Firebase starts only on a live
            // link; otherwise a long toast appears.
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork
            val isLinkActive = if (activeNetwork != null) {
                try {
                    val nc = cm.getNetworkCapabilities(activeNetwork)!!
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
            if (isLinkActive) {
                initFireBase()
            } else {
                Toast.makeText(this, getString(2131951973), Toast.LENGTH_LONG).show()
            }

            // Asset copying starts on IO and runs on its own. The bus subscriptions, receivers and
            // view model hookup all complete before the status restore below, which may already
            // call into them.
            copyAssets()
            subscribeBus()
            registerReceivers()
            setupViewModel()

            // A missing VPN service forces CONNECTION_STATUS to true, the value every disconnect
            // path writes. So the next branch restores the connected UI only when the service is
            // alive and the stored status is false.
            if (!isVpnServiceRunning()) {
                ConfigKey.CONNECTION_STATUS.setBoolean(true)
            }
            if (!ConfigKey.CONNECTION_STATUS.getBoolean()) {
                changeUiStateToConnected()
                if (!ConfigKey.AUTO_CONNECT.getBoolean()) {
                    // Without auto connect, the last location is rebuilt from its stored JSON. Its
                    // flag loads through Coil, and the mode indicator shows the server at
                    // SELECTED_LOCATION_SERVER_INDEX, so index 2 shows servers[2].name.
                    val model = Gson().fromJson(ConfigKey.SELECTED_LOCATION.getString(), LocationModel::class.java)
                    selectedLocation = model
                    binding.locationName.text = model.name
                    val ivCountryFlag = binding.ivCountryFlag
                    val flagUrl = model.flagUrl
                    val imageLoader = Coil.imageLoader(ivCountryFlag.context)
                    val requestBuilder = ImageRequest.Builder(ivCountryFlag.context)
                    requestBuilder.data(flagUrl)
                    requestBuilder.target(ivCountryFlag)
                    requestBuilder.listener(FlagImageListener(1))
                    imageLoader.enqueue(requestBuilder.build())
                    binding.modeIndicator.visibility = View.VISIBLE
                    binding.modeIndicator.text =
                        model.servers[ConfigKey.SELECTED_LOCATION_SERVER_INDEX.getInt()].name
                }
            } else {
                // With no live session, the boosted limit drops back to the base limit and the
                // timer to zero, so the next connection starts with the plain allowance.
                ConfigKey.USER_CONNECTION_LIMIT_INCREASED.setInt(ConfigKey.USER_CONNECTION_LIMIT.getInt())
                ConfigKey.CONNECTION_TIMER.setInt(0)
            }

            binding.adView.setOnClickListener(MainClickListener(this, 0))
            // The reward button starts hidden. In this class, only updateTime makes it visible
            // again.
            binding.adView.visibility = View.INVISIBLE
            // With smart mode on, message 9990 is sent to the service. With it off, the flag is
            // set so onPause never sends the smart-mode stop.
            if (ConfigKey.SMART_ACTIVE.getBoolean()) {
                ServiceMessenger.send(this, 9990)
            } else {
                smartActiveTurnedOff = true
            }
            // Adds one per launch that reaches this point; a stored 3 becomes 4.
            ConfigKey.APP_LAUNCH_COUNT.setInt(launchCount.getInt() + 1)
            checkAppUpdate()
        } catch (e: Exception) {
            ErrorLogger.log(tag, "onCreate", e, "all")
        }

        binding.menuBtn.setOnClickListener(MainClickListener(this, 5))
        binding.serverListBtn.setOnClickListener(MainClickListener(this, 11))
        binding.switchLayout.setOnClickListener(MainClickListener(this, 15))
        binding.editorsPick.setOnClickListener(MainClickListener(this, 16))
        binding.settingsBtn.setOnClickListener(MainClickListener(this, 17))
        binding.infoBtn.setOnClickListener(MainClickListener(this, 18))
        binding.backBtn.setOnClickListener(MainClickListener(this, 19))
    }

    /**
     * Runs BackgroundTask with the given text on the IO dispatcher inside lifecycleScope, so the
     * activity's destruction cancels it.
     */
    private fun launchBackgroundTask(text: String) {
        lifecycleScope.launch(Dispatchers.IO, block = BackgroundTask(null, this, text))
    }

    /**
     * Compares the fixed build version 1.1 with the remote APP_VERSION. A forced update returns
     * early while FORCE_LIMIT is below 4. For example, APP_VERSION 1.2, forced and limit 2 shows
     * nothing, while limit 4 shows the dialog. A newer version that is not forced shows nothing
     * here either.
     */
    fun checkAppUpdate() {
        try {
            if ("1.1".toFloat() < ConfigKey.APP_VERSION.getFloat()) {
                if (ConfigKey.FORCE_UPDATE.getBoolean() == true && ConfigKey.FORCE_LIMIT.getInt() < 4) {
                    return
                }
                if (ConfigKey.FORCE_UPDATE.getBoolean() == true) {
                    showUpdateDialog()
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "checkAppUpdate", e, "")
        }
    }

    /**
     * Creates the analytics instance and requests the messaging token. MainResultCallback receives
     * the token result asynchronously, and any exception thrown while setting this up is logged
     * rather than rethrown.
     */
    fun initFireBase() {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this)

            Log.d("firebaseINIT*", "done : $firebaseAnalytics")

            FirebaseMessaging.getInstance()
                .token
                .addOnCompleteListener(MainResultCallback(this))
        } catch (exception: Exception) {
            ErrorLogger.log(
                logTag,
                "initFireBase",
                exception,
                "FirebaseMessaging.getInstance()"
            )
        }
    }

    /**
     * Targets the app-specific external "assets" directory and falls back to a private internal
     * directory when external storage is unavailable. CopyAssetsTask then does the copy on the IO
     * dispatcher.
     */
    fun copyAssets() {
        try {
            val extDir = getExternalFilesDir("assets")
            val extFolder = extDir?.absolutePath ?: getDir("assets", Context.MODE_PRIVATE).absolutePath

            lifecycleScope.launch(Dispatchers.IO, block = CopyAssetsTask(null, this, extFolder))
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "copyAssets", e, "")
        }
    }

    /**
     * Each branch sets the reward button invisible, so every caller hides it whatever the update
     * or reward-ad settings are.
     */
    fun hideAdView() {
        if ("1.1".toFloat() < ConfigKey.APP_VERSION.getFloat() && ConfigKey.FORCE_UPDATE.getBoolean() == true) {
            binding.adView.visibility = View.INVISIBLE
        } else if (isRewardAdEnabled) {
            binding.adView.visibility = View.INVISIBLE
        } else {
            binding.adView.visibility = View.INVISIBLE
        }
    }

    /** Starts the ads SDK and, with reward ads on, loads the rewarded ad ahead of its use. */
    fun initAdmob() {
        try {
            MobileAds.initialize(this)
            if (isRewardAdEnabled) {
                RewardAdLoader.load(this, ConfigKey.REWARD_AD_UNIT.getString()!!)
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "initAdmob", e, "")
        }
    }

    /**
     * A language of "fa" picks a different pair of images for the speeders and power views. Any
     * other language gets the default pair.
     */
    fun initViewsBasedOnSelectedLanguage() {
        try {
            if (App.language == "fa") {
                binding.speeders.setImageResource(2131231178)
                binding.power.setImageResource(2131231182)
            } else {
                binding.speeders.setImageResource(2131231176)
                binding.power.setImageResource(2131231181)
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "initViewsBasedOnSelectedLanguage", e, "")
        }
    }

    /**
     * The connection-time label shows the base limit in whole minutes by integer division, so 1800
     * seconds reads "+ 30 Mins" and 90 seconds reads "+ 1 Mins". The flag starts as a bundled
     * drawable loaded through Coil.
     */
    fun initViews() {
        val tag = logTag
        try {
            binding.logoImage.setImageResource(2131231266)
            initMenuListeners()
            binding.favIndicator.visibility = View.GONE
            initViewsBasedOnSelectedLanguage()
            binding.timerLayout.timeIcon.visibility = View.GONE
            val extraMinutes: Int = ConfigKey.USER_CONNECTION_LIMIT.getInt() / 60
            binding.connectionTimeText.text = "+ $extraMinutes Mins"
            binding.timerLayout.ivTimeBg.visibility = View.GONE
            val ivCountryFlag = binding.ivCountryFlag
            val imageLoader = Coil.imageLoader(ivCountryFlag.context)
            val requestBuilder = ImageRequest.Builder(ivCountryFlag.context)
            requestBuilder.data(2131231188)
            requestBuilder.target(ivCountryFlag)
            try {
                requestBuilder.listener(FlagImageListener(2))
            } catch (e: Exception) {
                ErrorLogger.log(tag, "initViews", e, "ivCountryFlag.load")
            }
            imageLoader.enqueue(requestBuilder.build())
            binding.pingBtn.setOnClickListener(MainClickListener(this, 1))
            binding.power.setOnClickListener(MainClickListener(this, 2))
            binding.animationView.setOnClickListener(MainClickListener(this, 3))
            binding.speeders.setOnClickListener(MainClickListener(this, 4))
        } catch (exception: Exception) {
            ErrorLogger.log(tag, "initViews", exception, "")
        }
    }

    /**
     * isRewardAdEnabled is recomputed on every read. It needs AdMob ads on, rewarded ads active
     * and a non-empty reward ad unit, so a remote config change takes effect at the next check.
     */
    companion object {
        val isRewardAdEnabled: Boolean
            get() = ConfigKey.SHOW_ADMOB_ADS.getBoolean() &&
                    ConfigKey.REW_ACTIVE.getBoolean() &&
                    !ConfigKey.REWARD_AD_UNIT.getString().isNullOrEmpty()
    }

    /**
     * Shows a cancelable notice whose OK button dismisses it. The same pattern recurs in the other
     * dialogs: the wrapper is widened to 90% of the screen after setContentView, so 1080 px gives
     * 972 px. An inflation failure returns early without showing anything.
     */
    private fun showDisconnectFirstDialog() {
        val dialog: Dialog
        val firstDialogBinding: DialogDisconnectFirstBinding
        try {
            dialog = Dialog(this)
            dialog.window?.setDimAmount(0.40f)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            firstDialogBinding = DialogDisconnectFirstBinding.inflate(dialog.layoutInflater)
        } catch (exception: Exception) {
            ErrorLogger.log(logTag, "showDisconnectFirstDialog", exception, "")
            return
        }
        val layoutWrapper = firstDialogBinding.layoutWrapper
        try {
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            firstDialogBinding.btnOk.setOnClickListener(DismissDialogListener(dialog, 9))
            val layoutWidth: Int = (resources.displayMetrics.widthPixels * 0.90).toInt()
            dialog.setContentView(firstDialogBinding.root)
            val layoutParams = layoutWrapper.layoutParams
            layoutParams.width = layoutWidth
            layoutWrapper.layoutParams = layoutParams
            dialog.show()
        } catch (exception: Exception) {
            ErrorLogger.log(logTag, "showDisconnectFirstDialog", exception, "")
        }
    }

    /**
     * Resets isRunning to false, registers the view model's receiver on the application context
     * for the activity action, and sends message 1 to the service. The updateAction observer is
     * tied to this activity's lifecycle.
     */
    fun setupViewModel() {
        val model = viewModel
        model.isRunning.value = false
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(
                model.getApplication<App>(),
                model.mMsgReceiver,
                IntentFilter("com.thor.thorvpn.action.activity"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } else {
            ContextCompat.registerReceiver(model.getApplication<App>(), model.mMsgReceiver, IntentFilter("com.thor.thorvpn.action.activity"), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        ServiceMessenger.send(model.getApplication<App>(), 1)
        viewModel.updateAction.observe(this, ServiceEventObserver())
    }

    /**
     * Receives the seconds used from the timer service and subtracts them from the boosted limit,
     * keeping seconds left. For example, a limit of 3600 with 3000 used leaves 600, shown as
     * 00:10:00, and 3725 left shows 01:02:05. Days are dropped by the modulo, and under 5 seconds
     * left the UI disconnects.
     */
    val updateTime: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                elapsedTime = intent.getIntExtra("com.thor.thorvpn.timeExtra", 0)
                elapsedTime = ConfigKey.USER_CONNECTION_LIMIT_INCREASED.getInt() - elapsedTime
                if (elapsedTime < 5) {
                    changeUiStateToDisConnected()
                    Log.d(logTag, "changeUiStateToDisConnectedBitBak -> 12")
                    return
                }
                val dayRemainder = elapsedTime % 86400
                val hours = dayRemainder / 3600
                val hourRemainder = dayRemainder % 3600
                val minutes = hourRemainder / 60
                val seconds = hourRemainder % 60
                binding.timeShow.text = String.format("%02d:%02d:%02d", hours, minutes, seconds)
                // The reward button appears once the seconds left fall below the base limit while
                // reward ads are on and it is not already showing. After a reward doubles 1800 to
                // 3600, it stays hidden until fewer than 1800 seconds remain. A pending forced
                // update keeps it hidden.
                if (isRewardAdEnabled && !binding.adView.isShown && ConfigKey.USER_CONNECTION_LIMIT.getInt() > elapsedTime) {
                    if ("1.1".toFloat() < ConfigKey.APP_VERSION.getFloat() && ConfigKey.FORCE_UPDATE.getBoolean() == true) {
                        return
                    }
                    binding.adView.visibility = View.VISIBLE
                }
            } catch (exception: Exception) {
                ErrorLogger.log(logTag, "onReceive", exception, "updateTime BroadcastReceiver")
            }
        }
    }

    /**
     * Searches the running services for this package's V2RayVpnService, comparing class names
     * without regard to case. It returns false when no entry matches.
     */
    fun isVpnServiceRunning(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in activityManager.getRunningServices(Int.MAX_VALUE)) {
            if (V2RayVpnService::class.java.name.equals(service.service.className, true) &&
                service.service.packageName == packageName
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Requests a disconnect interstitial with DisconnectInterstitialLoadCallback as the receiver
     * of the result, and logs a request event. The ad unit is read with !!, so a missing value
     * throws to the caller.
     */
    fun loadInterstitialDisconnectAd() {
        val adUnit = ConfigKey.INTERSTITIAL_DISCONNECT_AD_UNIT.getString()!!
        val adRequest = AdManagerAdRequest.Builder().build()
        InterstitialAd.load(this, adUnit, adRequest, DisconnectInterstitialLoadCallback(this, 1))
        val bundle = Bundle()
        bundle.putString("label", "InterstitialDisconnect")
        bundle.putString("detail", "ByVPN")
        FirebaseAnalytics.getInstance(ContextHolder.getContext()).logEvent("IntDisReqload1.1", bundle)
    }

    /**
     * Requests a rewarded interstitial for disconnect using the reward ad unit. Both the load and
     * the analytics event are skipped when that unit is null or empty.
     */
    fun loadRewardedInterstitialDisconnectAd() {
        val adUnit = ConfigKey.REWARD_AD_UNIT.getString()
        val adRequest = AdManagerAdRequest.Builder().build()
        if (!adUnit.isNullOrEmpty()) {
            RewardedInterstitialAd.load(this, adUnit, adRequest, DisconnectRewardedLoadCallback(this, 1))
            val bundle = Bundle()
            bundle.putString("label", "RewardedInterstitialDisconnect")
            bundle.putString("detail", "ByVPN")
            FirebaseAnalytics.getInstance(ContextHolder.getContext()).logEvent("RewIntDisReqload1.1", bundle)
        }
    }

    /**
     * Passes the stored CONNECTION_TIMER to the timer service so it can resume counting from
     * there. The isInitialized check covers an onCreate that failed before the intent was built.
     */
    fun startTimer() {
        try {
            if (::timerServiceIntent.isInitialized) {
                timerServiceIntent.putExtra("com.thor.thorvpn.timeExtra", ConfigKey.CONNECTION_TIMER.getInt())
                startService(timerServiceIntent)
            }
        } catch (exception: Exception) {
            ErrorLogger.log(logTag, "startTimer", exception, "")
        }
    }

    /**
     * Stops the timer service and resets the on-screen time with the same formula as updateTime;
     * with zero seconds it shows 00:00:00. The two steps sit in separate trys, so the display
     * resets even if stopService fails.
     */
    fun stopTimer() {
        try {
            stopService(timerServiceIntent)
        } catch (exception: Exception) {
            ErrorLogger.log(logTag, "stopTimer", exception, "")
        }
        try {
            elapsedTime = 0
            val dayRemainder = elapsedTime % 86400
            val hours = dayRemainder / 3600
            val hourRemainder = dayRemainder % 3600
            val minutes = hourRemainder / 60
            val seconds = hourRemainder % 60
            binding.timeShow.text = String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "resetTimer", e, "")
        }
    }

    /**
     * Sends message 6 to the service through ServiceMessenger.
     */
    fun stopV2rayService() {
        ServiceMessenger.send(this, 6)
    }

    /**
     * The sheet cannot be dismissed by the back key or an outside touch; only its cancel button
     * closes it. Setting AUTO_DIALOG_SHOWED tells other code it is up. fetchAutoServers writes its
     * loader and message into the stored binding, which stays null until this method runs.
     */
    fun showAutoConnectDialog() {
        try {
            val dialog = BottomSheetDialog(this@MainActivity)
            rAutoConnectDialog = dialog
            dialog.window?.setDimAmount(0.40f)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            autoConnectSheetBinding = DialogAutoConnectBinding.inflate(dialog.layoutInflater)
            rAutoConnectDialog!!.setCancelable(false)
            rAutoConnectDialog!!.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.setContentView(autoConnectSheetBinding!!.root)
            ConfigKey.AUTO_DIALOG_SHOWED.setBoolean(true)
            val layoutParams = autoConnectSheetBinding!!.bottomSheetLayout.layoutParams
            autoConnectSheetBinding!!.bottomSheetLayout.layoutParams = layoutParams
            autoConnectSheetBinding!!.cancelButton.setOnClickListener(MainClickListener(this, 14))
            dialog.show()
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showAutoConnectDialog", e, "")
        }
    }

    /**
     * Resets the search flags, shows the loading GIF and waiting text, then clears
     * ServerFetchState. The reset sits outside the try, so it happens even if the sheet views
     * fail.
     */
    fun fetchAutoServers() {
        try {
            serverSearching = false
            autoConnectSheetBinding?.let {
                Glide.with(applicationContext).load(R.drawable.ic_loading).into(it.ivAnimation)
            }
            ConfigKey.SERVER_FIND.setBoolean(false)
            autoConnectSheetBinding?.tvWaitMessage?.text = getText(2131951752)
        } catch (_: Exception) {
        }
        ServerFetchState.reset()
        try {
            val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork
            val isLinkActive = if (activeNetwork != null) {
                try {
                    val nc = cm.getNetworkCapabilities(activeNetwork)!!
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
            // With a live link, FetchAutoServersTask runs in lifecycleScope on the main
            // dispatcher. Without one, or on any error, the sheet hides, AUTO_DIALOG_SHOWED goes
            // false and a no-connection toast appears.
            if (isLinkActive) {
                lifecycleScope.launch(block = FetchAutoServersTask(this, null))
                return
            }
            rAutoConnectDialog?.hide()
            Log.d("show-auto-dialog", "12")
            ConfigKey.AUTO_DIALOG_SHOWED.setBoolean(false)
            Toast.makeText(this@MainActivity, getString(2131951973), Toast.LENGTH_LONG).show()
        } catch (exception: Exception) {
            rAutoConnectDialog?.hide()
            Log.d("show-auto-dialog", "13")
            ConfigKey.AUTO_DIALOG_SHOWED.setBoolean(false)
            Toast.makeText(this@MainActivity, getString(2131951973), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Same flow as fetchAutoServers, but it launches FetchAutoServersWithoutTestTask instead. Its
     * network check, sheet reset and failure handling are identical.
     */
    fun fetchAutoServersWithoutTest() {
        try {
            serverSearching = false
            autoConnectSheetBinding?.let {
                Glide.with(applicationContext).load(R.drawable.ic_loading).into(it.ivAnimation)
            }
            ConfigKey.SERVER_FIND.setBoolean(false)
            autoConnectSheetBinding?.tvWaitMessage?.text = getText(2131951752)
        } catch (e: Exception) {
            Log.d("fetchAutoServersWithoutTest", "Ex = $e")
        }
        ServerFetchState.reset()
        try {
            val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork
            val isLinkActive = if (activeNetwork != null) {
                try {
                    val nc = cm.getNetworkCapabilities(activeNetwork)!!
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
            if (isLinkActive) {
                lifecycleScope.launch(block = FetchAutoServersWithoutTestTask(this, null))
                return
            }
            rAutoConnectDialog?.hide()
            ConfigKey.AUTO_DIALOG_SHOWED.setBoolean(false)
            Toast.makeText(this@MainActivity, getString(2131951973), Toast.LENGTH_LONG).show()
        } catch (exception: Exception) {
            rAutoConnectDialog?.hide()
            ConfigKey.AUTO_DIALOG_SHOWED.setBoolean(false)
            Toast.makeText(this@MainActivity, getString(2131951973), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Registers the timer, speed, stop, start, connected, connect and connect-screen receivers.
     * All but connectivity are marked not exported, so only same-app broadcasts reach them. On API
     * 33 and above, one try covers all of them, so a failure skips the rest. onDestroy must
     * unregister each receiver added here.
     */
    fun registerReceivers() {
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                ContextCompat.registerReceiver(
                    this,
                    updateTime,
                    IntentFilter("com.thor.thorvpn.timerUpdated"),
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
                ContextCompat.registerReceiver(
                    this,
                    updateSpeedPublish,
                    IntentFilter("thorvpnPublishDownloadUploadSpeedIntentFilter"),
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
                ContextCompat.registerReceiver(
                    this,
                    stopV2rayServiceAndDisconnect,
                    IntentFilter("thorvpnStopV2rayServiceAndDisconnectIntentFilter"),
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )

                ContextCompat.registerReceiver(
                    this,
                    startV2rayServiceAndShowNotificationReceiver,
                    IntentFilter("thorvpnStartV2rayServiceAndShowNotificationIntentFilter"),
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )

                // Exported because CONNECTIVITY_ACTION is sent by the system, not by this app.
                ContextCompat.registerReceiver(
                    this,
                    connectivityReceiver,
                    IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                    ContextCompat.RECEIVER_EXPORTED
                )

                ContextCompat.registerReceiver(
                    this,
                    changeUiStateToConnectedReceiver,
                    IntentFilter("thorvpnchangeUiStateToConnectedBroadCastIntentFilter"),
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )

                ContextCompat.registerReceiver(
                    this,
                    connectV2rayReceiver,
                    IntentFilter("thorvpnconnectV2rayBroadCastIntentFilter"),
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )

                ContextCompat.registerReceiver(
                    this,
                    checkConnectActivitySeenReceiver,
                    IntentFilter("thorvpncheckConnectActivitySeenIntentFilter"),
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
            } catch (e: Exception) {
                Log.d("TIRAMISU", "2 -> $e")
            }
        } else {
            ContextCompat.registerReceiver(this, updateTime, IntentFilter("com.thor.thorvpn.timerUpdated"), ContextCompat.RECEIVER_NOT_EXPORTED)
            ContextCompat.registerReceiver(this, updateSpeedPublish, IntentFilter("thorvpnPublishDownloadUploadSpeedIntentFilter"), ContextCompat.RECEIVER_NOT_EXPORTED)
            ContextCompat.registerReceiver(
                this,
                stopV2rayServiceAndDisconnect,
                IntentFilter("thorvpnStopV2rayServiceAndDisconnectIntentFilter"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            ContextCompat.registerReceiver(
                this,
                startV2rayServiceAndShowNotificationReceiver,
                IntentFilter("thorvpnStartV2rayServiceAndShowNotificationIntentFilter"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            // Below API 33, the plain registerReceiver call needs no export flag.
            registerReceiver(
                connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )

            ContextCompat.registerReceiver(
                this,
                changeUiStateToConnectedReceiver,
                IntentFilter("thorvpnchangeUiStateToConnectedBroadCastIntentFilter"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )

            ContextCompat.registerReceiver(
                this,
                connectV2rayReceiver,
                IntentFilter("thorvpnconnectV2rayBroadCastIntentFilter"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )

            ContextCompat.registerReceiver(
                this,
                checkConnectActivitySeenReceiver,
                IntentFilter("thorvpncheckConnectActivitySeenIntentFilter"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    /**
     * Runs the connect-screen check when the matching broadcast arrives. Errors are logged under
     * the stop receiver's label.
     */
    val checkConnectActivitySeenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                Log.d("CCBITBAK", "checkConnectActivitySeen -> receiver listened!")
                checkConnectActivitySeen()
            } catch (e: Exception) {
                ErrorLogger.log(
                    logTag,
                    "onReceive",
                    e,
                    "stopV2rayServiceAndDisconnect BroadcastReceiver"
                )
            }
        }
    }

    /**
     * Starts the tunnel on request with no try of its own, so exceptions are left to
     * connectV2ray's own handling.
     */
    val connectV2rayReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            connectV2ray()
        }
    }

    /**
     * Hides the reward button before applying the connected UI, the same order the start receiver
     * uses.
     */
    val changeUiStateToConnectedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            hideAdView()
            changeUiStateToConnected()
        }
    }

    /**
     * Marks the UI as connected and closes the auto-connect sheet. The timer is stopped and then
     * started, so the service picks up CONNECTION_TIMER afresh. It then sets the connected visuals
     * and hands off to update, reward and rate prompts. onResume relies on
     * IS_UI_ON_CONNECTED_STATE to avoid repeating this, since each run bumps CONNECTION_COUNT.
     */
    fun changeUiStateToConnected() {
        try {
            ConfigKey.IS_UI_ON_CONNECTED_STATE.setBoolean(true)
            rAutoConnectDialog?.dismiss()
            rAutoConnectDialog?.hide()
            Log.d("show-auto-dialog", "3")
            ConfigKey.AUTO_DIALOG_SHOWED.setBoolean(false)
            isConnecting = false
            stopTimer()
            startTimer()
            // A newer remote version that is explicitly not forced shows the update dialog now. A
            // null FORCE_UPDATE matches neither this check nor the forced one below.
            if ("1.1".toFloat() < ConfigKey.APP_VERSION.getFloat() && ConfigKey.FORCE_UPDATE.getBoolean() == false) {
                showUpdateDialog()
            }

            runOnUiThread(MainRunnable(this, 0))
            ServiceMessenger.send(this, 9993)
            binding.buttonStart.text = getString(2131951699)
            binding.buttonStart.setTextColor(getColor(2131099765))
            binding.timeShow.visibility = View.VISIBLE
            binding.animationView.setAnimation("btn_connected_anim_thor.json")
            binding.animationView.visibility = View.VISIBLE
            binding.animationView.playAnimation()
            binding.timeShow.visibility = View.VISIBLE
            binding.buttonStart.setTextColor(getColor(2131100329))
            binding.systemAdSpeed.setImageResource(2131231163)
            binding.power.visibility = View.VISIBLE
            binding.speeders.visibility = View.GONE
            binding.speedLayout.root.visibility = View.VISIBLE
            if (App.language == "fa") {
                binding.power.setImageResource(2131231175)
            } else {
                binding.power.setImageResource(2131231173)
            }

            if (::connectingAnimation.isInitialized && connectingAnimation.hasStarted()) {
                stopConnectingAnimation()
            }

            // Sends the stop-service message when the stored status is false, the view model's
            // running value is not false and a location is selected.
            if (!ConfigKey.CONNECTION_STATUS.getBoolean() && viewModel.isRunning.value != false && selectedLocation != null) {
                stopV2rayService()
            }

            // A forced update shows its dialog and returns, skipping the first-connection reward
            // prompt and the connection count.
            if ("1.1".toFloat() < ConfigKey.APP_VERSION.getFloat() && ConfigKey.FORCE_UPDATE.getBoolean() == true) {
                showUpdateDialogAfterConnect()
                return
            }

            // On the first connection with reward ads on, the follow-up runnable is posted one
            // second later, and only while the activity is not finishing.
            if (ConfigKey.IS_FIRST_CONNECTION.getBoolean() && isRewardAdEnabled && !isFinishing) {
                Handler(Looper.getMainLooper()).postDelayed(MainRunnable(this, 1), 1000L)
            }
            // Either branch adds one, so a stored 0 becomes 1 and a stored 4 becomes 5.
            val connectionCount = ConfigKey.CONNECTION_COUNT
            if (connectionCount.getInt() == 0) {
                connectionCount.setInt(1)
            } else {
                connectionCount.setInt(connectionCount.getInt() + 1)
            }

            // For users flagged IS_IRANIAN_USER, the rate dialog shows on every fifth connection:
            // 5, 10, 15 and so on.
            if (connectionCount.getInt() % 5 == 0 && ConfigKey.IS_IRANIAN_USER.getBoolean()) {
                Log.d("CONNECTION_COUNT", connectionCount.getInt().toString())
                showRateUsDialog()
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "changeUiStateToConnected", e, "")
        }
    }

    /**
     * Clears the animation from the speeders view, then cancels and resets the shared Animation so
     * it can start again from its beginning.
     */
    fun stopConnectingAnimation() {
        binding.speeders.clearAnimation()
        connectingAnimation.cancel()
        connectingAnimation.reset()
    }

    /**
     * Clears the connected and exemption flags, closes the auto-connect sheet and shows the
     * connecting visuals. It then chooses how to start. With ads off, it connects at once. With
     * ads not loaded over the VPN and a connect interstitial configured, it opens
     * ConnectingActivity with the selected server address instead. Otherwise it marks the connect
     * screen as skipped and connects.
     */
    fun changeUiStateToConnecting() {
        try {
            ConfigKey.IS_UI_ON_CONNECTED_STATE.setBoolean(false)
            ConfigKey.AUTO_DIALOG_SHOWED.setBoolean(false)
            ConfigKey.IS_CONNECTING_ACTIVITY_NOT_SEEN.setBoolean(false)
            rAutoConnectDialog?.dismiss()
            rAutoConnectDialog?.hide()
            isConnecting = true

            binding.power.visibility = View.GONE
            binding.speeders.visibility = View.VISIBLE
            binding.speedLayout.root.visibility = View.INVISIBLE
            binding.buttonStart.text = getString(2131951700)
            binding.buttonStart.setTextColor(Color.BLACK)
            binding.timeShow.visibility = View.GONE
            binding.animationView.setAnimation("btn_connecting_anim_thor.json")
            binding.animationView.visibility = View.VISIBLE
            binding.animationView.playAnimation()
            binding.timeShow.visibility = View.VISIBLE
            binding.buttonStart.setTextColor(getColor(2131100329))
            binding.systemAdSpeed.setImageResource(2131231164)

            if (!ConfigKey.SHOW_ADMOB_ADS.getBoolean()) {
                connectV2ray()
                return
            }
            if (!ConfigKey.LOAD_ADS_BY_VPN.getBoolean()) {
                if (ConfigKey.INT_CON_ACTIVE.getBoolean() && !ConfigKey.INTERSTITIAL_CONNECT_AD_UNIT.getString().isNullOrEmpty()) {
                    val intent = Intent(this, ConnectingActivity::class.java)
                    selectedLocation?.let {
                        intent.putExtra("Config", it.servers[selectedServerIndex].address)
                    }
                    startActivity(intent)
                    return
                }
                ConfigKey.IS_CONNECTING_ACTIVITY_NOT_SEEN.setBoolean(true)
                connectV2ray()
            } else {
                connectV2ray()
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "changeUiStateToConnecting", e, "")
        }
    }

    /**
     * Returns at once in smart mode. Otherwise, if ConnectingActivity is not on top, the skip flag
     * is unset, ads are on and the user is flagged IS_IRANIAN_USER, it broadcasts the stop action,
     * and that receiver drives the disconnect.
     */
    fun checkConnectActivitySeen() {
        val bSmartActive = ConfigKey.SMART_ACTIVE.getBoolean()
        Log.d("CCBITBAK", "checkConnectActivitySeen -> smartActive = $bSmartActive")
        if (ConfigKey.SMART_ACTIVE.getBoolean())
            return
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the topmost task is asked for, and an empty list counts as not being on the connect
        // screen.
        val runningTaskInfo = activityManager.getRunningTasks(1)

        val inConnectingActivity = if (runningTaskInfo.isNotEmpty()) {
            val runningTask = runningTaskInfo[0]
            runningTask.topActivity?.className == ConnectingActivity::class.java.name
        } else {
            false
        }

        if (!inConnectingActivity && !ConfigKey.IS_CONNECTING_ACTIVITY_NOT_SEEN.getBoolean() &&
            ConfigKey.SHOW_ADMOB_ADS.getBoolean() && ConfigKey.IS_IRANIAN_USER.getBoolean()
        ) {
            val intent = Intent("thorvpnStopV2rayServiceAndDisconnectIntentFilter")
            Log.d("WSC", "1")
            sendBroadcast(intent)
        }
    }

    /**
     * VpnService.prepare returns null once the user has granted VPN consent, and then V2Ray starts
     * directly. Otherwise the consent screen launches, and MainResultCallback handles its result.
     */
    fun connectV2ray() {
        val tag = logTag
        try {
            val vpnIntent = VpnService.prepare(this)
            if (vpnIntent == null) {
                try {
                    V2RayServiceManager.startV2Ray(this)
                } catch (exception: Exception) {
                    ErrorLogger.log(tag, "startV2Ray", exception, "")
                }
            } else {
                requestVpnPermission.launch(vpnIntent)
            }
        } catch (exception: Exception) {
            ErrorLogger.log(tag, "connectV2ray", exception, "")
        }
    }

    /**
     * Brings the UI and stored state back to idle. The base limit replaces any reward boost, the
     * location is cleared and the flag resets. disConnectV2ray then writes the stopped status and
     * tells the service. Visual failures while clearing the location are logged separately, so the
     * disconnect steps below still run.
     */
    fun changeUiStateToDisConnected() {
        val tag = logTag
        try {
            ConfigKey.IS_UI_ON_CONNECTED_STATE.setBoolean(false)
            // the result of this check is not used
            if (ConfigKey.APP_LAUNCH_COUNT.getInt() > 1 && !ConfigKey.IS_IRANIAN_USER.getBoolean() && !ConfigKey.CONNECTION_STATUS.getBoolean()) {
            }
            ConfigKey.USER_CONNECTION_LIMIT_INCREASED.setInt(ConfigKey.USER_CONNECTION_LIMIT.getInt())

            isConnecting = false
            try {
                binding.speedLayout.tvSpeed.text = "0 Mbp/S"
                binding.speedLayout.uploadSpeed.text = "0 Mbp/S"
                selectedLocation = null
                binding.locationName.text = getString(2131952002)
                binding.modeIndicator.visibility = View.GONE
                binding.pingBtn.visibility = View.GONE

                val ivCountryFlag = binding.ivCountryFlag
                val drawable = getDrawable(2131231188)
                val imageLoader = Coil.imageLoader(ivCountryFlag.context)
                val requestBuilder = ImageRequest.Builder(ivCountryFlag.context)
                requestBuilder.data(drawable)
                requestBuilder.target(ivCountryFlag)
                requestBuilder.listener(FlagImageListener(0))
                imageLoader.enqueue(requestBuilder.build())
            } catch (exception: Exception) {
                ErrorLogger.log(tag, "changeUiStateToDisConnected", exception, "clear selected server")
            }
            // The disconnect message goes out before the timer stops, and the connecting animation
            // is reset in case the user cancelled mid-connect.
            disConnectV2ray()
            stopTimer()
            stopConnectingAnimation()
            if (App.language == "fa")
                binding.power.setImageResource(2131231182)
            else
                binding.power.setImageResource(2131231181)

            binding.buttonStart.text = getString(2131951702)
            binding.buttonStart.setTextColor(getColor(2131099703))
            binding.adView.visibility = View.INVISIBLE
            binding.timeShow.visibility = View.GONE
            binding.timeShow.visibility = View.VISIBLE
            binding.buttonStart.setTextColor(getColor(2131100329))
            binding.systemAdSpeed.setImageResource(2131231165)
            binding.animationView.setAnimation("btn_disconnected_anim_thor.json")
            binding.animationView.visibility = View.VISIBLE
            binding.animationView.playAnimation()
            binding.timeShow.visibility = View.VISIBLE
            binding.buttonStart.setTextColor(getColor(2131100329))
            binding.systemAdSpeed.setImageResource(2131231165)
            binding.speeders.visibility = View.GONE
            binding.speedLayout.root.visibility = View.INVISIBLE
        } catch (e: Exception) {
            ErrorLogger.log(tag, "changeUiStateToDisConnected", e, "")
        }
    }

    /**
     * Registered as a field initializer, so the launcher exists before onCreate, as the Activity
     * Result API requires registration before the activity is started.
     */
    private val requestVpnPermission =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainResultCallback(this))

    /**
     * The grant result is ignored, and the app carries on either way.
     */
    private val requestNotificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
        }

    /**
     * Requests POST_NOTIFICATIONS only on API 33 and above, only when it is not granted, and only
     * when no rationale is due. Once the system says a rationale is due, this method never asks
     * again.
     */
    fun askNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= 33 &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED &&
                !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
            ) {
                requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "askNotificationPermission", e, "")
        }
    }

    /**
     * Zeroes the saved timer, sets CONNECTION_STATUS to true (the stopped value throughout this
     * class) and sends message 4 to the service.
     */
    fun disConnectV2ray() {
        try {
            ConfigKey.CONNECTION_TIMER.setInt(0)
            ConfigKey.CONNECTION_STATUS.setBoolean(true)
            ServiceMessenger.send(this, 4)
        } catch (exception: Exception) {
            ErrorLogger.log(logTag, "disConnectV2ray", exception, "")
        }
    }

    /**
     * Wires the rate-us, share and support menu rows, plus a listener on the menu's root view.
     */
    fun initMenuListeners() {
        binding.menu.rlMenuRateUs.setOnClickListener(MainClickListener(this, 7))
        binding.menu.root.setOnClickListener(MainClickListener(this, 8))
        binding.menu.rlMenuShare.setOnClickListener(MainClickListener(this, 9))
        binding.menu.rlMenuSupport.setOnClickListener(MainClickListener(this, 10))
    }

    /**
     * ACTION_SENDTO with a bare mailto URI restricts the chooser to email apps. The address comes
     * from ConfigKey.EMAIL_ADDRESS. With no email app installed, a short toast appears instead.
     */
    fun sendEmail(body: String) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(ConfigKey.EMAIL_ADDRESS.getString()))
        intent.putExtra(Intent.EXTRA_SUBJECT, "App Support - thorvpn - V1.1")
        intent.putExtra(Intent.EXTRA_TEXT, body)
        try {
            startActivity(Intent.createChooser(intent, "Send Email"))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No email client installed.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shares a fixed store link unless GOOGLE_PLAY_LINK holds a non-empty string, which then
     * replaces it. The text goes through a plain-text ACTION_SEND chooser.
     */
    fun shareApp() {
        try {
            var shareUrl: String = "https://play.google.com/store/apps/details?id=com.thor.thorvpn"
            val googlePlayLink = ConfigKey.GOOGLE_PLAY_LINK
            if (!googlePlayLink.getString().isNullOrEmpty()) {
                shareUrl = googlePlayLink.getString()!!
            }

            val sendIntent = Intent()
            sendIntent.setAction(Intent.ACTION_SEND)
            sendIntent.putExtra(
                Intent.EXTRA_TEXT, "Let me recommend you this application\n" +
                        shareUrl
            )
            sendIntent.setType("text/plain")
            startActivity(Intent.createChooser(sendIntent, null))
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "setupMenuRecyclerview", e, "googlePlayLink")
        }
    }

    /**
     * Disposes each bus subscription, drops the binding and the ad references, and unregisters the
     * receivers registered in onCreate and registerReceivers. The lateinit disposables are read
     * without checks, so subscribeBus must have assigned them.
     */
    override fun onDestroy() {
        Log.d("LCM", "MainActivity -> onDestroy")
        if (!passServerDataDisposable.isDisposed) {
            passServerDataDisposable.dispose()
        }
        if (!passCustomServerDataDisposable.isDisposed) {
            passCustomServerDataDisposable.dispose()
        }
        if (!stopProxyServiceDisposable.isDisposed) {
            stopProxyServiceDisposable.dispose()
        }
        if (!startAutoConnectProcessDisposable.isDisposed) {
            startAutoConnectProcessDisposable.dispose()
        }
        if (!serverEventDisposable.isDisposed) {
            serverEventDisposable.dispose()
        }
        _binding = null
        rewardedInterstitialAd = null
        interstitialAd = null
        unregisterReceiver(updateTime)
        unregisterReceiver(updateSpeedPublish)
        unregisterReceiver(stopV2rayServiceAndDisconnect)
        unregisterReceiver(connectivityReceiver)
        unregisterReceiver(startV2rayServiceAndShowNotificationReceiver)
        unregisterReceiver(changeUiStateToConnectedReceiver)
        unregisterReceiver(connectV2rayReceiver)
        unregisterReceiver(checkConnectActivitySeenReceiver)
        unregisterReceiver(mMsgReceiver)
        // If a VPN service is still held, the reference is cleared and the stop broadcast is sent
        // so the tunnel and its state reset with the activity gone.
        if (VpnServiceHolder.current != null) {
            VpnServiceHolder.current = null
            sendBroadcast(Intent("thorvpnStopV2rayServiceAndDisconnectIntentFilter"))
        }
        super.onDestroy()
    }

    /**
     * Builds the support dialog and gives the email, WhatsApp and Telegram options, the write-log
     * option and the send button the same SupportSelection and the same body holder, so a choice
     * recorded by one listener is what SendLogClickListener sees.
     */
    fun showSupportDialog() {
        val dialog: Dialog
        val supportBinding: DialogSupportBinding
        try {
            dialog = Dialog(this)
            dialog.window?.setDimAmount(0.40f)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            supportBinding = DialogSupportBinding.inflate(dialog.layoutInflater)
        } catch (exception: Exception) {
            ErrorLogger.log(logTag, "showSupportDialog", exception, "")
            return
        }
        val dialogLayout = supportBinding.dialogLayout
        try {
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            // A mutable holder that starts empty; the listeners share it so text written by one
            // can be read by another.
            val emailBody = Ref.ObjectRef<String>()
            emailBody.element = ""

            val selection = SupportSelection()
            supportBinding.layoutEmail.setOnClickListener(DialogActionListener(selection, supportBinding, emailBody, this, 0))
            supportBinding.layoutWhatsApp.setOnClickListener(DialogActionListener(selection, supportBinding, emailBody, this, 1))
            supportBinding.layoutTelegram.setOnClickListener(DialogActionListener(selection, supportBinding, emailBody, this, 2))
            supportBinding.layoutWriteLog.setOnClickListener(SupportOptionListener(selection, 1, supportBinding))
            supportBinding.btnSend.setOnClickListener(SendLogClickListener(selection, supportBinding, emailBody, this, dialog))
            supportBinding.btnClose.setOnClickListener(DismissDialogListener(dialog, 4))

            val layoutWidth: Int = (resources.displayMetrics.widthPixels * 0.90).toInt()

            dialog.setContentView(supportBinding.root)

            val layoutParams = dialogLayout.layoutParams
            layoutParams.width = layoutWidth
            dialogLayout.layoutParams = layoutParams
            dialog.show()
        } catch (exception: Exception) {
            ErrorLogger.log(logTag, "showSupportDialog", exception, "")
        }
    }

    /**
     * Pauses the button animation. In smart mode it also broadcasts the stop action once, turns
     * SMART_ACTIVE off in storage and sets the local flag so later pauses skip this. isPaused is
     * set last.
     */
    override fun onPause() {
        super.onPause()
        Log.d("LCM", "MainActivity -> onPause")
        binding.animationView.pauseAnimation()
        if (!smartActiveTurnedOff && ConfigKey.SMART_ACTIVE.getBoolean()) {
            val intent = Intent("thorvpnStopV2rayServiceAndDisconnectIntentFilter")
            Log.d("WSC", "5")
            sendBroadcast(intent)

            ConfigKey.SMART_ACTIVE.setBoolean(false)
            smartActiveTurnedOff = true
        }
        isPaused = true
    }

    /**
     * Resumes the animation and, while V2Ray is running, reapplies the matching UI state. It then
     * refreshes the view model, makes this activity the connectivity listener and hides the
     * progress bar.
     */
    override fun onResume() {
        super.onResume()
        binding.animationView.playAnimation()

        Log.d("LCM", "MainActivity -> onResume")

        // A connect still in progress replays the connecting state. Otherwise the connected state
        // is applied only if the stored flag says it is not already showing, which stops every
        // resume from restarting the timer and raising the connection count.
        if (V2RayServiceManager.v2rayPoint.isRunning) {
            if (isConnecting) {
                changeUiStateToConnecting()
            } else if (!ConfigKey.IS_UI_ON_CONNECTED_STATE.getBoolean()) {
                changeUiStateToConnected()
            }
        }

        try {
            viewModel.refresh()
            ConnectivityReceiver.listener = this
            binding.progressBar.visibility = View.GONE
            isPaused = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()

        Log.d("LCM", "MainActivity -> onStop")
    }

    /**
     * Moves the task to the background instead of finishing, so the activity, its receivers and
     * the running session stay alive.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    /**
     * On focus gain for users flagged IS_IRANIAN_USER, and while the UI is not in the connected
     * state, a fixed set of system UI flags is applied. Every other case clears them to 0.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (ConfigKey.IS_IRANIAN_USER.getBoolean() && hasFocus && !ConfigKey.IS_UI_ON_CONNECTED_STATE.getBoolean()) {
            window.decorView.systemUiVisibility = 5380
        } else {
            window.decorView.systemUiVisibility = 0
        }
    }

    /**
     * Reacts only when the key extra equals ServiceMessenger.KEY_STOPPED. A null intent gives a
     * null key and is ignored. After switching to disconnected, it posts a follow-up runnable 1.5
     * seconds later.
     */
    val mMsgReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val key = intent?.getIntExtra("key", 0)
            if (key == ServiceMessenger.KEY_STOPPED) {
                changeUiStateToDisConnected()
                Log.d(logTag, "changeUiStateToDisConnectedBitBak -> 2")
                Handler(Looper.getMainLooper()).postDelayed(MainRunnable(this@MainActivity, 6), 1500L)
            }
        }
    }

    /**
     * Latest raw speed strings from the service; updateSpeedPublish overwrites both on each
     * broadcast.
     */
    var downloadSpeedText = ""
    var uploadSpeedText = ""

    /**
     * Keeps the text after the arrow, then trims it and removes inner spaces, so "↓ 1.2 MB/s"
     * shows as "1.2MB/s". With no arrow, indexOf gives -1 and the whole string is kept. A missing
     * extra makes the !! throw, which is logged.
     */
    val updateSpeedPublish: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                downloadSpeedText = intent.getStringExtra("downloadSpeedText")!!
                uploadSpeedText = intent.getStringExtra("uploadSpeedText")!!
                val downloadSpeedStr = downloadSpeedText.substring(
                    downloadSpeedText.indexOf("↓") + 1,
                    downloadSpeedText.length
                ).trim().replace(" ", "")
                val uploadSpeedStr = uploadSpeedText.substring(
                    uploadSpeedText.indexOf("↑") + 1,
                    uploadSpeedText.length
                ).trim().replace(" ", "")
                binding.speedLayout.tvSpeed.text = downloadSpeedStr
                binding.speedLayout.uploadSpeed.text = uploadSpeedStr
            } catch (e: Exception) {
                ErrorLogger.log(logTag, "onReceive", e, "updateSpeedPublish BroadcastReceiver")
            }
        }
    }

    /**
     * Performs a full stop: zeroes the timer, writes the stopped status, restores the base limit
     * and then drives the UI to disconnected, which also tells the service.
     */
    val stopV2rayServiceAndDisconnect: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                Log.d("CCBITBAK", "stopV2rayServiceAndDisconnect -> receiver listened!")
                ConfigKey.CONNECTION_TIMER.setInt(0)

                ConfigKey.CONNECTION_STATUS.setBoolean(true)
                ConfigKey.USER_CONNECTION_LIMIT_INCREASED.setInt(ConfigKey.USER_CONNECTION_LIMIT.getInt())
                changeUiStateToDisConnected()
                Log.d(logTag, "changeUiStateToDisConnectedBitBak -> 10")
            } catch (e: Exception) {
                ErrorLogger.log(
                    logTag,
                    "onReceive",
                    e,
                    "stopV2rayServiceAndDisconnect BroadcastReceiver"
                )
            }
        }
    }

    private val adsLogTag: String = "GoogleAdsLog"

    /**
     * Handles the started broadcast. It first writes the running status (false). With ads off, it
     * posts runnable 7 after one second. With ads not loaded over the VPN, it goes straight to the
     * connected UI. Otherwise it needs a live link and a running view model before continuing.
     */
    val startV2rayServiceAndShowNotificationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                ConfigKey.CONNECTION_STATUS.setBoolean(false)
                if (!ConfigKey.SHOW_ADMOB_ADS.getBoolean()) {
                    Handler(Looper.getMainLooper()).postDelayed(MainRunnable(this@MainActivity, 7), 1000L)
                    return
                }
                val loadAdsByVpn = ConfigKey.LOAD_ADS_BY_VPN
                if (!loadAdsByVpn.getBoolean()) {
                    if (!loadAdsByVpn.getBoolean()) {
                        hideAdView()
                        changeUiStateToConnected()
                    }
                    return
                }

                val connectivityManager =
                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // A missing active network, missing capabilities or a transport other than
                // cellular, Wi-Fi or VPN ends the handling with no UI change.
                val activeNetwork = connectivityManager.activeNetwork ?: return

                try {
                    val capabilities =
                        connectivityManager.getNetworkCapabilities(activeNetwork)!!

                    val isNetworkConnected =
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)

                    if (!isNetworkConnected) {
                        return
                    }
                } catch (e: Exception) {
                    return
                }

                // In the foreground, a configured connect interstitial opens ConnectingActivity
                // with the server address. Otherwise the skip flag is set and the connected UI
                // applied. In the background, the stop action is broadcast instead, so the session
                // started while paused ends.
                if (viewModel.isRunning.value == true) {
                    if (!isPaused) {
                        if (ConfigKey.INT_CON_ACTIVE.getBoolean() && !ConfigKey.INTERSTITIAL_CONNECT_AD_UNIT.getString().isNullOrEmpty()) {
                            val connectingIntent = Intent(this@MainActivity, ConnectingActivity::class.java)
                            selectedLocation?.let {
                                connectingIntent.putExtra("Config", it.servers[selectedServerIndex].address)
                            }
                            startActivity(connectingIntent)
                            return
                        }
                        ConfigKey.IS_CONNECTING_ACTIVITY_NOT_SEEN.setBoolean(true)
                        hideAdView()
                        Log.d("changeuistatetoconnected", "changeuistatetoconnected -> 2")
                        changeUiStateToConnected()
                        return
                    }
                    val stopIntent = Intent("thorvpnStopV2rayServiceAndDisconnectIntentFilter")
                    Log.d("WSC", "4")
                    sendBroadcast(stopIntent)
                }
            } catch (e: Exception) {
                ErrorLogger.log(
                    logTag,
                    "onReceive",
                    e,
                    "startV2rayServiceAndShowNotificationReceiver BroadcastReceiver"
                )
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. Its progress bar is visible and its buttons are
     * bound to the cancel and disconnect handlers. The dialog is kept in dialogDisconnect and its
     * binding in rDisconnectDialogBinding, so other code can reach them.
     */
    fun showDisconnectDialog() {
        val tag = logTag
        try {
            val dialog = Dialog(this)
            dialogDisconnect = dialog
            dialog.window?.setDimAmount(0.40f)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            rDisconnectDialogBinding = DialogDisconnectBinding.inflate(dialog.layoutInflater)
            rDisconnectDialogBinding.progressBar.visibility = View.VISIBLE
            rDisconnectDialogBinding.btnCancel.setOnClickListener(MainClickListener(this, 12))
            rDisconnectDialogBinding.btnDisconnect.setOnClickListener(MainClickListener(this, 13))

            val layoutWidth: Int = (resources.displayMetrics.widthPixels * 0.90).toInt()
            dialog.setContentView(rDisconnectDialogBinding.root)
            val layoutParams = rDisconnectDialogBinding.dialogLayout.layoutParams
            layoutParams.width = layoutWidth
            rDisconnectDialogBinding.dialogLayout.layoutParams = layoutParams
            // The disconnect button is styled and enabled, and the progress bar hidden, at once
            // when ads are off or not loaded over the VPN. With ads loaded over the VPN, this
            // method leaves both as inflated.
            try {
                if (ConfigKey.SHOW_ADMOB_ADS.getBoolean()) {
                    if (!ConfigKey.LOAD_ADS_BY_VPN.getBoolean()) {
                        rDisconnectDialogBinding.btnDisconnect.setTextColor(Color.WHITE)
                        rDisconnectDialogBinding.btnDisconnect.setBackgroundResource(2131231095)
                        rDisconnectDialogBinding.btnDisconnect.isEnabled = true
                        rDisconnectDialogBinding.btnDisconnect.isClickable = true
                        rDisconnectDialogBinding.progressBar.visibility = View.GONE
                    }
                } else {
                    rDisconnectDialogBinding.btnDisconnect.setTextColor(Color.WHITE)
                    rDisconnectDialogBinding.btnDisconnect.setBackgroundResource(2131231095)
                    rDisconnectDialogBinding.btnDisconnect.isEnabled = true
                    rDisconnectDialogBinding.btnDisconnect.isClickable = true
                    rDisconnectDialogBinding.progressBar.visibility = View.GONE
                }
            } catch (exception: Exception) {
                ErrorLogger.log(tag, "showDisconnectDialog", exception, "load banner")
            }
            dialog.setCancelable(false)
            dialog.show()
            // DIS_CONNECT_DELAY is in seconds and becomes milliseconds, so 3 posts runnable 3
            // after 3000 ms. Zero or a negative value posts nothing.
            val disconnectDelay = ConfigKey.DIS_CONNECT_DELAY
            if (disconnectDelay.getInt() > 0) {
                Handler(Looper.getMainLooper()).postDelayed(
                    MainRunnable(this, 3),
                    (disconnectDelay.getInt() * 1000).toLong()
                )
            }
        } catch (exception: Exception) {
            ErrorLogger.log(tag, "showDisconnectDialog", exception, "")
        }
    }

    /**
     * Builds a cancelable rate prompt whose button pulses with the shared connecting animation.
     * The later button shares the product name, and the rate button gets a different listener
     * depending on rateUsPending.
     */
    fun showRateUsDialog() {
        val rateUsDialog: Dialog
        val rateUsDialogBinding: DialogRateUsBinding
        try {
            rateUsDialog = Dialog(this)
            rateUsDialog.window?.setDimAmount(0.40f)
            rateUsDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            rateUsDialogBinding = DialogRateUsBinding.inflate(rateUsDialog.layoutInflater)
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showRateUsDialog", e, "")
            return
        }
        val layout = rateUsDialogBinding.rateLayout
        val title = rateUsDialogBinding.tvTitle
        val rateButton = rateUsDialogBinding.btnRate
        try {
            rateUsDialog.setCancelable(true)
            rateUsDialog.setCanceledOnTouchOutside(true)
            rateButton.startAnimation(connectingAnimation)
            // Splits the fixed product string at the "vpn" suffix, uppercases both parts and joins
            // them with a space; a string such as "abcvpn" would become "ABC VPN". The result
            // fills the title's format argument.
            val vpnIndex = "thorvpn".indexOf("vpn")
            val namePart = "thorvpn".substring(0, vpnIndex)
            val vpnPart = "thorvpn".substring(vpnIndex)
            val productWithSpace: String =
                namePart.uppercase(Locale.ROOT) + " " + vpnPart.uppercase(Locale.ROOT)
            title.text = getString(2131951719, productWithSpace)
            rateUsDialogBinding.btnLater.setOnClickListener(
                DialogActionListener(rateUsDialog, rateUsDialogBinding, this, productWithSpace)
            )
            if (rateUsPending) {
                title.text = getString(2131951720)
                rateButton.setOnClickListener(RateUsClickListener(this, rateUsDialogBinding, rateUsDialog))
            } else {
                rateButton.setOnClickListener(DialogClickListener(this, rateUsDialog))
            }

            val layoutWidth: Int = (resources.displayMetrics.widthPixels * 0.90).toInt()
            rateUsDialog.setContentView(rateUsDialogBinding.root)
            val layoutParams = layout.layoutParams
            layoutParams.width = layoutWidth
            layout.layoutParams = layoutParams
            rateUsDialog.show()
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showRateUsDialog", e, "")
        }
    }

    /**
     * Records the remote version as shown and picks the update text by language ("fa" or other). A
     * forced update removes the close and skip buttons and blocks cancelling. The update button
     * uses action 2, distinguishing it from the dialog shown outside a connection.
     */
    fun showUpdateDialogAfterConnect() {
        val updateDialog: Dialog
        val updateDialogBinding: DialogUpdateBinding
        try {
            ConfigKey.SHOWED_APP_VERSION_UPDATE.setFloat(ConfigKey.APP_VERSION.getFloat())
            updateDialog = Dialog(this)
            updateDialog.window?.setDimAmount(0.40f)
            updateDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            updateDialogBinding = DialogUpdateBinding.inflate(updateDialog.layoutInflater)
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showUpdateDialog", e, "")
            return
        }
        val updateDialogLayoutWrapper = updateDialogBinding.dialogLayout

        val currentLanguage: Boolean
        try {
            currentLanguage = App.language == "fa"
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showUpdateDialog", e, "")
            return
        }

        val updateText = updateDialogBinding.tvUpdateText
        val isUpdateForced: Boolean
        try {
            if (currentLanguage) {
                updateText.text = ConfigKey.UPDATE_TEXT.getString()
            } else {
                updateText.text = ConfigKey.ENGLISH_UPDATE_TEXT.getString()
            }
            isUpdateForced = ConfigKey.FORCE_UPDATE.getBoolean() == true
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showUpdateDialog", e, "")
            return
        }

        val skipButton = updateDialogBinding.btnSkip
        val closeButton = updateDialogBinding.btnClose
        try {
            if (isUpdateForced) {
                updateDialog.setCancelable(false)
                updateDialog.setCanceledOnTouchOutside(false)
                closeButton.visibility = View.GONE
                skipButton.visibility = View.GONE
                updateDialog.setCancelable(false)
            } else {
                updateDialog.setCancelable(true)
                updateDialog.setCanceledOnTouchOutside(false)
                updateDialog.setCancelable(true)
            }
            closeButton.setOnClickListener(DismissDialogListener(updateDialog, 7))
            updateDialogBinding.btnUpdate.setOnClickListener(DialogClickListener(updateDialog, this, 2))
            skipButton.setOnClickListener(DismissDialogListener(updateDialog, 8))

            val layoutWidth: Int = (resources.displayMetrics.widthPixels * 0.90).toInt()

            updateDialog.setContentView(updateDialogBinding.root)

            val layoutParams = updateDialogLayoutWrapper.layoutParams
            layoutParams.width = layoutWidth
            updateDialogLayoutWrapper.layoutParams = layoutParams

            updateDialog.show()
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showUpdateDialog", e, "")
        }
    }

    /**
     * Same dialog as the after-connect variant, with the same version record, text choice and
     * forced handling. Its update button uses action 1 and its dismiss listeners use codes 5 and
     * 6.
     */
    fun showUpdateDialog() {
        val updateDialog: Dialog
        val updateDialogBinding: DialogUpdateBinding
        try {
            ConfigKey.SHOWED_APP_VERSION_UPDATE.setFloat(ConfigKey.APP_VERSION.getFloat())
            updateDialog = Dialog(this)
            updateDialog.window?.setDimAmount(0.40f)
            updateDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            updateDialogBinding = DialogUpdateBinding.inflate(updateDialog.layoutInflater)
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showUpdateDialog", e, "")
            return
        }
        val updateDialogLayoutWrapper = updateDialogBinding.dialogLayout

        val currentLanguage: Boolean
        try {
            currentLanguage = App.language == "fa"
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showUpdateDialog", e, "")
            return
        }

        val updateText = updateDialogBinding.tvUpdateText
        val isUpdateForced: Boolean
        try {
            if (currentLanguage) {
                updateText.text = ConfigKey.UPDATE_TEXT.getString()
            } else {
                updateText.text = ConfigKey.ENGLISH_UPDATE_TEXT.getString()
            }
            isUpdateForced = ConfigKey.FORCE_UPDATE.getBoolean() == true
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showUpdateDialog", e, "")
            return
        }

        val skipButton = updateDialogBinding.btnSkip
        val closeButton = updateDialogBinding.btnClose
        try {
            if (isUpdateForced) {
                updateDialog.setCancelable(false)
                updateDialog.setCanceledOnTouchOutside(false)
                closeButton.visibility = View.GONE
                skipButton.visibility = View.GONE
                updateDialog.setCancelable(false)
            } else {
                updateDialog.setCancelable(true)
                updateDialog.setCanceledOnTouchOutside(false)
                updateDialog.setCancelable(true)
            }
            closeButton.setOnClickListener(DismissDialogListener(updateDialog, 5))
            updateDialogBinding.btnUpdate.setOnClickListener(DialogClickListener(updateDialog, this, 1))
            skipButton.setOnClickListener(DismissDialogListener(updateDialog, 6))

            val layoutWidth: Int = (resources.displayMetrics.widthPixels * 0.90).toInt()

            updateDialog.setContentView(updateDialogBinding.root)

            val layoutParams = updateDialogLayoutWrapper.layoutParams
            layoutParams.width = layoutWidth
            updateDialogLayoutWrapper.layoutParams = layoutParams

            updateDialog.show()
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "showUpdateDialog", e, "")
        }
    }

    /**
     * Asks whether to cancel the connection. No dismisses the dialog, and yes goes to
     * DialogClickListener with action 3. An inflation failure returns early without showing
     * anything.
     */
    fun showCancelConnectionDialog() {
        val cancelConnectionDialog: Dialog
        val cancelConnectionDialogBinding: DialogCancelConnectionBinding
        try {
            cancelConnectionDialog = Dialog(this)
            cancelConnectionDialog.window?.setDimAmount(0.40f)
            cancelConnectionDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            cancelConnectionDialogBinding = DialogCancelConnectionBinding.inflate(cancelConnectionDialog.layoutInflater)
        } catch (exception: Exception) {
            ErrorLogger.log(logTag, "showCancelConnectionDialog", exception, "")
            return
        }

        val layout = cancelConnectionDialogBinding.dialogLayout
        try {
            cancelConnectionDialogBinding.btnNo.setOnClickListener(DismissDialogListener(cancelConnectionDialog, 10))
            cancelConnectionDialogBinding.btnYes.setOnClickListener(DialogClickListener(cancelConnectionDialog, this, 3))
            val layoutWidth: Int = (resources.displayMetrics.widthPixels * 0.90).toInt()
            cancelConnectionDialog.setContentView(cancelConnectionDialogBinding.root)
            val layoutParams = layout.layoutParams
            layoutParams.width = layoutWidth
            layout.layoutParams = layoutParams
            cancelConnectionDialog.setCancelable(true)
            cancelConnectionDialog.show()
        } catch (exception: Exception) {
            ErrorLogger.log(logTag, "showCancelConnectionDialog", exception, "")
        }
    }

    /**
     * Subscribes to five RxBus event types, each routed through BusEventHandler with its own code.
     * The Disposables are kept for onDestroy. One try covers all five, so a failure leaves the
     * later ones unassigned.
     */
    fun subscribeBus() {
        try {
            passCustomServerDataDisposable = RxBus.listen(PassCustomServerDataEvent::class.java)
                .subscribe(BusConsumer(BusEventHandler(this, 1), 0))
            passServerDataDisposable = RxBus.listen(PassServerDataEvent::class.java)
                .subscribe(BusConsumer(BusEventHandler(this, 2), 1))
            stopProxyServiceDisposable = RxBus.listen(StopProxyServiceEvent::class.java)
                .subscribe(BusConsumer(BusEventHandler(this, 3), 2))
            serverEventDisposable = RxBus.listen(ServerEvent::class.java)
                .subscribe(BusConsumer(BusEventHandler(this, 4), 3))
            startAutoConnectProcessDisposable = RxBus.listen(StartAutoConnectProcessEvent::class.java)
                .subscribe(BusConsumer(BusEventHandler(this, 5), 4))
        } catch (e: Exception) {
            ErrorLogger.log(logTag, "subscribeBus", e, "")
        }
    }

    /**
     * A reward sets the boosted limit to twice the base, so 1800 seconds becomes 3600. It also
     * hides the reward button, notifies the service with message 1003, shows a toast and logs a
     * reward event. updateTime counts down from the new limit.
     */
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        try {
            ConfigKey.USER_CONNECTION_LIMIT_INCREASED.setInt(ConfigKey.USER_CONNECTION_LIMIT.getInt() * 2)
            binding.adView.visibility = View.INVISIBLE
            ServiceMessenger.send(this, 1003)
            Toast.makeText(this@MainActivity, 2131951915, Toast.LENGTH_LONG).show()
            AnalyticsHelper.logEvent(this, "reward")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
