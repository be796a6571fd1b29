/*
 * Receives each request's outcome, and the action string tells which request finished.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

interface OrderView {

    fun <T> successAction(data: HttpData<T>, action: String)
    fun failedAction(errMessage: String?, action: String)

}
