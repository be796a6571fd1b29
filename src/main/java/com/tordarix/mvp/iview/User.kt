/*
 * Immutable user record holding profile, location, totals and identity fields. Fields typed Any
 * accept whatever JSON value appears, whether that is a string, a number or an object.
 */
package com.tordarix.mvp.iview

data class User(
        val address: String,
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
        val type: Int,
        val userId: String,
        val userNum: String,
        val userNumBack: Any,
        val userNumFront: Any,
        val userNumPic: Any,
        val userToken: Any
)
