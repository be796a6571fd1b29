/*
 * Stores the count from the dialog on the activity, then checks it against enrollment. A null
 * string or null enrollment is taken as 0, so with a null enrollment any count above 0 goes to
 * payment. Otherwise changeActivityMember is called with flag 1.
 */
package com.tordarix.activitieslibrary

class ZZSpareChangePeopleCountCallback(val listener: ZZSpareChangePeopleCountClickListener) : (String?)->Unit {
    override fun invoke(peopleCount: String?) {
        listener.activity.peopleChangeCount = peopleCount
        val count = if ( peopleCount != null) Integer.valueOf(peopleCount) else 0
        val enrollment = listener.model.enrollment
        if (count > (if (enrollment != null)enrollment else 0)){
            //需要线上支付
            listener.activity.payPresent?.selectPayMethod("修改报名",listener.model.id)
        }else{
            //名额有空缺
            listener.activity.activityPresent?.changeActivityMember(listener.model.id,peopleCount,1)
        }
    }
}
