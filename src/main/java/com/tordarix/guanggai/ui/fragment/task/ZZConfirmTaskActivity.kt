/*
 * Shows one task's detail to the 庄主 and lets him confirm it or cancel his grab. initView creates a
 * TaskPresent, requests the detail for the "id" extra and wires the top-left cancel button. Every
 * result comes back through successAction, keyed by an action name. For "taskDetail" it fills the
 * views and sets up the confirm button. For "zZConfirmTask" and "cancelTask" it posts a refresh
 * intent on RxBus, toasts and finishes. The "type" extra sets the title and picks which deposit
 * text is shown.
 */
package com.tordarix.guanggai.ui.fragment.task

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.pay.RxBus
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.activity.ChatActivity
import com.tordarix.mvp.ipresent.TaskPresent
import com.tordarix.mvp.iview.TaskModel
import com.tordarix.mvp.iview.TaskView

/**
 * 悬赏接单页面：右上角“取消抢单”，底部按钮“确认接单”。
 */

class ZZConfirmTaskActivity : MyActivity(), TaskView {
    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_zz_confrim_task
    }


    override fun initView() {
        // present must exist before any request; the cancel and confirm listeners call it through
        // ?. and do nothing while it is null.
        present = TaskPresent(this, mDisposable)
        // The reply arrives in successAction under the action "taskDetail".
        present?.taskDetail(getString("id"))
        type = getString("type")
        findViewById<TextView>(R.id.tv_lift).apply {
            text = "取消抢单"
            setOnClickListener {
                present?.cancelTask(getString("id"))
            }
        }
        setTitle(type)
    }

    var present: TaskPresent? = null
    /**
     * A reply whose code is not 200 only toasts the server message, and the screen stays as it
     * was; only a 200 reply is dispatched by action.
     */
    override fun <T> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code){
            when(action){
                "taskDetail"->{
                    // The type check smart-casts the generic data to TaskModel; any other payload
                    // is ignored without a message.
                    if(data.data is TaskModel){
                        val taskModel: TaskModel = data.data
                        findViewById<TextView>(R.id.tv_taskName).setText(taskModel.name)
                        findViewById<TextView>(R.id.tv_taskDesc).setText(taskModel.description)
                        // feedbackCycle is the day count; any other value, null included, falls to
                        // the widest option, e.g. "0" shows "任意时间".
                        val intervalTime = when(taskModel.feedbackCycle){
                            "5", "10", "15", "30"->{"${taskModel.feedbackCycle}天"}
                            else ->{"任意时间"}
                        }
                        // "1" means image, "2" means video, and any other value, null included,
                        // shows both.
                        val feedbackWay = when(taskModel.feedbackWay){
                            "1"->{"图片"}
                            "2"->{"视频"}
                            else ->{"图片和视频"}
                        }
                        findViewById<TextView>(R.id.tv_feedBack_info).setText(
                           "任务反馈周期：${intervalTime}\n任务反馈形式：${feedbackWay}")

                        // Status 3 disables the confirm button and attaches no listener; any other
                        // status lets a click send zZConfirmTask with the same id extra.
                        if (taskModel.status==3) {
                            findViewById<TextView>(R.id.tv_right).apply {
                                isEnabled=false
                                text = "确认接单"
                            }
                        }else{
                            findViewById<TextView>(R.id.tv_right).apply {
                                text = "确认接单"
                                setOnClickListener {
                                    //  调取接口：zZConfirmTask()
                                    present?.zZConfirmTask(getString("id"))
                                }
                            }

                        }
                        // Completed execute tasks show the paid deposit and hide the bottom bar.
                        // Tasks awaiting grab confirmation or awaiting a grab show the expected
                        // deposit from price and the actual deposit from payAmount. A payAmount of
                        // 0 or less takes the branch that prints a literal "0元" instead of
                        // formatting the number.
                        if (type == "庄主执行-已完成") {
                            val info =
                                "已支付任务押金：￥" + getString(R.string.rmb_price_double,taskModel.payAmount)
                            findViewById<TextView>(R.id.tv_money).setText(info)
                            findViewById<LinearLayout>(R.id.ll_bottom).setVisibility(View.GONE)
                        } else if (type == "庄主执行-抢单待确认" || type == "庄主发布-发布待抢") {
                            findViewById<TextView>(R.id.tv_money).apply {
                                setText(
                                    if (taskModel.payAmount > 0) {
                                        "预计支付押金：￥" + getString(
                                            R.string.rmb_price_double,
                                            taskModel.price
                                        ) + "\n实际支付押金：￥" + getString(
                                            R.string.rmb_price_double,
                                            taskModel.payAmount
                                        )
                                    } else {
                                        "预计支付押金：￥" + getString(
                                            R.string.rmb_price_double,
                                            taskModel.price
                                        ) + " " + "\n实际支付押金：￥0元"
                                    }
                                )
                            }


                        } else {

                            // Every other type shows the paid deposit and leaves the bottom bar
                            // visible.
                            val info =
                                "已支付任务押金：￥" + getString(R.string.rmb_price_double,taskModel.payAmount)
                            findViewById<TextView>(R.id.tv_money).setText(info)
                        }
                        // The creator is passed as both the chat target id and the conversation
                        // title; the ?. skips this when the layout has no iv_chat.
                        findViewById<TextView>(R.id.iv_chat)?.setOnClickListener {
                            startActivity(
                                Intent(
                                    getActivity(),
                                    ChatActivity::class.java
                                ).putExtra("targetId", taskModel.creator)
                                    .putExtra("conv_title", taskModel.creator)
                            );
                        }
                    }

                }
                "zZConfirmTask"->{
                    // Confirming and cancelling post the same "发布任务刷新" intent, so RxBus
                    // subscribers can reload before this screen closes.
                    RxBus.getDefault().post( Intent().putExtra("actionType",
                        "发布任务刷新"));
                    toast("接单成功")
                    finish()
                }
                "cancelTask"->{
                    RxBus.getDefault().post( Intent().putExtra("actionType",
                        "发布任务刷新"));
                    toast("取消抢单成功")
                    finish()
                }
            }

        }else{
            toast(data.message)
        }

    }

    /**
     * Failed requests of any action only toast, and the screen stays open.
     */
    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }

    /**
     * Holds the "type" extra, which is compared against full "<list>-<tab>" strings such as
     * "庄主执行-已完成".
     */
    var type: String=""


}
