/*
 * Holds one shipping record, with its sender and receiver contacts, fee, method and status codes,
 * and an optional linked Order and DeliveryInfo.
 */
package com.tordarix.mvp.iview

/**
 * The only mutable property is order, so it can be attached after construction, and doing so
 * changes equals and hashCode. The Any-typed fields are non-null, so they accept any value except
 * null.
 */
data class ShippingDetailModel(
    val amount: String,
    val category: Int,
    val createdAt: String,
    val creator: String,
    val deletedAt: String,
    val description: Any,
    val feeAmount: Double,
    val feeMethod: Int,
    val id: String,
    val msgCode: Any,
    val name: String,
    var order: Order?,
    val orderId: String,
    val orderNum: String,
    val productCount: Any,
    val receiverAddr: String,
    val receiverName: String,
    val receiverPhone: String,
    val senderAddr: String,
    val senderName: String,
    val senderPhone: String,
    val shipper: Any,
    val shippingAt: String,
    val shippingMethod: Int,
    val status: String,
    val updatedAt: String,
    val version: Int,
    val shipperInfo: DeliveryInfo?
)
