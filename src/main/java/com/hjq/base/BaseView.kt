/*
 * Receives the result of a request; the action string tells which request ended.
 */
package com.hjq.base

interface BaseView<T> {

    fun successAction(data: T, action:String) //成功响应

    fun failedAction(errMessage: String, action:String) //失败响应
}
