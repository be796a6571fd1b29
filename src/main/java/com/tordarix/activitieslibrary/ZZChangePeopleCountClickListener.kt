/*
 * A click opens a ChangeActivitiesInforDialogFragment and attaches a ZZChangePeopleCountCallback.
 * That callback reads activity and model back through this listener.
 */
package com.tordarix.activitieslibrary

import android.view.View

import com.tordarix.activitieslibrary.view.ChangeActivitiesInforDialogFragment
import com.tordarix.mvp.iview.ActivityModel

class ZZChangePeopleCountClickListener(val activity: ActivitiesDetailsActivity,val model: ActivityModel) : View.OnClickListener {


    override fun onClick(v: View?) {
        //显示修改人数
        val changeActivitiesInforDialogFragment = ChangeActivitiesInforDialogFragment.newInstance()
        changeActivitiesInforDialogFragment.setOnclick(ZZChangePeopleCountCallback(this))
        changeActivitiesInforDialogFragment.show(activity.supportFragmentManager, "")


    }
}
