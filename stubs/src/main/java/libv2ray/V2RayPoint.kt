// Stand-in for the v2ray core, a native library that no registry here serves. It keeps the running
// state of the config link it was started with; it moves no traffic, so its counters stay at 0.
package libv2ray

import java.net.URI

class V2RayPoint {
    @Volatile
    var isRunning = false
        private set

    var config: String? = null
        private set

    /** Starts with [config], a link with host and port; throws IllegalArgumentException for others. */
    fun start(config: String) {
        val uri = URI(config)
        require(uri.host != null && uri.port > 0) { "no server host and port in $config" }
        this.config = config
        isRunning = true
    }

    fun stop() {
        isRunning = false
        config = null
    }

    /** Bytes counted for [tag] and [direction] since the last query. */
    fun queryStats(tag: String, direction: String): Long = 0
}
