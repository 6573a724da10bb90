/*
 * subscribeBus makes one instance per subscription and picks it by type, so each instance only
 * casts events of its own class. Every selection ends in select, which updates the activity, the
 * saved selection keys and the header views together. Auto connect collects ServerEvent delays in
 * ServerFetchState.delays until every server of the round has one, then connects the fastest or
 * retries, up to three rounds.
 */
package homeactions

import android.view.View
import android.widget.Toast
import bus.PassCustomServerDataEvent
import bus.PassServerDataEvent
import bus.ServerEvent
import coil.Coil
import coil.request.ImageRequest
import com.google.gson.Gson
import com.soldebex.bbeta2025.app.R
import com.soldebex.bbeta2025.app.dto.LocationModel
import com.soldebex.bbeta2025.app.ui.home.MainActivity
import config.ConfigKey
import servers.AutoServer
import servers.ServerFetchState

/**
 * The main screen's bus events, by [type] as subscribeBus wires them: 1 a custom server and 2 a
 * server of the list become the selected location, 3 disconnects, 4 a delay test result of auto
 * connect, 5 starts auto connect.
 */
class BusEventHandler(private val activity: MainActivity, private val type: Int) {
    fun handle(event: Any) {
        when (type) {
            1 -> {
                val config = (event as PassCustomServerDataEvent).config
                // A custom link becomes a one-server location named by its host; a link with no
                // parsable host uses the whole link as its name.
                val server = LocationModel.Server(android.net.Uri.parse(config).host ?: config, config)
                select(activity, LocationModel(activity.getString(R.string.custom_server), null, listOf(server)), 0)
            }
            2 -> (event as PassServerDataEvent).let { select(activity, it.location, it.serverIndex) }
            3 -> activity.changeUiStateToDisConnected()
            4 -> onServerTested(event as ServerEvent)
            5 -> {
                // The dialog shows only while AUTO_DIALOG_SHOWED is false; a failed auto connect
                // resets it, so the next one shows it again.
                if (!ConfigKey.AUTO_DIALOG_SHOWED.getBoolean()) {
                    activity.showAutoConnectDialog()
                }
                // A new auto connect starts its count at 1 and so gets all MAX_TRIES rounds.
                activity.retryCount = 1
                if (ConfigKey.AUTO_CONNECT_PING.getBoolean()) {
                    activity.fetchAutoServers()
                } else {
                    activity.fetchAutoServersWithoutTest()
                }
            }
        }
    }

    /** Once every server of the round has its delay, connects the fastest reachable one, or retries. */
    private fun onServerTested(event: ServerEvent) {
        val servers = activity.viewModel.autoServers
        // Late results are ignored: after a cancel, once a server was already found, or for a guid
        // outside this round.
        if (activity.autoConnectCanceled || ConfigKey.SERVER_FIND.getBoolean() || servers.none { it.guid == event.guid }) {
            return
        }
        val delays = ServerFetchState.delays
        delays[event.guid] = event.delay
        // Waits until every server has a result; -1 counts as a result.
        if (servers.any { !delays.containsKey(it.guid) }) return
        // Unreachable (-1) servers drop out and the lowest delay wins: delays 120, -1 and 80 pick
        // the 80 ms server, and a tie keeps the first in list order.
        val best = servers.filter { delays[it.guid]!! >= 0 }.minByOrNull { delays[it.guid]!! }
        if (best != null) {
            connect(activity, best)
            return
        }
        // When every server gave -1: at retryCount 1 or 2 another round is fetched 2 s later; at 3
        // the auto connect fails.
        if (activity.retryCount < MAX_TRIES) {
            activity.retryCount++
            activity.autoConnectHandler.postDelayed({ activity.fetchAutoServers() }, RETRY_DELAY_MS)
            return
        }
        activity.rAutoConnectDialog?.hide()
        ConfigKey.AUTO_DIALOG_SHOWED.setBoolean(false)
        Toast.makeText(activity, R.string.auto_connect_failed, Toast.LENGTH_LONG).show()
    }

    companion object {
        private const val MAX_TRIES = 3
        private const val RETRY_DELAY_MS = 2000L

        /** Makes [location]'s server [index] the selected one: kept, saved and shown. */
        fun select(activity: MainActivity, location: LocationModel, index: Int) {
            activity.selectedLocation = location
            activity.selectedServerIndex = index
            ConfigKey.SELECTED_LOCATION.setString(Gson().toJson(location))
            ConfigKey.SELECTED_LOCATION_SERVER_INDEX.setInt(index)
            val binding = activity.binding
            binding.locationName.text = location.name
            val flag = binding.ivCountryFlag
            // A location with no flagUrl, as every custom server has, shows the placeholder.
            val request = ImageRequest.Builder(flag.context).data(location.flagUrl ?: R.drawable.ic_flag_placeholder)
                .target(flag).listener(FlagImageListener(3)).build()
            Coil.imageLoader(flag.context).enqueue(request)
            binding.modeIndicator.visibility = View.VISIBLE
            binding.modeIndicator.text = location.servers[index].name
        }

        /** Connects the auto-connect [server] as the selected location. */
        fun connect(activity: MainActivity, server: AutoServer) {
            // Set before connecting, so results still arriving from this round are ignored by
            // onServerTested.
            ConfigKey.SERVER_FIND.setBoolean(true)
            select(activity, server.location, server.serverIndex)
            activity.changeUiStateToConnecting()
        }
    }
}
