/*
 * Lets a payment screen receive request results tagged by an action name, plus the payment
 * outcome.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

interface PayView {
    fun <T> successAction(data: HttpData<T>, action: String)
    fun failedAction(errMessage: String?, action: String)
    fun payResult(isSuccess: Boolean, payType: String?)
}
