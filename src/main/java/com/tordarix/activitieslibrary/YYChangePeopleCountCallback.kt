/*
 * Handles the head count entered in the change dialog: it stores the raw string on the activity,
 * then compares it with the model's enrollment to pick payment or a direct member change.
 */
package com.tordarix.activitieslibrary

/**活动
 * 改变名额
 */
class YYChangePeopleCountCallback(val listener: YYChangePeopleCountClickListener) : (String?)->Unit {
    override fun invoke(peopleCount: String?) {
        listener.activity.peopleChangeCount = peopleCount
        // A null count becomes 0, and a non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        val count = if ( peopleCount != null) Integer.valueOf(peopleCount) else 0
        val enrollment = listener.model.enrollment
        // E.g. with enrollment 3, "5" leads to payment selection and "2" calls
        // changeActivityMember; a null enrollment counts as 0.
        if (count > (if (enrollment != null)enrollment else 0)){
            //需要线上支付
            listener.activity.payPresent?.selectPayMethod("修改报名",listener.model.id)
        }else{
            //名额有空缺
            listener.activity.activityPresent?.changeActivityMember(listener.model.id,peopleCount,1)
        }
    }
}
