/*
 * An RxJava Consumer around a BusEventHandler; the catch keeps one bad event from reaching the
 * stream's error path.
 */
package homeactions

import io.reactivex.rxjava3.functions.Consumer
import logging.ErrorLogger

/**
 * Hands each bus event to [handler]; an error is logged under [index] (the subscription's place in
 * subscribeBus), so that it does not end the subscription.
 */
class BusConsumer(private val handler: BusEventHandler, private val index: Int) : Consumer<Any> {
    override fun accept(event: Any) {
        try {
            handler.handle(event)
        } catch (e: Exception) {
            // Only Exception is caught; an Error still propagates to RxJava.
            ErrorLogger.log("BusConsumer", "accept", e, "subscription $index")
        }
    }
}
