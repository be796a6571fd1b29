/*
 * Robolectric tests that drive the app's address, feedback and station-message screens against the
 * shared `Server` object, and then check what those screens sent by reading its users, addresses,
 * orders, feedbacks and notices. Each test starts with `signIn`, which creates or logs in the user
 * and stores the phone and nickName in `SpUtils`. It then builds activities with
 * `Robolectric.buildActivity`, fills and clicks their views, and checks toasts through
 * `Server.toast()`. A screen started for result is found with `startedForResult`, built from that
 * same intent, and its result is handed back to the caller with `receiveResult`. A `RecyclerView`
 * must go through `layout` before `row` or `text` can reach its view holders, and the dialog, list
 * and row helpers at the end do the view lookups.
 */
package com.tordarix.guanggai

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.base.SpUtils
import com.hjq.base.ninegridview.NineGridView
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tordarix.activitieslibrary.ActivitiesDetailsActivity
import com.tordarix.guanggai.ui.activityStudy.logistics.SharingLogisticsDetailsActivity
import com.tordarix.guanggai.ui.activityStudy.mine.AddressActivity
import com.tordarix.guanggai.ui.activityStudy.mine.FeedbackActivity
import com.tordarix.guanggai.ui.activityStudy.mine.MyMaterialActivity
import com.tordarix.guanggai.ui.activityStudy.mine.UpdateAddressActivity
import com.tordarix.guanggai.ui.activityStudy.mine.UpdateSiteActivity
import com.tordarix.guanggai.ui.activityStudy.xintiandi.PayActivity
import com.tordarix.guanggai.ui.activityStudy.xintiandi.TaskRushDetailActivity
import com.tordarix.guanggai.ui.fragment.mine.RedPointNoticeActivity
import com.tordarix.library_order.OrderToBePaidDetailActivity
import com.tordarix.mvp.iview.NoticeModel
import com.tordarix.stubserver.User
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

/** The home address, the address book, feedback and station messages. */
@RunWith(RobolectricTestRunner::class)
class AddressTest {

    /**
     * Application context, used to build the launch intents and as the `SpUtils` context in
     * `signIn`.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shared `Server` instance; the assertions read back from it what each screen sent.
     */
    private val server = Server.get()

    @Test
    fun changeHomeAddress() {
        // A landlord with `home = true`, so the user already has the registered address that
        // `signIn` supplies.
        val me = signIn("13788000001", "ROLE_LANDLORD", home = true)
        // settings open it with the address id userInfo gives
        val screen = Robolectric.buildActivity(UpdateAddressActivity::class.java,
            Intent(app, UpdateAddressActivity::class.java).putExtra("addressId", me.addressModel()["id"] as String)).setup().get()
        // For `ROLE_LANDLORD` the label is 庄园地址; `addressRules` checks that a councillor gets
        // 府邸地址.
        assertEquals("庄园地址", screen.findViewById<TextView>(R.id.tv_addressType).text)

        // Five names, one per picker level; the label becomes all of them joined with no
        // separator.
        pickRegion(screen, R.id.tv_selce_site, "江苏省", "南京市", "江宁区", "秣陵街道", "殷巷社区")
        assertEquals("江苏省南京市江宁区秣陵街道殷巷社区", screen.findViewById<TextView>(R.id.tv_selce_site).text)
        screen.findViewById<EditText>(R.id.et_site_xx).setText("殷巷8号")
        screen.findViewById<View>(R.id.tv_ok).performClick()
        // The screen only finishes after submitting, and the success toast is checked once that
        // has happened.
        Server.await { screen.isFinishing }
        assertEquals("地址修改成功", Server.toast())
        // The four picked names and the detail text are stored as entered, while `regionId` is
        // expected as the fixed value shown rather than as a picked name.
        assertEquals(listOf("江苏省", "南京市", "江宁区", "秣陵街道", "320115001001", "殷巷8号"),
            listOf(me.province, me.city, me.region, me.town, me.regionId, me.address))

        // the profile card shows it
        val card = Robolectric.buildActivity(MyMaterialActivity::class.java).setup().get()
        // The profile card joins region and detail only, so 江宁区 plus 殷巷8号 gives 江宁区殷巷8号.
        Server.await { card.findViewById<TextView>(R.id.tv_site).text == "江宁区殷巷8号" }
    }

    @Test
    fun addressBook() {
        // A councillor without a registered home, so the address book starts out empty.
        val me = signIn("13788000011", "ROLE_COUNCILLOR")
        val list = Robolectric.buildActivity(AddressActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rec_list)
        val adapter = rows.adapter as BaseQuickAdapter<*, *>
        // The empty view only shows after the first load returns no rows; `firstText` then reads
        // its first `TextView`.
        Server.await { adapter.hasEmptyView() }
        assertEquals("还没有地址哦", firstText(adapter.emptyLayout!!))

        // 添加: two addresses, the first as default
        addAddress(list, "李四", "13788000012", listOf("浙江省", "杭州市", "余杭区", "仓前街道", "葛巷村"), "葛巷村1号", default = true)
        // With `default = false` the switch is left untouched, so this address is not the default.
        addAddress(list, "王五", "13788000013", listOf("浙江省", "宁波市", "海曙区", "南门街道", "柳汀社区"), "柳汀街2号", default = false)
        Server.await { adapter.data.size == 2 }
        // Without this measure and layout pass, `findViewHolderForAdapterPosition` would return
        // null and `row` would throw.
        layout(rows)
        // `tv_name` in the row layout comes from the mvp module's `R`, not the app's.
        assertEquals(listOf("李四", "王五"), (0..1).map { text(rows, it, com.tordarix.mvp.R.id.tv_name) })
        // A row shows region plus detail: 余杭区 + 葛巷村1号 → 余杭区葛巷村1号.
        assertEquals("余杭区葛巷村1号", text(rows, 0, R.id.tv_addres))
        // `tv_give` is visible only on the default address's row.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById<View>(R.id.tv_give).visibility)
        assertEquals(View.GONE, row(rows, 1).findViewById<View>(R.id.tv_give).visibility)

        // 修改 the second: its details load, a new detail and 默认 make it the default
        row(rows, 1).findViewById<View>(R.id.iv_update).performClick()
        // The edit button starts `UpdateSiteActivity` for result, and that same intent builds the
        // screen so it loads this address.
        val edit = startedForResult(list, UpdateSiteActivity::class.java)
        val site = Robolectric.buildActivity(UpdateSiteActivity::class.java, edit).setup().get()
        Server.await { site.findViewById<EditText>(R.id.et_set_site).text.toString() == "柳汀街2号" }
        assertEquals("王五", site.findViewById<EditText>(R.id.tv_name).text.toString())
        site.findViewById<EditText>(R.id.et_set_site).setText("柳汀街9号")
        // Toggling the switch on an existing address makes it the default.
        site.findViewById<View>(R.id.sb_test_switch).performClick()
        site.findViewById<View>(R.id.tv_ok).performClick()
        Server.await { site.isFinishing }
        assertEquals("修改地址成功", Server.toast())
        // Handing the result back makes the list reload, which is how the edited detail reaches
        // row 1.
        shadowOf(list).receiveResult(edit, shadowOf(site).resultCode, shadowOf(site).resultIntent)
        // `book` is taken once, and the check at 114 reads the same object again after the delete.
        val book = server.addresses(me)
        Server.await { adapter.data.size == 2 && text(rows, 1, R.id.tv_addres) == "海曙区柳汀街9号" }
        // The first address loses its default once the second is made default, so the flags read
        // "0", "1".
        assertEquals(listOf("0", "1"), book.map { it["isDefault"] })
        // Only the detail was edited, so town and `regionId` keep the values from when the address
        // was added.
        assertEquals(listOf("南门街道", "330203001002"), listOf(book[1]["town"], book[1]["regionId"]))

        // 删除 the first after confirming
        row(rows, 0).findViewById<View>(R.id.ll_del).performClick()
        // The confirmation dialog is found by its confirm button id rather than by its message.
        val confirm = awaitDialog(R.id.tv_dialog_confirm)
        assertEquals("确定要删除嘛？", confirm.findViewById<TextView>(R.id.tv_dialog_message).text)
        confirm.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        Server.await { Server.toast() == "数据删除成功" && adapter.data.size == 1 }
        assertEquals(listOf("王五"), book.map { it["name"] })
        // opened from settings, tapping a row picks nothing
        row(rows, 0).performClick()
        assertFalse(list.isFinishing)
    }

    @Test
    fun deleteWhenTheNetworkFails() {
        val me = signIn("13788000071", "ROLE_COUNCILLOR")
        addAddressOnServer(me, "李四", "13788000072", "葛巷村1号")
        val list = Robolectric.buildActivity(AddressActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rec_list)
        Server.await { (rows.adapter as BaseQuickAdapter<*, *>).data.size == 1 }
        layout(rows)
        // Inside this block the `removeDetail` call fails, so the delete surfaces as a
        // connection-failure toast.
        Server.failing("removeDetail", null) {
            row(rows, 0).findViewById<View>(R.id.ll_del).performClick()
            awaitDialog(R.id.tv_dialog_confirm).findViewById<View>(R.id.tv_dialog_confirm).performClick()
            Server.await { Server.toast()?.startsWith("Failed to connect") == true }
        }
        // The failed delete leaves the server's book unchanged, with one address.
        assertEquals(1, server.addresses(me).size)
    }

    @Test
    fun pickAddressAtCheckout() {
        val goods = server.addGoods(otherUser("13788000021"), "1", "新米", "10", 5)
        val me = signIn("13788000022", "ROLE_COUNCILLOR", home = true)
        // The balance is set directly on the user record so that the 余额 payment further down can
        // complete.
        me.balance = 50.0
        val pay = Robolectric.buildActivity(PayActivity::class.java,
            Intent(app, PayActivity::class.java).putExtra("id", goods["id"] as String)).setup().get()
        // the registered address is the default
        Server.await { pay.findViewById<TextView>(R.id.tv_addres_site).text == "幸福路1号" }

        // another address in the book, picked from the checkout's address list
        addAddressOnServer(me, "收货人", "13788000023", "葛巷村5号")
        // The address row opens `AddressActivity` for result, with `chooseAddress` set to
        // "payActivity".
        pay.findViewById<View>(R.id.ll_address).performClick()
        val request = startedForResult(pay, AddressActivity::class.java)
        assertEquals("payActivity", request.getStringExtra("chooseAddress"))
        val list = Robolectric.buildActivity(AddressActivity::class.java, request).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rec_list)
        // Two rows: the registered home address and the one just added through the API.
        Server.await { (rows.adapter as BaseQuickAdapter<*, *>).data.size == 2 }
        layout(rows)
        // In choose mode a tap finishes the list with result code 101 and returns the tapped
        // address.
        row(rows, 1).performClick()
        assertTrue(list.isFinishing)
        assertEquals(101, shadowOf(list).resultCode)
        // Passing the result back is what updates the checkout's address and name labels.
        shadowOf(pay).receiveResult(request, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertEquals("余杭区葛巷村5号", pay.findViewById<TextView>(R.id.tv_addres_site).text)
        assertEquals("收货人", pay.findViewById<TextView>(R.id.tv_address_name).text)

        // the order goes to the picked address
        pay.findViewById<View>(R.id.tv_pay).performClick()
        // The payment-method dialog is found by its container of `TextView` choices.
        val methods = awaitDialog(R.id.ll_dialog_select)
        val choices = methods.findViewById<ViewGroup>(R.id.ll_dialog_select)
        (0 until choices.childCount).map { choices.getChildAt(it) as TextView }.first { it.text == "余额" }.performClick()
        methods.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        // Orders store `creator` as a `Long`, hence the `toLong()`; the test waits for this user's
        // order to reach status "3".
        Server.await { server.orders().any { it["creator"] == me.id.toLong() && it["status"] == "3" } }
        val order = server.orders().single { it["creator"] == me.id.toLong() }
        // `receiverAddr` is a nested map whose `address` is the detail of the picked address, not
        // the registered one.
        assertEquals("葛巷村5号", (order["receiverAddr"] as Map<*, *>)["address"])
    }

    @Test
    fun addressRules() {
        signIn("13788000031", "ROLE_COUNCILLOR")
        // the home address of a 员外 is his 府邸
        val home = Robolectric.buildActivity(UpdateAddressActivity::class.java,
            Intent(app, UpdateAddressActivity::class.java).putExtra("addressId", "")).setup().get()
        // An empty `addressId` still shows the role's home type, and a councillor gets 府邸地址.
        assertEquals("府邸地址", home.findViewById<TextView>(R.id.tv_addressType).text)

        // each blank field gets its toast and nothing is sent
        val site = Robolectric.buildActivity(UpdateSiteActivity::class.java).setup().get()
        val me = server.userByPhone("13788000031")
        // The order matters: each click fails on the first blank field, then that field is filled
        // with " x " so the next click reaches the next check. After the loop, name, phone and
        // detail are filled but no region is picked.
        for ((field, message) in listOf(R.id.tv_name to "姓名不能为空", R.id.tv_tap to "手机号不能为空", R.id.et_set_site to "详情地址不能为空")) {
            site.findViewById<View>(R.id.tv_ok).performClick()
            assertEquals(message, Server.toast())
            site.findViewById<EditText>(field).setText(" x ")
        }
        // without a region the server refuses it
        site.findViewById<EditText>(R.id.tv_tap).setText("13788000032")
        site.findViewById<View>(R.id.tv_ok).performClick()
        Server.await { Server.toast() == "请选择所在地区" }
        assertFalse(site.isFinishing)
        assertTrue(server.addresses(me).isEmpty())
    }

    @Test
    fun sendFeedback() {
        val me = signIn("13788000041", "ROLE_COUNCILLOR")
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val grid = screen.findViewById<NineGridView>(R.id.ng_minor)
        screen.findViewById<EditText>(R.id.et_title).setText("建议")
        screen.findViewById<EditText>(R.id.et_content).setText("希望增加夜间模式")

        // the add cell opens the gallery; two pictures come back into the grid
        grid.getChildAt(grid.childCount - 1).performClick()
        // The grid's last child is the add cell, and it starts an activity from the
        // picture-selector library.
        assertTrue(shadowOf(screen).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib"))
        // Two temporary `.jpg` files of 100 and 200 bytes become the picked media.
        val pictures = (1..2).map { i ->
            LocalMedia().apply { path = File.createTempFile("fb$i", ".jpg").apply { writeBytes(ByteArray(100 * i)) }.path }
        }
        // The selector's static result listener is called directly, as the gallery would on
        // returning.
        PictureSelectionConfig.listener.onResult(pictures)
        assertEquals(2, grid.dataList.size)
        // Three children: two pictures plus the add cell, which stays last.
        assertEquals(3, grid.childCount)

        screen.findViewById<View>(R.id.tv_update).performClick()
        Server.await { screen.isFinishing }
        assertEquals("反馈成功", Server.toast())
        // Feedbacks store `creator` with the same type as `me.id`, so no conversion is needed
        // here, unlike with orders.
        val sent = server.feedbacks().single { it["creator"] == me.id }
        assertEquals(listOf("建议", "希望增加夜间模式"), listOf(sent["name"], sent["content"]))
        assertEquals(2, (sent["pictures"] as List<*>).size)
    }

    @Test
    fun feedbackRules() {
        val me = signIn("13788000051", "ROLE_LANDLORD")
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.tv_update).performClick()
        // An empty title is checked first, before the content.
        assertEquals("请输入标题", Server.toast())
        screen.findViewById<EditText>(R.id.et_title).setText("标题")
        // Content made only of spaces counts as blank, so the content toast shows and nothing is
        // sent.
        screen.findViewById<EditText>(R.id.et_content).setText("  ")
        screen.findViewById<View>(R.id.tv_update).performClick()
        assertEquals("请输入反馈内容", Server.toast())
        assertTrue(server.feedbacks().none { it["creator"] == me.id })

        // without pictures it is sent with none
        screen.findViewById<EditText>(R.id.et_content).setText("内容")
        screen.findViewById<View>(R.id.tv_update).performClick()
        Server.await { screen.isFinishing }
        // Sent without pictures, the record still has a `pictures` list, just an empty one.
        assertEquals(0, (server.feedbacks().single { it["creator"] == me.id }["pictures"] as List<*>).size)
    }

    @Test
    fun stationMessages() {
        val me = signIn("13788000061", "ROLE_LANDLORD")
        // Twelve older category-"1" notices, added first so that they sort below the four added
        // next.
        repeat(12) { server.addNotice(me, "旧消息$it", "内容$it", "1", "o0") }
        for ((category, target) in listOf("1" to "o1", "2" to "s2", "3" to "a3", "4" to "t4")) {
            server.addNotice(me, "消息$category", "去看看$category", category, target)
        }
        // A notice for another user; it must never appear in this user's list.
        server.addNotice(otherUser("13788000062"), "别人的", "", "1", "x")

        val screen = Robolectric.buildActivity(RedPointNoticeActivity::class.java).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST")
        val adapter = rows.adapter as BaseQuickAdapter<NoticeModel, *>
        // The first page brings 15 of this user's 16 notices, newest first: 消息4, 消息3, 消息2, 消息1.
        Server.await { adapter.data.size == 15 }
        assertEquals(listOf("消息4", "消息3", "消息2", "消息1"), adapter.data.take(4).map { it.title })
        // the next page brings the last one
        adapter.loadMoreModule.loadMoreToLoading()
        Server.await { adapter.data.size == 16 }
        assertTrue(adapter.data.none { it.title == "别人的" })
        layout(rows)
        // A row shows the notice's content in `tv_content`, not its title.
        assertEquals("去看看4", text(rows, 0, R.id.tv_content))

        // a tap marks it read and opens its target by category
        val opened = listOf(Triple(TaskRushDetailActivity::class.java, "id", "t4"),
            Triple(ActivitiesDetailsActivity::class.java, "activityId", "a3"),
            Triple(SharingLogisticsDetailsActivity::class.java, "param2", "s2"),
            Triple(OrderToBePaidDetailActivity::class.java, "orderId", "o1"))
        // Rows 0 to 3 hold categories 4, 3, 2 and 1, so each row's tap is matched against the
        // triple in the same position: target class, extra name and target id.
        for ((i, expected) in opened.withIndex()) {
            row(rows, i).performClick()
            val next = shadowOf(screen).nextStartedActivity
            assertEquals(expected.first.name, next.component!!.className)
            assertEquals(expected.third, next.getStringExtra(expected.second))
        }
        // Each of the four tapped notices is marked read ("1") on the server.
        Server.await { server.notices().filter { it["receiver"] == me.id && it["isRead"] == "1" }.size == 4 }

        // long-press → confirm → deleted, the list reloads
        val first = adapter.data[0].id
        // A long press on the first row opens the delete confirmation, which has a `btn_ok`.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val confirm = awaitDialog(R.id.btn_ok)
        assertEquals("确定删除该消息吗？", confirm.findViewById<TextView>(R.id.tv_content).text)
        confirm.findViewById<View>(R.id.btn_ok).performClick()
        // After deleting, the list reloads to 15 with 消息3 now first.
        Server.await { Server.toast() == "消息删除成功" && adapter.data.size == 15 && adapter.data[0].title == "消息3" }
        assertTrue(server.notices().none { it["id"] == first })
    }

    // ---- helpers

    /** Signs in as the login screen does and keeps what it stores (name, phone); "home" registers 幸福路1号. */
    private fun signIn(phone: String, role: String, home: Boolean = false): User {
        // With `home` set, a fixed address map with nickName 张三 is registered; without it, the map
        // is empty.
        Server.signIn(phone, role, if (home) mapOf("province" to "浙江省", "city" to "杭州市", "region" to "城关镇",
            "address" to "幸福路1号", "nickName" to "张三") else emptyMap())
        val me = server.userByPhone(phone)!!
        // The same keys the login screen writes, so screens reading `SpUtils` see this user.
        SpUtils.putString(app, "phone", me.phone)
        SpUtils.putString(app, "nickName", me.nickName)
        return me
    }

    /** Taps 添加 on the list and fills the new address in, the region picked by name. */
    private fun addAddress(list: AddressActivity, name: String, phone: String, region: List<String>, detail: String, default: Boolean) {
        // On the address list, `tv_ok` is the 添加 button.
        list.findViewById<View>(R.id.tv_ok).performClick()
        val request = startedForResult(list, UpdateSiteActivity::class.java)
        val site = Robolectric.buildActivity(UpdateSiteActivity::class.java, request).setup().get()
        site.findViewById<EditText>(R.id.tv_name).setText(name)
        site.findViewById<EditText>(R.id.tv_tap).setText(phone)
        pickRegion(site, R.id.tv_sites, *region.toTypedArray())
        // The region label is the picked names joined with no separator.
        assertEquals(region.joinToString(""), site.findViewById<TextView>(R.id.tv_sites).text)
        site.findViewById<EditText>(R.id.et_set_site).setText(detail)
        // One click turns the default switch on; it is never clicked twice.
        if (default) site.findViewById<View>(R.id.sb_test_switch).performClick()
        site.findViewById<View>(R.id.tv_ok).performClick()
        Server.await { site.isFinishing }
        assertEquals("添加地址成功", Server.toast())
        // Returning the result makes the list reload with the new address.
        shadowOf(list).receiveResult(request, shadowOf(site).resultCode, shadowOf(site).resultIntent)
    }

    /** Another registered user, not signed in. */
    private fun otherUser(phone: String): User = server.userByPhone(phone) ?: User().apply {
        id = server.nextId(); this.phone = phone; password = "secret1"; name = "农"; surname = "王"; nickName = "王农"
        type = "0"; role = "ROLE_LANDLORD"; city = "杭州市"; region = "余杭区"; address = "仓前1号"
        server.users().add(this)
    }

    /** An address the user added earlier (through the app's own API). */
    private fun addAddressOnServer(me: User, name: String, phone: String, detail: String) {
        // The request goes through the app's own API client, so it is sent as the signed-in user.
        // The region fields are fixed and `isDefault` is "0", and `blockingFirst` waits for the
        // reply.
        com.hjq.base.ApiServices.getInstance().create(com.tordarix.mvp.iview.AddressServiceApi::class.java).addAddress(mapOf(
            "name" to name, "phone" to phone, "province" to "浙江省", "city" to "杭州市", "region" to "余杭区",
            "town" to "仓前街道", "regionId" to "330110002001", "address" to detail, "isDefault" to "0")).blockingFirst()
        // The new address is expected last in the user's book.
        assertEquals(name, server.addresses(me).last()["name"])
    }

    /** Taps through the region picker's levels by name; the last pick closes it. */
    private fun pickRegion(screen: Activity, id: Int, vararg names: String) {
        screen.findViewById<View>(id).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The first `ListView` found depth-first in the picker dialog's window.
        val list = find(dialog.window!!.decorView, ListView::class.java)!!
        for (name in names) {
            // The adapter is read again on every pass because each pick replaces the list's
            // content with the next level.
            val adapter = list.adapter
            // `first` throws if a name is missing from the current level, which fails the test at
            // that name.
            val i = (0 until adapter.count).first { adapter.getItem(it) == name }
            // A freshly made row view stands in for the tapped item; position and id come from the
            // adapter.
            list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i))
        }
        // Only the last level's pick closes the dialog.
        assertFalse(dialog.isShowing)
    }

    /**
     * Drains the queue of activities started for result until one matches `cls`; any others are
     * consumed and dropped. If the queue empties first, it throws `AssertionError`.
     */
    private fun startedForResult(activity: Activity, cls: Class<*>): Intent {
        while (true) {
            val next = shadowOf(activity).nextStartedActivityForResult ?: throw AssertionError("${cls.simpleName} not started")
            if (next.intent.component?.className == cls.name) return next.intent
        }
    }

    private fun awaitDialog(id: Int): Dialog {
        var dialog: Dialog? = null
        Server.await {
            // The last showing dialog that contains `id`, so an older dialog without that view is
            // skipped.
            dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View?>(id) != null }
            dialog != null
        }
        return dialog!!
    }

    /**
     * Needs a prior `layout`; an unbound position makes the `!!` throw.
     */
    private fun row(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView

    private fun text(rv: RecyclerView, i: Int, id: Int): String {
        // Laid out first, so calls after an adapter change read the current rows.
        layout(rv)
        return row(rv, i).findViewById<TextView>(id).text.toString()
    }

    private fun layout(rv: RecyclerView) {
        // A fixed 1080×1920 exact size, large enough to bind all the rows the tests read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
    }

    /**
     * Depth-first: returns the text of the first `TextView` found, or null if there is none.
     */
    private fun firstText(view: View): String? = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { firstText(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /**
     * The view itself is checked before its children, and the first match in depth-first order
     * wins.
     */
    private fun <T : View> find(view: View, cls: Class<T>): T? = when {
        cls.isInstance(view) -> cls.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), cls) }.firstOrNull()
        else -> null
    }
}
