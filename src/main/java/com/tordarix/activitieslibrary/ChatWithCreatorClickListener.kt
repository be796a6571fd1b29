/*
 * Opens the chat route through ARouter on click, passing the model's creator as targetId and
 * creatorName as conv_title, so the chat targets the activity's creator.
 */
package com.tordarix.activitieslibrary

import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.tordarix.mvp.iview.ActivityModel

class ChatWithCreatorClickListener(val model: ActivityModel) : View.OnClickListener {

    override fun onClick(v: View?) {

        ARouter.getInstance().build("/main/chat")
                .withString("targetId", model.creator)
                .withString("conv_title", model.creatorName)
                .navigation()
    }

}
