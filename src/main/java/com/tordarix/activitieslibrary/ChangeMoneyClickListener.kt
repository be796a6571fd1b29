/*
 * Opens ChangeActivitiesMoneyDialogFragment on the given activity's fragment manager when clicked,
 * passing a ChangeMoneyCallback built with this listener, which also holds the model.
 */
package com.tordarix.activitieslibrary

import android.view.View
import com.tordarix.activitieslibrary.view.ChangeActivitiesMoneyDialogFragment
import com.tordarix.mvp.iview.ActivityModel

/**
 * Module:修改pay金额点击事件
 *
 * @property activity ActivitiesDetailsActivity
 * @property model ActivityModel
 */
class ChangeMoneyClickListener(
    val activity: ActivitiesDetailsActivity,
    val model: ActivityModel
) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        //修改金额
        val changeMoneyDialogFragment = ChangeActivitiesMoneyDialogFragment.newInstance()
        changeMoneyDialogFragment.setOnclick(ChangeMoneyCallback(this))

        val manager = activity.supportFragmentManager
        // A new dialog is created and shown with an empty tag on each click.
        changeMoneyDialogFragment.show(manager, "")

    }


}
