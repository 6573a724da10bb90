/*
 * Coroutine body that starts a fresh auto-connect round. It removes the previous round's guids
 * from ServerRepository before clearing the view model's list, so no old entry stays registered.
 * It then registers one entry per server index of every location and sends all the guids to the
 * test service in one start intent.
 */
package homeactions

import android.content.Intent
import com.soldebex.bbeta2025.app.ui.home.MainActivity
import com.soldebex.bbeta2025.app.v2ray.service.V2RayTestService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import servers.ServerRepository

/**
 * A round of auto connect: every server of every location becomes an auto server with a guid, and
 * V2RayTestService measures them; BusEventHandler connects the fastest. A first try (retryCount 1)
 * starts after any cancel.
 */
class FetchAutoServersTask(
    private val activity: MainActivity,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (activity.retryCount == 1) {
            activity.autoConnectCanceled = false
        }
        val autoServers = activity.viewModel.autoServers
        ServerRepository.removeServers(autoServers.map { it.guid })
        autoServers.clear()
        for (location in ServerRepository.locations) {
            location.servers.indices.forEach { autoServers.add(ServerRepository.addAutoServer(location, it)) }
        }
        val intent = Intent(activity, V2RayTestService::class.java)
            .putExtra("key", V2RayTestService.KEY_TEST)
            .putExtra("content", ArrayList(autoServers.map { it.guid }))
        activity.startService(intent)
    }
}
