/*
 * Forwards the amount from the dialog, together with the model id, to payPresent's
 * selectPayMethod.
 */
package com.tordarix.activitieslibrary

/**
 * 修改费用
 */
class YYSpareChangeMoneyCallback(val listener: YYSpareChangeMoneyClickListener) : (String?)->Unit {
    override fun invoke(amount: String?) {
        listener.activity.payPresent?.selectPayMethod(amount,listener.model.id)
    }
}
