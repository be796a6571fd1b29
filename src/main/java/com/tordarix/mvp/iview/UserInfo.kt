/*
 * Holds a user's profile and account data, including address, balance, income and payment totals,
 * contact numbers and status. Gson builds it from JSON and takes the user id from the "id" key.
 */
package com.tordarix.mvp.iview

import com.google.gson.annotations.SerializedName

/**
 * Fields typed Any accept whatever JSON value the server sends, so callers must check their
 * runtime type; region and phone are var so they can be reassigned after parsing.
 */
data class UserInfo(val address: AddressModel?,
                    val addressId: Any,
                    val balance: Double,
                    val callName: String,
                    val createTime: String,
                    val code: String?,
                    val userIcon: String?,
                    val incomeAll: String,
                    val lat: Any,
                    val lon: Any,
                    val name: String,
                    val nickName: String,
                    val password: String,
                    var region: String,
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
                    val wechatId: Any,
                    var phone: String?)
