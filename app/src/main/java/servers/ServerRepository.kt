/*
 * Keeps a lazily parsed location list and a concurrent map of auto servers keyed by a random UUID
 * string. The getter parses assets/servers.json with Gson whenever the list is empty, so assigning
 * emptyList(), as Screens.reset does, forces a re-read. An AutoServer keeps only a location and an
 * index, and address looks the server up on each read.
 */
package servers

import com.google.gson.Gson
import com.soldebex.bbeta2025.app.dto.LocationModel
import core.ContextHolder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** The app's servers: the locations of the bundled servers.json, and the auto-connect servers by guid. */
object ServerRepository {
    /** The locations, read from servers.json when first asked for. */
    var locations: List<LocationModel> = emptyList()
        get() {
            // An empty JSON array also leaves the list empty, so every access reads the file
            // again.
            if (field.isEmpty()) {
                ContextHolder.getContext().assets.open("servers.json").reader().use {
                    field = Gson().fromJson(it, Array<LocationModel>::class.java).toList()
                }
            }
            return field
        }

    private val autoServers = ConcurrentHashMap<String, AutoServer>()

    fun addAutoServer(location: LocationModel, serverIndex: Int): AutoServer =
        AutoServer(UUID.randomUUID().toString(), location, serverIndex).also { autoServers[it.guid] = it }

    fun autoServer(guid: String): AutoServer? = autoServers[guid]

    fun removeServers(guids: List<String>) {
        guids.forEach { autoServers.remove(it) }
    }
}

/** A server of an auto-connect round, known by [guid]. */
class AutoServer(val guid: String, val location: LocationModel, val serverIndex: Int) {
    val address: String get() = location.servers[serverIndex].address
}
