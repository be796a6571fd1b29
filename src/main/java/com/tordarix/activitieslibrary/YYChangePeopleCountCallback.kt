package com.tordarix.activitieslibrary

/**活动
 * 改变名额
 */
class YYChangePeopleCountCallback(val outer: YYChangePeopleCountClickListener) : (String?)->Unit {
    override fun invoke(charSequence: String?) {
        outer.activity.peopleChangeCount = charSequence
        // Null input counts as 0; non-numeric input makes Integer.valueOf throw.
        val a = if ( charSequence != null) Integer.valueOf(charSequence) else 0
        val enrollment = outer.model?.enrollment
        // Null enrollment counts as 0, so any positive count needs payment. Example: 5 over 3
        // pays; 3 updates.
        if (a > (if (enrollment != null)enrollment else 0)){
            //需要线上支付
            outer.activity.payPresent?.selectPayMethod("修改报名",outer.model.id)
        }else{
            //名额有空缺
            outer.activity.activityPresent?.changeActivityMember(outer.model.id,charSequence,1)
        }
    }
}
