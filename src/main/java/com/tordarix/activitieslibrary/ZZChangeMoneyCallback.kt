package com.tordarix.activitieslibrary

/**
 * 修改费用
 */
class ZZChangeMoneyCallback(val outer: ZZChangeMoneyClickListener) : (String?)->Unit {
    override fun invoke(charSequence: String?) {
        // Entered text goes in as the first argument, not a fixed label.
        outer.activity.payPresent?.selectPayMethod(charSequence,outer.model?.id)
    }
}
