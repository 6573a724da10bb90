/*
 * Events pass through one shared subject, and each listener gets only those of its own class.
 */
package bus

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/** The app's event bus: events go to the listeners of their class, on the publisher's thread. */
object RxBus {
    /**
     * Serialized, so several threads may publish at once; a listener sees only events published
     * after it subscribed.
     */
    private val subject = PublishSubject.create<Any>().toSerialized()

    fun publish(event: Any) = subject.onNext(event)

    fun <T : Any> listen(eventType: Class<T>): Observable<T> = subject.ofType(eventType)
}
