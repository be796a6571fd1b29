/*
 * Pairs a user's nickname with a telephone number as immutable values.
 */
package com.tordarix.mvp.iview

data class UserInfoModel(val nickName: String, val tel: String)
