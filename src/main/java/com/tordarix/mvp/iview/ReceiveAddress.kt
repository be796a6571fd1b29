/*
 * Immutable record bundling two ids, a Double price and a UserInfoModel.
 */
package com.tordarix.mvp.iview

data class ReceiveAddress(val ordersId: String,val userId: String,val price:Double,val user: UserInfoModel)
