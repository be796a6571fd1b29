/*
 * Receives request outcomes, each tagged with an action string naming the request.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

interface OtherView {

    fun <T> successAction(data: HttpData<T>, action: String)
    fun failedAction(errMessage: String?, action: String)

}
