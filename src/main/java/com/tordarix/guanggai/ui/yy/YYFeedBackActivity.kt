/*
 * Shows one task's details and its list of feedback entries, and lets the user end a task that is
 * in progress. initView creates the presenter, the adapter and the button setup, and initData then
 * asks the presenter for the task detail. The presenter reports back through successAction or
 * failedAction, tagged with an action name. The "taskDetail" result fills the text views and the
 * list. The "completeTask" result closes the screen.
 */
package com.tordarix.guanggai.ui.yy

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.base.HttpData
import com.hjq.base.MessageDialog
import com.hjq.base.MyActivity
import com.tordarix.guanggai.R
import com.tordarix.mvp.ipresent.TaskPresent
import com.tordarix.mvp.iview.TaskModel
import com.tordarix.mvp.iview.TaskView
import kotlinx.android.synthetic.main.activity_yy_feed_back.*

class YYFeedBackActivity : MyActivity(), TaskView{

    // Created in initView, so initData's safe call sends no request if initView has not run.
    var taskPresent : TaskPresent? = null

    var actionType: String? = null

    var mAdapter: YYFeedBackAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_yy_feed_back
    }

    override fun initView() {
        taskPresent = TaskPresent(this,mDisposable)
        // Read with MyActivity's getString under the key "actionType". It is used as the screen
        // title and compared against fixed strings, here and again in successAction.
        actionType = getString("actionType")
        title = actionType
        recyclerView.layoutManager = LinearLayoutManager(_mContext)
        mAdapter = YYFeedBackAdapter()
        recyclerView.adapter = mAdapter
        // Only this action type gets the end-task button and the supplementary-fee label. Every
        // other type keeps the layout's own texts.
        when(actionType){
            "员外发布—执行中" ->{
                tv_feedBack.text = "结束任务"
                tv_feedBack.setOnClickListener {
                    //是否结束任务
                    MessageDialog.Builder(it.context)
                        .setMessage("任务结束后，任务押金及补充费用将自动转入庄主账户，请确认已收到任务产品后再结束任务")
                        .setConfirm(it.context.getString(R.string.common_confirm))
                        .setCancel(it.context.getString(R.string.common_cancel))
                        .setListener(object : MessageDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog) {
                                // Sends the same "id" that initData used. The reply comes back to
                                // successAction under the name "completeTask".
                                taskPresent?.completeTask(getString("id"))
                            }

                            override fun onCancel(dialog: BaseDialog) {}
                        })
                        .show()
                }
                tv_fh.text = "补充费用"
                tv_fh.setOnClickListener {
                }
            }
        }
    }

    override fun initData() {
        // The result arrives in successAction with the action "taskDetail".
        taskPresent?.taskDetail(getString("id"))
    }

    override fun <T> successAction(
            data: HttpData<T>,
            action: String
    ) {
        // Only code 200 counts as success. Any other code toasts the server message and leaves the
        // views and the list as they were.
        if (200 == data.code){
            when(action){
                "completeTask" ->{
                    toast("任务结束")
                    finish()
                }
                "taskDetail" ->{
                    // Data of another type leaves the views as they are.
                    if (data.data is TaskModel){
                        data.data.let {
                            tv_taskName.text = it.name
                            tv_taskDesc.text = it.description
                            // The day count ("5", "10", "15" or "30"); any other value, null
                            // included, means any time.
                            tv_feedbackCycle?.text = "反馈周期:${
                                when(it.feedbackCycle){
                                    "5", "10", "15", "30" -> "${it.feedbackCycle}天"
                                    else ->"任意时间" }
                            }"
                            // "1" means pictures and "2" means video. Any other value, null
                            // included, shows both.
                            tv_feedbackWay?.text = "反馈形式:${
                                when(it.feedbackWay){
                                    "1" ->"图片"
                                    "2" ->"视频"
                                    else -> "图片和视频" }
                            }"

                            // Only the completed list relabels the button by status: 6 means
                            // completed and 7 means cancelled. Any other status keeps the current
                            // text.
                            when(actionType){
                                "员外发布—已完成" ->{
                                    when(it.status){
                                        6 -> tv_feedBack.text = "已完成"
                                        7 -> tv_feedBack.text = "已取消"
                                        else ->{}
                                    }
                                }
                                else ->{}
                            }
                            // Replaces the adapter's whole list with this task's feedback entries.
                            mAdapter?.setList(it.feedbacks)
                        }
                    }
                }
                else ->{}
            }
        } else {
            toast(data.message)
        }
    }

    // Failures only show a toast. The screen stays open, and nothing is retried.
    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }
}
