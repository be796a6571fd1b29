/*
 * Robolectric tests that run a buyer's path through the goods pages, product details, checkout and
 * order lists. Each test seeds sellers, goods and balances straight into the shared `Server`,
 * signs a buyer in, drives the real activities by clicking their views, and uses `Server.await` to
 * wait for asynchronous replies. It then checks both what the screens show and what the server
 * recorded: orders, status codes, amounts, balances and stock. Server state outlives each test, so
 * each test registers its own phone numbers and city, and the fixed name order governs which goods
 * are already present. The private helpers hold the repeated steps: building the checkout, picking
 * a payment method in its dialog, finding the shown dialog, and forcing a layout so `RecyclerView`
 * rows exist.
 */
package com.tordarix.guanggai

import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hjq.base.dialog.TipsDialogFragment
import com.hjq.base.pay.PaymentStatus
import com.hjq.base.pay.RxBus
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tordarix.guanggai.utils.Constants
import com.tordarix.guanggai.wxapi.WXPayEntryActivity
import com.tordarix.guanggai.adapter.RVLeftListAdapter
import com.tordarix.guanggai.adapter.RVRightListAdapter
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.ui.activityStudy.xintiandi.PayActivity
import com.tordarix.guanggai.ui.activityStudy.xintiandi.ProductDetailsActivity
import com.tordarix.guanggai.ui.fragment.xintiandi.XinTianDiFragment
import com.tordarix.stubserver.User
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.base.ApiServices
import com.tordarix.guanggai.ui.activityStudy.commodityPurchase.OrderYoBePaidActivity
import com.tordarix.guanggai.ui.fragment.commodityPurchase.CommodityShowShopFragment
import com.tordarix.mvp.iview.OrderModel
import com.tordarix.mvp.iview.OrderService
import com.tordarix.mvp.iview.AddressServiceApi
import com.tordarix.mvp.iview.ProductServiceApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Goods by category on 新天地, a product's details, buying and paying. */
@RunWith(RobolectricTestRunner::class)
// The server keeps its goods from test to test: buyGoodsAndFollowMyOrders looks for its goods on the first
// page of category 1, which goodsNearMeByCategory fills past one page, so it runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class BuyingTest {

    /**
     * The Robolectric application, used as the context for the intents this class builds and, in
     * the WeChat test, as the place where activities started outside any screen show up.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One server shared by every test in the run. Anything added here stays for later tests, which
     * is why the phone numbers never repeat.
     */
    private val server = Server.get()

    @Test
    fun goodsNearMeByCategory() {
        // `seller` returns the registered user if the phone is already known, so running this
        // again does not add a second seller.
        val seller = seller("13666000001", "甲市")
        // Sixteen goods on sale in category "1". With fifteen to a page (asserted below), page 1
        // is full and page 2 holds one item: 16 = 15 + 1.
        repeat(16) { server.addGoods(seller, "1", "大米$it", "10", 5) }
        // `addGoods` returns the server's own map for the goods, so setting status 3 here changes
        // the stored record. The count of 16 below shows that this item never reaches the list.
        server.addGoods(seller, "1", "下架的米", "10", 5)["status"] = 3
        // Two goods in category "3": one from a seller in the buyer's city and one from a seller
        // elsewhere. Only the first may appear for this buyer.
        server.addGoods(seller, "3", "土鸡", "88", 2)
        server.addGoods(seller("13666000002", "乙市"), "3", "远方的鸡", "66", 2)
        // The buyer is placed in the first seller's city, which makes "甲市" goods the ones near
        // them.
        signIn("13666000003", "ROLE_COUNCILLOR", "甲市")

        val home = openHome()
        // The 新天地 page is the first `XinTianDiFragment` hosted directly by the home's fragment
        // manager.
        val page = home.supportFragmentManager.fragments.filterIsInstance<XinTianDiFragment>().first()
        val left = page.requireView().findViewById<RecyclerView>(R.id.rv)
        val right = page.requireView().findViewById<RecyclerView>(R.id.rv_right)
        val rightAdapter = right.adapter as RVRightListAdapter
        // The right list starts empty and fills only when the first category's goods reply
        // arrives.
        Server.await { rightAdapter.data.isNotEmpty() }

        // categories as the administrator entered them, "2" last; the first is selected and shown
        assertEquals(listOf("粮油米面", "禽畜肉蛋", "水产海鲜", "土特产", "农资农具", "新鲜果蔬"),
            (left.adapter as RVLeftListAdapter).data.map { it.name })
        // With nothing tapped yet, the first category is the selected one.
        assertEquals(0, (left.adapter as RVLeftListAdapter).selectedPosition)
        // page 1 holds 15 goods; the next page brings the rest, only those on sale
        assertEquals(15, rightAdapter.data.size)
        // Triggers the adapter's load-more, which asks the server for page 2.
        rightAdapter.loadMoreModule.loadMoreToLoading()
        Server.await { rightAdapter.data.size > 15 }
        // 15 + 1 = 16, not 17: the item with status 3 was left out.
        assertEquals(16, rightAdapter.data.size)
        assertTrue(rightAdapter.data.none { it.name == "下架的米" })

        // another category: its goods near me, the row highlighted
        layout(left)
        left.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Row 1's category must bring exactly one item: "土鸡" from the buyer's city, not "远方的鸡"
        // from "乙市".
        Server.await { rightAdapter.data.size == 1 }
        assertEquals(1, (left.adapter as RVLeftListAdapter).selectedPosition)
        layout(right)
        assertEquals("土鸡", right.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(com.tordarix.mvp.R.id.tv_name).text)
        // The list formats the price "88" with a leading ￥.
        assertEquals("￥88", right.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_price).text)

        // a row opens its details
        right.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // `nextStartedActivity` removes the intent from the shadow's queue, so each intent is read
        // only once.
        val next = shadowOf(home).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, next.component!!.className)
        // The details screen receives the goods id as the string extra "id", taken from the tapped
        // row's data.
        assertEquals(rightAdapter.data[0].id, next.getStringExtra("id"))
    }

    @Test
    fun seeProductAndBuyWithBalance() {
        val seller = seller("13666000011", "丙市")
        val goods = server.addGoods(seller, "5", "蜂蜜", "12.5", 5)
        signIn("13666000012", "ROLE_COUNCILLOR", "丙市")
        val me = server.userByPhone("13666000012")
        // The balance is written straight onto the server's user object. The server debits this
        // same object when the order is paid.
        me.balance = 100.0

        val details = Robolectric.buildActivity(ProductDetailsActivity::class.java,
            Intent(app, ProductDetailsActivity::class.java).putExtra("id", goods["id"] as String)).setup().get()
        // The name is set only once the details reply arrives, so the wait ends when the screen
        // has loaded.
        Server.await { details.findViewById<TextView>(R.id.tv_name).text == "蜂蜜" }
        assertEquals("12.5", details.findViewById<TextView>(R.id.tv_money).text)
        assertEquals("5", details.findViewById<TextView>(R.id.tv_nums).text)
        // The farm address is built from the seller's region and address set in `seller`: "丙市" +
        // "区" followed by "丙市" + "路1号".
        assertEquals("庄园地址：丙市区丙市路1号", details.findViewById<TextView>(R.id.tv_productAddress).text)
        // The bottom bar holding 购买 is visible for this buyer.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.ll_bottom).visibility)

        // 购买 opens the checkout with the product's id
        details.findViewById<View>(R.id.tv_buy).performClick()
        val next = shadowOf(details).nextStartedActivity
        assertEquals(PayActivity::class.java.name, next.component!!.className)
        val pay = Robolectric.buildActivity(PayActivity::class.java, next).setup().get()
        Server.await { pay.findViewById<TextView>(R.id.tv_addres_site).text.isNotEmpty() &&
                pay.findViewById<TextView>(R.id.tv_name).text == "蜂蜜" }
        // The default delivery address is the one `signIn` gave this buyer: the city followed by
        // "路1号".
        assertEquals("丙市路1号", pay.findViewById<TextView>(R.id.tv_addres_site).text)
        val count = pay.findViewById<ViewGroup>(R.id.nb_addsub_view)
        // Child 2 of the counter raises the count. Two clicks take it from 1 to 3, so the total is
        // 3 × 12.5 = 37.50.
        count.getChildAt(2).performClick()
        count.getChildAt(2).performClick()
        assertEquals("37.50", pay.findViewById<TextView>(R.id.tv_money2).text)

        pay.findViewById<TextView>(R.id.tv_pay).performClick()
        choosePayMethod("余额")
        // Waits for whichever shown dialog holds a message view; here that is the payment result.
        val result = awaitDialog(R.id.tv_dialog_message)
        assertEquals("支付成功", result.findViewById<TextView>(R.id.tv_dialog_message).text)
        // The server stores the creator as a Long, so the user's id is converted before comparing.
        val order = server.orders().single { it["creator"] == me.id.toLong() }
        // Status "3" is the paid state; the unpaid orders checked in the other tests stay at "1".
        assertEquals("3", order["status"])
        assertEquals(37.5, order["amount"])
        // 100 − 37.5 = 62.5; the delta allows for floating-point error.
        assertEquals(62.5, me.balance, 0.001)
        // Stock is kept as a string: 5 − 3 = 2.
        assertEquals("2", goods["stock"])
        result.findViewById<TextView>(R.id.tv_dialog_confirm).performClick()
        // Confirming the success dialog finishes the checkout.
        assertTrue(pay.isFinishing)
    }

    @Test
    fun checkoutRules() {
        val seller = seller("13666000021", "丁市")
        // A stock of one is what lets the third checkout below fail on stock.
        val goods = server.addGoods(seller, "6", "锄头", "30", 1)
        // no address: paying is refused before anything is sent
        signIn("13666000022", "ROLE_COUNCILLOR", "")
        var pay = checkout(goods)
        pay.findViewById<TextView>(R.id.tv_pay).performClick()
        assertEquals("请先添加一个地址", Server.toast())

        // too little balance: the server refuses, the order stays unpaid
        signIn("13666000023", "ROLE_COUNCILLOR", "丁市")
        pay = checkout(goods)
        Server.await { pay.findViewById<TextView>(R.id.tv_addres_site).text.isNotEmpty() }
        pay.findViewById<TextView>(R.id.tv_pay).performClick()
        choosePayMethod("余额")
        Server.await { Server.toast() == "余额不足" }
        val me = server.userByPhone("13666000023")
        // The refused payment still leaves the created order, with status "1".
        assertEquals("1", server.orders().single { it["creator"] == me.id.toLong() }["status"])

        // the last one is reserved by that order: more than the stock is refused
        pay = checkout(goods)
        Server.await { pay.findViewById<TextView>(R.id.tv_addres_site).text.isNotEmpty() }
        pay.findViewById<TextView>(R.id.tv_pay).performClick()
        choosePayMethod("微信")
        Server.await { Server.toast() == "库存不足" }
    }

    @Test
    fun buyGoodsAndFollowMyOrders() {
        val seller = seller("13666000041", "己市")
        // Nine in stock is enough for both orders below (1 + 2).
        val rice = server.addGoods(seller, "1", "香米", "20", 9)
        signIn("13666000042", "ROLE_COUNCILLOR", "己市")
        val me = server.userByPhone("13666000042")
        // `order` creates an unpaid order through the app's own API, using the buyer's default
        // address.
        val unpaid = order(rice, 1)
        // Two units at 20 make an order of 40.
        val done = order(rice, 2)
        // 60 covers both payments: 60 − 40 leaves 20 for the 20 that the unpaid order costs when
        // it is paid through the list.
        me.balance = 60.0
        // Pays the second order directly through the order service, without any screen.
        ApiServices.getInstance().create(OrderService::class.java)
            .payProductOrder(mapOf("orderId" to done, "payMethod" to "3")).blockingFirst()
        // Forcing status "7" puts this order under 已完成 for the last check.
        server.orderById(done)["status"] = "7"

        // the 员外's task tab: goods by category, a dot on 待支付 (an unpaid order), none on 已支付
        val home = openHome()
        // `actionbar_3` switches the home to the tab that hosts the shop fragment.
        home.findViewById<TextView>(R.id.actionbar_3).performClick()
        // Runs the pending fragment transactions so the shop fragment exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        // The shop fragment is a child of one of the home's fragments, not a direct fragment of
        // the activity.
        val shop = home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<CommodityShowShopFragment>().first().requireView()
        val grid = shop.findViewById<RecyclerView>(R.id.rv_right).adapter as RVRightListAdapter
        // Index 2 of `compoundDrawables` is the right-hand drawable; a non-null value is the dot
        // beside 待支付.
        Server.await { grid.data.any { it.name == "香米" } &&
                shop.findViewById<TextView>(R.id.tv_new_shop).compoundDrawables[2] != null }
        assertEquals(null, shop.findViewById<TextView>(R.id.tv_update_shop).compoundDrawables[2])

        // 待支付: the unpaid order; paying it with balance settles it and the list reloads empty
        shop.findViewById<View>(R.id.button_pay).performClick()
        // `ordersScreen` builds the activity the button just started and waits for its list.
        val waiting = ordersScreen(home)
        assertEquals(listOf(unpaid), waiting.second.data.map { it?.id })
        // Lays the list out, then clicks the pay button of the only row.
        waiting.first.findViewById<RecyclerView>(R.id.rcy_list).let { layout(it); it.findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.tv_confirm_receipt).performClick() }
        choosePayMethod("余额")
        // Both conditions are needed: the toast alone can come before the list reloads.
        Server.await { Server.toast() == "付款成功" && waiting.second.data.isEmpty() }
        assertEquals("3", server.orderById(unpaid)["status"])

        // 已支付 and 已完成 list the orders in those states
        shop.findViewById<View>(R.id.button_shop).performClick()
        // The order paid just above now has status "3" and is listed under 已支付.
        assertEquals(listOf(unpaid), ordersScreen(home).second.data.map { it?.id })
        shop.findViewById<View>(R.id.button_finish).performClick()
        // Only the order forced to "7" is listed under 已完成.
        assertEquals(listOf(done), ordersScreen(home).second.data.map { it?.id })
    }

    @Test
    fun weChatPaymentResult() {
        // Category "4" goods with a stock of three.
        val goods = server.addGoods(seller("13666000031", "戊市"), "4", "鲜鱼", "20", 3)
        signIn("13666000032", "ROLE_COUNCILLOR", "戊市")
        // WeChat is not installed here: the waiting screen shows the payment as not paid, the order stays unpaid
        val pay = checkout(goods)
        Server.await { pay.findViewById<TextView>(R.id.tv_addres_site).text.isNotEmpty() }
        pay.findViewById<TextView>(R.id.tv_pay).performClick()
        choosePayMethod("微信")
        // With no WeChat package installed in Robolectric's package manager, the waiting dialog
        // ends with 支付失败.
        assertEquals("支付失败", awaitDialog(R.id.tv_dialog_message).findViewById<TextView>(R.id.tv_dialog_message).text)
        val me = server.userByPhone("13666000032")
        // The failed hand-off leaves the order unpaid, at status "1".
        assertEquals("1", server.orders().single { it["creator"] == me.id.toLong() }["status"])

        // WeChat's answer reaches WXPayEntryActivity, which tells the waiting payment paid or not
        val got = ArrayList<PaymentStatus>()
        // The subscription must exist before the entry activities post, or their `PaymentStatus`
        // events are not collected.
        val sub = RxBus.getDefault().toFlowable(PaymentStatus::class.java).subscribe { got.add(it) }
        // In WeChat's pay response, error code 0 means success and −2 means the user cancelled.
        // These should arrive as true and then false.
        for (code in intArrayOf(0, -2)) {
            val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatPayResponse(code)).setup().get()
            // The entry activity handles the response and finishes itself straight away.
            assertTrue(entry.isFinishing)
        }
        // Disposing stops later events from changing `got` before it is read.
        sub.dispose()
        assertEquals(listOf(true, false), got.map { it.isStatus })

        // with WeChat installed, the payment is handed to it under the app's WeChat id
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry") }
            }
        })
        // The same checkout screen is paid again, now with WeChat present.
        pay.findViewById<TextView>(R.id.tv_pay).performClick()
        choosePayMethod("微信")
        var wechat: Intent? = null
        Server.await {
            // The SDK starts WeChat from the application context, so the intent is read from the
            // application's shadow. Intents for other packages are dropped.
            wechat = shadowOf(app).nextStartedActivity?.takeIf { it.component?.packageName == "com.tencent.mm" }
            wechat != null
        }
        // The pay request carries the app's WeChat id under this extra.
        assertEquals(Constants.APP_ID, wechat!!.getStringExtra("_wxapi_payreq_appid"))
    }

    /** The intent WeChat sends back to the app after a payment. */
    private fun weChatPayResponse(errCode: Int): Intent {
        // `PayResp.toBundle` writes the error code and prepay id as the extras WeChat would send.
        val extras = Bundle()
        PayResp().apply { this.errCode = errCode; prepayId = "wx1" }.toBundle(extras)
        // The content, SDK version and package sent here are the same values the checksum below is
        // computed from.
        val content = "weixin://sendresp"
        return Intent(app, WXPayEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0x27000d00)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000d00, "com.tencent.mm"))
    }

    /** The order the signed-in buyer places through the app's buyGoods (unpaid). */
    private fun order(goods: Map<String, Any>, count: Int): String =
        ApiServices.getInstance().create(ProductServiceApi::class.java).buyGoods(mapOf(
            "goodsInfos" to listOf(mapOf("count" to count, "goodsId" to goods["id"])),
            "receiverAddress" to ApiServices.getInstance().create(AddressServiceApi::class.java).myDefaultAddr()
                .blockingFirst().data.id)).blockingFirst().data.id

    /** The orders screen the shop's button started, once its list arrived. */
    private fun ordersScreen(home: MainActivity): Pair<OrderYoBePaidActivity, BaseQuickAdapter<OrderModel?, *>> {
        // Reads the intent that the shop's button queued on the home's shadow.
        val screen = Robolectric.buildActivity(OrderYoBePaidActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        @Suppress("UNCHECKED_CAST")
        val adapter = screen.findViewById<RecyclerView>(R.id.rcy_list).adapter as BaseQuickAdapter<OrderModel?, *>
        // Waits for a non-empty list, so it cannot be used for an orders list that stays empty.
        Server.await { adapter.data.isNotEmpty() }
        return screen to adapter
    }

    /**
     * Opens the checkout for the goods, passing its id as the extra "id", just as 购买 does.
     */
    private fun checkout(goods: Map<String, Any>): PayActivity =
        Robolectric.buildActivity(PayActivity::class.java,
            Intent(app, PayActivity::class.java).putExtra("id", goods["id"] as String)).setup().get()

    private fun choosePayMethod(label: String) {
        // The payment method dialog is identified by its selection container.
        val dialog = awaitDialog(R.id.ll_dialog_select)
        val list = dialog.findViewById<ViewGroup>(R.id.ll_dialog_select)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == label }.performClick()
        // Choosing a row only marks it; the confirm button is what starts the payment.
        dialog.findViewById<TextView>(R.id.tv_dialog_confirm).performClick()
        // Runs the main-looper work that the confirm click posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun awaitDialog(id: Int): Dialog {
        var d: Dialog? = null
        Server.await {
            // Takes the most recently shown dialog that is still showing and holds the view,
            // skipping earlier dialogs that were dismissed.
            d = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View?>(id) != null }
            d != null
        }
        // Non-null here because the wait ended only once `d` was set.
        return d!!
    }

    private fun layout(rv: RecyclerView) {
        // A fixed 1080 × 1920 exact measure, so rows are created and bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
    }

    /** A 庄主 of the city, as registered on the server. */
    private fun seller(phone: String, city: String): User = server.userByPhone(phone) ?: User().apply {
        // Runs only for an unknown phone. The new landlord gets the next server id and a fixed
        // name and password.
        id = server.nextId(); this.phone = phone; password = "secret1"; name = "农"; surname = "王"; nickName = "王农"
        // The region and address follow the city, e.g. "丙市" gives "丙市区" and "丙市路1号"; the details
        // screen shows both.
        type = "0"; role = "ROLE_LANDLORD"; this.city = city; region = city + "区"; address = city + "路1号"
        // Adding to the server's user list is what registers the seller.
        server.users().add(this)
    }

    /** Registers the user if new (with the city's address, or none) and signs in as the login screen does. */
    private fun signIn(phone: String, role: String, city: String) = Server.signIn(phone, role,
        mapOf("city" to city, "region" to if (city.isEmpty()) "" else city + "区", "address" to if (city.isEmpty()) "" else city + "路1号"))

    /** Opens the home as the login screen does and closes its announcement; it shows 新天地 first. */
    private fun openHome(): MainActivity {
        // Building the home starts its requests, among them the announcement that must be closed
        // before tabs can be used.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var tips: TipsDialogFragment? = null
        Server.await {
            tips = home.supportFragmentManager.fragments.filterIsInstance<TipsDialogFragment>().firstOrNull()
            // The fragment is added before its dialog exists, so the wait checks for the dialog
            // too.
            tips?.dialog != null
        }
        // `tv_commit` closes the announcement.
        tips!!.dialog!!.findViewById<TextView>(R.id.tv_commit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Page 3 of the pager is 新天地, the page the home shows first.
        assertEquals(3, home.findViewById<ViewPager>(R.id.viewpager).currentItem)
        return home
    }
}
