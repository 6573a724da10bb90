/*
 * Connects without measuring delays: a random server index of a random location becomes a new auto
 * server, is listed on the view model and goes to BusEventHandler.connect.
 */
package homeactions

import com.soldebex.bbeta2025.app.ui.home.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import servers.ServerRepository

/** Auto connect without a delay test: connects a server picked at random. */
class FetchAutoServersWithoutTestTask(
    private val activity: MainActivity,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // random() here and on the indices below throws NoSuchElementException when its list is
        // empty.
        val location = ServerRepository.locations.random()
        val server = ServerRepository.addAutoServer(location, location.servers.indices.random())
        activity.viewModel.autoServers.add(server)
        BusEventHandler.connect(activity, server)
    }
}
