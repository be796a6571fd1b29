/*
 * Holds user account fields parsed from a JSON response by Gson, with the JSON key "id" mapped
 * onto userId.
 */
package com.tordarix.guanggai.http.response

import com.google.gson.annotations.SerializedName

/**
 * Gson fills each field typed Any with whatever it builds for that JSON value, such as a String,
 * Double, map or list, so readers must check the type before using it.
 */
data class RegisterBean(
    val address: String,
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
    val version: Any
)
