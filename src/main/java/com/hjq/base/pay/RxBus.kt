package com.hjq.base.pay

import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

/**
 * One app-wide event bus: post() reaches every current subscriber of the event's type.
 */
class RxBus private constructor() {

    private val bus: FlowableProcessor<Any> = PublishProcessor.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toFlowable(eventType: Class<T>): Flowable<T> = bus.ofType(eventType)

    companion object {
        @get:JvmName("defaultBus")
        val default: RxBus by lazy { RxBus() }

        fun getDefault(): RxBus = default
    }
}
