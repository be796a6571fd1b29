package com.hjq.base.utils

/**
 * 判断集合不为空则赋值，如果为空不做任何事情
 * @receiver List<E>
 * @return List<E>?
 */
    fun <E> List<E>.isNotEmptyValue(): List<E>? {
        // An empty list yields null, so callers can chain with ?. or ?: and skip assignment.
        if (this.size > 0) {
            return this
        }
        return null
    }
