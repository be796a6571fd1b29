/*
 * Same success and failure callbacks as ChatView, keyed by an action string.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

interface CollectionView {
    fun <T> successAction(data: HttpData<T>?, action: String)

    fun  failedAction(errMessage: String?, action: String)
}
