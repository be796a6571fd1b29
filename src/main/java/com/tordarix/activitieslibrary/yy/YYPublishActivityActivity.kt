/*
 * Collects the fields for a new activity and submits them for publishing. initView wires the
 * clicks: a date-time dialog fills tv_time, two single-select dialogs record the grab cycle and
 * the chosen friend, and the commit button validates the form and sends a parameter map through
 * ActivityPresent. initData asks FriendPresent for all friends, and successAction appends them to
 * friendList after a public-task placeholder. Any other successful response is treated as a
 * completed publish, so the screen shows a toast and closes.
 */
package com.tordarix.activitieslibrary.yy

import com.hjq.base.BaseDialog
import com.hjq.base.DateTimeDialog
import com.hjq.base.Friend2Data
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.SelectDialog
import com.hjq.base.utils.DateTimeUtils
import com.hjq.base.utils.checkBlank
import com.tordarix.activitieslibrary.R
import com.tordarix.mvp.ipresent.ActivityPresent
import com.tordarix.mvp.ipresent.FriendPresent
import com.tordarix.mvp.iview.ActivityView
import com.tordarix.mvp.iview.AllFriendData
import com.tordarix.mvp.iview.FriendView
import kotlinx.android.synthetic.main.activity_yy_publish_acticity.*

class YYPublishActivityActivity : MyActivity(), FriendView, ActivityView {
    //抢单周期
    val listGrabCycle = arrayListOf("三天", "七天")
    // Index into listGrabCycle, where 0 is three days and 1 is seven days; commit sends the index
    // plus one.
    var grabCycle = 0
    // The first entry is always the public placeholder with an empty userId, and fetched friends
    // are appended after it.
    val friendList = arrayListOf<Friend2Data>()
    override fun getLayoutId(): Int {
        return R.layout.activity_yy_publish_acticity
    }

    override fun initView() {
        setTitle("发布新活动")
        // Clearing first leaves the placeholder as the only entry at index 0, even if initView
        // runs again.
        friendList.clear()
        friendList.add(Friend2Data("","公开任务"))
        tv_time.setOnClickListener {
            DateTimeDialog.Builder(this)
                .setTitle(getString(R.string.date_title))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(object : DateTimeDialog.OnListener {

                    override fun onSelected(
                        dialog: BaseDialog?,
                        year: Int,
                        month: Int,
                        day: Int,
                        hour: Int,
                        minute: Int
                    ) {
                        // Only month and day are zero-padded. For example, month 3, day 7, hour 9
                        // and minute 5 give "-03-07 9:5:00", and seconds are always "00".
                        tv_time.text = String.format(
                            "%s-%s-%s %s:%s:%s",
                            year,
                            if (month > 9) month else "0$month",
                            if (day > 9) day else "0$day",
                            hour, minute, "00"
                        )

                    }
                })
                .show()
        }
        tv_effectivetime.setOnClickListener {
            SelectDialog.Builder(this)
                    .setTitle("请选择可抢周期")
                    .setList(listGrabCycle)
                    // 单选模式
                    .setSingleSelect()
                    // 设置默认选中
                    .setSelect(0)
                    .setListener(object : SelectDialog.OnListener<String> {
                        override fun onSelected(
                            dialog: BaseDialog,
                            data: HashMap<Int, String>
                        ) {
                            // Keys are list indexes, and single-select gives at most one entry, so
                            // this loop takes that one choice.
                            data.keys.forEach {
                                grabCycle = it
                                tv_effectivetime.text = data.get(it)
                            }
                        }

                        override fun onCancel(dialog: BaseDialog) {

                        }
                    }).show()
        }
        // Stays null until a friend is picked; "receiver" is then sent as "" (公开任务).
        var friendString :String? =null
        tv_friend.setOnClickListener {
            SelectDialog.Builder(this)
                    .setTitle("选择任务好友")
                    .setList(friendList)
                    // 单选模式
                    .setSingleSelect()
                    // 设置默认选中
                    .setSelect(0)
                    .setListener(object : SelectDialog.OnListener<Friend2Data> {
                        override fun onSelected(
                            dialog: BaseDialog,
                            data: HashMap<Int, Friend2Data>
                        ) {
                            // Choosing the placeholder yields userId "", which sends the same
                            // receiver as never choosing a friend.
                            data.keys.forEach {
                                friendString = data.get(it)?.userId
                                tv_friend.text = data.get(it)?.nickName
                            }
                        }

                        override fun onCancel(dialog: BaseDialog) {

                        }
                    }).show()

        }
        tv_commit.setOnClickListener {
            // A null from checkBlank ends the submit at the first failing field, so later fields
            // are not checked.
            val name = et_name.checkBlank("活动名称不能为空") ?: return@setOnClickListener
            val description = et_desc.checkBlank("活动内容不能为空") ?: return@setOnClickListener
            val peopleCount = et_peopleNum.checkBlank("可参与活动的人数不能为空") ?: return@setOnClickListener
            val planAmount = et_price.checkBlank("预计活动费用不能为空") ?: return@setOnClickListener
            val receiver =friendString ?: ""
            // For example, a grabCycle of 0 is sent as "1" and a grabCycle of 1 is sent as "2".
            val grobCycle = (grabCycle+1).toString()
            // The start time is checked only after the text fields, then converted by
            // dealDateFormatReverse2Z before it is sent.
            val beginAt=  DateTimeUtils.dealDateFormatReverse2Z(tv_time.checkBlank("活动开始时间不能为空") ?: return@setOnClickListener)
            // The checked option becomes its code, and "3" is used when none of the first three
            // options is checked.
            val stayIn = if(stayIn0.isChecked){
                "0"
            }else if(stayIn1.isChecked){
                "1"
            }else if(stayIn2.isChecked){
                "2"
            }else{
                "3"
            }
            val haveDinner = if(dinnerIn0.isChecked){
                "0"
            }else if(dinnerIn1.isChecked){
                "1"
            }else if(dinnerIn2.isChecked){
                "2"
            }else{
                "3"
            }
            // The loading dialog shown here is hidden again in successAction or failedAction.
            showDialog()
            val params = mutableMapOf("name" to name,
                    "description" to description,
                    "peopleCount" to peopleCount,
                    "planAmount" to planAmount,
                    "receiver" to receiver,
                    "grobCycle" to grobCycle,
                    "beginAt" to beginAt,
                    "stayIn" to stayIn,
                    "haveDinner" to haveDinner
            )
            // The result comes back through successAction, where any action other than
            // "getAllFriends" counts as a successful publish.
            ActivityPresent(this, mDisposable).yyPublishActivity(params)

        }
    }

    override fun initData() {
        FriendPresent(this, mDisposable).getAllFriends()
    }

    // Only code 200 is acted on; any other code just hides the dialog and leaves the form as it
    // is.
    override fun <T> successAction(data: HttpData<T>, action: String) {
        hideDialog()
        if (200 == data.code) {
            when (action) {
                "getAllFriends" -> {
                    // This type check guards the unchecked generic data.
                    if (data.data is AllFriendData) {
                        val friends: AllFriendData = data.data
                        // Null entries are dropped, and the friends are added after the
                        // placeholder so that index 0 stays public.
                        friendList.addAll(friends.additionalProp1.filterNotNull())
                    }
                }
                else -> {
                    toast("活动发布成功")
                    finish()
                }
            }

        }
    }

    // On failure the dialog is hidden and the form keeps its input, so the user can submit again.
    override fun failedAction(errMessage: String?, action: String) {
        hideDialog()
    }

}
