/*
 * An RxJava error consumer that takes any Throwable and discards it silently.
 */
package com.tordarix.activitieslibrary

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer:Consumer<Throwable>{
    override fun accept(e: Throwable?) {
    }
}
