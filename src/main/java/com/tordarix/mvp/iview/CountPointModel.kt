/*
 * Holds fifteen immutable integer counters in one value; as a data class, its equality, hashing
 * and copy cover every field.
 */
package com.tordarix.mvp.iview

/**
 * Every counter is a required non-null Int with no default.
 */
data class CountPointModel(
    val goodsWaitPay: Int,
    val goodsWaitDelivery: Int,
    val shippingWaitGrob: Int,
    val grobShipping: Int,
    val shippingWaitSend: Int,
    val taskWaitConfirm: Int,
    val activityWaitConfirm: Int,
    val taskWaitGrob: Int,
    val taskWaitSend: Int,
    val activityWaitGrob: Int,
    val taskWaitLandlordConfirm: Int,
    val activityConfirmProgress: Int,
    val shippingWaitSend1: Int,
    val shippingWaitSend2: Int,
    val taskWaitCouncillorConfirm: Int
)
