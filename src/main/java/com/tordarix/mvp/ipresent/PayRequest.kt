package com.tordarix.mvp.ipresent

/**
 * payMethod holds 1–3, produced by selectPayMethod from the list position.
 */
data class PayRequest (
        /**
         * @param payMethod 支付类型  1.支付宝 2.微信 3.余额
         * @param payAmount 支付金额
         * @param payInfo 支付订单信息 例：订单Id
         */

        val payMethod:Int,
        val payAmount:String?,
        val payInfo: String?
)
