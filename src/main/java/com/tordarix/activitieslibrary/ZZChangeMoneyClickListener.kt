/*
 * On click, shows a ChangeActivitiesMoneyDialogFragment whose result goes to a
 * ZZChangeMoneyCallback, which reaches the activity's payPresent through this listener.
 */
package com.tordarix.activitieslibrary

import android.view.View

import com.tordarix.activitieslibrary.view.ChangeActivitiesMoneyDialogFragment
import com.tordarix.mvp.iview.ActivityModel

/**
 * 修改费用
 * No button uses it.
 */
class ZZChangeMoneyClickListener(val activity: ActivitiesDetailsActivity, val model: ActivityModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        val changeActivitiesFragment = ChangeActivitiesMoneyDialogFragment.newInstance()
        changeActivitiesFragment.setOnclick(ZZChangeMoneyCallback(this))
        changeActivitiesFragment.show(activity.supportFragmentManager, "")
    }
}
