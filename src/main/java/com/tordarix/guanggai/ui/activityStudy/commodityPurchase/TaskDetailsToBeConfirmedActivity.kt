/*
 * Shows a task awaiting confirmation, reloading its details from the task detail API on each
 * resume and wiring the buttons from the response. Accepting runs a chain routed through
 * successAction by action name: the dialog amount goes to selectPayMethod, its PayRequest to
 * payTaskDeposit, and the PayResultModel to payThirdApp, whose outcome arrives in payResult.
 * Cancelling goes through TaskPresent and finishes on a "cancelTask" success. Every request uses
 * the task id read through getString("id").
 */
package com.tordarix.guanggai.ui.activityStudy.commodityPurchase

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.collection.ArrayMap
import com.hjq.base.ApiServices
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.utils.rxKotlin
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.activity.ChatActivity
import com.tordarix.guanggai.ui.dialog.PayTaskDialogFragment
import com.tordarix.mvp.ipresent.OrderPresent
import com.tordarix.mvp.ipresent.PayPresent
import com.tordarix.mvp.ipresent.PayRequest
import com.tordarix.mvp.ipresent.TaskPresent
import com.tordarix.mvp.iview.OrderView
import com.tordarix.mvp.iview.PayResultModel
import com.tordarix.mvp.iview.PayView
import com.tordarix.mvp.iview.TaskModel
import com.tordarix.mvp.iview.TaskServiceApi
import com.tordarix.mvp.iview.TaskView

/**
 * 代接任务单详情，待确认（待确定，描述，取消/接受任务，支付任务金额）
 */
class TaskDetailsToBeConfirmedActivity : MyActivity(), OrderView, TaskView, PayView {

    /**
     * Null until initView runs; callers use ?. so a pay step before then does nothing.
     */
    private var payPresent: PayPresent? = null

    override fun getLayoutId() = R.layout.activity_task_details_to_be_confirmed

    override fun initView() {
        setTitle("待确认接单任务详情")

        // The activity is passed twice, once as context and once as the PayView that receives
        // results.
        payPresent = PayPresent(this, this, mDisposable)
    }

    override fun onResume() {
        super.onResume()
        // Reloading here instead of in initView means that coming back from ReleaseTaskActivity
        // after an edit shows fresh data and re-checks payAmount.
        loadData()
    }

    private fun loadData() {
        val map: MutableMap<String, String> = ArrayMap()
        map["id"] = getString("id")
        ApiServices.getInstance().create(TaskServiceApi::class.java).taskDetail(
            map = map
        ).rxKotlin({ it: HttpData<TaskModel> ->
            run {
                // Only a 200 code with TaskModel data updates the screen; any other reply changes
                // nothing and shows no message.
                if (200 == it.code && it.data is TaskModel) {
                    findViewById<TextView>(R.id.tv_taskName).text = it.data.name
                    findViewById<TextView>(R.id.tv_taskDesc).text = it.data.description
                    // The listener keeps this response, so the chat target is the executor loaded
                    // most recently.
                    findViewById<ImageButton>(R.id.ib_chat)?.setOnClickListener { _ ->
                        startActivity(
                            Intent(getActivity(), ChatActivity::class.java)
                                .putExtra("targetId", it.data.executor.toString())
                        )
                    }
                    /** 有任务金额时禁用确认按钮并隐藏修改，没任务金额时可以修改 */
                    if ((it.data).payAmount > 0) {
                        // Example: payAmount 50 greys out the confirm button, while 0 keeps it
                        // active and shows the edit link. The later setOnClickListener turns
                        // clickable back on, so isEnabled = false is what stops taps.
                        findViewById<TextView>(R.id.tv_confirm_receipt)?.apply {
                            isEnabled = false
                            isClickable = false
                        }

                        findViewById<TextView>(R.id.tv_confirm_receipt).apply {
                            setTextColor(Color.WHITE)
                            setBackgroundResource(R.drawable.backgound_gray)
                        }
                        findViewById<TextView>(R.id.tv_update).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_update).visibility = View.VISIBLE
                        // The edit screen receives the action label and this task's id.
                        findViewById<TextView>(R.id.tv_update).setOnClickListener { _ ->
                            startActivity(
                                Intent(_mContext, ReleaseTaskActivity::class.java)
                                    .putExtra("actionType", "修改任务")
                                    .putExtra("taskId", it.data.id)
                            )
                        }
                    }
                    /** 接受任务 弹出对话框*/
                    findViewById<TextView>(R.id.tv_confirm_receipt)?.setOnClickListener {
                        // 弹出对话框
                        val payDialog = PayTaskDialogFragment.newInstance()
                        // The amount picked in the dialog is sent with the task id; the reply
                        // comes back as "selectPayMethod".
                        payDialog.setOnclick { money ->
                            payPresent?.selectPayMethod(money, getString("id"))
                        }
                        payDialog.show(supportFragmentManager, "QQQ")
                    }
                }
            }
        }, {
            // The error message may be null.
            toast(it?.message)
        })
    }

    override fun initData() {
        // The click listener keeps this single presenter instance.
        val taskPresent: TaskPresent = TaskPresent(this, mDisposable)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            taskPresent.cancelTask(getString("id"))
        }
    }

    override fun <T> successAction(data: HttpData<T>, action: String) {
        // Replies with any code other than 200 are dropped here; failures reach failedAction.
        if (data.code == 200) {
            when (action) {
                "cancelTask" -> {
                    toast("任务取消成功")
                    finish()
                }
                "payTaskDeposit" -> {
                    // A result of any other type is ignored, so no payment app opens.
                    if (data.data is PayResultModel) {
                        val payResultModel: PayResultModel = data.data
                        payPresent?.payThirdApp(payResultModel)
                    }
                }
                "selectPayMethod" -> {
                    if (data.data is PayRequest) {
                        val payRequest: PayRequest = data.data
                        // A new OrderPresent is made for each call and reports back as
                        // "payTaskDeposit".
                        OrderPresent(this, mDisposable).payTaskDeposit(payRequest.payAmount,payRequest.payMethod,payRequest.payInfo)
                    }
                }
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }

    /**
     * Only success closes the screen; on failure it stays open so the user can try again.
     */
    override fun payResult(isSuccess: Boolean, payType: String?) {
        if (isSuccess){
            toast("支付成功")
            finish()
        }else{
            toast("支付失败")
        }
    }

}
