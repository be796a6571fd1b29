/*
 * Callback surface for friend requests, where action names the call that succeeded or failed.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

interface FriendView {
    fun failedAction(errMessage: String?, action: String)
    fun <T> successAction(data: HttpData<T>, action: String)
}
