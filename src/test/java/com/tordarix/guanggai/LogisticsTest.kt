/*
 * Robolectric tests walk shared shippings through the app: the three list tabs and their red dots,
 * changing the freight, grabbing, picking up, paying the freight, delivering with the receive
 * code, self-delivery, creating a shipping, and the cases the server refuses. Setup calls the
 * app's own Retrofit interfaces through ApiServices under whichever user is signed in last, so
 * only the step under test goes through the UI. Each shipping is the mutable map found under
 * "shipping" in an order map from OrderApi.ship, and tests read and write its fields (status,
 * shipper, amount, msgCode) directly. Detail screens are built from intents that carry the list
 * name as param1, the id as param2 and a ShipState.
 */
package com.tordarix.guanggai

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.hjq.base.ApiServices
import com.hjq.base.pay.RxBus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tordarix.guanggai.chat.activity.ChatActivity
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.ui.activityStudy.LoginActivity
import com.tordarix.guanggai.ui.activityStudy.logistics.CreateNewLogisticsActivity
import com.tordarix.guanggai.ui.activityStudy.logistics.PersonallyLogisticsDetailsActivity
import com.tordarix.guanggai.ui.activityStudy.logistics.SharedLogisticsFragment
import com.tordarix.guanggai.ui.activityStudy.logistics.SharingLogisticsDetailsActivity
import com.tordarix.guanggai.ui.activityStudy.xintiandi.LogisticsGrabSheetActivity
import com.tordarix.mvp.iview.DeliveryModel
import com.tordarix.mvp.iview.DeliveryServiceApi
import com.tordarix.mvp.iview.OrderService
import com.tordarix.mvp.iview.ProductServiceApi
import com.tordarix.stubserver.LogisticsApi
import com.tordarix.stubserver.OrderApi
import com.tordarix.stubserver.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Shared logistics lists, working a shared shipping, self-delivery, grabbing and creating shippings. */
@RunWith(RobolectricTestRunner::class)
class LogisticsTest {
    /**
     * One shared stub; its users, goods and shippings persist across the calls each test makes.
     */
    private val server = Server.get()
    /**
     * Gives direct access to the stub's shippings and to its count of red-dot requests.
     */
    private val logistics = LogisticsApi.of(server)

    @Test
    fun sharedLogisticsListsWithRedDots() {
        // Seller 01's own shipping, still waiting to be grabbed.
        val mine = shipping(shippedOrder("13744000001", "13744000002", "糯米", 2, "5"))
        val grabbed = shipping(shippedOrder("13744000003", "13744000002", "稻种", 2, "8"))
        val done = shipping(shippedOrder("13744000003", "13744000002", "化肥", 2, "3"))
        val zz = signIn("13744000001", "ROLE_LANDLORD")
        // Marks user 01 as the shipper of the other two shippings, so they show on 01's grabbed
        // lists.
        grabbed["shipper"] = zz.id
        done["shipper"] = zz.id
        // Status "4" puts this shipping on the third list.
        done["status"] = "4"

        // Position 2 is the 共享物流 page for a 庄主.
        val page = sharedLogistics(Server.openHome(), 2)
        val waiting = list(page, 0)
        assertEquals(listOf("糯米"), names(waiting))
        assertEquals(listOf("稻种"), names(list(page, 1)))
        assertEquals(listOf("化肥"), names(list(page, 2)))
        val tabs = page.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The first two tabs show a dot of 1; the third shows no visible dot, read as "".
        assertEquals(listOf("1", "1", ""), (0..2).map { red(tabs, it) })

        // back on the first tab, as the user is to tap its row (the pager may have let its page go)
        row(list(page, 0), 0).performClick()
        // The row tap starts the details with the list name and the shipping id.
        val next = started(page.requireActivity(), SharingLogisticsDetailsActivity::class.java)
        assertEquals("我发出的待抢物流单", next.getStringExtra("param1"))
        assertEquals(mine["id"], next.getStringExtra("param2"))
        val details = Robolectric.buildActivity(SharingLogisticsDetailsActivity::class.java, next).setup().get()
        // Loaded details for the sender's waiting shipping offer changing the freight.
        Server.await { details.text(R.id.tv_name) == "糯米" }
        assertEquals("修改物流费", details.text(R.id.tv_2))
    }

    @Test
    fun redDotsAskedOnceAfterComingBack() {
        signIn("13744000081", "ROLE_LANDLORD")
        val page = sharedLogistics(Server.openHome(), 2)
        // Settles first, so only requests caused by the post below are counted.
        var before = countsAsked()
        RxBus.getDefault().post(Intent().putExtra("actionType", "红点提示"))
        // The number of count requests a single "红点提示" post causes.
        val asked = countsAsked() - before
        // the user leaves the page and comes back three times
        repeat(3) {
            // Moves the page to STARTED and back to RESUMED, as leaving and returning does.
            for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED))
                page.parentFragmentManager.beginTransaction().setMaxLifecycle(page, state).commitNow()
        }
        before = countsAsked()
        RxBus.getDefault().post(Intent().putExtra("actionType", "红点提示"))
        // After three returns, one post still causes the same number of requests, e.g. 1 before
        // and 1 after.
        assertEquals(asked, countsAsked() - before)
    }

    @Test
    fun changeTheFreightWhileWaiting() {
        // Sold with a freight of "5".
        val sh = shipping(shippedOrder("13744000011", "13744000012", "小麦", 2, "5"))
        signIn("13744000011", "ROLE_LANDLORD")
        // ShipState "1" with the sender's waiting list shows cancel and change-freight actions.
        val details = details("我发出的待抢物流单", sh["id"] as String, "1")
        Server.await { details.text(R.id.tv_name) == "小麦" }
        assertEquals("收货人地址：城关镇幸福路12号", details.text(R.id.tv_toAddress))
        assertEquals("取消订单", details.text(R.id.tv_1))
        assertEquals("修改物流费", details.text(R.id.tv_2))

        details.findViewById<View>(R.id.tv_2).performClick()
        val dialog = awaitDialog(R.id.et_fee)
        // An empty fee is refused on the client with a toast, and the dialog stays open.
        dialog.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请输入物流费用", Server.toast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.et_fee).setText("12")
        dialog.findViewById<View>(R.id.tv_commit).performClick()
        Server.await { Server.toast() == "物流费用修改成功" }
        // The new fee replaces the shipping's amount as the string "12".
        assertEquals("12", sh["amount"])
        assertFalse(details.isFinishing)
    }

    @Test
    fun pickUpPayTheFreightAndDeliver() {
        // Sold for 20 with a freight of 8.
        val order = shippedOrder("13744000021", "13744000022", "玉米", 2, "8")
        val sh = shipping(order)
        val courier = signIn("13744000023", "ROLE_COUNCILLOR")
        // The courier grabs through the API, with his token from the sign-in just before.
        api().grabShipping(mapOf("shippingId" to sh["id"] as String)).blockingFirst()

        // the courier picks the goods up, and can contact the sender
        val pick = details("我抢到的物流单", sh["id"] as String, "1")
        Server.await { pick.text(R.id.tv_name) == "玉米" }
        pick.findViewById<View>(R.id.iv_chat).performClick()
        val chat = started(pick, ChatActivity::class.java)
        // The chat targets the sender's user id.
        assertEquals(server.userByPhone("13744000021").id, chat.getStringExtra("targetId"))
        assertEquals("取货", pick.text(R.id.tv_1))
        pick.findViewById<View>(R.id.tv_1).performClick()
        Server.await { pick.isFinishing }
        assertEquals("取单成功", Server.toast())
        // Picking up moves the shipping to status "2".
        assertEquals("2", sh["status"])

        // the seller pays the freight from the balance in his pending shared-logistics order
        val seller = signIn("13744000021", "ROLE_LANDLORD")
        // A balance of 20 to pay the freight of 8 from.
        seller.balance = 20.0
        // Opened from the seller's pending-orders list by the order id, not the shipping id.
        val pay = details("待处理订单-共享物流单", order["id"] as String, "2")
        Server.await { pay.text(R.id.tv_name) == "玉米" }
        pay.findViewById<View>(R.id.tv_3).performClick()
        // The tv_3 action opens a dialog that shows the courier's phone.
        val shipper = awaitDialog(R.id.tv_phone)
        assertTrue((shipper.findViewById<TextView>(R.id.tv_phone).text).contains("13744000023"))
        shipper.dismiss()
        pay.findViewById<View>(R.id.tv_1).performClick()
        // Pays with method index 2, the balance.
        choosePayMethod(2)
        Server.await { pay.isFinishing }
        assertEquals("发货成功", Server.toast())
        // 20 minus the freight of 8 leaves 12.
        assertEquals(12.0, seller.balance, 0.001)
        assertEquals("3", sh["status"])
        // Shipping status "3" and order status "5" after paying.
        assertEquals("5", order["status"])

        // the courier hands the goods over with the buyer's receive code, and is paid
        signIn("13744000023", "ROLE_COUNCILLOR")
        val deliver = details("我抢到的物流单", sh["id"] as String, "3")
        Server.await { deliver.text(R.id.tv_name) == "玉米" }
        assertEquals("输入收货码", deliver.text(R.id.tv_1))
        deliver.findViewById<View>(R.id.tv_1).performClick()
        // The code is read straight from the shipping map, as the buyer would have it.
        enterCode(sh["msgCode"] as String)
        Server.await { deliver.isFinishing }
        assertEquals("已将货物送到", Server.toast())
        assertEquals("4", sh["status"])
        // Delivery sets shipping status "4" and order status "6".
        assertEquals("6", order["status"])
        // The courier's balance is expected to stand at 8.0 after being paid the freight.
        assertEquals(8.0, courier.balance, 0.001)
    }

    @Test
    fun shipFromTheWaitingListOncePickedUp() {
        val sh = shipping(shippedOrder("13744000091", "13744000092", "芝麻", 2, "6"))
        signIn("13744000093", "ROLE_COUNCILLOR")
        api().grabShipping(mapOf("shippingId" to sh["id"] as String)).blockingFirst()
        // Both ids are the shipping id here, as this API call is made.
        api().pickUpGoods(mapOf("orderId" to sh["id"] as String, "shippingId" to sh["id"] as String)).blockingFirst()
        val seller = signIn("13744000091", "ROLE_LANDLORD")
        // 10 before a freight of 6.
        seller.balance = 10.0
        // The same payment works from the sender's waiting list, with ShipState "2".
        val pay = details("我发出的待抢物流单", sh["id"] as String, "2")
        Server.await { pay.text(R.id.tv_name) == "芝麻" }
        assertEquals("发货", pay.text(R.id.tv_1))
        pay.findViewById<View>(R.id.tv_1).performClick()
        choosePayMethod(2)
        Server.await { pay.isFinishing }
        assertEquals("发货成功", Server.toast())
        // 10 minus the freight of 6 leaves 4.
        assertEquals(4.0, seller.balance, 0.001)
        assertEquals("3", sh["status"])
    }

    @Test
    fun selfDelivery() {
        // Way 1 is self-delivery, with no freight.
        val order = shippedOrder("13744000031", "13744000032", "土豆", 1)
        val sh = shipping(order)
        signIn("13744000031", "ROLE_LANDLORD")
        // Opened by the order id with ShipState "1"; the same intent is reused below.
        val intent = Intent().putExtra("id", order["id"] as String).putExtra("actionType", "订单方式").putExtra("ShipState", "1")
        val ship = Robolectric.buildActivity(PersonallyLogisticsDetailsActivity::class.java, intent).setup().get()
        Server.await { ship.text(R.id.tv_name) == "土豆" }
        assertEquals("收货人昵称：张三", ship.text(R.id.tv_toName))
        assertEquals("收货人电话：13744000032", ship.text(R.id.tv_toPhone))
        assertEquals("X 1", ship.text(R.id.tv_num))
        // Before sending, viewing the logistics is disabled.
        assertFalse(ship.findViewById<View>(R.id.tv_view_logistics).isEnabled)
        ship.findViewById<View>(R.id.tv_confirm_receipt).performClick()
        Server.await { ship.isFinishing }
        assertEquals("自送货发货成功", Server.toast())
        // Sending by oneself sets shipping status "3" and order status "5", as paid shared
        // shipping does.
        assertEquals("3", sh["status"])
        assertEquals("5", order["status"])

        // on the way: sending is done, the receive code confirms the arrival
        val arrive = Robolectric.buildActivity(PersonallyLogisticsDetailsActivity::class.java, intent).setup().get()
        // Viewing the logistics turns enabled once the loaded status allows it.
        Server.await { arrive.findViewById<View>(R.id.tv_view_logistics).isEnabled }
        assertFalse(arrive.findViewById<View>(R.id.tv_confirm_receipt).isEnabled)
        arrive.findViewById<View>(R.id.tv_view_logistics).performClick()
        enterCode(sh["msgCode"] as String)
        Server.await { arrive.isFinishing }
        assertEquals("将物流订单成功送到", Server.toast())
        // The receive code brings the order to status "6".
        assertEquals("6", order["status"])
    }

    @Test
    fun grabALogisticsOrder() {
        // In city 庚市; the order below is in 辛市.
        val sh = shipping(shippedOrder("13744000041", "13744000042", "红枣", 2, "8", city = "庚市"))
        shippedOrder("13744000043", "13744000042", "远方的枣", 2, "8", city = "辛市")
        // A courier in 庚市 sees only that city's shipping in the grab list.
        signIn("13744000044", "ROLE_COUNCILLOR", city = "庚市")
        val home = Server.openHome()
        // Picks whichever home fragment contains the grab-entry view.
        home.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.tv_wlqd) != null }
            .requireView().findViewById<View>(R.id.tv_wlqd).performClick()
        val grab = Robolectric.buildActivity(LogisticsGrabSheetActivity::class.java, started(home, LogisticsGrabSheetActivity::class.java)).setup().get()
        val rows = grab.findViewById<RecyclerView>(R.id.rcy_list)
        // Only 红枣 shows; the 辛市 shipping is left out.
        Server.await { names(rows) == listOf("红枣") }
        // The sender nickname comes from the 王五 that shippedOrder sets.
        assertEquals("发货人昵称:王五", row(rows, 0).findViewById<TextView>(R.id.tv_sendName).text.toString())
        assertEquals("收货地址:城关镇幸福路42号", row(rows, 0).findViewById<TextView>(R.id.tv_ReceiverLocation).text.toString())
        assertEquals("物流费用:￥8", row(rows, 0).findViewById<TextView>(R.id.tv_price).text.toString())

        row(rows, 0).findViewById<View>(R.id.tv_commit).performClick()
        // A successful grab both toasts and removes the row.
        Server.await { Server.toast() == "抢单成功" && names(rows).isEmpty() }
        // The grabber becomes the shipping's shipper.
        assertEquals(server.userByPhone("13744000044").id, sh["shipper"])
        // With no rows left, the list's empty layout shows its text.
        assertEquals("暂无相关数据", (adapter(rows).emptyLayout!!.getChildAt(0) as TextView).text.toString())

        // For a 员外 the page is at position 3, and the grab shows on its tab 1.
        assertEquals(listOf("红枣"), names(list(sharedLogistics(home, 3), 1)))
    }

    @Test
    fun createALogisticsOrder() {
        signIn("13744000051", "ROLE_COUNCILLOR")
        // Signs in through the login screen, not only through Server.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_forget_phone).setText("13744000051")
        login.findViewById<EditText>(R.id.et_password_forget_passs).setText("secret1")
        login.findViewById<View>(R.id.tv_longin).performClick()
        Server.await { login.isFinishing }

        // Position 3 is the 共享物流 page for a 员外.
        val page = sharedLogistics(Server.openHome(), 3)
        // Loaded now, so the pull to refresh below is what brings the new shipping.
        val waiting = list(page, 0)
        page.requireView().findViewById<View>(R.id.tv_fabu).performClick()
        val next = started(page.requireActivity(), CreateNewLogisticsActivity::class.java)
        val form = Robolectric.buildActivity(CreateNewLogisticsActivity::class.java, next).setup().get()
        // The sender fields come prefilled from the registered address, name and phone.
        assertEquals("城关镇幸福路51号", form.text(R.id.et_fromAddress))
        assertEquals("张三", form.text(R.id.et_fromNickName))
        assertEquals("13744000051", form.text(R.id.et_fromPhone))
        fill(form)
        // Radio button rb3 leads to a stored amount of "8".
        form.findViewById<RadioButton>(R.id.rb3).isChecked = true
        form.findViewById<View>(R.id.tv_commit).performClick()
        Server.await { form.isFinishing }
        assertEquals("创建物流单成功", Server.toast())

        // Finds the new shipping in the stub by its product name.
        val sh = logistics.shippings().first { it["name"] == "蜂蜜" }
        assertEquals("8", sh["amount"])
        assertEquals("浙江省杭州市余杭区仓前街道葛巷村葛巷村3号", sh["receiverAddr"])
        // The region id the server stored for the chosen address.
        assertEquals("330110002001", sh["regionId"])
        assertEquals("6", sh["productCount"])
        assertEquals(server.userByPhone("13744000051").id, sh["creator"])

        // pulled to refresh, the sender's waiting list shows it
        refreshLayout(waiting).autoRefresh()
        Server.await { names(waiting) == listOf("蜂蜜") }

        // grabbed and picked up, the sender follows it in 我发出的已抢 and pays the freight from the balance
        val courier = signIn("13744000052", "ROLE_LANDLORD")
        api().grabShipping(mapOf("shippingId" to sh["id"] as String)).blockingFirst()
        api().pickUpGoods(mapOf("orderId" to sh["id"] as String, "shippingId" to sh["id"] as String)).blockingFirst()
        // The sender gets a balance of 10 before paying the freight of 8.
        signIn("13744000051", "ROLE_COUNCILLOR").balance = 10.0
        val sent = Server.openHome().let { sharedLogistics(it, 3) }
        // The sender's grabbed list, tab 3 of the page.
        val grabbed = list(sent, 3)
        assertEquals(listOf("蜂蜜"), names(grabbed))
        row(grabbed, 0).performClick()
        val pay = Robolectric.buildActivity(SharingLogisticsDetailsActivity::class.java,
            started(sent.requireActivity(), SharingLogisticsDetailsActivity::class.java)).setup().get()
        Server.await { pay.text(R.id.tv_name) == "蜂蜜" }
        assertEquals("发货", pay.text(R.id.tv_1))
        pay.findViewById<View>(R.id.tv_1).performClick()
        choosePayMethod(2)
        Server.await { pay.isFinishing }
        // 10 minus the freight of 8 leaves 2.
        assertEquals(2.0, server.userByPhone("13744000051").balance, 0.001)

        // the courier hands it over with the receive code, and is paid
        signIn("13744000052", "ROLE_LANDLORD")
        val deliver = details("我抢到的物流单", sh["id"] as String, "3")
        Server.await { deliver.text(R.id.tv_name) == "蜂蜜" }
        deliver.findViewById<View>(R.id.tv_1).performClick()
        enterCode(sh["msgCode"] as String)
        Server.await { deliver.isFinishing }
        assertEquals("4", sh["status"])
        // The courier's balance is expected to stand at 8.0 after being paid the freight.
        assertEquals(8.0, courier.balance, 0.001)
    }

    @Test
    fun creatingChecksTheFormAndTheServerRules() {
        signIn("13744000061", "ROLE_COUNCILLOR")
        val form = Robolectric.buildActivity(CreateNewLogisticsActivity::class.java).setup().get()
        // The client checks fields in a fixed order and toasts the first one missing.
        form.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请输入发货人地址", Server.toast())
        form.findViewById<EditText>(R.id.et_fromAddress).setText("城关镇幸福路61号")
        form.findViewById<EditText>(R.id.et_fromNickName).setText("张三")
        form.findViewById<EditText>(R.id.et_fromPhone).setText("13744000061")
        form.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请输入收货人地址详情", Server.toast())
        form.findViewById<EditText>(R.id.et_toAddress).setText("葛巷村3号")
        form.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请选择收货人地址", Server.toast())
        fill(form)
        // Clears only the count, so the count check is the one that fails.
        form.findViewById<EditText>(R.id.et_number).setText("")
        form.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请输入产品数量", Server.toast())
        // The shipping count before the server-side refusals.
        val before = logistics.shippings().size

        // no fee chosen, a wrong phone: the server refuses and the form stays
        form.findViewById<EditText>(R.id.et_number).setText("6")
        form.findViewById<View>(R.id.tv_commit).performClick()
        // With no fee chosen, the server, not the form, refuses.
        Server.await { Server.toast() == "请选择物流费用" }
        form.findViewById<RadioButton>(R.id.rb1).isChecked = true
        form.findViewById<EditText>(R.id.et_toPhone).setText("12345")
        form.findViewById<View>(R.id.tv_commit).performClick()
        // A 5-digit phone is refused by the server.
        Server.await { Server.toast() == "手机号码格式不正确" }
        assertFalse(form.isFinishing)
        // No refused attempt adds a shipping.
        assertEquals(before, logistics.shippings().size)
    }

    @Test
    fun sharedShippingRulesAndPaymentsThatDoNotSettle() {
        val order = shippedOrder("13744000071", "13744000072", "高粱", 2, "8")
        val sh = shipping(order)
        signIn("13744000071", "ROLE_LANDLORD")
        // The seller grabbing his own shipping gets HTTP 400.
        assertEquals(400, status { api().grabShipping(mapOf("shippingId" to sh["id"] as String)).blockingFirst() })
        val fee = details("我发出的待抢物流单", sh["id"] as String, "1")
        Server.await { fee.text(R.id.tv_name) == "高粱" }
        fee.findViewById<View>(R.id.tv_2).performClick()
        awaitDialog(R.id.et_fee).let {
            // A fee of "0" is refused, and the amount stays "8".
            it.findViewById<EditText>(R.id.et_fee).setText("0")
            it.findViewById<View>(R.id.tv_commit).performClick()
        }
        Server.await { Server.toast() == "物流费用格式不正确" }
        assertEquals("8", sh["amount"])

        // the courier gives a grabbed shipping back; grabbed again, he picks it up
        signIn("13744000073", "ROLE_COUNCILLOR")
        api().grabShipping(mapOf("shippingId" to sh["id"] as String)).blockingFirst()
        // Grabbing a shipping one already holds also gets 400.
        assertEquals(400, status { api().grabShipping(mapOf("shippingId" to sh["id"] as String)).blockingFirst() })
        val back = details("我抢到的物流单", sh["id"] as String, "1")
        Server.await { back.text(R.id.tv_name) == "高粱" }
        back.findViewById<View>(R.id.tv_2).performClick()
        Server.await { back.isFinishing }
        assertEquals("取消物流单成功", Server.toast())
        // Giving it back empties the shipper.
        assertEquals("", sh["shipper"])
        api().grabShipping(mapOf("shippingId" to sh["id"] as String)).blockingFirst()
        // Grabbed and picked up again, so the seller can pay.
        api().pickUpGoods(mapOf("orderId" to sh["id"] as String, "shippingId" to sh["id"] as String)).blockingFirst()

        // WeChat ends unpaid here, the balance must cover the freight
        val seller = signIn("13744000071", "ROLE_LANDLORD")
        // 5 does not cover the freight of 8.
        seller.balance = 5.0
        val pay = details("待处理订单-共享物流单", order["id"] as String, "2")
        Server.await { pay.text(R.id.tv_name) == "高粱" }
        pay.findViewById<View>(R.id.tv_1).performClick()
        // Method index 1, WeChat, leaves the shipping unpaid in this environment.
        choosePayMethod(1)
        // A condition that holds at once, used here to let the WeChat attempt settle before the
        // next tap.
        Server.await { true }
        pay.findViewById<View>(R.id.tv_1).performClick()
        choosePayMethod(2)
        // Paying from a short balance toasts and leaves the screen, status and balance as they
        // were.
        Server.await { Server.toast() == "余额不足" }
        assertFalse(pay.isFinishing)
        assertEquals("2", sh["status"])
        assertEquals(5.0, seller.balance, 0.001)

        // paid, the courier's wrong code does not deliver
        seller.balance = 8.0
        pay.findViewById<View>(R.id.tv_1).performClick()
        choosePayMethod(2)
        Server.await { pay.isFinishing }
        signIn("13744000073", "ROLE_COUNCILLOR")
        val deliver = details("我抢到的物流单", sh["id"] as String, "3")
        Server.await { deliver.text(R.id.tv_name) == "高粱" }
        deliver.findViewById<View>(R.id.tv_1).performClick()
        // Always a code different from the real one: "1001" if the code is "1000", else "1000".
        enterCode(if (sh["msgCode"] == "1000") "1001" else "1000")
        Server.await { Server.toast() == "收货码错误" }
        assertFalse(deliver.isFinishing)
        // A wrong code keeps the shipping at status "3".
        assertEquals("3", sh["status"])
    }

    // ---- helpers

    private fun api() = ApiServices.getInstance().create(DeliveryServiceApi::class.java)

    /** Registers (first time, with an address in the city) and signs in; the app keeps the token. */
    private fun signIn(phone: String, role: String, city: String = ""): User {
        // The street is built from the phone's last two digits, e.g. 13744000051 gives 幸福路51号,
        // which the creating form shows as 城关镇幸福路51号.
        Server.signIn(phone, role, mapOf("city" to city, "region" to "城关镇", "address" to "幸福路" + phone.takeLast(2) + "号"))
        // Returns the stub's own user object, so balance changes made on it reach the server.
        return server.userByPhone(phone)
    }

    /** The buyer's order of the seller's goods (20 each), paid, then shipped the seller's way (2 shared, with its freight). */
    private fun shippedOrder(seller: String, buyer: String, name: String, way: Int, fee: String = "0", city: String = ""): Map<String, Any> {
        // The seller signs in first, so the goods are added as his.
        val sellerUser = signIn(seller, "ROLE_LANDLORD", city)
        // Sets the sender nickname that the grab list shows.
        sellerUser.nickName = "王五"
        // Goods priced "20", stock 10.
        val goods = server.addGoods(sellerUser, "1", name, "20", 10)
        val me = signIn(buyer, "ROLE_COUNCILLOR", city)
        // Adds exactly the price of one item, so the payment below is covered.
        me.balance += 20.0
        // Bought under the buyer's token, since the buyer signed in last.
        val order = ApiServices.getInstance().create(ProductServiceApi::class.java).buyGoods(mapOf(
            "goodsInfos" to listOf(mapOf("count" to 1, "goodsId" to goods["id"])),
            "receiverAddress" to "addr" + me.id)).blockingFirst().data
        // Paid with payMethod "3".
        ApiServices.getInstance().create(OrderService::class.java)
            .payProductOrder(mapOf("orderId" to order.id, "payMethod" to "3")).blockingFirst()
        // The stub marks the order shipped the given way and gives it its shipping map.
        val o = OrderApi.ship(server, order.id, way)
        // Sets the freight; the default "0" is for self-delivery.
        shipping(o)["amount"] = fee
        return o
    }

    /**
     * Unchecked: the caller must pass an order that already holds a shipping map.
     */
    @Suppress("UNCHECKED_CAST")
    private fun shipping(order: Map<String, Any>) = order["shipping"] as MutableMap<String, Any>

    /**
     * param1 picks the list the screen acts for, param2 the shipping or order id, and ShipState
     * the stage.
     */
    private fun details(list: String, id: String, state: String): SharingLogisticsDetailsActivity =
        Robolectric.buildActivity(SharingLogisticsDetailsActivity::class.java,
            Intent().putExtra("param1", list).putExtra("param2", id).putExtra("ShipState", state)).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The receiver's part of the creating form, up to the product. */
    private fun fill(form: Activity) {
        form.findViewById<EditText>(R.id.et_toNickName).setText("赵六")
        form.findViewById<EditText>(R.id.et_toPhone).setText("13700000000")
        form.findViewById<EditText>(R.id.et_toAddress).setText("葛巷村3号")
        form.findViewById<EditText>(R.id.et_productName).setText("蜂蜜")
        form.findViewById<EditText>(R.id.et_number).setText("6")
        form.findViewById<View>(R.id.tv_selectAddress).performClick()
        // The address picker is taken as the latest dialog, and its first ListView drives each
        // level.
        val dialog = ShadowDialog.getLatestDialog()
        val list = find(dialog.window!!.decorView, ListView::class.java)!!
        // Each tap loads the next level into the same ListView, so the adapter is read again on
        // every pass.
        for (name in listOf("浙江省", "杭州市", "余杭区", "仓前街道", "葛巷村")) {
            val adapter = list.adapter
            // first throws if a level does not list the name.
            val i = (0 until adapter.count).first { adapter.getItem(it) == name }
            list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i))
        }
        // The chosen levels are joined without separators.
        assertEquals("浙江省杭州市余杭区仓前街道葛巷村", form.text(R.id.tv_selectAddress))
    }

    /**
     * Depth-first; returns the first view of the class, the view itself included, or null.
     */
    private fun <T : View> find(view: View, cls: Class<T>): T? = when {
        cls.isInstance(view) -> cls.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), cls) }.firstOrNull()
        else -> null
    }

    /** Types the code into the code dialog and commits it. */
    private fun enterCode(code: String) {
        // The pCode view contains the EditText the code is typed into.
        val dialog = awaitDialog(R.id.pCode)
        find(dialog.findViewById(R.id.pCode), EditText::class.java)!!.setText(code)
        dialog.findViewById<View>(R.id.tv_commit).performClick()
    }

    /** The home's task tab, then its 共享物流 page (2 for a 庄主, 3 for a 员外). */
    private fun sharedLogistics(home: MainActivity, position: Int): SharedLogisticsFragment {
        // The third tab holds the task page that contains the shared-logistics page.
        home.findViewById<View>(R.id.actionbar_3).performClick()
        var tab: Fragment? = null
        Server.await {
            // Finds the tab fragment by its child pages, then waits for its view.
            tab = home.supportFragmentManager.fragments.firstOrNull { f -> f.childFragmentManager.fragments.any { it is SharedLogisticsFragment } }
            tab?.view != null
        }
        // Moves that fragment's inner pager to the 共享物流 position.
        tab!!.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = position
        var page: SharedLogisticsFragment? = null
        Server.await {
            page = tab!!.childFragmentManager.fragments.filterIsInstance<SharedLogisticsFragment>().firstOrNull()
            page?.view != null
        }
        return page!!
    }

    /** The list of the page's tab, once loaded (its fragment is tagged "f" + position). */
    private fun list(page: SharedLogisticsFragment, position: Int): RecyclerView {
        // Selects the tab, then waits for its page to load.
        page.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)!!.select()
        var f: Fragment? = null
        Server.await {
            // ViewPager2's FragmentStateAdapter tags each page "f" + its position.
            f = page.childFragmentManager.findFragmentByTag("f$position")
            // Loaded means resumed, with rows or with an empty view shown.
            f?.isResumed == true && f?.view != null && (adapter(f!!.requireView().findViewById(R.id.recyclerView)).data.isNotEmpty()
                    || adapter(f!!.requireView().findViewById(R.id.recyclerView)).hasEmptyView())
        }
        return f!!.requireView().findViewById(R.id.recyclerView)
    }

    /** The screen the activity (or its fragments) started last of that class. */
    private fun started(a: Activity, cls: Class<*>): Intent =
        generateSequence { shadowOf(a).nextStartedActivity }.last { it.component?.className == cls.name }

    /**
     * Climbs the parents until it reaches a SmartRefreshLayout.
     */
    private fun refreshLayout(v: View): SmartRefreshLayout = v as? SmartRefreshLayout ?: refreshLayout(v.parent as View)

    private fun adapter(rows: RecyclerView) = rows.adapter as BaseQuickAdapter<*, *>

    /**
     * A visible dot gives its text; a hidden one gives "".
     */
    private fun red(tabs: TabLayout, i: Int): String =
        tabs.getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.iv_tab_red).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    private fun names(rows: RecyclerView): List<String> = adapter(rows).data.map { (it as DeliveryModel).name }

    /**
     * Idles, then measures and lays out at 1080×1920 so the row at that position has a bound view
     * holder; the !! fails if it is not laid out.
     */
    private fun row(rows: RecyclerView, position: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun awaitDialog(id: Int): Dialog {
        var d: Dialog? = null
        Server.await {
            // The last showing dialog that contains the view, so a newer dialog wins over an older
            // one.
            d = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View?>(id) != null }
            d != null
        }
        return d!!
    }

    /** In the pay-method dialog: 0 支付宝, 1 微信, 2 余额, then 确定. */
    private fun choosePayMethod(index: Int) {
        val dialog = awaitDialog(R.id.ll_dialog_select)
        // The options sit in child order: 0 支付宝, 1 微信, 2 余额.
        dialog.findViewById<LinearLayout>(R.id.ll_dialog_select).getChildAt(index).performClick()
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The red-point counts the server was asked for, once no more requests come in. */
    private fun countsAsked(): Int {
        // Starts at -1 so the loop runs at least once.
        var n = -1
        // Repeats until the count stays the same across a 500 ms wait, then returns it.
        while (n != logistics.countsAsked.get()) {
            n = logistics.countsAsked.get()
            Server.await { true }
            Thread.sleep(500)
        }
        return n
    }

    /**
     * Returns 200 when the call succeeds, or the status code of the HttpException it throws.
     */
    private fun status(call: () -> Unit): Int = try {
        call(); 200
    } catch (e: retrofit2.HttpException) {
        e.code()
    }
}
