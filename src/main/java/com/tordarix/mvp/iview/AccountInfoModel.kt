/*
 * Carries an account's balance, proceeds and withdrawal figures plus payment nicknames as one
 * value.
 */
package com.tordarix.mvp.iview

data class AccountInfoModel(
    val balance: Double,
    val aliNickName: String?,
    val wechatNickName: String,
    val proceeds: Double,
    val withdraw: Double,
    val withdrew: Double
) {
    /**
     * Each disbursement getter turns a stored null into 0.0; as body properties they stay out of
     * equals, hashCode, copy and toString.
     */
    var disburse: Double? = 0.0
        get() = if (field == null) 0.0 else field
    var alipayDisburse: Double? = 0.0
        get() = if (field == null) 0.0 else field
    var wechatDisburse: Double? = 0.0
        get() = if (field == null) 0.0 else field
    var balanceDisburse: Double? = 0.0
        get() = if(field == null) 0.0 else field
}
