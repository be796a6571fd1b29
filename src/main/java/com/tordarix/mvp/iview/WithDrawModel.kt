/*
 * Immutable entry whose id, createdAt, description and amount are all plain strings.
 */
package com.tordarix.mvp.iview

data class WithDrawModel(
    val id: String,
    val createdAt: String,
    val description: String,
    val amount: String,
)
