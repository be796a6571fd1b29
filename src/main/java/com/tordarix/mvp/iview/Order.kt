/*
 * Holds one order's record: amounts and fees, payment and shipping details, sender and receiver
 * addresses, status, timestamps, and its line items.
 */
package com.tordarix.mvp.iview

/**
 * Only amount, createdAt and creator are var; the rest are fixed at construction, and orderDetails
 * may be null, so callers must handle a missing list.
 */
data class Order(
    var amount: Double,
    var createdAt: String,
    var creator: String,
    val deletedAt: String,
    val description: String,
    val feeAmount: Double,
    val feeMethod: String,
    val id: String,
    val name: String,
    val orderDetails: List<OrderDetail>?,
    val orderNum: String,
    val payAmount: Double,
    val payCardNum: String,
    val payMethod: String,
    val receiver: String,
    val receiverAddr: AddressModel,
    val seller: String,
    val senderAddr: AddressModel,
    val shippingMethod: String,
    val status: String,
    val updatedAt: String,
    val version: String
)
