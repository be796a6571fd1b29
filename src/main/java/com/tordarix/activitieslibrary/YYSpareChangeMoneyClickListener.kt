/*
 * On each click this opens a new money dialog whose callback sends the entered amount and this
 * model's id to payment selection. The dialog is shown through the activity's support fragment
 * manager with an empty tag.
 */
package com.tordarix.activitieslibrary

import android.view.View

import com.tordarix.activitieslibrary.view.ChangeActivitiesMoneyDialogFragment
import com.tordarix.mvp.iview.ActivityModel

/**
 * 修改费用
 * A twin of ChangeMoneyClickListener that no button uses.
 */
class YYSpareChangeMoneyClickListener(val activity: ActivitiesDetailsActivity, val model: ActivityModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        val changeActivitiesFragment = ChangeActivitiesMoneyDialogFragment.newInstance()
        changeActivitiesFragment.setOnclick(YYSpareChangeMoneyCallback(this))
        changeActivitiesFragment.show(activity.supportFragmentManager, "")
    }
}
