/*
 * Holds one order's data as an immutable value: customer name and contact, receiving address,
 * coordinates and amounts as strings, status and type codes, and identifiers.
 */
package com.tordarix.mvp.iview

/**
 * Equality, hashing and copy cover all listed properties; the Any-typed ones must be non-null but
 * can hold any type.
 */
data class OrderListItem(
    val address: ReceiveAddress,
    val addressId: Any,
    val createTime: String,
    val headImg: Any,
    val incomeAll: String,
    val lat: String,
    val lon: String,
    val name: String,
    val nickName: String,
    val payAll: String,
    val status: Int,
    val surname: String,
    val tel: String,
    val num: String,
    val type: Int,
    val price: String,
    val userId: String,
    val userNum: Any,
    val userNumBack: Any,
    val userNumFront: Any,
    val userNumPic: Any,
    val ordersId: String,
)
