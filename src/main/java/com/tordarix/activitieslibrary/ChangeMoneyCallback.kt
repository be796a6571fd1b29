/*
 * Passes the entered amount and the model's id to payment selection, and does nothing when
 * payPresent is null.
 */
package com.tordarix.activitieslibrary

/**
 * 修改费用：输入的金额交给支付方式选择
 */
class ChangeMoneyCallback(val listener: ChangeMoneyClickListener) : (String?)->Unit {
    override fun invoke(amount: String?) {
        listener.activity.payPresent?.selectPayMethod(amount, listener.model.id)
    }
}
