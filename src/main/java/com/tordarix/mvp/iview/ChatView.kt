/*
 * Result callbacks. The action string tags which request succeeded or failed.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

interface ChatView {
    fun <T> successAction(data: HttpData<T>?, action: String)

    fun  failedAction(errMessage: String?, action: String)
}
