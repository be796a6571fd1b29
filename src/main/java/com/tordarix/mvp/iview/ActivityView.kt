/*
 * Callback contract that reports a request's success or failure, tagged with an action string.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

interface ActivityView {

    fun <T> successAction(data: HttpData<T>, action: String)

    fun failedAction(errMessage: String?, action: String)
}
