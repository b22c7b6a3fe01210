/*
 * Carries actions to the screen recorder, which subscribes to them.
 */
package com.instabug.library.core.eventbus

import com.instabug.library.internal.video.ScreenRecordingServiceAction.CustomeActions
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.subjects.PublishSubject

object AutoScreenRecordingEventBus {

    /**
     * toSerialized lets post be called from several threads at once. A PublishSubject hands each
     * action only to the subscribers it has at that moment, so an action posted before anyone
     * subscribes is lost.
     */
    private val actions = PublishSubject.create<CustomeActions>().toSerialized()

    @JvmStatic
    fun getInstance(): AutoScreenRecordingEventBus = this

    fun post(action: CustomeActions) = actions.onNext(action)

    /**
     * Each subscriber gets a Disposable, and disposing it stops further actions from reaching that
     * consumer.
     */
    fun subscribe(consumer: Consumer<CustomeActions>): Disposable = actions.subscribe(consumer)
}
