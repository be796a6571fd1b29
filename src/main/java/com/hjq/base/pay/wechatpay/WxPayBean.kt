package com.hjq.base.pay.wechatpay

/** The fields WeChat's PayReq needs, as the server signed them. */
data class WxPayBean(
    val partnerid: String?,
    val prepayid: String?,
    val packageValue: String?,
    val noncestr: String?,
    val timestamp: String?,
    val sign: String?
)
