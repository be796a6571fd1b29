/*
 * Holds one order from the order list endpoints, with sender and receiver addresses, line items
 * and delivery data.
 */
package com.tordarix.mvp.iview

/**
 * Fields typed Any need a runtime type check before use; only orderDetails may be null.
 */
data class OrderModel(
    val amount: Double,
    val createdAt: String,
    val creator: Long,
    val deletedAt: Any,
    val description: Any,
    val id: String,
    val name: String,
    val orderNum: String,
    val payAmount: String,
    val cause: String,
    val payCardNum: Any,
    val payMethod: Any,
    val receiver: Long,
    val shippingId: Any,
    val status: String,
    val storeId: Any,
    val updatedAt: Any,
    val version: Any,
    val receiverAddr: ReceiverAddress,
    val senderAddr: ReceiverAddress,
    val orderDetails: List<OrderDetail>?,
    val shipping: DeliveryModel
)
