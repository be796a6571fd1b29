/*
 * Result callback: success gets typed HttpData, failure a nullable message, both with an action
 * string.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

interface GroupChatView {
    fun <T> successAction(data: HttpData<T>, action: String)
    fun failedAction(errMessage: String?, action: String)
}
