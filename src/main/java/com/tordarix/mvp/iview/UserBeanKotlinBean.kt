/*
 * Minimal data holder that carries only a user's id string.
 */
package com.tordarix.mvp.iview

data class UserBeanKotlinBean(
        val userId: String
)
