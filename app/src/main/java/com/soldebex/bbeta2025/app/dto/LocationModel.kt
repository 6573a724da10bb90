package com.soldebex.bbeta2025.app.dto

/** A location and its servers, as servers.json and the saved selection hold them. */
data class LocationModel(val name: String, val flagUrl: String?, val servers: List<Server>) {
    /** A server; [address] is its config link, with host and port. */
    data class Server(val name: String, val address: String)
}
