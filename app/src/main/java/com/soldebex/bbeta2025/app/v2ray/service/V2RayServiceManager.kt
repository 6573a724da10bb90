/*
 * Shares one V2RayPoint across the app and starts the VPN from the saved selection: it parses
 * SELECTED_LOCATION's JSON and takes the server at SELECTED_LOCATION_SERVER_INDEX.
 */
package com.soldebex.bbeta2025.app.v2ray.service

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.soldebex.bbeta2025.app.dto.LocationModel
import config.ConfigKey
import libv2ray.V2RayPoint

object V2RayServiceManager {
    /** The v2ray core that V2RayVpnService runs. */
    val v2rayPoint = V2RayPoint()

    /** Starts V2RayVpnService with the config link of the selected location's selected server. */
    fun startV2Ray(context: Context) {
        // Needs a saved selection; BusEventHandler.select writes both keys together.
        val location = Gson().fromJson(ConfigKey.SELECTED_LOCATION.getString(), LocationModel::class.java)
        val config = location.servers[ConfigKey.SELECTED_LOCATION_SERVER_INDEX.getInt()].address
        context.startService(Intent(context, V2RayVpnService::class.java).putExtra("config", config))
    }
}
