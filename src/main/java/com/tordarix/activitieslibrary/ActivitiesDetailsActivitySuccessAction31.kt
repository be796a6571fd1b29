package com.tordarix.activitieslibrary

import android.view.View

import com.tordarix.activitieslibrary.view.ChangeActivitiesMoneyDialogFragment
import com.tordarix.mvp.iview.ActivityModel

/**
 * 修改费用
 */
class ActivitiesDetailsActivitySuccessAction31(val activity: ActivitiesDetailsActivity, val model: ActivityModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        val changeActivitiesFragment = ChangeActivitiesMoneyDialogFragment.newInstance()
        changeActivitiesFragment.setOnclick(ActivitiesDetailsActivitySuccessAction31Callback(this))
        changeActivitiesFragment.show(activity.supportFragmentManager, "")
    }
}
