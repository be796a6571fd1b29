/*
 * Runs the task flow end to end under Robolectric. A 员外 (ROLE_COUNCILLOR) publishes, a 庄主
 * (ROLE_LANDLORD) grabs, the 员外 pays a deposit, the 庄主 confirms and feeds back, and the 员外 ends
 * the task. Helpers build state through the app's own Retrofit interfaces, TaskServiceApi and
 * OrderService, after Server.signIn switches the current user. Tests then drive the screens and
 * read results back as maps through TaskApi. Each API call acts as whoever signed in last, so the
 * order of signIn calls decides who acts. page(), tab(), rushList(), row() and ids() reach into
 * pagers and lists, idling the main looper so fragments and rows exist before they are read.
 */
package com.tordarix.guanggai

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.hjq.base.ApiServices
import com.hjq.base.SpUtils
import com.hjq.base.ninegridview.NineGirdImageContainer
import com.hjq.base.ninegridview.NineGridView
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tordarix.guanggai.chat.activity.ChatActivity
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.ui.activityStudy.commodityPurchase.CommodityPurchaseActivity
import com.tordarix.guanggai.ui.activityStudy.commodityPurchase.ReleaseTaskActivity
import com.tordarix.guanggai.ui.activityStudy.commodityPurchase.TaskDetailsToBeConfirmedActivity
import com.tordarix.guanggai.ui.activityStudy.task.ZZFeedBackActivity
import com.tordarix.guanggai.ui.activityStudy.xintiandi.TaskRushActivity
import com.tordarix.guanggai.ui.activityStudy.xintiandi.TaskRushDetailActivity
import com.tordarix.guanggai.ui.fragment.commodityPurchase.YWTaskFragment
import com.tordarix.guanggai.ui.fragment.task.PerformTaskFragment
import com.tordarix.guanggai.ui.fragment.task.TaskFragment
import com.tordarix.guanggai.ui.fragment.task.ZZConfirmTaskActivity
import com.tordarix.guanggai.ui.fragment.xintiandi.XinTianDiFragment
import com.tordarix.guanggai.ui.yy.YYFeedBackActivity
import com.tordarix.mvp.iview.OrderService
import com.tordarix.mvp.iview.TaskModel
import com.tordarix.mvp.iview.TaskServiceApi
import com.tordarix.stubserver.TaskApi
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Tasks a 员外 publishes, a 庄主 grabs and confirms, feeds back on, and the 员外 ends. */
@RunWith(RobolectricTestRunner::class)
class TaskTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = Server.get()
    /**
     * Read view of the stub's tasks as key-value maps, used to check what the app's calls stored.
     */
    private val tasks = TaskApi.of(server)

    @Test
    fun myPublishedTasksByState() {
        // Four tasks by the same 员外, one in each state. The first is only published; the second is
        // grabbed; the third is grabbed, paid and confirmed; and the fourth is also ended below.
        val waiting = publish("13766000011", "挖红薯")
        val grabbed = publish("13766000011", "摘苹果").also { grab("13766000012", it) }
        val running = publish("13766000011", "喂鸡").also { run("13766000011", "13766000012", it) }
        val ended = publish("13766000011", "割麦").also { run("13766000011", "13766000012", it) }
        // run() leaves the 庄主 signed in, and only the 员外 may end a task, so the test signs the 员外
        // in again before completeTask.
        Server.signIn("13766000011", "ROLE_COUNCILLOR")
        api().completeTask(mapOf("taskId" to ended)).blockingFirst()

        val home = Server.openHome()
        val tasksTab = ((page(home, 2) as CommodityPurchaseActivity).fragmentList[1] as YWTaskFragment)
        val tabs = tasksTab.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The badges on the first two tabs must both be visible and read "1", one task each.
        Server.await { red(tabs, 0) == "1" && red(tabs, 1) == "1" }

        // Tab i must list exactly the i-th task: 0 waiting, 1 grabbed, 2 running, 3 ended.
        listOf(waiting, grabbed, running, ended).forEachIndexed { i, id -> tab(tasksTab, i).let { Server.await { ids(it) == listOf(id) } } }
        // The executor shows by nickname, 王庄, which the signIn helper builds for a 庄主.
        assertEquals("执行人：王庄", row(tab(tasksTab, 1), 0).findViewById<TextView>(R.id.tv_executorName).text.toString())

        // A grabbed row opens the confirmation details; a running row opens YYFeedBackActivity
        // with the actionType the feedback screen expects.
        row(tab(tasksTab, 1), 0).performClick()
        val details = shadowOf(home).nextStartedActivity
        assertEquals(TaskDetailsToBeConfirmedActivity::class.java.name, details.component!!.className)
        assertEquals(grabbed, details.getStringExtra("id"))
        row(tab(tasksTab, 2), 0).performClick()
        val feedback = shadowOf(home).nextStartedActivity
        assertEquals(YYFeedBackActivity::class.java.name, feedback.component!!.className)
        assertEquals(running, feedback.getStringExtra("id"))
        assertEquals("员外发布—执行中", feedback.getStringExtra("actionType"))
    }

    @Test
    fun publishATask() {
        Server.signIn("13766000021", "ROLE_COUNCILLOR")
        val home = Server.openHome()
        val tasksTab = ((page(home, 2) as CommodityPurchaseActivity).fragmentList[1] as YWTaskFragment)
        val waiting = tab(tasksTab, 0)
        tasksTab.requireView().findViewById<View>(R.id.tv_fabu).performClick()
        // The release screen is built from the intent tv_fabu recorded, since Robolectric does not
        // start it.
        val release = Robolectric.buildActivity(ReleaseTaskActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()

        release.findViewById<EditText>(R.id.et_title).setText("收玉米")
        release.findViewById<EditText>(R.id.et_comment).setText("十亩玉米，九月底前收完")
        release.findViewById<EditText>(R.id.tv_money).setText("25.5")
        release.findViewById<View>(R.id.tv_periodText).performClick()
        select(1) // 每10天
        release.findViewById<View>(R.id.tv_taskText).performClick()
        select(1) // 视频 off: 图片 only
        release.findViewById<View>(R.id.tv_release_cycleText).performClick()
        select(1) // 七天
        assertEquals("每10天", release.findViewById<TextView>(R.id.tv_periodText).text.toString())
        assertEquals("图片", release.findViewById<TextView>(R.id.tv_taskText).text.toString())
        assertEquals("七天", release.findViewById<TextView>(R.id.tv_release_cycleText).text.toString())
        release.findViewById<View>(R.id.tv_ok).performClick()
        Server.await { release.isFinishing }

        // toasts() scans every toast shown so far, not only the one Server.toast() reports.
        assertTrue("任务发布成功" in toasts())
        val task = tasks.tasks().last { it["name"] == "收玉米" }
        assertEquals(server.userByPhone("13766000021")!!.id, task["creator"])
        // The text "25.5" arrives as the number 25.5, and the three picks arrive as "10", "1" and
        // "2".
        assertEquals(listOf("十亩玉米，九月底前收完", 25.5, "10", "1", "2", 2),
            listOf(task["description"], task["price"], task["feedbackCycle"], task["feedbackWay"], task["grabCycle"], task["status"]))
        Server.await { ids(waiting) == listOf(task["id"]) }
    }

    @Test
    fun editATask() {
        // Published with taskFields, so the edit screen must show price "30.0" and the labels for
        // cycle "10", way "1,2" and grab cycle "1".
        val id = publish("13766000031", "修篱笆")
        val details = Robolectric.buildActivity(TaskDetailsToBeConfirmedActivity::class.java,
            Intent(app, TaskDetailsToBeConfirmedActivity::class.java).putExtra("id", id)).setup().get()
        val update = details.findViewById<TextView>(R.id.tv_update)
        Server.await { details.findViewById<TextView>(R.id.tv_taskName).text == "修篱笆" }
        assertEquals(View.VISIBLE, update.visibility)
        update.performClick()
        val edit = Robolectric.buildActivity(ReleaseTaskActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        val title = edit.findViewById<EditText>(R.id.et_title)
        Server.await { title.text.toString() == "修篱笆" }
        assertEquals("30.0", edit.findViewById<EditText>(R.id.tv_money).text.toString())
        assertEquals(listOf("10天", "图片和视频", "三天"), listOf(R.id.tv_periodText, R.id.tv_taskText, R.id.tv_release_cycleText)
            .map { edit.findViewById<TextView>(it).text.toString() })

        title.setText("修竹篱笆")
        edit.findViewById<EditText>(R.id.tv_money).setText("40")
        edit.findViewById<View>(R.id.tv_taskText).performClick()
        // Both kinds start selected; tapping row 0 leaves only 视频, which is stored as feedbackWay
        // "2".
        select(0) // 图片 off: 视频 only
        edit.findViewById<View>(R.id.tv_ok).performClick()
        Server.await { edit.isFinishing }

        assertTrue("任务修改成功" in toasts())
        val task = tasks.taskById(id)!!
        // Only name, price and feedbackWay changed; feedbackCycle "10" and grabCycle "1" keep
        // their published values.
        assertEquals(listOf("修竹篱笆", 40.0, "2", "10", "1", 2),
            listOf(task["name"], task["price"], task["feedbackWay"], task["feedbackCycle"], task["grabCycle"], task["status"]))
    }

    @Test
    fun reviewAGrabbedTaskAndPayTheDeposit() {
        val id = publish("13766000041", "种土豆")
        grab("13766000042", id)
        Server.signIn("13766000041", "ROLE_COUNCILLOR")
        server.userByPhone("13766000041")!!.balance = 50.0
        val details = Robolectric.buildActivity(TaskDetailsToBeConfirmedActivity::class.java,
            Intent(app, TaskDetailsToBeConfirmedActivity::class.java).putExtra("id", id)).setup().get()
        Server.await { details.findViewById<TextView>(R.id.tv_taskName).text == "种土豆" }
        assertEquals("种土豆 的说明", details.findViewById<TextView>(R.id.tv_taskDesc).text.toString())

        details.findViewById<View>(R.id.ib_chat).performClick()
        val chat = shadowOf(details).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // Chat targets the 庄主 who grabbed the task, by server id.
        assertEquals(server.userByPhone("13766000042")!!.id, chat.getStringExtra("targetId"))

        details.findViewById<View>(R.id.tv_confirm_receipt).performClick()
        val amount = awaitDialog(R.id.et_pay)
        // Committing with an empty amount is refused with a toast and the dialog stays, so the
        // amount is typed and committed again.
        amount.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请输入支付金额", Server.toast())
        amount.findViewById<EditText>(R.id.et_pay).setText("20")
        amount.findViewById<View>(R.id.tv_commit).performClick()
        // 余额 pays from the balance set above.
        choosePayMethod("余额")
        Server.await { details.isFinishing }

        assertEquals("支付成功", Server.toast())
        assertEquals(20.0, tasks.taskById(id)!!["payAmount"])
        assertEquals(30.0, server.userByPhone("13766000041")!!.balance, 0.001)
    }

    @Test
    fun cancelATaskNotYetGrabbed() {
        val id = publish("13766000043", "晒谷子")
        val details = Robolectric.buildActivity(TaskDetailsToBeConfirmedActivity::class.java,
            Intent(app, TaskDetailsToBeConfirmedActivity::class.java).putExtra("id", id)).setup().get()
        Server.await { details.findViewById<TextView>(R.id.tv_taskName).text == "晒谷子" }
        details.findViewById<View>(R.id.tv_cancel).performClick()
        Server.await { details.isFinishing }
        assertEquals("任务取消成功", Server.toast())
        // Cancelling an ungrabbed task leaves it stored with status 7.
        assertEquals(7, tasks.taskById(id)!!["status"])
    }

    @Test
    fun endARunningTaskAndSeeItsFeedback() {
        val id = publish("13766000051", "养鸭")
        // After run() the task is running, with a 30.0 deposit paid.
        run("13766000051", "13766000052", id, deposit = 30.0)
        Server.signIn("13766000052", "ROLE_LANDLORD")
        val picture = RequestBody.create(MediaType.parse("image/png"), byteArrayOf(1, 2, 3))
        api().feedbackTask(mapOf("content" to "鸭子长大了", "taskId" to id),
            listOf(MultipartBody.Part.createFormData("pictures", "duck.png", picture)),
            listOf(MultipartBody.Part.createFormData("videos", ""))).blockingFirst()
        Server.signIn("13766000051", "ROLE_COUNCILLOR")

        val screen = Robolectric.buildActivity(YYFeedBackActivity::class.java, Intent(app, YYFeedBackActivity::class.java)
            .putExtra("id", id).putExtra("actionType", "员外发布—执行中")).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the single feedback row is loaded.
        Server.await { (list.adapter as BaseQuickAdapter<*, *>).data.size == 1 }
        // Cycle "10" is shown as 反馈周期:10天 and way "1,2" as 反馈形式:图片和视频.
        assertEquals(listOf("养鸭", "养鸭 的说明", "反馈周期:10天", "反馈形式:图片和视频"),
            listOf(R.id.tv_taskName, R.id.tv_taskDesc, R.id.tv_feedbackCycle, R.id.tv_feedbackWay)
                .map { screen.findViewById<TextView>(it).text.toString() })
        assertEquals("鸭子长大了", row(list, 0).findViewById<TextView>(R.id.tv_content).text.toString())
        // The one picture part becomes one file in the row's grid.
        assertEquals(1, row(list, 0).findViewById<NineGridView>(R.id.ng_files).dataList.size)

        val end = screen.findViewById<TextView>(R.id.tv_feedBack)
        assertEquals("结束任务", end.text.toString())
        end.performClick()
        awaitDialog(R.id.tv_dialog_confirm).findViewById<View>(R.id.tv_dialog_confirm).performClick()
        Server.await { screen.isFinishing }

        assertEquals("任务结束", Server.toast())
        assertEquals(6, tasks.taskById(id)!!["status"])
        // Ending the task leaves the 庄主's balance at 30.0, the size of the deposit.
        assertEquals(30.0, server.userByPhone("13766000052")!!.balance, 0.001)
    }

    @Test
    fun grabATask() {
        val open = publish("13766000061", "挑水")
        Server.signIn("13766000062", "ROLE_LANDLORD")
        val mine = publish("13766000061", "给好友的活", executor = server.userByPhone("13766000062")!!.id)
        Server.signIn("13766000062", "ROLE_LANDLORD")
        val rush = Robolectric.buildActivity(TaskRushActivity::class.java).setup().get()

        val friends = rushList(rush, 0)
        Server.await { ids(friends) == listOf(mine) }
        val public = rushList(rush, 1)
        Server.await { open in ids(public) }
        // A task aimed at one 庄主 appears only in that 庄主's friends list (tab 0), not in the public
        // list.
        assertFalse(mine in ids(public))
        // The position is looked up, because the public list may hold other open tasks.
        val position = ids(public).indexOf(open)
        // Price "30" is shown as "30.0", cycle "10" as 每10天, way "1,2" as 图片、视频, and the publisher
        // by nickname 王员.
        assertEquals(listOf("挑水", "30.0", "每10天", "图片、视频", "王员"),
            listOf(R.id.tv_recl_name, R.id.tv_price, R.id.tv_feedBackTime, R.id.tv_feedBackStyle, R.id.tv_fb_name)
                .map { row(public, position).findViewById<TextView>(it).text.toString() })

        row(public, position).findViewById<View>(R.id.ll_item).performClick()
        val detail = Robolectric.buildActivity(TaskRushDetailActivity::class.java, shadowOf(rush).nextStartedActivity).setup().get()
        Server.await { detail.findViewById<TextView>(R.id.tv_task_name).text == "挑水" }
        detail.findViewById<View>(R.id.tv_qiangdan).performClick()
        Server.await { detail.isFinishing }

        assertEquals("抢单成功", Server.toast())
        val task = tasks.taskById(open)!!
        // A grab sets status 88 and records the grabbing 庄主 as executor.
        assertEquals(listOf(88, server.userByPhone("13766000062")!!.id), listOf(task["status"], task["executor"]))
        // Filtering by status "88" returns the task both in the 庄主's list and, after switching
        // user, in the 员外's list.
        assertEquals(listOf(open), api().getZWZXTaskAll(mapOf("status" to "88")).blockingFirst().data.map { it.id })
        Server.signIn("13766000061", "ROLE_COUNCILLOR")
        assertEquals(listOf(open), api().getYWTaskAll(mapOf("status" to "88")).blockingFirst().data.map { it.id })
    }

    @Test
    fun myTaskListsAsALandlord() {
        val grabbed = publish("13766000071", "拔萝卜").also { grab("13766000072", it) }
        val running = publish("13766000071", "浇菜").also { run("13766000071", "13766000072", it) }
        Server.signIn("13766000072", "ROLE_LANDLORD")
        // A 庄主 may publish too; this task must show under the 庄主's published list, not the
        // executing one.
        val own = publish("13766000072", "帮我运粮", role = "ROLE_LANDLORD")

        val home = Server.openHome()
        val perform = (page(home, 2) as TaskFragment).fragmentList[1] as PerformTaskFragment
        // PerformTaskFragment holds two children: index 0 is the executing lists and index 1 the
        // published lists.
        val executing = perform.childFragmentManager.fragments[0]
        val published = perform.childFragmentManager.fragments[1]
        // The publish button is hidden while the executing lists show and appears after rb2
        // switches to the published lists.
        assertEquals(View.GONE, perform.requireView().findViewById<View>(R.id.tv_fabu).visibility)

        val toConfirm = tab(executing, 0)
        Server.await { ids(toConfirm) == listOf(grabbed) }
        row(toConfirm, 0).performClick()
        val confirm = shadowOf(home).nextStartedActivity
        assertEquals(ZZConfirmTaskActivity::class.java.name, confirm.component!!.className)
        assertEquals(listOf(grabbed, "庄主执行-抢单待确认"), listOf(confirm.getStringExtra("id"), confirm.getStringExtra("type")))

        val toFeedBack = tab(executing, 1)
        Server.await { ids(toFeedBack) == listOf(running) }
        row(toFeedBack, 0).performClick()
        val feedback = shadowOf(home).nextStartedActivity
        assertEquals(ZZFeedBackActivity::class.java.name, feedback.component!!.className)
        assertEquals(listOf(running, "庄主执行-需要反馈执行"), listOf(feedback.getStringExtra("id"), feedback.getStringExtra("actionType")))

        perform.requireView().findViewById<View>(R.id.rb2).performClick()
        // Idles the main looper so the switch to the published lists takes effect before
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, perform.requireView().findViewById<View>(R.id.tv_fabu).visibility)
        val waiting = tab(published, 0)
        Server.await { ids(waiting) == listOf(own) }
        row(waiting, 0).performClick()
        assertEquals(own, shadowOf(home).nextStartedActivity.getStringExtra("id"))
    }

    @Test
    fun grabbedTasksWaitingForMeAreCountedOnTheHome() {
        // grab() leaves the 庄主 signed in, so the home opened next belongs to that 庄主.
        publish("13766000073", "割麦").also { grab("13766000074", it) }
        Server.openHome()
        // The default -1 tells "not written yet" apart from a count of 0.
        Server.await { SpUtils.getInt(app, "庄主抢单待确认红点", -1) != -1 }
        assertEquals(1, SpUtils.getInt(app, "庄主抢单待确认红点", -1))
    }

    @Test
    fun aTurnedHomeKeepsOneOfEachLandlordList() {
        signIn("13766000075", "ROLE_LANDLORD")
        // recreate() rebuilds the home as on a configuration change.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        val task = page(home, 2) as TaskFragment
        val pager = task.requireView().findViewById<ViewPager>(R.id.viewpager)
        // The tag follows the "android:switcher:<pager id>:<position>" form that
        // FragmentPagerAdapter gives its pages.
        val perform = task.childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:1")!!
        // After the rebuild there must be exactly the two landlord lists, not a second copy of
        // each.
        assertEquals(2, perform.childFragmentManager.fragments.size)
    }

    @Test
    fun confirmAGrabbedTask() {
        val id = publish("13766000081", "采茶")
        // confirm = false leaves the task grabbed with a 15.0 deposit paid, waiting for the 庄主.
        run("13766000081", "13766000082", id, deposit = 15.0, confirm = false)
        val screen = confirmScreen("13766000082", id)
        Server.await { screen.findViewById<TextView>(R.id.tv_taskName).text == "采茶" }
        assertEquals("任务反馈周期：10天\n任务反馈形式：图片和视频", screen.findViewById<TextView>(R.id.tv_feedBack_info).text.toString())
        // The expected deposit 30.00 is the task's price "30"; the actual deposit is the 15.0
        // paid.
        assertEquals("预计支付押金：￥30.00\n实际支付押金：￥15.00", screen.findViewById<TextView>(R.id.tv_money).text.toString())

        screen.findViewById<View>(R.id.iv_chat).performClick()
        val chat = shadowOf(screen).nextStartedActivity
        assertEquals(server.userByPhone("13766000081")!!.id, chat.getStringExtra("targetId"))

        screen.findViewById<View>(R.id.tv_right).performClick()
        Server.await { screen.isFinishing }
        assertEquals("接单成功", Server.toast())
        // Confirming moves the task to status 5.
        assertEquals(5, tasks.taskById(id)!!["status"])
    }

    @Test
    fun dropAGrabbedTask() {
        val id = publish("13766000083", "放羊")
        run("13766000083", "13766000084", id, deposit = 12.0, confirm = false)
        val screen = confirmScreen("13766000084", id)
        Server.await { screen.findViewById<TextView>(R.id.tv_taskName).text == "放羊" }
        screen.findViewById<View>(R.id.tv_lift).performClick()
        Server.await { screen.isFinishing }

        assertEquals("取消抢单成功", Server.toast())
        val task = tasks.taskById(id)!!
        // Dropping a grab returns the task to status 2 with no executor and nothing paid.
        assertEquals(listOf(2, "", 0.0), listOf(task["status"], task["executor"], task["payAmount"]))
        // run() raised the 员外's balance by 12 and spent 12 on the deposit, so 12.0 here shows the
        // deposit came back.
        assertEquals(12.0, server.userByPhone("13766000083")!!.balance, 0.001)
    }

    @Test
    fun feedBackWithAPictureAndAVideo() {
        val id = publish("13766000091", "种花生")
        run("13766000091", "13766000092", id)
        Server.signIn("13766000092", "ROLE_LANDLORD")
        val screen = Robolectric.buildActivity(ZZFeedBackActivity::class.java, Intent(app, ZZFeedBackActivity::class.java)
            .putExtra("id", id).putExtra("actionType", "庄主执行-需要反馈执行")).setup().get()
        Server.await { screen.findViewById<TextView>(R.id.tv_taskName).text == "种花生" }

        val grid = screen.findViewById<NineGridView>(R.id.ng_minor)
        // The grid's last child is the add tile that opens the picture selector.
        grid.getChildAt(grid.childCount - 1).performClick()
        val picture = media("sprout.jpg", "image/jpeg", 2048)
        val video = media("field.mp4", "video/mp4", 4096)
        val weed = media("weed.jpg", "image/jpeg", 1024)
        // The picked media are handed to the selector's result listener directly, in the order
        // video, sprout, weed.
        PictureSelectionConfig.listener.onResult(mutableListOf(video, picture, weed))
        Server.await { grid.dataList.size == 3 }
        // the grid shows the pictures before the video; deleting one leaves the others picked
        (grid.getChildAt(1) as NineGirdImageContainer).deleteView.performClick()
        Thread.sleep(1000) // the selector ignores a second open within its double-click interval
        // Opening the selector again loads the current pick as its preselection, which is then
        // compared with the remaining media in their original order.
        grid.getChildAt(grid.childCount - 1).performClick()
        assertEquals(listOf(video, picture), PictureSelectionConfig.getInstance().selectionMedias)

        screen.findViewById<EditText>(R.id.et_comment).setText("花生出苗了")
        screen.findViewById<View>(R.id.tv_feedBack).performClick()
        Server.await { screen.isFinishing }

        assertEquals("反馈成功", Server.toast())
        @Suppress("UNCHECKED_CAST")
        val feedback = (tasks.taskById(id)!!["feedbacks"] as List<Map<String, Any>>).single()
        assertEquals("花生出苗了", feedback["content"])
        // Both remaining media, one picture and one video, are stored with the feedback.
        assertEquals(2, (feedback["files"] as List<*>).size)
        Server.signIn("13766000091", "ROLE_COUNCILLOR")
        // The 员外 sees the same feedback through taskDetail.
        assertEquals("花生出苗了", api().taskDetail(mapOf("id" to id)).blockingFirst().data.feedbacks.single().content)
    }

    @Test
    fun harvestFromTheRowOfARunningTask() {
        val id = publish("13766000093", "收玉米")
        run("13766000093", "13766000094", id)
        val home = Server.openHome()
        val executing = ((page(home, 2) as TaskFragment).fragmentList[1] as PerformTaskFragment).childFragmentManager.fragments[0]
        val rows = tab(executing, 1)
        Server.await { ids(rows) == listOf(id) }
        row(rows, 0).performClick()
        val screen = Robolectric.buildActivity(ZZFeedBackActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        Server.await { screen.findViewById<TextView>(R.id.tv_taskName).text == "收玉米" }

        // tv_fh opens the harvest dialog with a quantity field and a price field.
        screen.findViewById<View>(R.id.tv_fh).performClick()
        val dialog = awaitDialog(R.id.et_num)
        dialog.findViewById<EditText>(R.id.et_num).setText("40")
        dialog.findViewById<EditText>(R.id.et_price).setText("2.5")
        dialog.findViewById<View>(R.id.tv_commit).performClick()
        Server.await { screen.isFinishing }

        assertEquals("采收成功", Server.toast())
        // The price field "2.5" is stored under "amount" and the quantity "40" under "stock".
        assertEquals(listOf(2.5, "40"), listOf(tasks.taskById(id)!!["amount"], tasks.taskById(id)!!["stock"]))
    }

    @Test
    fun publishingChecksItsInput() {
        Server.signIn("13766000101", "ROLE_COUNCILLOR")
        val release = Robolectric.buildActivity(ReleaseTaskActivity::class.java).setup().get()
        release.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("任务名称不能为空", Server.toast())
        release.findViewById<EditText>(R.id.et_title).setText("搬砖")
        release.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("任务详情不能为空", Server.toast())
        release.findViewById<EditText>(R.id.et_comment).setText("一车砖")
        // With no price set, the call is refused, so the screen stays open and no task is stored.
        release.findViewById<View>(R.id.tv_ok).performClick() // no price: the server refuses
        Server.await { true }
        assertFalse(release.isFinishing)
        assertTrue(tasks.tasks().none { it["name"] == "搬砖" })
        // Called directly, a publish with an empty feedbackWay is refused with 400.
        assertEquals(400, status { api().publishTask(taskFields("搬砖") + ("feedbackWay" to "")).blockingFirst() })
    }

    @Test
    fun taskCallsCheckWhoMayDoWhatAndWhen() {
        val id = publish("13766000111", "耕地")
        assertEquals(400, status { api().acceptTask(mapOf("taskId" to id)).blockingFirst() }) // a 员外 cannot grab
        Server.signIn("13766000112", "ROLE_LANDLORD")
        assertEquals(400, status { api().zZConfirmTask(mapOf("taskId" to id)).blockingFirst() }) // not grabbed by me
        api().acceptTask(mapOf("taskId" to id)).blockingFirst()
        assertEquals(400, status { api().zZConfirmTask(mapOf("taskId" to id)).blockingFirst() }) // no deposit yet
        Server.signIn("13766000113", "ROLE_LANDLORD")
        assertEquals(400, status { api().acceptTask(mapOf("taskId" to id)).blockingFirst() }) // grabbed already

        // the deposit by WeChat or Alipay ends unpaid here; the screen stays
        Server.signIn("13766000111", "ROLE_COUNCILLOR")
        val details = Robolectric.buildActivity(TaskDetailsToBeConfirmedActivity::class.java,
            Intent(app, TaskDetailsToBeConfirmedActivity::class.java).putExtra("id", id)).setup().get()
        Server.await { details.findViewById<TextView>(R.id.tv_taskName).text == "耕地" }
        details.findViewById<View>(R.id.tv_confirm_receipt).performClick()
        awaitDialog(R.id.et_pay).apply { findViewById<EditText>(R.id.et_pay).setText("10") }
            .findViewById<View>(R.id.tv_commit).performClick()
        // The 支付宝 path ends with 支付失败, and the deposit stays 0.0 on the task.
        choosePayMethod("支付宝")
        Server.await { Server.toast() == "支付失败" }
        assertFalse(details.isFinishing)
        assertEquals(0.0, tasks.taskById(id)!!["payAmount"])
        // by balance, not enough of it
        assertEquals(400, status {
            // This is the balance payMethod "3" that run() uses; this 员外's balance was never
            // raised, so the payment is refused.
            ApiServices.getInstance().create(OrderService::class.java)
                .payTaskDeposit(mapOf("taskId" to id, "payMethod" to "3", "payAmount" to "10")).blockingFirst()
        })
        // a task is ended only while it runs; an unknown task is refused
        assertEquals(400, status { api().completeTask(mapOf("taskId" to id)).blockingFirst() })
        // An unknown task id is refused by taskDetail with 400.
        assertEquals(400, status { api().taskDetail(mapOf("id" to "nope")).blockingFirst() })
    }

    // ---- helpers

    private fun api() = ApiServices.getInstance().create(TaskServiceApi::class.java)

    /**
     * Other tests' expected values come from these defaults: price "30" is shown as "30.0", cycle
     * "10" as 10天, way "1,2" as both kinds, and grab cycle "1" as 三天.
     */
    private fun taskFields(name: String): Map<String, Any?> = mapOf("name" to name, "description" to "$name 的说明",
        "price" to "30", "feedbackCycle" to "10", "feedbackWay" to "1,2", "grabCycle" to "1")

    /** The 员外 (or a 庄主) publishes through the app's API; returns the task's id. */
    private fun publish(phone: String, name: String, executor: String? = null, role: String = "ROLE_COUNCILLOR"): String {
        signIn(phone, role)
        // executor stays null unless the task is aimed at a particular 庄主.
        api().publishTask(taskFields(name) + ("executor" to executor)).blockingFirst()
        // The last task with this name is taken, so with a repeated name the newest one is
        // returned.
        return tasks.tasks().last { it["name"] == name }["id"] as String
    }

    private fun grab(landlord: String, id: String) {
        signIn(landlord, "ROLE_LANDLORD")
        api().acceptTask(mapOf("taskId" to id)).blockingFirst()
    }

    /** Grabbed, the deposit paid by balance and (if asked) confirmed: the task runs. */
    private fun run(councillor: String, landlord: String, id: String, deposit: Double = 10.0, confirm: Boolean = true) {
        grab(landlord, id)
        // The 员外's balance is raised by exactly the deposit before paying by balance, so the
        // payment leaves it where it was.
        signIn(councillor, "ROLE_COUNCILLOR").balance += deposit
        ApiServices.getInstance().create(OrderService::class.java)
            .payTaskDeposit(mapOf("taskId" to id, "payMethod" to "3", "payAmount" to deposit.toString())).blockingFirst()
        if (confirm) {
            signIn(landlord, "ROLE_LANDLORD")
            // Confirmation must come from the grabbing 庄主, so the helper signs in as that 庄主
            // first.
            api().zZConfirmTask(mapOf("taskId" to id)).blockingFirst()
        }
    }

    /** Registered with a nickname telling the role (王员 / 王庄), and signed in. */
    private fun signIn(phone: String, role: String): com.tordarix.stubserver.User {
        Server.signIn(phone, role, mapOf("surname" to "王", "name" to if (role == "ROLE_LANDLORD") "庄" else "员"))
        return server.userByPhone(phone)!!
    }

    private fun confirmScreen(landlord: String, id: String): ZZConfirmTaskActivity {
        signIn(landlord, "ROLE_LANDLORD")
        return Robolectric.buildActivity(ZZConfirmTaskActivity::class.java, Intent(app, ZZConfirmTaskActivity::class.java)
            .putExtra("id", id).putExtra("type", "庄主执行-抢单待确认")).setup().get()
    }

    /** A picked picture or video: a real file in the app's storage. */
    private fun media(name: String, mime: String, size: Int): LocalMedia {
        // Writes size bytes, wrapping every 256, so each picked file exists and has its own size.
        val file = File(app.filesDir, name).apply { writeBytes(ByteArray(size) { it.toByte() }) }
        return LocalMedia().apply {
            // All three path fields point to the same file, so whichever one the app reads finds
            // it.
            path = file.path; androidQToPath = file.path; realPath = file.path; mimeType = mime; fileName = name
        }
    }

    private fun page(home: MainActivity, position: Int): Fragment {
        val pager = home.findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = position
        // Idling after changing the page lets the pager create the page's fragment before it is
        // looked up by tag; the !! fails if it was not created.
        shadowOf(Looper.getMainLooper()).idle()
        return home.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$position")!!
    }

    /** The list of a ViewPager2 tab (its fragment is tagged "f" + position). */
    private fun tab(host: Fragment, position: Int): RecyclerView {
        // Jumps without animation, then waits for the "f"+position fragment to have a view before
        // reading its list.
        host.requireView().findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(position, false)
        var page: Fragment? = null
        Server.await {
            page = host.childFragmentManager.findFragmentByTag("f$position")
            page?.view != null
        }
        return page!!.requireView().findViewById(R.id.recyclerView)
    }

    private fun rushList(rush: TaskRushActivity, position: Int): RecyclerView {
        var page: Fragment? = null
        Server.await {
            // TaskRushActivity's own fragmentList is read, waiting until the page at this position
            // has a view.
            page = rush.fragmentList[position]
            page?.view != null
        }
        return page!!.requireView().findViewById(R.id.rcy_shop_list)
    }

    /**
     * Gives the badge text only while the badge is visible; otherwise it gives null, so a hidden
     * badge never counts as "1".
     */
    private fun red(tabs: TabLayout, position: Int): String? = tabs.getTabAt(position)?.customView
        ?.findViewById<TextView>(R.id.iv_tab_red)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun ids(rows: RecyclerView): List<String> {
        // Idles first so pending list updates reach the adapter before its data is read.
        shadowOf(Looper.getMainLooper()).idle()
        return (rows.adapter as BaseQuickAdapter<*, *>).data.map { (it as TaskModel).id }
    }

    private fun row(rows: RecyclerView, position: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        // Under Robolectric the list has no size until it is measured and laid out; a 1080×1920
        // layout makes the rows bind. A position outside that area has no holder and fails the !!.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** In the shown SelectDialog: tap the row, then 确定. */
    private fun select(position: Int) {
        // The dialog is found by its list id, the given row is tapped, then 确定 is pressed.
        val dialog = awaitDialog(R.id.ll_dialog_select)
        dialog.findViewById<ViewGroup>(R.id.ll_dialog_select).getChildAt(position).performClick()
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun choosePayMethod(label: String) {
        val dialog = awaitDialog(R.id.ll_dialog_select)
        val list = dialog.findViewById<ViewGroup>(R.id.ll_dialog_select)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == label }.performClick()
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun awaitDialog(id: Int): Dialog {
        var d: Dialog? = null
        Server.await {
            // Shown dialogs stay in the list after closing, so the last one still showing and
            // containing the view is taken.
            d = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View?>(id) != null }
            d != null
        }
        return d!!
    }

    /**
     * Each toast yields the text of the first TextView in its view; toasts without a view are
     * skipped.
     */
    private fun toasts(): List<String> = shadowOf(app).shownToasts.mapNotNull { t ->
        t.view?.let { texts(it).firstOrNull() }
    }

    /**
     * Collects texts depth-first, so the first text is the one nearest the top of the view tree.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A call that returns counts as 200; a Retrofit HttpException gives its HTTP code, and any
     * other exception escapes.
     */
    private fun status(call: () -> Unit): Int = try {
        call(); 200
    } catch (e: retrofit2.HttpException) {
        e.code()
    }
}
