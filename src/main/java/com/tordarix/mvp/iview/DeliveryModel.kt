/*
 * Carries one delivery record, as returned in the list from aroundShippings, with sender,
 * receiver, address, fee, status and timing fields.
 */
package com.tordarix.mvp.iview

/**
 * Fields typed Any accept whatever value the payload holds there; order is the only var and
 * nullable, so it can be replaced or left empty after construction.
 */
data class DeliveryModel(
    val address: String,
    val amount: String,
    val category: Int,
    val city: String,
    val createdAt: String,
    val creator: String,
    val deletedAt: Any,
    val description: Any,
    val feeAmount: Double,
    val feeMethod: Int,
    val id: String,
    val name: String,
    val orderId: Long,
    val province: String,
    val receiverName: String,
    val receiverPhone: String,
    val region: String,
    val shipper: Any,
    val shippingAt: String,
    val shippingMethod: Int,
    val status: String,
    val town: Any,
    val updatedAt: String,
    val version: Int,
    var order : Order?,
    val msgCode: String,
    val receiverAddr: String,
    val senderAddr: String,
    val senderPhone: String,
    val senderName: String

)
