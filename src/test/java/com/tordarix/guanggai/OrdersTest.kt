/*
 * Drives the buyer's and seller's order screens under Robolectric against a stub server. It checks
 * what the rows and the detail screen show, and the order status, cause and balances the server
 * ends up with. Each test first creates its orders through the app's own API with buy, and may
 * advance one to arrival with arrive. It then builds an activity and reaches its list through
 * page. Rows are read through row, which idles the main looper and lays the list out so view
 * holders exist; click and choosePayMethod act on those rows and on the dialogs they open.
 */
package com.tordarix.guanggai

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.base.ApiServices
import com.hjq.base.pay.RxBus
import com.tordarix.guanggai.http.request.AboutLoginApi
import com.tordarix.guanggai.ui.activityStudy.commodityPurchase.PaidOrdersActivity
import com.tordarix.guanggai.ui.activityStudy.mine.MyOrederActivity
import com.tordarix.library_order.MineOrderListActivity
import com.tordarix.library_order.OrderToBePaidDetailActivity
import com.tordarix.mvp.iview.OrderService
import com.tordarix.mvp.iview.ProductServiceApi
import com.tordarix.stubserver.OrderApi
import com.tordarix.stubserver.StubServer
import com.tordarix.stubserver.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** My orders by state, an order's details, the orders of the mine tab's order fragment. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    /**
     * One shared handle on the stub server. Each test uses its own phone numbers, so a list equal
     * to listOf(id) holds only that test's order.
     */
    private val server = Server.get()

    @Test
    fun payAWaitingOrderWithBalance() {
        // Two items at 25 each make a 50.00 order. A balance of 100 covers it and leaves 50, as
        // checked after paying.
        val id = buy("13644000001", "13644000002", "大米", count = 2)
        server.userByPhone("13644000001")!!.balance = 100.0
        val list = Robolectric.buildActivity(MineOrderListActivity::class.java).setup().get()
        // Page 0 of the buyer's pager lists waiting orders. texts reads a row as title, total and
        // the two buttons tv_1 and tv_2.
        val rows = page(list, 0)
        Server.await { ids(rows) == listOf(id) }
        assertEquals(listOf("大米", "50.00", "去支付", "取消订单"), texts(rows, 0))

        // On a waiting row, tv_1 opens the pay-method dialog that choosePayMethod then operates.
        click(rows, 0, R.id.tv_1)
        choosePayMethod(2) // 余额
        Server.await { Server.toast() == "付款成功" }

        assertEquals("3", server.orderById(id)!!["status"])
        assertEquals(50.0, server.userByPhone("13644000001")!!.balance, 0.001)
        // Once paid, the order is at status "3" and leaves page 0, so the list empties.
        Server.await { ids(rows).isEmpty() }
    }

    @Test
    fun applyForARefund() {
        val id = buy("13644000011", "13644000012", "土鸡蛋", paid = true)
        val list = Robolectric.buildActivity(MineOrderListActivity::class.java).setup().get()
        // With paid = true the order is already paid when the list opens, so it is looked for on
        // page 1.
        val rows = page(list, 1)
        Server.await { ids(rows) == listOf(id) }
        assertEquals("申请退款", texts(rows, 0)[2])

        // On a paid row tv_1 is the refund button. After the request the order is at "2" and the
        // row keeps the button but makes it INVISIBLE.
        click(rows, 0, R.id.tv_1)
        Server.await { Server.toast() == "申请退款成功" }

        assertEquals("2", server.orderById(id)!!["status"])
        Server.await { row(rows, 0)?.findViewById<View>(R.id.tv_1)?.visibility == View.INVISIBLE }
    }

    @Test
    fun seeTheReceiveCodeAndConfirmReceipt() {
        val id = buy("13644000021", "13644000022", "苹果", paid = true)
        // arrive puts the order at status "6", which turns the paid row's buttons into confirm
        // receipt and view code.
        val code = arrive(id)
        val list = Robolectric.buildActivity(MineOrderListActivity::class.java).setup().get()
        val rows = page(list, 1)
        Server.await { ids(rows) == listOf(id) }
        assertEquals(listOf("苹果", "25.00", "确认收货", "查看收货码"), texts(rows, 0))

        // tv_2 opens a dialog whose tv_code must equal the code held in the order's shipping
        // record.
        click(rows, 0, R.id.tv_2)
        assertEquals(code, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_code).text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        click(rows, 0, R.id.tv_1)
        Server.await { Server.toast() == "确认收货成功" }

        assertEquals("7", server.orderById(id)!!["status"])
        // Confirming receipt credits the seller, not the buyer: 13644000022 holds 25.0, one item's
        // price.
        assertEquals(25.0, server.userByPhone("13644000022")!!.balance, 0.001)
        Server.await { ids(rows).isEmpty() }
    }

    @Test
    fun cancelWithAReason() {
        val id = buy("13644000031", "13644000032", "花生油")
        val list = Robolectric.buildActivity(MineOrderListActivity::class.java).setup().get()
        val rows = page(list, 0)
        Server.await { ids(rows) == listOf(id) }

        click(rows, 0, R.id.tv_2)
        // Committing with the reason field left empty leaves the order at status "1".
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_commit).performClick()
        // An always-true condition: this await only gives pending work a turn before the negative
        // checks.
        Server.await { true }
        assertNotEquals("请填写取消原因", Server.toast())
        assertEquals("1", server.orderById(id)!!["status"])

        click(rows, 0, R.id.tv_2)
        // The dialog is opened again and given a reason this time, which the server keeps as the
        // order's cause.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.et_text).text = "买错了"
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_commit).performClick()
        Server.await { Server.toast() == "订单取消成功" }

        assertEquals("9", server.orderById(id)!!["status"])
        assertEquals("买错了", server.orderById(id)!!["cause"])
        // Cancelling from the list keeps the list screen open; only the row goes away.
        assertFalse(list.isFinishing)
        Server.await { ids(rows).isEmpty() }
    }

    @Test
    fun anOrdersDetailsAndPayingFromThere() {
        val id = buy("13644000041", "13644000042", "小米", count = 3)
        server.userByPhone("13644000041")!!.balance = 80.0
        val list = Robolectric.buildActivity(MineOrderListActivity::class.java).setup().get()
        val rows = page(list, 0)
        Server.await { ids(rows) == listOf(id) }
        // Tapping the row body starts the detail screen with the order id in the extra "orderId".
        row(rows, 0)!!.performClick()
        val next = shadowOf(list).nextStartedActivity
        assertEquals(id, next.getStringExtra("orderId"))

        // Robolectric only records the start, so the recorded intent is built into the detail
        // activity here.
        val detail = Robolectric.buildActivity(OrderToBePaidDetailActivity::class.java, next).setup().get()
        Server.await { detail.findViewById<TextView>(R.id.tv_name).text == "小米" }
        // The unit price shows one decimal ("25.0"), while the total has two: 3 × 25 = "75.00".
        assertEquals("25.0", detail.findViewById<TextView>(R.id.tv_price1).text.toString())
        assertEquals("X 3", detail.findViewById<TextView>(R.id.tv_num).text.toString())
        assertEquals("75.00", detail.findViewById<TextView>(R.id.tv_price2).text.toString())
        assertEquals("取消订单", detail.findViewById<TextView>(R.id.tv_cancel).text.toString())

        val events = mutableListOf<Intent>()
        // Subscribing before the pay click catches what the detail screen posts on RxBus. single()
        // demands exactly one Intent, whose actionType is checked below.
        val bus = RxBus.getDefault().toFlowable(Intent::class.java).subscribe { events.add(it) }
        detail.findViewById<View>(R.id.tv_confirm_receipt).performClick()
        choosePayMethod(2)
        // A successful payment finishes the detail screen; 80 − 75 leaves the buyer 5.0.
        Server.await { detail.isFinishing }
        bus.dispose()

        assertEquals("付款成功", Server.toast())
        assertEquals("订单刷新", events.single().getStringExtra("actionType"))
        assertEquals("3", server.orderById(id)!!["status"])
        assertEquals(5.0, server.userByPhone("13644000041")!!.balance, 0.001)
    }

    @Test
    fun receiveCodeAndConfirmReceiptInTheDetails() {
        val id = buy("13644000051", "13644000052", "红薯", paid = true)
        val code = arrive(id)
        // Opened straight from an intent holding only orderId, without going through a list.
        val detail = Robolectric.buildActivity(OrderToBePaidDetailActivity::class.java,
            Intent().putExtra("orderId", id)).setup().get()
        val confirm = detail.findViewById<TextView>(R.id.tv_confirm_receipt)
        // For an arrived order the main button reads confirm receipt, and tv_cancel becomes the
        // view-code button.
        Server.await { confirm.text == "确认收货" }
        assertEquals("查看收货码", detail.findViewById<TextView>(R.id.tv_cancel).text.toString())

        detail.findViewById<View>(R.id.tv_cancel).performClick()
        Server.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(code, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_code).text.toString())
        ShadowDialog.getLatestDialog().dismiss()

        confirm.performClick()
        Server.await { Server.toast() == "确认收货成功" }
        assertEquals("7", server.orderById(id)!!["status"])
        // After confirmation the button is hidden with INVISIBLE, so it still exists to be
        // checked.
        Server.await { confirm.visibility == View.INVISIBLE }
    }

    @Test
    fun detailsFromThePaidOrdersList() {
        val id = buy("13644000091", "13644000092", "香菇", paid = true)
        val screen = Robolectric.buildActivity(PaidOrdersActivity::class.java).setup().get()
        // The paid-orders screen has a single list, rcy_list, and no pager, so page is not used.
        val rows = screen.findViewById<RecyclerView>(R.id.rcy_list)
        Server.await { ids(rows) == listOf(id) }
        assertEquals("香菇", row(rows, 0)!!.findViewById<TextView>(R.id.tv_title).text.toString())

        // Only the row's ll_details area starts the detail screen.
        row(rows, 0)!!.findViewById<View>(R.id.ll_details).performClick()
        val detail = Robolectric.buildActivity(OrderToBePaidDetailActivity::class.java,
            shadowOf(screen).nextStartedActivity).setup().get()
        // For a paid order that is not yet shipped, the detail's main button requests a refund,
        // and the screen finishes afterwards.
        Server.await { detail.findViewById<TextView>(R.id.tv_confirm_receipt).text == "申请退款" }
        detail.findViewById<View>(R.id.tv_confirm_receipt).performClick()
        Server.await { detail.isFinishing }
        assertEquals("申请退款成功", Server.toast())
        assertEquals("2", server.orderById(id)!!["status"])
    }

    @Test
    fun theSellersOrdersByStateWithTheReceiveCode() {
        val arrived = buy("13644000061", "13644000062", "核桃", paid = true)
        val code = arrive(arrived)
        val unpaid = buy("13644000061", "13644000062", "板栗")
        // buy leaves the buyer signed in, so the seller signs in here; MyOrederActivity then lists
        // that seller's orders.
        signIn("13644000062")
        val screen = Robolectric.buildActivity(MyOrederActivity::class.java).setup().get()

        // For the seller, page 0 holds the paid order and page 1 the unpaid one, the reverse of
        // the buyer's MineOrderListActivity.
        val paidRows = page(screen, 0)
        Server.await { ids(paidRows) == listOf(arrived) }
        assertEquals("核桃", row(paidRows, 0)!!.findViewById<TextView>(R.id.tv_shop_name).text.toString())
        assertEquals("\uffe525.00", row(paidRows, 0)!!.findViewById<TextView>(R.id.tv_shop_money).text.toString())
        // tv_chakan opens the same receive-code dialog the buyer's list uses.
        click(paidRows, 0, R.id.tv_chakan)
        assertEquals(code, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_code).text.toString())
        ShadowDialog.getLatestDialog().dismiss()

        val unpaidRows = page(screen, 1)
        Server.await { ids(unpaidRows) == listOf(unpaid) }
    }

    @Test
    fun paymentsThatDoNotSettleLeaveTheOrderWaiting() {
        val id = buy("13644000071", "13644000072", "芝麻")
        // 10 is below the 25.00 total, so paying by balance is refused and nothing is deducted.
        server.userByPhone("13644000071")!!.balance = 10.0
        val list = Robolectric.buildActivity(MineOrderListActivity::class.java).setup().get()
        val rows = page(list, 0)
        Server.await { ids(rows) == listOf(id) }

        click(rows, 0, R.id.tv_1)
        choosePayMethod(2)
        Server.await { Server.toast() == "余额不足" }
        assertEquals(10.0, server.userByPhone("13644000071")!!.balance, 0.001)

        // The refused order still shows its pay button, so it can be tried again with method index
        // 1.
        click(rows, 0, R.id.tv_1)
        choosePayMethod(1) // 微信: no WeChat here, so nothing is paid
        Server.await { true }
        assertNotEquals("付款成功", Server.toast())
        assertEquals("1", server.orderById(id)!!["status"])
    }

    @Test
    fun orderCallsCheckTheOrderAndItsState() {
        val id = buy("13644000081", "13644000082", "绿豆")
        // A second buyer's order from the same seller; calls made on it by the first buyer must be
        // refused.
        val other = buy("13644000083", "13644000082", "黄豆")
        // The second buy left 13644000083 signed in, so the first buyer signs in again before the
        // calls.
        signIn("13644000081")
        val orders = ApiServices.getInstance().create(OrderService::class.java)
        // status turns a Retrofit HTTP error into its code. Each of these gets 400: a refund on an
        // unpaid order, finishShipping given an order id as shippingId, and a cancel or detail
        // request on another buyer's order.
        assertEquals(400, status { orders.refundOrder(mapOf("orderId" to id)).blockingFirst() })
        assertEquals(400, status { orders.finishShipping(mapOf("shippingId" to id)).blockingFirst() })
        assertEquals(400, status { orders.cancelDetail(mapOf("orderId" to other, "cause" to "x")).blockingFirst() })
        assertEquals(400, status { orders.getOrdersIdDetail(mapOf("orderId" to other)).blockingFirst() })
        // For status "1", getOrderList2 returns the buyer's one waiting order, while getOrderList
        // returns none.
        assertEquals(listOf(id), orders.getOrderList2(mapOf("status" to "1")).blockingFirst().data.map { it.id })
        assertTrue(orders.getOrderList(mapOf("status" to "1")).blockingFirst().data.isEmpty())
    }

    // ---- helpers

    /** Registers (first time) and signs in through the app's own API, which keeps the token for the app. */
    private fun signIn(phone: String): User {
        val api = ApiServices.getInstance().create(AboutLoginApi::class.java)
        // Only an unknown phone is registered. msgCode runs first so registry accepts the stub's
        // fixed SMS_CODE; later calls only log in again.
        if (server.userByPhone(phone) == null) {
            api.msgCode(mapOf("phone" to phone)).blockingFirst()
            api.registry(android.util.ArrayMap<String, String>().apply {
                put("phone", phone); put("msgCode", StubServer.SMS_CODE)
                put("password", "secret1"); put("rePassword", "secret1")
                put("type", "0"); put("role", "ROLE_LANDLORD")
                // Name and address take the phone's last two digits; for example, 13644000062
                // gives name "62".
                put("surname", "李"); put("name", phone.takeLast(2))
                put("region", "城关镇"); put("address", "幸福村" + phone.takeLast(2) + "号")
            }).blockingFirst()
        }
        // Login must answer 200. The token it leaves makes the following calls run as this user
        // until the next signIn.
        assertEquals(200, api.login(mapOf("phone" to phone, "password" to "secret1", "clientId" to "t")).blockingFirst().code)
        return server.userByPhone(phone)!!
    }

    /** The seller's goods (25 each) bought by the buyer through the app's buyGoods, paid by balance if asked. */
    private fun buy(buyer: String, seller: String, name: String, count: Int = 1, paid: Boolean = false): String {
        // The seller signs in first so the goods, priced "25", are theirs. The buyer signs in
        // afterwards, so buyGoods runs as the buyer.
        val goods = server.addGoods(signIn(seller), "1", name, "25", 10)
        val me = signIn(buyer)
        val order = ApiServices.getInstance().create(ProductServiceApi::class.java).buyGoods(mapOf(
            "goodsInfos" to listOf(mapOf("count" to count, "goodsId" to goods["id"])),
            "receiverAddress" to "addr" + me.id)).blockingFirst().data
        if (paid) {
            // The balance is raised by exactly the order total before paying with payMethod "3". A
            // paid order thus leaves the buyer's balance where it started: count 2 adds 50 and
            // pays 50.
            me.balance += 25.0 * count
            ApiServices.getInstance().create(OrderService::class.java)
                .payProductOrder(mapOf("orderId" to order.id, "payMethod" to "3")).blockingFirst()
        }
        return order.id
    }

    /** The seller ships the order and the courier brings it (status 6); returns the buyer's receive code. */
    private fun arrive(id: String): String {
        // The status is set to "6" by hand on the map OrderApi.ship returns. The code is then read
        // from that map's shipping entry under msgCode.
        val order = OrderApi.ship(server, id, 1)
        order["status"] = "6"
        return (order["shipping"] as Map<*, *>)["msgCode"] as String
    }

    /**
     * Reports 200 when the blocking call returns and the HTTP code on a retrofit2.HttpException;
     * any other exception passes through.
     */
    private fun status(call: () -> Unit): Int = try {
        call(); 200
    } catch (e: retrofit2.HttpException) {
        e.code()
    }

    /** The list of the pager's page (its fragment is tagged "f" + position). */
    private fun page(activity: FragmentActivity, position: Int): RecyclerView {
        // Switching without smooth scrolling, so no page animation sits between the switch and the
        // fragment lookup.
        activity.findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(position, false)
        var fragment: androidx.fragment.app.Fragment? = null
        // The lookup is repeated inside the await until a fragment with that tag exists and has a
        // view.
        Server.await {
            fragment = activity.supportFragmentManager.findFragmentByTag("f$position")
            fragment?.view != null
        }
        val view = fragment!!.requireView()
        // The fragments name their list either recyclerView or recy_list; the first id found is
        // returned.
        return view.findViewById(R.id.recyclerView) ?: view.findViewById(R.id.recy_list)
    }

    /**
     * Every adapter item is cast to OrderModel, and the ids keep adapter order.
     */
    private fun ids(rows: RecyclerView): List<String> =
        (rows.adapter as BaseQuickAdapter<*, *>).data.map { (it as com.tordarix.mvp.iview.OrderModel).id }

    private fun row(rows: RecyclerView, position: Int): View? {
        // Idling first lets posted adapter updates land. The forced measure and layout at
        // 1080×1920 then creates view holders; without them, findViewHolderForAdapterPosition
        // returns null.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        return rows.findViewHolderForAdapterPosition(position)?.itemView
    }

    /**
     * Each of the four texts comes from a freshly laid-out row, since row lays the list out on
     * every call.
     */
    private fun texts(rows: RecyclerView, position: Int): List<String> =
        listOf(R.id.tv_title, R.id.tv_price, R.id.tv_1, R.id.tv_2)
            .map { row(rows, position)!!.findViewById<TextView>(it).text.toString() }

    private fun click(rows: RecyclerView, position: Int, id: Int) {
        row(rows, position)!!.findViewById<View>(id).performClick()
        // Idling after the click runs the work the click posted, such as showing a dialog, before
        // the caller inspects it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** In the pay-method dialog: 0 支付宝, 1 微信, 2 余额, then 确定. */
    private fun choosePayMethod(index: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        // The index chooses a child of ll_dialog_select by position; tv_dialog_confirm then
        // submits the choice.
        dialog.findViewById<LinearLayout>(R.id.ll_dialog_select).getChildAt(index).performClick()
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
    }
}
