/*
 * Shows one task and lets the user grab it. initData requests the task detail directly with the
 * "id" extra and fills the text fields. Only after that does it wire the grab button and the chat
 * icon, so neither responds before the detail loads. Grabbing shows a dialog and calls acceptTask
 * on the presenter. The result then comes back through successAction or failedAction, which hide
 * the dialog, and a 200 reply closes the screen.
 */
package com.tordarix.guanggai.ui.activityStudy.xintiandi

import android.content.Intent
import androidx.collection.ArrayMap
import com.hjq.base.ApiServices
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.utils.DateTimeUtils
import com.hjq.base.utils.rxKotlin
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.activity.ChatActivity
import com.tordarix.mvp.ipresent.TaskPresent
import com.tordarix.mvp.iview.TaskModel
import com.tordarix.mvp.iview.TaskServiceApi
import com.tordarix.mvp.iview.TaskView
import kotlinx.android.synthetic.main.activity_task_rush_detail.*

/**
 * 类的用途：抢单
 **/

class TaskRushDetailActivity : MyActivity(), TaskView {

    var present: TaskPresent? = null;

    override fun getLayoutId(): Int {
        return R.layout.activity_task_rush_detail
    }



    override fun initView() {
        setTitle("任务详情");
        // The grab button's listener uses this presenter, passing the loaded task's id.
        present= TaskPresent(this,mDisposable);
    }

    override fun initData() {
        var map = ArrayMap<String, String>();
        map.put("id", getString("id"))

        mDisposable.add(
            ApiServices.getInstance().create(TaskServiceApi::class.java).taskDetail(map)
                .rxKotlin({ data ->
                    if (data.code == 200) {
                        // A 200 reply whose data is not a TaskModel shows the server message;
                        // non-200 replies show nothing.
                        if (data.data is TaskModel) {
                            var bean = data.data;
                            tv_task_name.text = bean.name;
                            tv_time.text = DateTimeUtils.dealDateFormat(bean.createdAt)
                            tv_comment.text = bean.description
                            tv_name.text = bean.createdBy
                            tv_qiangdan?.setOnClickListener {
                                showDialog();
                                present?.acceptTask(bean.id)
                            }
                            iv_chat?.setOnClickListener {
                                // The chat target is the task's creator field, while tv_name shows
                                // createdBy.
                                startActivity(Intent(getActivity(), ChatActivity::class.java).putExtra("targetId", data.data.creator));
                            }
                        } else toast(data.message)
                    }

                }) { e ->
                    toast(e.message)
                }
        )


    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        hideDialog();
        // Any other code only hides the dialog and leaves the screen open.
        if (200 == data!!.code) {
            toast("抢单成功");
            finish();
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
        hideDialog()
        toast(errMessage)
    }


}
