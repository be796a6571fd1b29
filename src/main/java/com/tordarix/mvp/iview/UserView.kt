/*
 * Callback contract reporting request results, each tagged by an action string.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

interface UserView {
    fun <T> successAction(data: HttpData<T>, action: String)

    fun failedAction(errMessage: String?, action: String)
}
