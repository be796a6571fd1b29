/*
 * Reports the outcome of each task request to a view, tagged by an action string.
 */
package com.tordarix.mvp.iview

import com.hjq.base.HttpData

interface TaskView {
    fun <T> successAction(data: HttpData<T>, action: String)
    fun failedAction(errMessage: String?, action: String)
}
