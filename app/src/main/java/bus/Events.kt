package bus

import com.soldebex.bbeta2025.app.dto.LocationModel

/** A server picked in the server list. */
class PassServerDataEvent(val location: LocationModel, val serverIndex: Int)

/** A server that the user gave as a config link. */
class PassCustomServerDataEvent(val config: String)

/** The VPN service could not start its connection. */
class StopProxyServiceEvent

/** The delay of an auto-connect server in ms, -1 when it can't be reached. */
class ServerEvent(val guid: String, val delay: Long)

/** The automatic entry of the server list. */
class StartAutoConnectProcessEvent
