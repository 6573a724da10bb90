/*
 * A concurrent map, so threads can write delays without an extra lock; reset empties it.
 */
package servers

import java.util.concurrent.ConcurrentHashMap

/** The delays measured in the current auto-connect round, by server guid. */
object ServerFetchState {
    val delays = ConcurrentHashMap<String, Long>()

    fun reset() = delays.clear()
}
