package com.hjq.base.pay

/** The outcome of one payment, posted by the pay callbacks. */
data class PaymentStatus(val isStatus: Boolean, val msg: String)
