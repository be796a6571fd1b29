/*
 * Holds one order line item: goods id, name, count, unit price and an orderId.
 */
package com.tordarix.mvp.iview

/**
 * deletedAt is typed Any, so any non-null value fits it.
 */
data class OrderDetail(
    val createdAt: String,
    val creator: Long,
    val deletedAt: Any,
    val goodsCount: Int,
    val goodsId: Long,
    val goodsName: String,
    val id: Long,
    val orderId: Long,
    val price: Double,
    val status: Int,
    val updatedAt: String,
    val version: Int
)
