/*
 * Holds the user record that the login endpoints return inside HttpData. Gson fills it in by field
 * name.
 */
package com.tordarix.guanggai.http.response

import com.google.gson.annotations.SerializedName
import com.tordarix.mvp.iview.AddressModel

/**
 * SerializedName maps the server's "id" key onto userId. Fields typed Any take whatever Gson reads
 * for them, such as a string, a number or a map.
 */
data class LoginBean(
    val bornAt: Any,
    val city: Any,
    val code: String,
    val createdAt: Any,
    val creator: Long,
    val deletedAt: Any,
    val gender: Any,
    @SerializedName("id")
    val userId: String,
    val issuedAt: Int,
    val name: String,
    val nickName: String,
    val pageNum: Any,
    val pageSize: Any,
    val phone: String,
    val province: Any,
    val qrCode: Any,
    val region: Any,
    val roles: List<String>,
    val status: Any,
    val surname: String,
    val updatedAt: Any,
    val userIcon: Any,
    val username: Any,
    val version: Any,
    val address: AddressModel
)
