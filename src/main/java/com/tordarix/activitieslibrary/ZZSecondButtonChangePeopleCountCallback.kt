package com.tordarix.activitieslibrary

class ZZSecondButtonChangePeopleCountCallback(val outer: ZZSecondButtonChangePeopleCountClickListener) : (String?)->Unit {
    override fun invoke(charSequence: String?) {
        outer.activity.peopleChangeCount = charSequence
        // Null input counts as 0; non-numeric input makes Integer.valueOf throw.
        val a = if ( charSequence != null) Integer.valueOf(charSequence) else 0
        val enrollment = outer.model?.enrollment
        // Null enrollment counts as 0. Example: 5 entered with 3 enrolled goes to payment; 3
        // updates directly.
        if (a > (if (enrollment != null)enrollment else 0)){
            //需要线上支付
            outer.activity.payPresent?.selectPayMethod("修改报名",outer.model.id)
        }else{
            //名额有空缺
            outer.activity.activityPresent?.changeActivityMember(outer.model.id,charSequence,1)
        }
    }
}
