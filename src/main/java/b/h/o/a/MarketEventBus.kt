/*
 * Broadcasts MarketEvents through a PublishSubject, so subscribers receive only events posted
 * after they subscribe.
 */
package b.h.o.a

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object MarketEventBus {

    private val subject = PublishSubject.create<MarketEvents>()
    @JvmStatic fun post(event: MarketEvents) = subject.onNext(event)
    fun getEvents(): Observable<MarketEvents> = subject

}
