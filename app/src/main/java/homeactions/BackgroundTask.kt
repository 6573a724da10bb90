/*
 * A suspend function object: invoking it writes text at debug level to Logcat under
 * activity.logTag.
 */
package homeactions

import android.util.Log
import com.soldebex.bbeta2025.app.ui.home.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Logs [text] off the main thread. */
class BackgroundTask(
    continuation: Continuation<*>?,
    private val activity: MainActivity,
    private val text: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Log.d(activity.logTag, text)
    }
}
