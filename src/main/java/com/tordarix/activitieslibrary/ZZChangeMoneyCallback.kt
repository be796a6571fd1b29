/*
 * Passes the amount chosen in the money dialog to selectPayMethod along with the model id.
 */
package com.tordarix.activitieslibrary

/**
 * 修改费用
 */
class ZZChangeMoneyCallback(val listener: ZZChangeMoneyClickListener) : (String?)->Unit {
    override fun invoke(amount: String?) {
        listener.activity.payPresent?.selectPayMethod(amount,listener.model.id)
    }
}
