/*
 * On click, shows the change-activity-info dialog over the activity and hands its result to a
 * callback built from this listener, which carries the activity and model.
 */
package com.tordarix.activitieslibrary

import android.view.View

import com.tordarix.activitieslibrary.view.ChangeActivitiesInforDialogFragment
import com.tordarix.mvp.iview.ActivityModel

/**
 * 修改报名 as the second button, beside 取消活动, of the 员外's activity (status "8").
 */
class YYSecondButtonChangePeopleCountClickListener(val activity: ActivitiesDetailsActivity,val model: ActivityModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        var changeActivitiesInforDialogFragment = ChangeActivitiesInforDialogFragment.newInstance()
        // Set before show() so the dialog already has its callback when the user acts on it.
        changeActivitiesInforDialogFragment.setOnclick(YYSecondButtonChangePeopleCountCallback(this))
        changeActivitiesInforDialogFragment.show(activity.supportFragmentManager, "")
    }
}
