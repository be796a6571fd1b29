/*
 * Holds one payment's method code, signing fields, prepay identifier and trade number.
 */
package com.tordarix.mvp.iview

data class PayResultModel(
    var sign: String,
    var payMethod: Int,
    var appId: String,
    var partnerId: String,
    var prepayId: String,
    var packAge: String,
    var nonceStr: String,
    var timestamp: String,
    var outTradeNo: String
)
