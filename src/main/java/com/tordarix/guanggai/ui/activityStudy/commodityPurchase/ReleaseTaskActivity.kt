/*
 * Lets the user publish a new task or edit an existing one on a single form. A non-empty
 * "actionType" extra makes the confirm button call editTask; otherwise it calls publishTask, and
 * both first require a title and a detail. initData sets up four SelectDialog pickers, which write
 * the shared fields feedbackCycle, feedbackWay, grabCycle and friendUserId. It also requests the
 * friend list and, when taskId is present, the task detail. Server replies come back through
 * successAction keyed by action name: the detail pre-fills the form, friends are appended to
 * friendList, and a successful save posts an RxBus refresh Intent and closes the screen.
 */
package com.tordarix.guanggai.ui.activityStudy.commodityPurchase

import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.base.Friend2Data
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.SelectDialog
import com.hjq.base.pay.RxBus
import com.hjq.base.utils.checkBlank
import com.tordarix.guanggai.R
import com.tordarix.mvp.ipresent.FriendPresent
import com.tordarix.mvp.ipresent.TaskPresent
import com.tordarix.mvp.iview.AllFriendData
import com.tordarix.mvp.iview.FriendView
import com.tordarix.mvp.iview.TaskModel
import com.tordarix.mvp.iview.TaskView
import java.util.HashMap

class ReleaseTaskActivity : MyActivity(), TaskView,FriendView {
    var taskPresent: TaskPresent? = null
    /**
     * Comma-separated 1-based indices of the chosen feedback forms, for example "1,2" for both;
     * this text is sent to the presenter unchanged.
     */
    var feedbackWay = StringBuilder()
    var feedbackText = StringBuilder()
    var actionType: String? = null
    var taskId: String? = null
    /**
     * Days between feedback: 5, 10, 15 or 30, or 0 for the last option and for any unparseable
     * loaded value; it stays 0 until the user picks or a detail loads.
     */
    var feedbackCycle = 0
    /**
     * Zero-based index into the grab-cycle list, sent as grabCycle + 1, so "三天" (index 0) goes out
     * as "1".
     */
    var grabCycle = 0
    /**
     * Stays null until a friend is picked or a detail loads; choosing the public placeholder sets
     * it to "".
     */
    var friendUserId: String? = null
    /**
     * Index 0 is always the public-task placeholder with an empty userId, and friends from the
     * server are appended after it.
     */
    val friendList = ArrayList<Friend2Data>()

    override fun getLayoutId(): Int {
        return R.layout.activity_release_task
    }

    override fun initView() {
        actionType = intent.getStringExtra("actionType")
        taskId = intent.getStringExtra("taskId")
        taskPresent = TaskPresent(this, mDisposable)
        when (!TextUtils.isEmpty(actionType)) {
            true -> {
                setTitle("修改任务")
                findViewById<TextView>(R.id.tv_ok).setOnClickListener {
                    // A null from checkBlank ends the click here, so the presenter is never called
                    // with a blank title or detail.
                    val title = findViewById<EditText>(R.id.et_title).checkBlank("任务名称不能为空") ?: return@setOnClickListener
                    val comment =
                        findViewById<EditText>(R.id.et_comment).checkBlank("任务详情不能为空")
                            ?: return@setOnClickListener
                    // Edit sends the same values as publish plus taskId; the price is taken as raw
                    // field text with no check here.
                    taskPresent?.editTask(title,
                        comment,
                        feedbackCycle.toString(),
                        feedbackWay.toString(),
                        (grabCycle + 1).toString(),
                        findViewById<EditText>(R.id.tv_money).text.toString(),
                        friendUserId,
                        taskId)
                }
            }
            else -> {
                setTitle("发布任务")
                findViewById<TextView>(R.id.tv_ok).setOnClickListener {
                    val title = findViewById<EditText>(R.id.et_title).checkBlank("任务名称不能为空") ?: return@setOnClickListener
                    val comment =
                        findViewById<EditText>(R.id.et_comment).checkBlank("任务详情不能为空")
                            ?: return@setOnClickListener
                    // Publish sends the current picker state, so any picker the user never opened
                    // is sent with its default value.
                    taskPresent?.publishTask(title,
                        comment,
                        feedbackCycle.toString(),
                        feedbackWay.toString(),
                        (grabCycle + 1).toString(),
                        findViewById<EditText>(R.id.tv_money).text.toString(),
                        friendUserId)
                }
            }
        }
    }

    override fun initData() {
        val list = arrayListOf("每5天", "每10天", "每15天", "每30天", "随时随机")
        val feedbackList = arrayListOf("图片", "视频")
        val releaseCycleList = arrayListOf("三天", "七天")

        // The list is reset and the placeholder re-added before the request, so the placeholder
        // keeps index 0 and the friends from getAllFriends land after it.
        friendList.clear()
        friendList.add(Friend2Data("", "公开任务"))
        FriendPresent(this, mDisposable).getAllFriends()
        // The detail is requested only in edit flows that carry a taskId, and it overwrites the
        // picker fields when it arrives.
        when (!TextUtils.isEmpty(taskId)) {
            true -> taskPresent?.taskDetail(taskId)
            else -> {}
        }
        /***反馈周期*/
        findViewById<TextView>(R.id.tv_periodText).setOnClickListener {
            SelectDialog.Builder(this)
                .setTitle("请选择反馈周期")
                .setList(list)
                .setSingleSelect()
                .setSelect(1)
                .setListener(object : SelectDialog.OnListener<String> {
                    override fun onSelected(dialog: BaseDialog, data: HashMap<Int, String>) {
                        for (index in data.keys) {
                            // Maps the chosen position to days, for example index 2 gives 15 and
                            // index 4 ("随时随机") gives 0.
                            feedbackCycle = when (index) {
                                0 -> 5
                                1 -> 10
                                2 -> 15
                                3 -> 30
                                else -> 0
                            }
                            findViewById<TextView>(R.id.tv_periodText).text = data[index]
                        }
                    }

                    override fun onCancel(dialog: BaseDialog) {

                    }
                }).show()
        }
        /***反馈形式*/
        feedbackWay.append("1").append(",").append("2")
        findViewById<TextView>(R.id.tv_taskText).setOnClickListener {
            SelectDialog.Builder(this)
                .setTitle("请选择反馈形式")
                .setList(feedbackList)
                .setMaxSelect(2)
                .setMinSelect(1)
                .setSelect(0, 1)
                .setListener(object : SelectDialog.OnListener<String> {
                    override fun onSelected(dialog: BaseDialog, data: HashMap<Int, String>) {
                        // Both builders are rebuilt from scratch on each confirm, for example
                        // choosing only "视频" (index 1) yields "2".
                        feedbackWay.clear()
                        feedbackText.clear()
                        for (index in data.keys) {
                            feedbackWay.append(index + 1).append(",")
                            feedbackText.append(data[index]).append(",")
                        }
                        // Strips the trailing comma from both builders; the guard skips the strip
                        // when nothing was appended, which would otherwise throw on index -1.
                        when (feedbackWay.isNotEmpty()) {
                            true -> {
                                feedbackWay.deleteCharAt(feedbackWay.lastIndex)
                                findViewById<TextView>(R.id.tv_taskText).text =
                                    feedbackText.deleteCharAt(feedbackText.lastIndex)
                            }
                            else -> {}
                        }
                    }

                    override fun onCancel(dialog: BaseDialog) {

                    }
                }).show()
        }

        findViewById<TextView>(R.id.tv_release_cycleText).setOnClickListener {
            SelectDialog.Builder(this)
                .setTitle("请选择可抢周期")
                .setList(releaseCycleList)
                .setSingleSelect()
                .setSelect(0)
                .setListener(object : SelectDialog.OnListener<String> {
                    override fun onSelected(dialog: BaseDialog, data: HashMap<Int, String>) {
                        for (index in data.keys) {
                            // The raw index is stored, and the +1 is applied only when sending.
                            grabCycle = index
                            findViewById<TextView>(R.id.tv_release_cycleText).text = data[index]
                        }
                    }

                    override fun onCancel(dialog: BaseDialog) {

                    }
                }).show()
        }

        // Friend picker over friendList, so friends appear in it only after the getAllFriends
        // reply has been appended.
        findViewById<TextView>(R.id.tv_frienf).setOnClickListener {
            SelectDialog.Builder(this)
                .setTitle("选择任务好友")
                .setList(friendList)
                .setMaxSelect(friendList.size)
                .setMinSelect(1)
                .setSingleSelect()
                .setSelect(0)
                .setListener(object : SelectDialog.OnListener<Friend2Data> {
                    override fun onSelected(dialog: BaseDialog, data: HashMap<Int, Friend2Data>) {
                        for (index in data.keys) {
                            // Selecting the placeholder stores its empty userId, which marks the
                            // task as public.
                            friendUserId = data[index]?.userId
                            findViewById<TextView>(R.id.tv_frienf).text =
                                data[index]?.nickName
                        }
                    }

                    override fun onCancel(dialog: BaseDialog) {

                    }
                }).show()
        }
    }

    override fun <T> successAction(data: HttpData<T>, action: String) {
        // Replies whose code is not 200 are ignored without any message.
        when (200 == data.code) {
            true -> when (action) {
                "editTask" -> {
                    toast("任务修改成功")
                    RxBus.getDefault().post(Intent().putExtra("actionType", "发布任务刷新"))
                    finish()
                }
                "taskDetail" -> when (data.data is TaskModel) {
                    true -> {
                        val model: TaskModel = data.data as TaskModel
                        // Non-numeric cycle text falls back to 0, the same value the "随时随机" option
                        // produces.
                        feedbackCycle = model.feedbackCycle.toIntOrNull() ?: 0
                        feedbackWay.clear().append(model.feedbackWay)
                        // Inverse of the +1 applied on send, so "2" becomes 1; an unparseable
                        // value becomes 0.
                        grabCycle = (model.grabCycle.toIntOrNull() ?: 1) - 1
                        // The executor is kept only when it is a String; any other type leaves
                        // friendUserId null.
                        friendUserId = model.executor as? String
                        findViewById<EditText>(R.id.et_title).setText(model.name)
                        findViewById<EditText>(R.id.et_comment).setText(model.description)
                        findViewById<EditText>(R.id.tv_money).setText(model.price.toString())
                        findViewById<TextView>(R.id.tv_periodText).text =
                            when (model.feedbackCycle) {
                                "5" -> "5天"
                                "10" -> "10天"
                                "15" -> "15天"
                                "30" -> "30天"
                                else -> "任意时间"
                            }
                        // Only a lone "1" or "2" maps to a single form, so "1,2" and anything else
                        // show both.
                        findViewById<TextView>(R.id.tv_taskText).text =
                            when (model.feedbackWay) {
                                "1" -> "图片"
                                "2" -> "视频"
                                else -> "图片和视频"
                            }
                        // Values other than "1" and "2" clear the label, even though grabCycle was
                        // set above.
                        findViewById<TextView>(R.id.tv_release_cycleText).text =
                            when (model.grabCycle) {
                                "1" -> "三天"
                                "2" -> "七天"
                                else -> ""
                            }
                    }
                    else -> {}
                }
                "getAllFriends" -> when (data.data is AllFriendData) {
                    true -> {
                        val allData = data.data as AllFriendData
                        // Null entries are dropped, and the rest follow the placeholder in the
                        // order the server returned them.
                        friendList.addAll(allData.additionalProp1.filterNotNull())
                    }
                    else -> {}
                }
                else -> {
                    toast("任务发布成功")
                    RxBus.getDefault().post(Intent().putExtra("actionType", "发布任务刷新"))
                    finish()
                }
            }
            else -> {}
        }
    }

    /**
     * Failures are ignored, so the form stays as it is and the user gets no message.
     */
    override fun failedAction(errMessage: String?, action: String) {
    }


}
