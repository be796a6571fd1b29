package com.hjq.base

/**
 * The server's reply envelope: {code, message, data}. A call succeeded when code is 200.
 */
class HttpData<T>(val code: Int = 0, val message: String? = null, val data: T) {

    val msg: String? get() = message
}
