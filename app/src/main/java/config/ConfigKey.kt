/*
 * Each constant's name is its key in the private "settings" preferences file, and its default also
 * fixes its type: every getter casts the default, so a key must be read with the getter that
 * matches its default.
 */
package config

import android.content.Context
import android.content.SharedPreferences
import core.ContextHolder

/**
 * The app's persisted settings, one SharedPreferences entry each; [default] is the value of an entry
 * that was never set. CONNECTION_STATUS is true while no connection runs.
 */
enum class ConfigKey(private val default: Any?) {
    APP_LAUNCH_COUNT(0),
    APP_VERSION(1.1f),
    AUTO_CONNECT(false),
    AUTO_CONNECT_PING(true),
    AUTO_DIALOG_SHOWED(false),
    CONNECTION_COUNT(0),
    CONNECTION_STATUS(true),
    CONNECTION_TIMER(0),
    DIS_CONNECT_DELAY(0),
    EMAIL_ADDRESS("support@vpn.example"),
    ENGLISH_UPDATE_TEXT(null),
    FORCE_LIMIT(0),
    FORCE_UPDATE(false),
    GOOGLE_PLAY_LINK(null),
    INTERSTITIAL_CONNECT_AD_UNIT(null),
    INTERSTITIAL_DISCONNECT_AD_UNIT(null),
    INT_CON_ACTIVE(false),
    INT_DIS_ACTIVE(false),
    IS_CONNECTING_ACTIVITY_NOT_SEEN(false),
    IS_FIRST_CONNECTION(true),
    IS_IRANIAN_USER(false),
    IS_UI_ON_CONNECTED_STATE(false),
    LANGUAGE_SELECTED(false),
    LOAD_ADS_BY_VPN(false),
    POLICY_LINK(null),
    REWARD_AD_UNIT(null),
    REW_ACTIVE(false),
    SELECTED_LOCATION(null),
    SELECTED_LOCATION_SERVER_INDEX(0),
    SERVER_FIND(false),
    SHOWED_APP_VERSION_UPDATE(0f),
    SHOW_ADMOB_ADS(false),
    SMART_ACTIVE(false),
    UPDATE_TEXT(null),
    USER_CONNECTION_LIMIT(3600),
    USER_CONNECTION_LIMIT_INCREASED(3600),
    smartAdsScenario(false);

    /**
     * The wrong getter fails the cast: AUTO_CONNECT.getInt() casts false to Int and throws.
     */
    fun getBoolean(): Boolean = prefs().getBoolean(name, default as Boolean)

    /**
     * apply() writes to disk in the background, but the new value can be read back at once.
     */
    fun setBoolean(value: Boolean) = prefs().edit().putBoolean(name, value).apply()

    fun getInt(): Int = prefs().getInt(name, default as Int)

    fun setInt(value: Int) = prefs().edit().putInt(name, value).apply()

    /**
     * Null defaults work here: SELECTED_LOCATION reads null until select saves a location.
     */
    fun getString(): String? = prefs().getString(name, default as String?)

    fun setString(value: String?) = prefs().edit().putString(name, value).apply()

    /**
     * APP_VERSION and SHOWED_APP_VERSION_UPDATE have Float defaults and must use this pair.
     */
    fun getFloat(): Float = prefs().getFloat(name, default as Float)

    fun setFloat(value: Float) = prefs().edit().putFloat(name, value).apply()

    /**
     * Needs ContextHolder to be set, which App.onCreate does; an earlier call throws.
     */
    private fun prefs(): SharedPreferences =
        ContextHolder.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
}
