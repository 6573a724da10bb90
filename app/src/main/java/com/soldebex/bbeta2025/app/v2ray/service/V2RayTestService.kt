/*
 * Each guid is looked up in ServerRepository, and guids it doesn't know are skipped. Tests run
 * four at a time on a thread pool, and each result moves to the main thread before it is
 * published. A cancel swaps in a fresh pool, so results from the old pool are dropped.
 */
package com.soldebex.bbeta2025.app.v2ray.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import bus.RxBus
import bus.ServerEvent
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import servers.ServerRepository

/**
 * Measures the auto-connect servers (key 7, their guids as "content"): the delay of each is the time
 * of a TCP connection to its host and port, -1 when it can't be reached, and goes to RxBus as a
 * ServerEvent on the main thread. Key 72 stops the tests under way.
 */
class V2RayTestService : Service() {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var executor: ExecutorService = Executors.newFixedThreadPool(THREADS)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.getIntExtra("key", 0)) {
            KEY_TEST -> {
                // The pool is captured per request, so once a cancel replaces executor, this
                // batch's results check the old, shut-down pool and are never published.
                val pool = executor
                @Suppress("UNCHECKED_CAST", "DEPRECATION")
                for (guid in intent.getSerializableExtra("content") as ArrayList<String>) {
                    val server = ServerRepository.autoServer(guid) ?: continue
                    pool.execute {
                        val delay = measureDelay(server.address)
                        // A test that finishes after shutdownNow is also dropped by this check.
                        mainHandler.post { if (!pool.isShutdown) RxBus.publish(ServerEvent(guid, delay)) }
                    }
                }
            }
            KEY_CANCEL -> {
                executor.shutdownNow()
                // A new pool lets later test requests run after a cancel.
                executor = Executors.newFixedThreadPool(THREADS)
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        executor.shutdownNow()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val KEY_TEST = 7
        const val KEY_CANCEL = 72
        private const val THREADS = 4
        /**
         * A host that does not accept within 3 s gives -1.
         */
        private const val TIMEOUT_MS = 3000

        /**
         * The delay is whole ms of connect time, so 42.7 ms gives 42; a link without host or port,
         * a refused connection or a timeout all end in the catch and give -1.
         */
        fun measureDelay(address: String): Long = try {
            val uri = URI(address)
            val start = System.nanoTime()
            // use closes the socket as soon as it connects, so only the connection setup is timed.
            Socket().use { it.connect(InetSocketAddress(uri.host, uri.port), TIMEOUT_MS) }
            (System.nanoTime() - start) / 1_000_000
        } catch (e: Exception) {
            -1
        }
    }
}
