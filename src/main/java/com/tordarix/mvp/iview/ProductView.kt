/*
 * Lets a product screen receive request success or failure, tagged by action name.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

interface ProductView {
    fun <T> successAction(data: HttpData<T>, action: String)
    fun failedAction(errMessage: String?, action: String)
}
