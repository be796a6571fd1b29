/*
 * Drives the activity screens under Robolectric against Server. Helpers seed state by calling the
 * Retrofit APIs as a chosen user. Each test then opens screens, clicks views, and checks both what
 * is shown and what the server stored. Server.signIn sets whose account the next calls and screens
 * use, so helpers sign in first and tests sign in again afterwards. Server.await is used to wait
 * for asynchronous loads, and idle flushes work queued on the main looper, such as dialogs and
 * started intents.
 */
package com.tordarix.guanggai

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.base.ApiServices
import com.hjq.base.dialog.TipsDialogFragment
import com.hjq.base.ninegridview.NineGridView
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tordarix.activitieslibrary.ActivitiesDetailsActivity
import com.tordarix.activitieslibrary.ActivitiesSignUpActivity
import com.tordarix.activitieslibrary.ActivitiesZoneActivity
import com.tordarix.activitieslibrary.yy.YYActivitiesHomeFragment
import com.tordarix.activitieslibrary.yy.YYPublishActivityActivity
import com.tordarix.activitieslibrary.zz.ZZActivitiesHomeFragment
import com.tordarix.activitieslibrary.zz.ZZPublishActivity2Activity
import com.tordarix.guanggai.chat.activity.ChatActivity
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.ui.PhotoViewActivity
import com.tordarix.guanggai.ui.VideoPlayActivity
import com.tordarix.mvp.iview.ActivityModel
import com.tordarix.mvp.iview.ActivityServiceApi
import com.tordarix.mvp.iview.FriendServiceApi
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

/** Activities on 新天地, their details, signing up, grabbing, the 庄主's and the 员外's activities, publishing. */
@RunWith(RobolectricTestRunner::class)
class ActivitiesTest {
    /**
     * The Robolectric application, used as the context for explicit intents and as the place to
     * read activities started from the grid and chat views.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val server = Server.get()
    /**
     * A getter, so the server's activity list is re-read on every use rather than captured once.
     */
    private val activities get() = server.activityApi.activities()

    @Test
    fun browseActivities() {
        val viewer = "13722000003"
        // The viewer signs in first so it has a user id to name as the receiver. Publishing
        // switches accounts, which is why it signs in again before opening the zone.
        Server.signIn(viewer, LANDLORD)
        val viewerId = server.userByPhone(viewer).id
        val group = publishGroup("13722000001", "采摘节A1")
        val open = publishSpecial("13722000002", "农家乐A1")
        val forFriend = publishSpecial("13722000002", "钓鱼A1", receiver = viewerId)
        Server.signIn(viewer, LANDLORD)

        // Zone pages as checked below: 0 holds activities aimed at this user, 1 open 专团 ones, and
        // 2 组团 ones.
        val zone = Robolectric.buildActivity(ActivitiesZoneActivity::class.java).setup().get()
        val friends = list(page(zone, 0))
        Server.await { names(friends).contains("钓鱼A1") }
        assertFalse(names(friends).contains("农家乐A1"))
        // Checked by id as well as name, so the row is the one published for this viewer.
        assertTrue((friends.adapter as BaseQuickAdapter<*, *>).data.any { (it as ActivityModel).id == forFriend })
        val special = list(page(zone, 1))
        Server.await { names(special).contains("农家乐A1") }
        assertFalse(names(special).contains("钓鱼A1") || names(special).contains("采摘节A1"))
        val grouped = list(page(zone, 2))
        Server.await { names(grouped).contains("采摘节A1") }
        // row lays out the list so the view holder exists before its text is read.
        val row = row(grouped, names(grouped).indexOf("采摘节A1"))!!
        assertEquals("活动名称：　　采摘节A1", row.findViewById<TextView>(R.id.tv_ActivityName).text.toString())
        assertEquals("活动上限人数：10", row.findViewById<TextView>(R.id.tv_max_num).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.iv_image).visibility)

        // a row opens its details as a 组团 or 专团 activity
        row.performClick()
        // Each nextStartedActivity call takes the intent off the queue, so the second click below
        // is read fresh.
        var next = shadowOf(zone).nextStartedActivity
        assertEquals(ActivitiesDetailsActivity::class.java.name, next.component!!.className)
        // Zone rows pass 新天地 as from and choose the details variant by activity kind.
        assertEquals(listOf(group, "新天地", "组团活动详情"), listOf("activityId", "from", "actionType").map { next.getStringExtra(it) })
        row(special, names(special).indexOf("农家乐A1"))!!.performClick()
        next = shadowOf(zone).nextStartedActivity
        assertEquals(listOf(open, "专团活动详情"), listOf("activityId", "actionType").map { next.getStringExtra(it) })
    }

    @Test
    fun activityDetails() {
        // One picture and one video, so the two grid cells lead to different viewers.
        val id = publishGroup("13722000011", "草莓节A2", files = listOf("a.jpg", "b.mp4"))
        Server.signIn("13722000012", LANDLORD)
        val details = details(id, "新天地", "组团活动详情")
        assertEquals("草莓节A2", text(details, R.id.tv_name))
        assertEquals("草莓节A2，欢迎参加", text(details, R.id.tv_comment))
        // publishGroup sends these times with a +08:00 offset; the screen shows them as plain date
        // and time.
        assertEquals("2026-01-01 00:00:00", text(details, R.id.tv_start_time))
        assertEquals("2099-12-31 00:00:00", text(details, R.id.tv_end_time))
        assertEquals("50", text(details, R.id.tv_money3))
        assertEquals("10", text(details, R.id.tv_max_num))
        // No one has signed up yet.
        assertEquals("0 人", text(details, R.id.tv_peopleCount))
        assertEquals("含午餐", text(details, R.id.tv_money))
        // A 组团 activity offers sign-up on the first button, while a 专团 one offers grabbing, as
        // checked in grabASpecialActivity.
        assertEquals("活动报名", text(details, R.id.tv_1))

        // a picture opens the preview, a video the player
        val grid = details.findViewById<NineGridView>(R.id.ng_minor)
        assertEquals(2, grid.childCount)
        grid.getChildAt(0).performClick()
        idle()
        var next = shadowOf(app).nextStartedActivity
        assertEquals(PhotoViewActivity::class.java.name, next.component!!.className)
        assertTrue(next.getStringExtra("imageUrl")!!.endsWith("a.jpg"))
        // The preview receives a two-entry list alongside the tapped URL.
        assertEquals(2, next.getStringArrayListExtra("imageUrlList")!!.size)
        grid.getChildAt(1).performClick()
        idle()
        next = shadowOf(app).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, next.component!!.className)
        assertTrue(next.getStringExtra("imageUrl")!!.endsWith("b.mp4"))

        // the chat button talks to the organiser
        details.findViewById<View>(R.id.iv_chat).performClick()
        idle()
        next = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, next.component!!.className)
        // The chat target is the organiser's user id, looked up from the phone used to publish.
        assertEquals(server.userByPhone("13722000011").id, next.getStringExtra("targetId"))
    }

    @Test
    fun signUpForAGroupActivity() {
        val id = publishGroup("13722000021", "插秧体验A3", fee = "50")
        Server.signIn("13722000022", LANDLORD)
        val details = details(id, "新天地", "组团活动详情")
        details.findViewById<View>(R.id.tv_1).performClick()
        val next = shadowOf(details).nextStartedActivity
        assertEquals(ActivitiesSignUpActivity::class.java.name, next.component!!.className)

        val signUp = Robolectric.buildActivity(ActivitiesSignUpActivity::class.java, next).setup().get()
        assertEquals("50", text(signUp, R.id.tv_money))
        signUp.findViewById<EditText>(R.id.et_peopleCount).setText("3")
        // 3 people at 50 each gives 150, shown with the currency sign and two decimals.
        assertEquals("￥150.00", text(signUp, R.id.tv_money))
        // Alipay (the default) answers cancelled here: the sign-up stays unpaid, both screens stay
        signUp.findViewById<View>(R.id.tv_commit).performClick()
        // The test waits until the latest toast reads 付款失败.
        Server.await { Server.toast() == "付款失败" }
        val entry = server.activityApi.entries().single { it["activityId"] == id }
        // The entry is kept even though payment failed: count 3, amount 150.0, payMethod 1 and
        // status 1.
        assertEquals(listOf(3, 150.0, "1", "1"), listOf(entry["peopleCount"], entry["amount"], entry["payMethod"], entry["status"]))
        assertFalse(signUp.isFinishing)
        assertFalse(details.isFinishing)
    }

    @Test
    fun grabASpecialActivity() {
        val id = publishSpecial("13722000031", "农家宴A4")
        Server.signIn("13722000032", LANDLORD)
        val details = details(id, "新天地", "专团活动详情")
        assertEquals("活动抢单", text(details, R.id.tv_1))
        // publishSpecial sends haveDinner 2, shown here as the meal count instead of a fee.
        assertEquals("2餐", text(details, R.id.tv_money))
        details.findViewById<View>(R.id.tv_1).performClick()
        Server.await { Server.toast() == "活动抢单成功" }
        // A successful grab closes the details.
        assertTrue(details.isFinishing)
        val a = activities.single { it["id"] == id }
        // Grabbing sets status 3 and records the grabber's id.
        assertEquals(listOf("3", server.userByPhone("13722000032").id), listOf(a["status"], a["grabber"]))
    }

    @Test
    fun organiserConfirmsAndCancels() {
        val me = "13722000041"
        val paid = publishSpecial("13722000042", "团建A5")
        val unpaid = publishSpecial("13722000042", "年会A5")
        // Both activities are grabbed by the same 庄主. Only the first is paid by its 员外, which
        // decides what he may do with each below.
        grab(me, paid)
        grab(me, unpaid)
        payAsCouncillor("13722000042", paid)
        Server.signIn(me, LANDLORD)

        // The 庄主's activity home. Page 0 holds the activities he organises, and its own page 0
        // lists those waiting for confirmation.
        val home = zzActivities(openHome())
        val organised = pager2Page(home, 0)
        val waiting = list(pager2Page(organised, 0))
        Server.await { names(waiting).toSet() == setOf("团建A5", "年会A5") }
        // The first tab's red dot shows 1 while both activities are listed.
        Server.await { redDot(organised, 0) == "1" }

        row(waiting, names(waiting).indexOf("团建A5"))!!.performClick()
        var next = shadowOf(home.requireActivity()).nextStartedActivity
        assertEquals(listOf(paid, paid, "庄主组织抢单待确认活动", "活动详情"),
            listOf("activityId", "activityPayId", "from", "actionType").map { next.getStringExtra(it) })
        var details = Robolectric.buildActivity(ActivitiesDetailsActivity::class.java, next).setup().get()
        Server.await { text(details, R.id.tv_1) == "确认活动" }
        details.findViewById<View>(R.id.tv_1).performClick()
        Server.await { Server.toast() == "确认活动成功" }
        assertTrue(details.isFinishing)
        // Confirming moves the paid activity to status 5.
        assertEquals("5", activities.single { it["id"] == paid }["status"])

        // not paid by the 员外 yet: only cancelling is possible
        row(waiting, names(waiting).indexOf("年会A5"))!!.performClick()
        next = shadowOf(home.requireActivity()).nextStartedActivity
        details = Robolectric.buildActivity(ActivitiesDetailsActivity::class.java, next).setup().get()
        Server.await { text(details, R.id.tv_1) == "确认活动" }
        // Without the 员外's payment the confirm button is disabled, and the second button cancels
        // instead.
        assertFalse(details.findViewById<View>(R.id.tv_1).isEnabled)
        assertEquals("取消活动", text(details, R.id.tv_2))
        details.findViewById<View>(R.id.tv_2).performClick()
        Server.await { Server.toast() == "活动取消成功" }
        // Cancelling sets status 7.
        assertEquals("7", activities.single { it["id"] == unpaid }["status"])

        // the confirmed one is carried out now, the cancelled one is finished
        val executing = list(pager2Page(organised, 1))
        Server.await { names(executing).contains("团建A5") }
        val finished = list(pager2Page(organised, 2))
        // The cancelled activity lands in the finished page, and the confirmed one in executing.
        Server.await { names(finished) == listOf("年会A5") }
    }

    @Test
    fun joinedActivitiesAndTheirProgress() {
        val me = "13722000051"
        val organiser = "13722000052"
        val running = publishGroup(organiser, "徒步A6", fee = "40")
        val toPay = publishGroup(organiser, "骑行A6", fee = "30")
        // running is signed up for and paid by signUp, 2 × 40 = 80 from a balance of 1000.
        signUp(me, running, 2)
        // Sign-up is closed before the organiser confirms running.
        closeSignUp(running)
        Server.signIn(organiser, LANDLORD)
        api().confirmActivity(mapOf("activityId" to running)).blockingFirst()
        Server.signIn(me, LANDLORD)
        // toPay gets a direct sign-up with payMethod 1, which leaves the entry unpaid.
        api().grobLandlordActivity(mapOf("activityId" to toPay, "payMethod" to "1", "peopleCount" to "1")).blockingFirst()
        // Set after signUp, so the balance is 100 whatever signUp spent.
        server.userByPhone(me).balance = 100.0

        val joined = pager2Page(zzActivities(openHome()), 1)
        // an unpaid sign-up: paid with the balance from its details
        val waiting = list(pager2Page(joined, 0))
        Server.await { names(waiting) == listOf("骑行A6") }
        row(waiting, 0)!!.performClick()
        var next = shadowOf(joined.requireActivity()).nextStartedActivity
        val entry = server.activityApi.entries().single { it["activityId"] == toPay }
        // For a joined activity the row passes the sign-up entry's id as activityPayId.
        assertEquals(listOf(toPay, entry["id"]), listOf("activityId", "activityPayId").map { next.getStringExtra(it) })
        var details = Robolectric.buildActivity(ActivitiesDetailsActivity::class.java, next).setup().get()
        Server.await { text(details, R.id.tv_1) == "确认活动" }
        details.findViewById<View>(R.id.tv_1).performClick()
        // Index 2 is the balance, so 30 comes off 100, leaving 70.
        choosePayMethod(2)
        Server.await { Server.toast() == "付款成功" }
        assertTrue(details.isFinishing)
        // A balance payment moves the entry from status 1 to 2.
        assertEquals("2", entry["status"])
        assertEquals(70.0, server.userByPhone(me).balance, 0.001)

        // the running one is ended by the participant; the organiser gets what was paid
        val progress = list(pager2Page(joined, 1))
        Server.await { names(progress).toSet() == setOf("徒步A6", "骑行A6") }
        row(progress, names(progress).indexOf("徒步A6"))!!.performClick()
        details = Robolectric.buildActivity(ActivitiesDetailsActivity::class.java, shadowOf(joined.requireActivity()).nextStartedActivity).setup().get()
        Server.await { text(details, R.id.tv_1) == "结束活动" }
        details.findViewById<View>(R.id.tv_1).performClick()
        Server.await { Server.toast() == "结束活动成功" }
        assertEquals("6", activities.single { it["id"] == running }["status"])
        // The organiser's balance ends at 80, the 2 × 40 that signUp paid for running.
        assertEquals(80.0, server.userByPhone(organiser).balance, 0.001)

        // one whose sign-up has closed can be left: the money goes back
        closeSignUp(toPay)
        details = details(toPay, "庄主参与进度查询修改活动", "活动详情")
        Server.await { text(details, R.id.tv_1) == "取消活动" }
        assertEquals("修改报名", text(details, R.id.tv_2))
        details.findViewById<View>(R.id.tv_1).performClick()
        Server.await { Server.toast() == "活动取消成功" }
        // Leaving sets status 9 and refunds the 30, taking the balance from 70 back to 100.
        assertEquals("9", entry["status"])
        assertEquals(100.0, server.userByPhone(me).balance, 0.001)
        val done = list(pager2Page(joined, 2))
        // The ended activity shows in the third page.
        Server.await { names(done).contains("徒步A6") }
    }

    @Test
    fun councillorsActivities() {
        val me = "13722000061"
        val open = publishSpecial(me, "赏花A7")
        // Fee 120; grabbed is taken by another 庄主 below, while open is never grabbed.
        val grabbed = publishSpecial(me, "烧烤A7", fee = "120")
        grab("13722000062", grabbed)
        Server.signIn(me, COUNCILLOR)

        val home = yyActivities(openHome())
        // Tabs 0 and 2 each carry a red dot of 1, one for the waiting activity and one for the
        // grabbed one.
        Server.await { redDot(home, 0) == "1" && redDot(home, 2) == "1" }
        val grabbing = list(pager2Page(home, 0))
        Server.await { names(grabbing) == listOf("赏花A7") }
        val confirm = list(pager2Page(home, 2))
        Server.await { names(confirm) == listOf("烧烤A7") }

        row(confirm, 0)!!.performClick()
        var next = shadowOf(home.requireActivity()).nextStartedActivity
        // Rows on the confirm page pass 员外活动活动确认/进度 as from.
        assertEquals(listOf(grabbed, "员外活动活动确认/进度"), listOf("activityId", "from").map { next.getStringExtra(it) })

        // not grabbed yet: cancelled
        row(grabbing, 0)!!.performClick()
        next = shadowOf(home.requireActivity()).nextStartedActivity
        val details = Robolectric.buildActivity(ActivitiesDetailsActivity::class.java, next).setup().get()
        Server.await { text(details, R.id.tv_1) == "取消活动" }
        details.findViewById<View>(R.id.tv_1).performClick()
        Server.await { Server.toast() == "活动取消成功" }
        // An ungrabbed activity is cancelled to status 7 and moves to page 3.
        assertEquals("7", activities.single { it["id"] == open }["status"])
        val completed = list(pager2Page(home, 3))
        Server.await { names(completed) == listOf("赏花A7") }
    }

    @Test
    fun changeTheNumberSignedUp() {
        val me = "13722000071"
        // Five places at 50 each. signUp then pays 3 × 50 = 150 from 1000, leaving 850.
        val id = publishGroup("13722000072", "露营A8", fee = "50", limit = 5)
        signUp(me, id, 3)
        val entry = server.activityApi.entries().single { it["activityId"] == id }

        // fewer people: changed at once, the difference goes back
        var details = details(id, "庄主参与进度查询修改活动", "活动详情")
        assertEquals("3 人", text(details, R.id.tv_peopleCount))
        changeCount(details, "2")
        Server.await { Server.toast() == "人数修改成功" }
        assertTrue(details.isFinishing)
        assertEquals(2, entry["peopleCount"])
        // Dropping to 2 refunds one place: 850 + 50 = 900.
        assertEquals(900.0, server.userByPhone(me).balance, 0.001)

        // more people: the difference is paid
        details = details(id, "庄主参与进度查询修改活动", "活动详情")
        assertEquals("2 人", text(details, R.id.tv_peopleCount))
        changeCount(details, "4")
        // Going to 4 costs 2 more × 50 = 100 from the balance, leaving 800, and the entry amount
        // becomes 200.
        choosePayMethod(2)
        Server.await { Server.toast() == "付款成功" }
        assertEquals(listOf(4, 200.0), listOf(entry["peopleCount"], entry["amount"]))
        assertEquals(800.0, server.userByPhone(me).balance, 0.001)
        // A fresh details screen reads the new count back from the server.
        assertEquals("4 人", text(details(id, "庄主参与进度查询修改活动", "活动详情"), R.id.tv_peopleCount))
    }

    @Test
    fun payTheFeeOfAGrabbedActivity() {
        val me = "13722000121"
        val id = publishSpecial(me, "篝火A9", fee = "120")
        grab("13722000122", id)
        Server.signIn(me, COUNCILLOR)
        // Set after grab and sign-in, so the payment starts from exactly 500.
        server.userByPhone(me).balance = 500.0

        val details = details(id, "员外活动活动确认/进度", "活动详情")
        assertEquals("确认活动", text(details, R.id.tv_1))
        details.findViewById<View>(R.id.tv_1).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_commit).performClick()
        // An empty amount is refused with a toast, and nothing is paid.
        assertEquals("请输入最新金额", Server.toast())
        // The new amount of 150 replaces the published 120 and is what gets paid.
        dialog.findViewById<EditText>(R.id.et_peopleNum).setText("150")
        dialog.findViewById<View>(R.id.tv_commit).performClick()
        choosePayMethod(2)
        Server.await { Server.toast() == "付款成功" }
        assertTrue(details.isFinishing)
        assertEquals(listOf("4", 150.0), activities.single { it["id"] == id }.let { listOf(it["status"], it["paid"]) })
        // 500 − 150 = 350 from the balance, and the activity records 150 as paid with status 4.
        assertEquals(350.0, server.userByPhone(me).balance, 0.001)
        // paid: the button is off now, and the 庄主 has it to confirm
        assertFalse(details(id, "员外活动活动确认/进度", "活动详情").findViewById<View>(R.id.tv_1).isEnabled)
    }

    @Test
    fun publishAnActivityForAFriend() {
        val me = "13722000081"
        val friend = "13722000082"
        // The friend signs in first and the request goes from me; the 员外 then signs in again to
        // publish.
        befriend(me, COUNCILLOR, friend, LANDLORD)
        Server.signIn(me, COUNCILLOR)

        val publish = Robolectric.buildActivity(YYPublishActivityActivity::class.java).setup().get()
        // Waits for two entries in the friend list before index 1 is chosen below.
        Server.await { publish.friendList.size == 2 }
        publish.findViewById<EditText>(R.id.et_name).setText("品茶A10")
        publish.findViewById<EditText>(R.id.et_desc).setText("一起品新茶")
        publish.findViewById<EditText>(R.id.et_peopleNum).setText("6")
        publish.findViewById<EditText>(R.id.et_price).setText("300")
        publish.findViewById<View>(R.id.tv_time).performClick()
        pickDate(2027, 3, 7, 9, 5)
        // pickDate sets 2027-03-07 09:05, and the field shows hour and minute unpadded.
        assertEquals("2027-03-07 9:5:00", text(publish, R.id.tv_time))
        publish.findViewById<View>(R.id.tv_effectivetime).performClick()
        // Index 1 of the validity choice, stored as grobCycle 2.
        select(1)
        publish.findViewById<View>(R.id.tv_friend).performClick()
        // Index 1 of the friend choice, stored as the friend's id in receiver.
        select(1)
        publish.findViewById<android.widget.CompoundButton>(R.id.stayIn1).isChecked = true
        publish.findViewById<View>(R.id.tv_commit).performClick()
        Server.await { Server.toast() == "活动发布成功" }
        assertTrue(publish.isFinishing)
        val a = activities.single { it["name"] == "品茶A10" }
        // The local 09:05 is stored as 01:05Z, an 8-hour shift matching the +08:00 offsets
        // publishGroup writes. stayIn1 gives stayIn 1, and haveDinner stays 0.
        assertEquals(listOf("2", "1", server.userByPhone(friend).id, 2, "1", "0", "2027-03-07T01:05:00.000Z", "300"),
            listOf("category", "status", "receiver", "grobCycle", "stayIn", "haveDinner", "beginAt", "planAmount").map { a[it] })

        // it waits to be grabbed under 我的活动
        val grabbing = list(pager2Page(yyActivities(openHome()), 0))
        Server.await { names(grabbing) == listOf("品茶A10") }
    }

    @Test
    fun publishAnActivityWithPictures() {
        val me = "13722000091"
        Server.signIn(me, LANDLORD)
        val publish = Robolectric.buildActivity(ZZPublishActivity2Activity::class.java).setup().get()
        val grid = publish.findViewById<NineGridView>(R.id.ng_minor)
        // The last grid cell launches the picture selector.
        grid.getChildAt(grid.childCount - 1).performClick()
        idle()
        assertTrue(shadowOf(publish).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib."))
        val photos = listOf("p1.jpg", "p2.jpg").map { File.createTempFile("photo", it).apply { writeBytes(byteArrayOf(1, 2, 3)) } }
        // Hands the selection straight to the selector's static result listener, with
        // parentFolderName set on each item.
        PictureSelectionConfig.listener.onResult(photos.map { LocalMedia().apply { path = it.path; parentFolderName = "相册" } })
        idle()
        assertEquals(2, grid.dataList.size)

        publish.findViewById<EditText>(R.id.et_name).setText("赶集A11")
        publish.findViewById<EditText>(R.id.et_comment).setText("年货大集")
        publish.findViewById<View>(R.id.tv_start_time).performClick()
        pickDate(2026, 1, 10)
        publish.findViewById<View>(R.id.tv_end_time).performClick()
        pickDate(2030, 1, 20)
        // Without hour and minute, pickDate sets both to 0, so the field shows midnight.
        assertEquals("2030-01-20 00:00:00", text(publish, R.id.tv_end_time))
        publish.findViewById<EditText>(R.id.et_max_num).setText("20")
        publish.findViewById<EditText>(R.id.et_remarks).setText("含午饭")
        publish.findViewById<EditText>(R.id.et_stay_money2).setText("35")
        publish.findViewById<View>(R.id.tv_ok).performClick()
        Server.await { Server.toast() == "活动发布成功" }
        assertTrue(publish.isFinishing)
        val a = activities.single { it["name"] == "赶集A11" }
        // peopleCount 3 is not typed in the form. Midnight local dates are stored 8 hours earlier
        // in UTC: 2026-01-10 00:00 becomes 2026-01-09T16:00Z.
        assertEquals(listOf("1", "2", "3", "20", "35", "含午饭", "2026-01-09T16:00:00.000Z", "2030-01-19T16:00:00.000Z"),
            listOf("category", "status", "peopleCount", "peopleCountLimit", "planAmount", "remarks", "beginAt", "endAt").map { a[it] })
        // Both chosen photos reach the server as activityPictures.
        assertEquals(2, (a["activityPictures"] as List<*>).size)

        // listed among the ones I organise
        val executing = list(pager2Page(pager2Page(zzActivities(openHome()), 0), 1))
        Server.await { names(executing) == listOf("赶集A11") }
    }

    @Test
    fun publishFormsCheckTheirFields() {
        Server.signIn("13722000101", LANDLORD)
        // opened with an id: the pictures still go out
        val zz = Robolectric.buildActivity(ZZPublishActivity2Activity::class.java,
            Intent(app, ZZPublishActivity2Activity::class.java).putExtra("id", "1")).setup().get()
        zz.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("请选择图片", Server.toast())
        zz.findViewById<NineGridView>(R.id.ng_minor).let { it.getChildAt(it.childCount - 1).performClick() }
        idle()
        val photo = File.createTempFile("rule", ".jpg").apply { writeBytes(byteArrayOf(1)) }
        PictureSelectionConfig.listener.onResult(arrayListOf(LocalMedia().apply { path = photo.path }))
        // The fields are checked in this order. The loop clicks submit, expects that field's
        // message, then fills the field so the next check is reached.
        val zzFields = listOf(R.id.et_name to "请输入活动名称", R.id.et_comment to "请输入活动描述", R.id.tv_start_time to "请选择报名开始时间",
            R.id.tv_end_time to "请选择报名结束时间", R.id.et_max_num to "上限人数", R.id.et_remarks to "请输入费用说明", R.id.et_stay_money2 to "请输入个人费用")
        for ((field, message) in zzFields) {
            zz.findViewById<View>(R.id.tv_ok).performClick()
            assertEquals(message, Server.toast())
            // Time fields get a formatted date, and the other fields get 8.
            zz.findViewById<TextView>(field).text = if (field == R.id.tv_start_time || field == R.id.tv_end_time) "2030-01-01 00:00:00" else "8"
        }
        zz.findViewById<View>(R.id.tv_ok).performClick()
        Server.await { Server.toast() == "活动发布成功" }
        // This user published only this activity, so single finds it.
        val mine = activities.single { it["creator"] == server.userByPhone("13722000101").id }
        assertEquals(1, (mine["activityPictures"] as List<*>).size)

        Server.signIn("13722000102", COUNCILLOR)
        val yy = Robolectric.buildActivity(YYPublishActivityActivity::class.java).setup().get()
        for ((field, message) in listOf(R.id.et_name to "活动名称不能为空", R.id.et_desc to "活动内容不能为空",
                R.id.et_peopleNum to "可参与活动的人数不能为空", R.id.et_price to "预计活动费用不能为空", R.id.tv_time to "活动开始时间不能为空")) {
            yy.findViewById<View>(R.id.tv_commit).performClick()
            assertEquals(message, Server.toast())
            // The time field gets a date in the form's own unpadded format, and the other fields
            // get 5.
            yy.findViewById<TextView>(field).text = if (field == R.id.tv_time) "2027-01-01 8:0:00" else "5"
        }
        val before = activities.size
        yy.findViewById<View>(R.id.tv_commit).performClick()
        // For the 员外 form, only the activity count growing by one is checked.
        Server.await { activities.size == before + 1 }
    }

    @Test
    fun signUpAndChangeRules() {
        // Two places at 20 each.
        val id = publishGroup("13722000111", "划船B1", fee = "20", limit = 2)
        Server.signIn("13722000112", LANDLORD)
        val signUp = Robolectric.buildActivity(ActivitiesSignUpActivity::class.java,
            Intent(app, ActivitiesSignUpActivity::class.java).putExtra("activityId", id).putExtra("planAmount", "20")).setup().get()
        signUp.findViewById<View>(R.id.tv_commit).performClick()
        // An empty count is refused before any request.
        assertEquals("请输入报名人数", Server.toast())
        // more than the places left: the server refuses, nothing is kept, the screen stays
        signUp.findViewById<EditText>(R.id.et_peopleCount).setText("3")
        signUp.findViewById<View>(R.id.tv_commit).performClick()
        // The same request is sent directly to read its status: 400 for three people on two
        // places.
        assertEquals(400, status { api().grobLandlordActivity(mapOf("activityId" to id, "payMethod" to "1", "peopleCount" to "3")).blockingFirst() })
        idle()
        assertTrue(server.activityApi.entries().none { it["activityId"] == id })
        assertFalse(signUp.isFinishing)

        // a blank new count is refused in the dialog
        signUp("13722000113", id, 1)
        val details = details(id, "庄主参与进度查询修改活动", "活动详情")
        details.findViewById<View>(R.id.tv_1).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请输入最新人数", Server.toast())
        // The dialog stays open after the refusal.
        assertTrue(dialog.isShowing)

        // a taken 专团 activity cannot be grabbed again: the details stay as they were
        val special = publishSpecial("13722000114", "游园B1")
        grab("13722000115", special)
        Server.signIn("13722000116", LANDLORD)
        val late = details(special, "新天地", "专团活动详情")
        late.findViewById<View>(R.id.tv_1).performClick()
        // A second grab of a taken activity gets 400.
        assertEquals(400, status { api().grobCouncillorActivity(mapOf("activityId" to special)).blockingFirst() })
        idle()
        assertFalse(late.isFinishing)
        // The first grabber stays recorded.
        assertEquals(server.userByPhone("13722000115").id, activities.single { it["id"] == special }["grabber"])
    }

    // ---- setting up through the server's endpoints

    private fun api() = ApiServices.getInstance().create(ActivityServiceApi::class.java)

    /** A 庄主 publishes a 组团 activity (sign-up open until 2099) with pictures; returns its id. */
    private fun publishGroup(organiser: String, name: String, fee: String = "50", limit: Int = 10, files: List<String> = listOf("a.jpg")): String {
        // Publishing leaves the organiser signed in, so callers sign in again as needed.
        Server.signIn(organiser, LANDLORD)
        // Each name becomes a 'pictures' part of three bytes typed image/jpeg, .mp4 names
        // included.
        val parts = ArrayList(files.map {
            MultipartBody.Part.createFormData("pictures", it, RequestBody.create(MediaType.parse("image/jpeg"), byteArrayOf(1, 2, 3)))
        })
        val query = mutableMapOf<String, Any>("name" to name, "description" to "$name，欢迎参加", "beginAt" to "2026-01-01T00:00:00.000+08:00",
            "endAt" to "2099-12-31T00:00:00.000+08:00", "peopleCount" to "3", "peopleCountLimit" to "$limit", "remarks" to "含午餐", "planAmount" to fee)
        // The response's data holds the new activity's id.
        return api().landlordPublishActivity(query, parts).blockingFirst().data as String
    }

    /** A 员外 publishes a 专团 activity, for all or for one friend; returns its id. */
    private fun publishSpecial(owner: String, name: String, receiver: String = "", fee: String = "200"): String {
        Server.signIn(owner, COUNCILLOR)
        // grobCycle 1, stayIn 1 and haveDinner 2 are fixed here; later tests read haveDinner back
        // as 2餐.
        return api().councillorPublishActivity(mapOf("name" to name, "description" to "$name，共度一天", "peopleCount" to "5",
            "planAmount" to fee, "receiver" to receiver, "grobCycle" to "1", "beginAt" to "2027-05-01T09:00:00.000Z",
            "stayIn" to "1", "haveDinner" to "2")).blockingFirst().data as String
    }

    private fun grab(landlord: String, id: String) {
        Server.signIn(landlord, LANDLORD)
        // Grabs as the given 庄主, leaving him signed in.
        api().grobCouncillorActivity(mapOf("activityId" to id)).blockingFirst()
    }

    private fun payAsCouncillor(owner: String, id: String) {
        Server.signIn(owner, COUNCILLOR)
        // Adds 1000 before paying 200 with payMethod 3, so the payment has funds.
        server.userByPhone(owner).balance += 1000.0
        api().payActivityAmount(mapOf("activityId" to id, "payMethod" to "3", "payAmount" to "200")).blockingFirst()
    }

    /** A 庄主 with 1000 on the balance signs up and pays with it. */
    private fun signUp(phone: String, id: String, count: Int) {
        Server.signIn(phone, LANDLORD)
        server.userByPhone(phone).balance = 1000.0
        // payMethod 3 pays count × fee from the 1000 just set.
        api().grobLandlordActivity(mapOf("activityId" to id, "payMethod" to "3", "peopleCount" to "$count")).blockingFirst()
    }

    /** The sign-up window passes. */
    private fun closeSignUp(id: String) {
        // Writes straight into the server's stored map, without an API call.
        activities.single { it["id"] == id }["endAt"] = "2020-01-01T00:00:00.000Z"
    }

    private fun befriend(me: String, myRole: String, other: String, otherRole: String) {
        Server.signIn(other, otherRole)
        Server.signIn(me, myRole)
        val friends = ApiServices.getInstance().create(FriendServiceApi::class.java)
        friends.addFriend(mapOf("category" to "1", "userId" to server.userByPhone(other).id)).blockingFirst()
        Server.signIn(other, otherRole)
        // The acceptance is made with the other user signed in, naming me as the requester.
        friends.acceptFriend(mapOf("userId" to server.userByPhone(me).id)).blockingFirst()
    }

    /**
     * Returns 200 when the call completes and the HTTP code when Retrofit throws HttpException;
     * other exceptions propagate.
     */
    private fun status(call: () -> Unit): Int = try {
        call(); 200
    } catch (e: retrofit2.HttpException) {
        e.code()
    }

    // ---- the screens

    private fun details(id: String, from: String, actionType: String): ActivitiesDetailsActivity {
        // The same id is passed as activityId and activityPayId, as rows for published activities
        // do.
        val details = Robolectric.buildActivity(ActivitiesDetailsActivity::class.java, Intent(app, ActivitiesDetailsActivity::class.java)
            .putExtra("activityId", id).putExtra("activityPayId", id).putExtra("from", from).putExtra("actionType", actionType)).setup().get()
        // The name appearing marks the load as finished.
        Server.await { text(details, R.id.tv_name).isNotEmpty() }
        return details
    }

    /** 修改报名 on the details, then the new count in its dialog. */
    private fun changeCount(details: Activity, count: String) {
        // 修改报名 sits on either button depending on state, so both are checked. first throws if
        // neither shows it.
        val button = listOf(R.id.tv_1, R.id.tv_2).first { text(details, it) == "修改报名" }
        details.findViewById<View>(button).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_peopleNum).setText(count)
        dialog.findViewById<View>(R.id.tv_commit).performClick()
        idle()
    }

    /** Opens the home as the login screen does and closes its announcement. */
    private fun openHome(): MainActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var tips: TipsDialogFragment? = null
        // The announcement fragment is checked on each wait until its dialog exists.
        Server.await {
            tips = home.supportFragmentManager.fragments.filterIsInstance<TipsDialogFragment>().firstOrNull()
            tips?.dialog != null
        }
        tips!!.dialog!!.findViewById<TextView>(R.id.tv_commit).performClick()
        idle()
        return home
    }

    /** The task tab's page at the position (庄主: 发布活动 is 3; 员外: 我的活动 is 2). */
    private fun taskPage(home: MainActivity, position: Int): Fragment {
        // actionbar_3 selects the task tab, which is page 2 of the outer pager.
        home.findViewById<View>(R.id.actionbar_3).performClick()
        idle()
        val outer = home.findViewById<ViewPager>(R.id.viewpager)
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>.
        val task = home.supportFragmentManager.findFragmentByTag("android:switcher:${outer.id}:2")!!
        val pager = task.requireView().findViewById<ViewPager>(R.id.viewpager)
        pager.currentItem = position
        idle()
        return task.childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$position")!!
    }

    private fun zzActivities(home: MainActivity) = taskPage(home, 3) as ZZActivitiesHomeFragment

    private fun yyActivities(home: MainActivity) = taskPage(home, 2) as YYActivitiesHomeFragment

    /** The page of a ViewPager2 inside a fragment (tagged "f" + position). */
    private fun pager2Page(parent: Fragment, position: Int): Fragment {
        // Jumps without animation. FragmentStateAdapter tags pages "f" + item id, which equals the
        // position by default.
        parent.requireView().findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(position, false)
        var page: Fragment? = null
        Server.await {
            page = parent.childFragmentManager.findFragmentByTag("f$position")
            page?.view != null
        }
        return page!!
    }

    private fun page(activity: ActivitiesZoneActivity, position: Int): Fragment {
        // The same lookup as pager2Page, but in the activity's own fragment manager.
        activity.findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(position, false)
        var page: Fragment? = null
        Server.await {
            page = activity.supportFragmentManager.findFragmentByTag("f$position")
            page?.view != null
        }
        return page!!
    }

    private fun redDot(parent: Fragment, tab: Int): String? {
        val dot = parent.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
            .getTabAt(tab)!!.customView!!.findViewById<TextView>(R.id.iv_tab_red)
        // Null when the dot is hidden, otherwise its text.
        return if (dot.visibility == View.VISIBLE) dot.text.toString() else null
    }

    private fun list(page: Fragment): RecyclerView = page.requireView().findViewById(R.id.recyclerView)

    private fun names(rows: RecyclerView): List<String> =
        (rows.adapter as BaseQuickAdapter<*, *>).data.map { (it as ActivityModel).name }

    private fun row(rows: RecyclerView, position: Int): View? {
        idle()
        // Measures and lays out at 1080×1920 so view holders exist; rows outside that area still
        // give null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        return rows.findViewHolderForAdapterPosition(position)?.itemView
    }

    private fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** In the pay-method dialog: 0 支付宝, 1 微信, 2 余额, then 确定. */
    private fun choosePayMethod(index: Int) = select(index)

    private fun select(index: Int) {
        // Uses the newest showing dialog that contains the choice list; index counts that list's
        // children.
        val dialog = awaitDialog(R.id.ll_dialog_select)
        dialog.findViewById<ViewGroup>(R.id.ll_dialog_select).getChildAt(index).performClick()
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        idle()
    }

    private fun pickDate(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0) {
        val dialog = awaitDialog(R.id.np_date_year)
        listOf(R.id.np_date_year to year, R.id.np_date_month to month, R.id.np_date_day to day,
            R.id.np_date_hour to hour, R.id.np_date_minute to minute).forEach { (id, v) -> dialog.findViewById<NumberPicker>(id).value = v }
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        idle()
    }

    private fun awaitDialog(id: Int): Dialog {
        var d: Dialog? = null
        Server.await {
            // Takes the last showing dialog that contains the view, passing over dismissed ones.
            d = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View?>(id) != null }
            d != null
        }
        return d!!
    }

    /**
     * Runs everything queued on the main looper, such as work posted by click handlers.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private companion object {
        // Role strings passed to Server.signIn to act as a 庄主 or a 员外.
        const val LANDLORD = "ROLE_LANDLORD"
        const val COUNCILLOR = "ROLE_COUNCILLOR"
    }
}
