/*
 * Robolectric tests for the contacts tab, friend requests, profiles, one-to-one and group chat,
 * friend settings and IM notifications. Users and friendships are created through `Server.signIn`
 * and the app's own friend API, and `FriendApi.of(server)` is then used to read friend categories,
 * requests and chat history back from the server. Each test drives the real screens and waits on
 * asynchronous replies with `Server.await`. IM events are fed in through
 * `JMessageClient.deliverEvent`, and their effects are checked in the local entry tables and the
 * contacts view. Every `user` call signs that user in, so tests end with a `signIn` of the user
 * whose view they check. `openHome` must run before `homeScreen` is used, and `row`, `rowText` and
 * `listRow` rely on a forced layout before rows can be found.
 */
package com.tordarix.guanggai

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.event.ContactNotifyEvent
import cn.jpush.im.android.api.event.GroupApprovalEvent
import cn.jpush.im.android.api.event.GroupApprovalRefuseEvent
import com.alibaba.android.arouter.launcher.ARouter
import com.hjq.base.ApiServices
import com.hjq.base.dialog.TipsDialogFragment
import com.hjq.base.utils.SharePreferenceManager
import com.tordarix.guanggai.chat.activity.ChatActivity
import com.tordarix.guanggai.chat.activity.CommonScanActivity
import com.tordarix.guanggai.chat.activity.FriendInfoActivity
import com.tordarix.guanggai.chat.activity.FriendSettingActivity
import com.tordarix.guanggai.chat.activity.GroupActivity
import com.tordarix.guanggai.chat.activity.GroupNotFriendActivity
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.chat.activity.SearchFriendInfoActivity
import com.tordarix.guanggai.chat.activity.VerificationActivity
import com.tordarix.guanggai.chat.activity.VerificationMessageActivity
import com.tordarix.guanggai.chat.activity.fragment.ContactsFragment
import com.tordarix.guanggai.chat.application.JGApplication
import com.tordarix.guanggai.chat.database.FriendEntry
import com.tordarix.guanggai.chat.database.FriendRecommendEntry
import com.tordarix.guanggai.chat.database.GroupApplyEntry
import com.tordarix.guanggai.chat.database.RefuseGroupEntry
import com.tordarix.guanggai.chat.utils.zxing.encode.EncodingHandler
import com.tordarix.library_chat.ChatUserInfoActivity
import com.tordarix.mvp.iview.FriendServiceApi
import com.tordarix.stubserver.FriendApi
import com.tordarix.stubserver.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Friends by category, requests, profiles, chat, groups, settings, IM notifications. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /**
     * The Robolectric application, whose shadow receives the activities that the router starts.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server shared by every test; the phone numbers differ per test because its users
     * persist.
     */
    private val server = Server.get()
    /**
     * Evaluated on each access, so every use reads the server's current friend data.
     */
    private val friends get() = FriendApi.of(server)
    /**
     * Set by `openHome`. Tests that call `pause().resume()` on it must open the home first, or the
     * lateinit access throws.
     */
    private lateinit var homeScreen: ActivityController<MainActivity>

    @Test
    fun friendsByCategory() {
        // Each `user` call signs that user in, so the sign-ins below decide who is current.
        val b = user("13733000002", "任务友")
        val c = user("13733000003", "亲密友")
        val d = user("13733000004", "家人")
        val a = user("13733000001", "甲")
        // Categories "1", "2" and "3" put one friend each under 任务好友, 亲密好友 and 家庭成员.
        befriend(b, a, "1")
        befriend(c, a, "2")
        befriend(d, a, "3")
        signIn(a)

        val home = openHome()
        val tree = friendTree(home)
        // Two fixed entries come first, then the three categories, giving five rows.
        assertEquals(listOf("验证消息", "群聊", "任务好友", "亲密好友", "家庭成员"), (0..4).map { rowText(tree, it, R.id.title) })
        // Only the category rows carry a count; each has one friend here.
        assertEquals(listOf("", "", "(1人)", "(1人)", "(1人)"), (0..4).map { rowText(tree, it, R.id.title_num) })

        // 任务好友 expands; its friend opens the chat profile
        row(tree, 2).performClick()
        layout(tree)
        assertEquals("任务友", rowText(tree, 3, R.id.title))
        row(tree, 3).findViewById<View>(R.id.ll_friend).performClick()
        var next = shadowOf(home).nextStartedActivity
        assertEquals(ChatUserInfoActivity::class.java.name, next.component!!.className)
        // A 任务好友 opens the chat profile with the friend's id as "targetId".
        assertEquals(b.id, next.getStringExtra("targetId"))

        // 家庭成员's friend opens the friend profile
        row(tree, 5).performClick()
        layout(tree)
        assertEquals("家人", rowText(tree, 6, R.id.title))
        row(tree, 6).findViewById<View>(R.id.ll_friend).performClick()
        next = shadowOf(home).nextStartedActivity
        // A 家庭成员 opens `FriendInfoActivity` instead of the chat profile.
        assertEquals(FriendInfoActivity::class.java.name, next.component!!.className)
        assertEquals(d.id, next.getStringExtra("targetId"))

        // back on the home the rows are bound afresh: each category keeps its count and arrow
        homeScreen.pause().resume()
        Server.await { tree.adapter!!.itemCount == 5 }
        // Returns, for each of rows 0–4, whether the given view is visible.
        val shown = { id: Int -> (0..4).map { row(tree, it).findViewById<View>(id).visibility == View.VISIBLE } }
        assertEquals(listOf(false, false, true, true, true), shown(R.id.title_num))
        assertEquals(listOf(false, false, true, true, true), shown(R.id.iv))

        // all three open in a window two rows high, scrolled to the end: rows first bound as 验证消息 or
        // 群聊 come back as later categories; tapped, 家庭成员 folds and opens nothing
        for (p in listOf(2, 4, 6)) row(tree, p).performClick()
        // The row height sets both the window height (two rows) and the step of each scroll.
        val h = row(tree, 0).height
        layout(tree, 2 * h)
        // Scrolling six rows through a two-row window makes the tree reuse holders first bound for
        // the top entries.
        repeat(6) { tree.scrollBy(0, h) }
        // Clears earlier intents so that the null check below concerns only this tap.
        shadowOf(home).clearNextStartedActivities()
        // Tapping the expanded 家庭成员 folds it, so 8 rows become 7 and no screen is started.
        tap(tree.findViewHolderForAdapterPosition(6)!!.itemView, R.id.ll_fist)
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals(7, tree.adapter!!.itemCount)
    }

    @Test
    fun newFriendBadge() {
        val a = user("13733000011", "甲")
        val b = user("13733000012", "乙")
        signIn(b)
        // 乙 sends 甲 a friend request before 甲 signs in.
        api().addFriend(mapOf("category" to "1", "userId" to a.id)).blockingFirst()
        signIn(a)

        val home = openHome()
        val badge = home.findViewById<View>(R.id.all_contact_number)
        // the home asks for the requests as it opens, before 联系人 is tapped
        Server.await { badge.visibility == View.VISIBLE }
        home.findViewById<TextView>(R.id.actionbar_2).performClick()
        // the tab asks for the requests twice: let the second reply land too
        Server.await { ApiServices.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        val tree = contacts(home).requireView().findViewById<RecyclerView>(R.id.rcy_list_friend)
        layout(tree)
        // The 验证消息 row shows its own request count.
        assertEquals(View.VISIBLE, row(tree, 0).findViewById<View>(R.id.friend_verification_num).visibility)

        // opening 验证消息 clears the badge
        row(tree, 0).findViewById<View>(R.id.ll_fist).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, badge.visibility)
        // Opening 验证消息 also sets the cached count back to 0.
        assertEquals(0, SharePreferenceManager.getCachedNewFriendNum())
        assertEquals(VerificationMessageActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // back on the home the request still waits: the badge again
        homeScreen.pause().resume()
        Server.await { badge.visibility == View.VISIBLE }
    }

    @Test
    fun answerFriendRequests() {
        val a = user("13733000021", "甲")
        val b = user("13733000022", "乙")
        val c = user("13733000023", "丙")
        signIn(b)
        // 乙 asks under category "2" and 丙 under category "1".
        api().addFriend(mapOf("category" to "2", "userId" to a.id)).blockingFirst()
        signIn(c)
        api().addFriend(mapOf("category" to "1", "userId" to a.id)).blockingFirst()
        signIn(a)

        val screen = Robolectric.buildActivity(VerificationMessageActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.friend_recommend_list_view)
        // Both requests are listed for 甲.
        Server.await { list.adapter?.count == 2 }
        layout(list)
        // newest first
        assertEquals("丙", listRow(list, 0).findViewById<TextView>(R.id.tv_item_name).text.toString())
        assertEquals("乙", listRow(list, 1).findViewById<TextView>(R.id.tv_item_name).text.toString())

        // Accepts 乙's request, which sits at row 1.
        listRow(list, 1).findViewById<Button>(R.id.btn_item_accept).performClick()
        // The layout inside the wait re-binds the rows, so the updated state text becomes visible.
        Server.await { layout(list); listRow(list, 1).findViewById<TextView>(R.id.tv_item_state).text == "已添加" }
        assertEquals(View.GONE, listRow(list, 1).findViewById<View>(R.id.btn_item_accept).visibility)
        listRow(list, 0).findViewById<Button>(R.id.btn_item_refuse).performClick()
        Server.await { layout(list); listRow(list, 0).findViewById<TextView>(R.id.tv_item_state).text == "已拒绝" }

        // 乙 is now a 亲密好友 on both sides, 丙 is not a friend
        assertEquals("2", friends.category(a, b))
        assertEquals("2", friends.category(b, a))
        assertNull(friends.category(a, c))
        // The refused request stays on the server with status "2".
        assertEquals("2", friends.request(c, a).status)
        val all = api().getAllFriends().blockingFirst().data
        // `additionalProp2` holds the friends in category "2"; only 乙 was accepted there.
        assertEquals(listOf("乙"), all.additionalProp2.map { it.nickName })
        // After both answers nothing is left waiting.
        assertTrue(api().friendReqList().blockingFirst().data.isEmpty())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun addFriendByQrCode() {
        val b = user("13733000032", "乙")
        val a = user("13733000031", "甲")
        signIn(a)
        val home = openHome()
        home.findViewById<TextView>(R.id.actionbar_2).performClick()

        // 乙's profile card code, saved to the gallery, picked on the scan screen
        val scan = pickCode(home, a, b.code())
        Server.await { scan.isFinishing }
        assertEquals("申请好友添加成功", Server.toast())
        // A request made by scanning is stored under category "1".
        assertEquals("1", friends.request(a, b).category)

        // a code that matches nobody
        val other = pickCode(home, a, "GG0")
        // The scan screen finishes whether the request succeeds or not; only the toast differs.
        Server.await { other.isFinishing }
        assertEquals("申请好友添加失败", Server.toast())
    }

    @Test
    fun profileAndFriendRequest() {
        // The profile fields come from the sign-in map; `me()` then returns the server user for
        // the current IM identity.
        val b = Server.signIn("13733000042", "ROLE_LANDLORD",
            mapOf("nickName" to "乙", "surname" to "李", "name" to "四", "region" to "东区", "address" to "河路1号")).let { me() }
        val a = user("13733000041", "甲")
        signIn(a)

        val profile = Robolectric.buildActivity(SearchFriendInfoActivity::class.java,
            Intent(app, SearchFriendInfoActivity::class.java).putExtra("serverUserId", b.id)).setup().get()
        Server.await { profile.findViewById<TextView>(R.id.tv_nickName).text.toString() == "昵称:乙" }
        // The full name is the surname followed by the given name.
        assertEquals("李四", profile.findViewById<TextView>(R.id.tv_userName).text.toString())
        // The city line joins the region and the address.
        assertEquals("东区河路1号", profile.findViewById<TextView>(R.id.tv_city).text.toString())

        profile.findViewById<View>(R.id.btn_addFriend).performClick()
        val next = shadowOf(profile).nextStartedActivity
        assertEquals(VerificationActivity::class.java.name, next.component!!.className)
        val verify = Robolectric.buildActivity(VerificationActivity::class.java, next).setup().get()
        // 家庭成员 is the radio button that sends category "3", as the assertion below shows.
        verify.findViewById<RadioButton>(R.id.rb_family).performClick()
        verify.findViewById<View>(R.id.btn_send).performClick()
        Server.await { verify.isFinishing }
        assertEquals("申请好友添加成功", Server.toast())
        assertEquals("3", friends.request(a, b).category)

        // 乙 sees it among the requests
        signIn(b)
        val screen = Robolectric.buildActivity(VerificationMessageActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.friend_recommend_list_view)
        Server.await { list.adapter?.count == 1 }
        layout(list)
        assertEquals("甲", listRow(list, 0).findViewById<TextView>(R.id.tv_item_name).text.toString())
    }

    @Test
    fun friendProfileThenChat() {
        val b = user("13733000052", "乙")
        val a = user("13733000051", "甲")
        befriend(b, a, "1")
        signIn(a)

        // 任务好友: the chat profile, its chat button and its settings button
        val info = Robolectric.buildActivity(ChatUserInfoActivity::class.java, Intent(app, ChatUserInfoActivity::class.java)
            .putExtra("fromContact", true).putExtra("targetId", b.id).putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY")).setup().get()
        Server.await { info.findViewById<TextView>(R.id.tv_nickName).text.toString() == "昵称:乙" }
        info.findViewById<Button>(R.id.btn_goToChat).performClick()
        // The chat and settings screens are started through the router from the application
        // context, so `startedScreen` reads them there.
        var next = startedScreen()
        assertEquals(ChatActivity::class.java.name, next.component!!.className)
        assertEquals(b.id, next.getStringExtra("targetId"))
        // The chat title is the friend's nickname.
        assertEquals("乙", next.getStringExtra("conv_title"))
        info.findViewById<View>(R.id.jmui_commit_btn).performClick()
        next = startedScreen()
        assertEquals(FriendSettingActivity::class.java.name, next.component!!.className)
        assertEquals(b.id, next.getStringExtra("serverUserId"))

        // 亲密好友 / 家庭成员: the friend profile with 发送消息
        val friend = Robolectric.buildActivity(FriendInfoActivity::class.java, Intent(app, FriendInfoActivity::class.java)
            .putExtra("fromContact", true).putExtra("targetId", b.id).putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY")).setup().get()
        Server.await { friend.findViewById<TextView>(R.id.tv_nickName).text.toString() == "昵称:乙" }
        // On this screen `btn_addFriend` is the 发送消息 button and opens the chat.
        friend.findViewById<TextView>(R.id.btn_addFriend).performClick()
        next = shadowOf(friend).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, next.component!!.className)
        assertEquals(b.id, next.getStringExtra("targetId"))
        assertEquals("乙", next.getStringExtra("conv_title"))
    }

    @Test
    fun chatWithUser() {
        val b = user("13733000062", "乙")
        val a = user("13733000061", "甲")
        signIn(b)
        // 乙 sends first, so 甲's chat opens on one stored message.
        val chatB = chat(a.id, "甲")
        send(chatB, "你好")
        // History is kept per owner; 甲's history with 乙 grows when 乙 sends.
        Server.await { friends.history(a, b.id).size == 1 }

        signIn(a)
        val chat = chat(b.id, "乙")
        val list = chat.findViewById<ListView>(R.id.lv_chat)
        Server.await { list.adapter.count == 1 }
        layout(list)
        // A received message is labelled with the sender's nickname, and one's own with 我.
        assertEquals("乙", listRow(list, 0).findViewById<TextView>(R.id.tv_chat_name).text.toString())
        assertEquals("你好", listRow(list, 0).findViewById<TextView>(R.id.tv_chat_content).text.toString())

        send(chat, "在的")
        Server.await { list.adapter.count == 2 }
        layout(list)
        assertEquals("我", listRow(list, 1).findViewById<TextView>(R.id.tv_chat_name).text.toString())
        assertEquals("在的", listRow(list, 1).findViewById<TextView>(R.id.tv_chat_content).text.toString())
        // The input is cleared after a successful send.
        assertEquals("", chat.findViewById<EditText>(R.id.et_chat).text.toString())

        // a picture from the gallery
        chat.findViewById<View>(R.id.btn_picture).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A four-byte file named .png; the checks below concern only the picture row and the
        // stored name.
        val picture = File(app.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Returns the file as the gallery's result for the pick request.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        Server.await { list.adapter.count == 3 }
        layout(list)
        assertEquals(View.VISIBLE, listRow(list, 2).findViewById<View>(R.id.iv_chat_picture).visibility)
        val sent = friends.history(b, a.id)
        // From 乙's side: two text messages ("1") and then the picture ("2").
        assertEquals(listOf("1", "1", "2"), sent.map { it.category })
        assertTrue(sent[2].content.endsWith(".png"))

        // clearing the history empties it for 甲 only
        titleAction(chat, "清空").performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_confirm).performClick()
        Server.await { list.adapter.count == 0 }
        assertEquals("聊天记录已清空", Server.toast())
        // Clearing removes 甲's history only; 乙 keeps all three.
        assertTrue(friends.history(a, b.id).isEmpty())
        assertEquals(3, friends.history(b, a.id).size)
    }

    @Test
    fun groupChats() {
        val c = user("13733000073", "丙")
        val a = user("13733000071", "甲")
        // 甲 is a member of the first group only, so 甲's group list should hold one entry.
        val group = friends.createGroup(c, "种植交流群", a)
        friends.createGroup(c, "别人的群")
        signIn(c)
        send(chat(group.id, "种植交流群"), "欢迎")
        // 丙's welcome message is already stored when 甲 opens the group.
        Server.await { friends.history(c, group.id).size == 1 }
        signIn(a)

        val home = openHome()
        val tree = friendTree(home)
        // Row 1 of the tree is 群聊.
        row(tree, 1).findViewById<View>(R.id.ll_fist).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(GroupActivity::class.java.name, next.component!!.className)

        val groups = Robolectric.buildActivity(GroupActivity::class.java, next).setup().get()
        val list = groups.findViewById<ListView>(R.id.lv_group)
        Server.await { list.adapter.count == 1 }
        layout(list)
        assertEquals("种植交流群", (listRow(list, 0) as TextView).text.toString())
        // `performItemClick` goes through the list's item click listener, as a tap on the row
        // would.
        list.performItemClick(listRow(list, 0), 0, 0)
        val open = shadowOf(groups).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, open.component!!.className)
        assertEquals("种植交流群", open.getStringExtra("conv_title"))

        // 丙's message is named after 丙; the group's chat reaches every member
        val chat = Robolectric.buildActivity(ChatActivity::class.java, open).setup().get()
        val notes = chat.findViewById<ListView>(R.id.lv_chat)
        // The layout inside the wait re-binds the rows until the message and its sender's name are
        // shown.
        Server.await { layout(notes); notes.adapter.count == 1 && listRow(notes, 0).findViewById<TextView>(R.id.tv_chat_name).text == "丙" }
        send(chat, "大家好")
        // 甲's message is stored in the group's history kept under 丙, after 丙's welcome.
        Server.await { friends.history(c, group.id).size == 2 }
        assertEquals("大家好", friends.history(c, group.id)[1].content)
    }

    @Test
    fun friendSettingsAndNonFriendCard() {
        val b = user("13733000082", "乙")
        val c = user("13733000083", "丙")
        val a = user("13733000081", "甲")
        // 乙 is a 亲密好友 and 丙 a 任务好友.
        befriend(b, a, "2")
        befriend(c, a, "1")
        signIn(a)

        // a 亲密好友's profile: 设置 in its title bar
        val home = openHome()
        val tree = friendTree(home)
        // Row 3 is 亲密好友; expanding it puts 乙 at row 4.
        row(tree, 3).performClick()
        row(tree, 4).findViewById<View>(R.id.ll_friend).performClick()
        val friend = Robolectric.buildActivity(FriendInfoActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        titleAction(friend, "设置").performClick()
        // The settings screen was started by the router, so its intent is on the application's
        // shadow.
        val settings = Robolectric.buildActivity(FriendSettingActivity::class.java, startedScreen()).setup().get()
        settings.findViewById<View>(R.id.btn_delete_friend).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_confirm).performClick()
        Server.await { settings.isFinishing }
        assertEquals("删除成功", Server.toast())
        // Deleting removes the friendship on both sides.
        assertNull(friends.category(a, b))
        assertNull(friends.category(b, a))
        assertTrue(api().getAllFriends().blockingFirst().data.additionalProp2.isEmpty())

        // the settings opened by their address, with the friend's server user id
        ARouter.getInstance().build(Uri.parse("guanggai://app/chat/setting?serverUserId=${c.id}")).navigation()
        val byUri = Robolectric.buildActivity(FriendSettingActivity::class.java, startedScreen()).setup().get()
        byUri.findViewById<View>(R.id.btn_delete_friend).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_confirm).performClick()
        Server.await { byUri.isFinishing }
        assertNull(friends.category(a, c))

        // a video's author who is no friend: the card with 加为好友
        ARouter.getInstance().build("/chat/friendinfo").withString("serverUserId", b.id).navigation()
        val next = startedScreen()
        assertEquals(GroupNotFriendActivity::class.java.name, next.component!!.className)
        val card = Robolectric.buildActivity(GroupNotFriendActivity::class.java, next).setup().get()
        Server.await { card.findViewById<TextView>(R.id.tv_nickName).text.toString() == "昵称:乙" }
        assertEquals("加为好友", card.findViewById<TextView>(R.id.btn_addFriend).text.toString())
        card.findViewById<View>(R.id.btn_addFriend).performClick()
        val verify = shadowOf(card).nextStartedActivity
        assertEquals(VerificationActivity::class.java.name, verify.component!!.className)
        // The request screen receives the card's user id.
        assertEquals(b.id, verify.getStringExtra("serverUserId"))
    }

    @Test
    fun friendAndGroupNotifications() {
        val b = user("13733000092", "乙")
        val c = user("13733000093", "丙")
        val a = user("13733000091", "甲")
        signIn(a)
        val home = openHome()
        val contacts = contacts(home)
        val badge = home.findViewById<View>(R.id.all_contact_number)
        val me = JGApplication.getUserEntry()
        // The app key of the signed-in IM user, passed with every event below.
        val key = JMessageClient.getMyInfo().appKey
        assertEquals(View.GONE, badge.visibility)

        // 乙 invites: a waiting request, the badge and the count
        JMessageClient.deliverEvent(ContactNotifyEvent(ContactNotifyEvent.Type.invite_received, "我是乙", b.id, key))
        Server.await { FriendRecommendEntry.getEntry(me, b.id, key) != null }
        assertEquals("invited", FriendRecommendEntry.getEntry(me, b.id, key).state)
        assertEquals("我是乙", FriendRecommendEntry.getEntry(me, b.id, key).reason)
        assertEquals(View.VISIBLE, badge.visibility)
        // After one invitation the cached count is 1, and the contacts view shows it in 新的朋友(1).
        assertEquals(1, SharePreferenceManager.getCachedNewFriendNum())
        assertTrue(texts(contacts.mContactsView).contains("新的朋友(1)"))

        // 乙 accepts 甲's invitation: a contact and a conversation
        JMessageClient.deliverEvent(ContactNotifyEvent(ContactNotifyEvent.Type.invite_accepted, "", b.id, key))
        Server.await { FriendEntry.getFriend(me, b.id, key) != null }
        assertEquals("accepted", FriendRecommendEntry.getEntry(me, b.id, key).state)
        assertNotNull(JMessageClient.getSingleConversation(b.id))
        // The contacts list now holds one contact.
        assertEquals(1, contacts.mContactsController.count)

        // 丙 invites, then refuses 甲
        JMessageClient.deliverEvent(ContactNotifyEvent(ContactNotifyEvent.Type.invite_received, "", c.id, key))
        Server.await { FriendRecommendEntry.getEntry(me, c.id, key) != null }
        // 丙 first invites and then declines; after both the count stands at 2.
        JMessageClient.deliverEvent(ContactNotifyEvent(ContactNotifyEvent.Type.invite_declined, "不认识", c.id, key))
        Server.await { FriendRecommendEntry.getEntry(me, c.id, key).state == "be_refused" }
        assertEquals(2, SharePreferenceManager.getCachedNewFriendNum())

        // 乙 deletes 甲
        JMessageClient.deliverEvent(ContactNotifyEvent(ContactNotifyEvent.Type.contact_deleted, "", b.id, key))
        Server.await { FriendEntry.getFriend(me, b.id, key) == null }
        // The deletion removes 乙 from the list, leaving no contacts.
        assertEquals(0, contacts.mContactsController.count)
        // 丙, no contact of 甲, deletes 甲
        JMessageClient.deliverEvent(ContactNotifyEvent(ContactNotifyEvent.Type.contact_deleted, "", c.id, key))
        // A deletion by someone who was never a contact is handled without adding anything; the
        // home stays open to the end.
        shadowOf(Looper.getMainLooper()).idle()

        // 丙 applies to join a group; then a join of 乙 is refused
        JMessageClient.deliverEvent(GroupApprovalEvent(GroupApprovalEvent.Type.apply_join_group, 77L, "想加入", c.id, key, listOf(c.id)))
        Server.await { GroupApplyEntry.getEntry(me, c.id, key) != null }
        assertEquals(3, SharePreferenceManager.getCachedNewFriendNum())
        assertTrue(texts(contacts.mContactsView).contains("新的朋友(3)"))
        JMessageClient.deliverEvent(GroupApprovalRefuseEvent(77L, key, listOf(b.id)))
        // A refused join is recorded for each user named in the event, here 乙.
        Server.await { RefuseGroupEntry.getEntry(me, b.id, key) != null }
        assertFalse(home.isFinishing)
    }

    @Test
    fun imOfflineAndAvatarsNotDownloaded() {
        val b = user("13733000122", "乙")
        val c = user("13733000123", "丙")
        val d = user("13733000124", "丁")
        val a = user("13733000121", "甲")
        signIn(a)
        // no network as the home opens: the IM friend list fails, the contacts still open
        JMessageClient.friendListFails = true
        val home = openHome()
        JMessageClient.friendListFails = false
        val contacts = contacts(home)
        val me = JGApplication.getUserEntry()
        val key = JMessageClient.getMyInfo().appKey
        // 丁's avatar is here, 乙's not downloaded yet, 丙 has none
        JMessageClient.setAvatar(d.id, "d", File(app.cacheDir, "d.png").path)
        JMessageClient.setAvatar(b.id, "b", null)

        // 丁 invites 丙 into a group; 丁 passes on 乙's request to join
        JMessageClient.deliverEvent(GroupApprovalEvent(GroupApprovalEvent.Type.invited_into_group, 78L, "", d.id, key, listOf(c.id)))
        Server.await { GroupApplyEntry.getEntry(me, c.id, key) != null }
        JMessageClient.deliverEvent(GroupApprovalEvent(GroupApprovalEvent.Type.apply_join_group, 78L, "想加入", d.id, key, listOf(b.id)))
        Server.await { GroupApplyEntry.getEntry(me, b.id, key) != null }
        // With no local avatar file for 乙, the entry's `toAvatar` stays null.
        assertNull(GroupApplyEntry.getEntry(me, b.id, key).toAvatar)
        // 乙 asks 甲 to be friends; 乙's join is refused
        JMessageClient.deliverEvent(ContactNotifyEvent(ContactNotifyEvent.Type.invite_received, "", b.id, key))
        Server.await { FriendRecommendEntry.getEntry(me, b.id, key) != null }
        JMessageClient.deliverEvent(GroupApprovalRefuseEvent(78L, key, listOf(b.id)))
        Server.await { RefuseGroupEntry.getEntry(me, b.id, key) != null }
        // The three notices so far show as 新的朋友(3).
        assertTrue(texts(contacts.mContactsView).contains("新的朋友(3)"))
    }

    @Test
    fun friendRequestRules() {
        val b = user("13733000102", "乙")
        val a = user("13733000101", "甲")
        befriend(b, a, "1")
        signIn(a)
        // Each pair is the request's target and the toast expected for it: oneself, then an
        // existing friend.
        for ((target, message) in listOf(a.id to "不能添加自己为好友", b.id to "对方已经是您的好友")) {
            val verify = Robolectric.buildActivity(VerificationActivity::class.java,
                Intent(app, VerificationActivity::class.java).putExtra("serverUserId", target)).setup().get()
            verify.findViewById<View>(R.id.btn_send).performClick()
            Server.await { Server.toast() == message }
            // A refused request keeps the screen open.
            assertFalse(verify.isFinishing)
        }
    }

    @Test
    fun chatRules() {
        val a = user("13733000111", "甲")
        signIn(a)
        // customer service answers like any user
        val service = chat("12345654321", "在线客服")
        send(service, "请问怎么退款")
        Server.await { friends.history(a, "12345654321").size == 1 }
        // an empty message is not sent
        send(service, "   ")
        // Idle, sleep and idle again give any send time to reach the server before the history is
        // counted.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, friends.history(a, "12345654321").size)
        // nobody to chat with
        chat("99999", "某人")
        // An unknown target makes the chat screen show 用户不存在.
        Server.await { Server.toast() == "用户不存在" }
    }

    // ---- helpers

    private fun user(phone: String, nickName: String): User {
        // Registers the user if the phone is new and leaves them signed in.
        Server.signIn(phone, "ROLE_COUNCILLOR", mapOf("nickName" to nickName))
        // Returns the server's user for the phone just registered.
        return server.userByPhone(phone)
    }

    /**
     * The server user whose id is the current IM user name.
     */
    private fun me(): User = server.userById(JMessageClient.getMyInfo().userName)

    /**
     * Signs in again with the user's phone and role only, without profile fields.
     */
    private fun signIn(u: User) = Server.signIn(u.phone, u.role)

    private fun api(): FriendServiceApi = ApiServices.getInstance().create(FriendServiceApi::class.java)

    /** [from] asks [to] to be friends under the category, and [to] accepts. */
    private fun befriend(from: User, to: User, category: String) {
        // The request goes out as `from`, and the acceptance as `to`.
        signIn(from)
        api().addFriend(mapOf("category" to category, "userId" to to.id)).blockingFirst()
        signIn(to)
        api().acceptFriend(mapOf("userId" to from.id)).blockingFirst()
    }

    private fun openHome(): MainActivity {
        // Kept so that tests can pause and resume the home later.
        homeScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = homeScreen.get()
        var tips: TipsDialogFragment? = null
        Server.await {
            tips = home.supportFragmentManager.fragments.filterIsInstance<TipsDialogFragment>().firstOrNull()
            tips?.dialog != null
        }
        // Closing the announcement is needed before the home's tabs can be used.
        tips!!.dialog!!.findViewById<TextView>(R.id.tv_commit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    private fun contacts(home: MainActivity): ContactsFragment {
        val pager = home.findViewById<ViewPager>(R.id.viewpager)
        // `android:switcher:<pager id>:1` is the tag a `FragmentPagerAdapter` gives to page 1,
        // which here is the contacts fragment.
        return home.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:1") as ContactsFragment
    }

    /** The contacts tab's friend tree, once its five categories are in. */
    private fun friendTree(home: MainActivity): RecyclerView {
        // `actionbar_2` opens the contacts tab.
        home.findViewById<TextView>(R.id.actionbar_2).performClick()
        val tree = contacts(home).requireView().findViewById<RecyclerView>(R.id.rcy_list_friend)
        // The tree is ready once its five top rows are in.
        Server.await { tree.adapter!!.itemCount == 5 }
        return tree
    }

    /** Saves the code as the profile card draws it and picks it from the gallery on the scan screen the contacts page opens. */
    private fun pickCode(home: MainActivity, u: User, code: String): CommonScanActivity {
        // One file per user, in the app's cache.
        val picture = File(app.cacheDir, "code-${u.id}.png")
        // A 200-pixel code compressed as PNG at quality 100.
        picture.outputStream().use { EncodingHandler.create2Code(code, 200).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The scan button on the contacts page opens the scan screen.
        contacts(home).requireView().findViewById<View>(R.id.iv_scan).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(CommonScanActivity::class.java.name, next.component!!.className)
        val scan = Robolectric.buildActivity(CommonScanActivity::class.java, next).setup().get()
        scan.findViewById<View>(R.id.qrcode_g_gallery).performClick()
        val pick = shadowOf(scan).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Returns the saved file as the gallery's pick result; the scan screen then decodes it and
        // sends the request.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        return scan
    }

    /**
     * The chat screen takes the target id and the title as extras.
     */
    private fun chat(targetId: String, title: String): ChatActivity = Robolectric.buildActivity(ChatActivity::class.java,
        Intent(app, ChatActivity::class.java).putExtra("targetId", targetId).putExtra("conv_title", title)).setup().get()

    private fun send(chat: ChatActivity, text: String) {
        // The send button reads the text from this field.
        chat.findViewById<EditText>(R.id.et_chat).setText(text)
        chat.findViewById<View>(R.id.btn_send).performClick()
    }

    /** The screen the router opened last (from the application context). */
    private fun startedScreen(): Intent {
        // Router navigation is posted to the main looper, so it runs before the intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Searches the whole content view depth-first for a text view with exactly this text. It
     * throws if none matches.
     */
    private fun titleAction(activity: Activity, text: String): View =
        views(activity.findViewById(android.R.id.content)).first { it is TextView && it.text.toString() == text }

    /**
     * Lists the view and all its descendants in preorder.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * The texts of every text view under the view, in the same order.
     */
    private fun texts(v: View): List<String> = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * The width is always 1080; the height defaults to 1920 and is lowered to make a short window.
     */
    private fun layout(v: View, height: Int = 1920) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, height)
    }

    /** A finger's tap on a row: its inner part takes it if that is clickable, else the row itself. */
    private fun tap(row: View, inner: Int) {
        (row.findViewById<View>(inner).takeIf { it.isClickable } ?: row).performClick()
    }

    private fun row(tree: RecyclerView, position: Int): View {
        // Lays the tree out on every call, so the rows are bound for the current data.
        layout(tree)
        // Throws if the position is not laid out.
        return tree.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun rowText(tree: RecyclerView, position: Int, id: Int): String? {
        // Unlike `row`, this returns null when the position has no holder.
        layout(tree)
        return tree.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(id)?.text?.toString()
    }

    /**
     * Child index = position − first visible position; e.g. position 3 with first visible 2 gives
     * child 1.
     */
    private fun listRow(list: ListView, position: Int): View = list.getChildAt(position - list.firstVisiblePosition)
}
