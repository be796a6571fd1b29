package com.tordarix.mvp.iview

/**
 * 订单详情: one order with its goods lines and the seller's name.
 */
data class OrderItemBean(
    val id: String,
    val name: String?,
    val payAmount: String,
    val createdAt: String,
    val status: String,
    val creator: String,
    val nickName: String?,
    val orderDetails: List<OrderDetail>?,
    val shipping: DeliveryModel? = null
)
