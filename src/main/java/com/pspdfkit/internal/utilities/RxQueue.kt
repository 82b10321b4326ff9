/*
 * Lets any thread post values, which subscribers of queue() then receive in order.
 */
package com.pspdfkit.internal.utilities

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/** A stream that callers post values into and that one subscriber reads as they come. */
class RxQueue<T : Any> {
    /**
     * toSerialized lets several threads post at once; a PublishSubject stores nothing, so values
     * posted while nobody is subscribed reach no one.
     */
    private val subject = PublishSubject.create<T>().toSerialized()

    fun queue(): Observable<T> = subject.hide()

    fun post(value: T) = subject.onNext(value)
}
