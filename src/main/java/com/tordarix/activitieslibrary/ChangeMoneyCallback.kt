package com.tordarix.activitieslibrary

/**
 * 修改费用：输入的金额交给支付方式选择
 */
class ChangeMoneyCallback(val outer: ChangeMoneyClickListener) : (String?)->Unit {
    override fun invoke(charSequence: String?) {
        outer.activity.payPresent?.selectPayMethod(charSequence, outer.model.id)
    }
}
