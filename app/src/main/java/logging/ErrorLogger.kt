/*
 * Sends every error to Logcat and also keeps a bounded in-memory history, guarded by one lock so
 * that log and keptLog can run on different threads.
 */
package logging

import android.util.Log

/** Logs the app's errors and keeps the latest ones for the support log. */
object ErrorLogger {
    private const val KEPT_MAX = 50
    private val kept = ArrayDeque<String>()

    fun log(tag: String, method: String, e: Throwable, detail: String) {
        Log.e(tag, "$method $detail", e)
        synchronized(kept) {
            // At 50 entries the oldest goes first, so the 51st error evicts the 1st.
            if (kept.size == KEPT_MAX) kept.removeFirst()
            kept.addLast("$tag.$method $detail: $e")
        }
    }

    /** The kept errors, oldest first, one a line. */
    fun keptLog(): String = synchronized(kept) { kept.joinToString("\n") }
}
