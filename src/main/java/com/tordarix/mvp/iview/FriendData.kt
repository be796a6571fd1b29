/*
 * Gson-mapped shape of one user record, returned as a list by the searchUser and moveFriend calls.
 */
package com.tordarix.mvp.iview

import com.google.gson.annotations.SerializedName

/**
 * Gson fills userId from the JSON key id, and the fields typed Any accept any JSON value type.
 */
data class FriendData(
    val address: Any,
    val addressId: Any,
    val balance: Double,
    val callName: String,
    val createTime: String,
    val headImg: String?,
    val incomeAll: String,
    val lat: Any,
    val lon: Any,
    val name: String,
    val nickName: String,
    val password: String,
    val payAll: String,
    val status: String,
    val surname: String,
    val tel: String,
    val type: Int,
    @SerializedName("id")
    val userId: String,
    val userNum: Any,
    val userNumBack: Any,
    val userNumFront: Any,
    val userNumPic: Any,
    val wechatId: Any
) {

}
