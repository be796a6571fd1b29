/*
 * Receives request outcomes as an error message or an HttpData result, each tagged by an action
 * string.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

interface VideoView {
    fun failedAction(errMessage: String?, action: String)
    fun <T> successAction(data: HttpData<T>, action: String )
}
