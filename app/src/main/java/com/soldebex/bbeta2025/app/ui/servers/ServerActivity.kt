/*
 * Lets the user choose what the main screen connects to; it only publishes the choice, and the
 * main screen's bus handlers save it.
 */
package com.soldebex.bbeta2025.app.ui.servers

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import bus.PassCustomServerDataEvent
import bus.PassServerDataEvent
import bus.RxBus
import bus.StartAutoConnectProcessEvent
import com.soldebex.bbeta2025.app.R
import servers.ServerRepository

/**
 * Lists every location's servers. Picking one, the automatic entry or a custom config link tells the
 * main screen through RxBus, and closes the list.
 */
class ServerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_server)
        // One entry per server as a (location, index) pair: a location with servers A and B gives
        // (loc, 0) and (loc, 1).
        val entries = ServerRepository.locations.flatMap { location -> location.servers.indices.map { location to it } }
        val list = findViewById<ListView>(R.id.serverList)
        list.adapter = ArrayAdapter(
            this, android.R.layout.simple_list_item_1,
            entries.map { (location, index) -> "${location.name} - ${location.servers[index].name}" }
        )
        // The row position indexes entries, which holds because the adapter's labels were built
        // from the same list in the same order.
        list.setOnItemClickListener { _, _, position, _ ->
            RxBus.publish(PassServerDataEvent(entries[position].first, entries[position].second))
            finish()
        }
        findViewById<View>(R.id.btnAuto).setOnClickListener {
            RxBus.publish(StartAutoConnectProcessEvent())
            finish()
        }
        findViewById<View>(R.id.btnAddCustom).setOnClickListener {
            val link = findViewById<EditText>(R.id.etCustom).text.toString().trim()
            // An empty or blank link is ignored and the screen stays open.
            if (link.isNotEmpty()) {
                RxBus.publish(PassCustomServerDataEvent(link))
                finish()
            }
        }
    }
}
