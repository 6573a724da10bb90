/*
 * Coil listener that acts only on failures, handing the throwable and the type number to
 * ErrorLogger.
 */
package homeactions

import coil.request.ImageRequest
import logging.ErrorLogger

/** Logs a flag image that failed to load; [type] tells the caller. */
class FlagImageListener(private val type: Int) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, throwable: Throwable) {
        ErrorLogger.log("FlagImageListener", "onError", throwable, "type $type")
    }
}
