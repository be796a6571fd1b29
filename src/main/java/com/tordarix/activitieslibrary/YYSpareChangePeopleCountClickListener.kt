/*
 * When clicked, builds a ChangeActivitiesInforDialogFragment and wires it to a
 * YYSpareChangePeopleCountCallback created from this listener. It then shows the dialog with the
 * activity's fragment manager. onClick declares a non-null View, unlike the nullable View in the
 * other listeners.
 */
package com.tordarix.activitieslibrary

import android.view.View

import com.tordarix.activitieslibrary.view.ChangeActivitiesInforDialogFragment
import com.tordarix.mvp.iview.ActivityModel

/**
 * A twin of YYChangePeopleCountClickListener that no button uses.
 */
class YYSpareChangePeopleCountClickListener(val activity: ActivitiesDetailsActivity,val model: ActivityModel) : View.OnClickListener {

    override fun onClick(v: View) {
        //显示修改人数
        var changeActivitiesInforDialogFragment = ChangeActivitiesInforDialogFragment.newInstance()
        changeActivitiesInforDialogFragment.setOnclick(YYSpareChangePeopleCountCallback(this))
        changeActivitiesInforDialogFragment.show(activity.supportFragmentManager,"")
    }
}
