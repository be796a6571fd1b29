/*
 * On click, shows a ChangeActivitiesInforDialogFragment with the activity's fragment manager. Its
 * result goes to a ZZSpareChangePeopleCountCallback, which works through this listener's activity
 * and model to either pay or change members.
 */
package com.tordarix.activitieslibrary

import android.view.View

import com.tordarix.activitieslibrary.view.ChangeActivitiesInforDialogFragment
import com.tordarix.mvp.iview.ActivityModel

/**
 * 修改人数
 * A twin of ZZChangePeopleCountClickListener that no button uses.
 */
class ZZSpareChangePeopleCountClickListener(val activity: ActivitiesDetailsActivity,val model: ActivityModel) : View.OnClickListener {

    override fun onClick(v: View?) {
        //显示修改人数
        val changeActivitiesInforDialogFragment = ChangeActivitiesInforDialogFragment.newInstance()
        changeActivitiesInforDialogFragment.setOnclick(ZZSpareChangePeopleCountCallback(this))
        changeActivitiesInforDialogFragment.show(activity.supportFragmentManager, "")

    }

}
