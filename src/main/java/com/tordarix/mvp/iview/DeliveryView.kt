/*
 * Callback contract reporting request outcomes, each tagged by an action string.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

interface DeliveryView {
    fun <T> successAction(data: HttpData<T>, action: String)
    fun failedAction(errMessage: String?, action: String)
}
