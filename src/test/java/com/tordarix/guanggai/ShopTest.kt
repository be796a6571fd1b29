/*
 * Robolectric tests drive a seller's goods screens and incoming-order screen against the stub
 * server, then check both what the app shows and what the server holds. Each test first seeds
 * users, goods and orders, either directly on the server or through the app's own Retrofit
 * services. Helpers sign in whichever user the next call must act as, so the last sign-in decides
 * whose token the screens use. Waits on screens go through Server.await, which runs the main
 * looper until a condition holds. List helpers lay out a RecyclerView before reaching into its
 * rows, and dialog helpers find the latest shown dialog by its views.
 */
package com.tordarix.guanggai

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.base.ApiServices
import com.hjq.base.dialog.TipsDialogFragment
import com.hjq.base.SpUtils
import com.hjq.base.ninegridview.NineGirdImageContainer
import com.hjq.base.ninegridview.NineGridView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tordarix.guanggai.adapter.RVLeftListAdapter
import com.tordarix.guanggai.adapter.RVRightListAdapter
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.ui.activityStudy.task.AddShopActivity
import com.tordarix.guanggai.ui.activityStudy.task.EditTheProductActivity
import com.tordarix.guanggai.ui.fragment.task.CommodityShowFragment
import com.tordarix.guanggai.ui.fragment.task.EditTheProductFragment
import com.tordarix.guanggai.ui.fragment.task.TaskFragment
import com.tordarix.guanggai.ui.zz.ZZPendingActivity
import com.tordarix.mvp.iview.DeliveryServiceApi
import com.tordarix.mvp.iview.OrderModel
import com.tordarix.mvp.iview.OrderService
import com.tordarix.mvp.iview.ProductServiceApi
import com.tordarix.mvp.iview.ProductTypeModel
import com.tordarix.stubserver.OrderApi
import com.tordarix.stubserver.User
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.Calendar

/** A 庄主's goods (list, add, manage) and the orders coming in for them. */
@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /**
     * Application context for SpUtils reads and writes and for the cache directory where the test
     * pictures are written.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Getting the server here starts it on first use and points the app's base URL at it before
     * any screen or service is built.
     */
    private val server = Server.get()
    /**
     * Picture bytes written into every uploaded file and later compared with the bytes the server
     * serves back, so an upload round trip is checked byte for byte.
     */
    private val png = android.util.Base64.decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0)
    /**
     * Set only by openShop; tests that read started activities or results from the home must call
     * openShop first.
     */
    private lateinit var home: ActivityController<MainActivity>

    /**
     * Seeds goods that must not show in the list: another seller's, one with status set to 3, and
     * one of typeId "3" that only shows after choosing the second category. seller() and order()
     * both end by signing in, and the last of them signs in 13755000001, so the shop opened is
     * that user's.
     */
    @Test
    fun myGoodsByCategory() {
        server.addGoods(seller("13755000002"), "1", "别人的米", "9", 3)
        val me = seller("13755000001")
        server.addGoods(me, "1", "大米", "10", 5)
        server.addGoods(me, "1", "小米", "8", 5)["mainPictures"] = ArrayList<Any>() // no picture: the row still shows
        server.addGoods(me, "1", "下架的米", "10", 5)["status"] = 3
        server.addGoods(me, "3", "土鸡", "88", 2)
        order("13755000001", "13755000003", "花生油", paid = true)

        val shop = openShop()
        val left = shop.requireView().findViewById<RecyclerView>(R.id.rv)
        val right = shop.requireView().findViewById<RecyclerView>(R.id.rv_right).adapter as RVRightListAdapter
        Server.await { right.data.isNotEmpty() }
        assertEquals(listOf("粮油米面", "禽畜肉蛋", "水产海鲜", "土特产", "农资农具", "新鲜果蔬"),
            (left.adapter as RVLeftListAdapter).data.map { it.name })
        // Worked rows: of the five goods of 13755000001, 下架的米 (status 3) and 土鸡 (typeId "3") drop
        // out. That leaves 大米, 小米 and the 花生油 that order() listed under typeId "1".
        assertEquals(listOf("大米", "小米", "花生油"), right.data.map { it.name })
        // Measuring and laying out makes the adapter bind its rows, so the row without a picture
        // goes through binding too.
        layout(shop.requireView().findViewById(R.id.rv_right))
        // an order waits to leave: the red dot on 订单
        val orders = shop.requireView().findViewById<TextView>(R.id.tv_order)
        // Index 2 of compoundDrawables is the right-hand drawable; it is expected to appear once
        // the paid order has been counted.
        Server.await { orders.compoundDrawables[2] != null }

        layout(left)
        // Position 1 of the category list is 禽畜肉蛋; the tap is expected to reload the right list
        // with only the typeId "3" goods.
        left.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Server.await { right.data.map { it.name } == listOf("土鸡") }

        orders.performClick()
        // nextStartedActivity takes the intent off the queue, so each check reads the intent its
        // own tap started.
        val pending = shadowOf(home.get()).nextStartedActivity
        assertEquals(ZZPendingActivity::class.java.name, pending.component!!.className)
        assertEquals("3", pending.getStringExtra("state"))
        shop.requireView().findViewById<View>(R.id.tv_annotation_feedback).performClick()
        assertEquals(EditTheProductActivity::class.java.name, shadowOf(home.get()).nextStartedActivity.component!!.className)
    }

    /**
     * The form is built from the intent the tap on tv_add_shop started, so it gets whatever extras
     * the shop passes. The await on listTypeString holds until the categories have loaded, since
     * choosing one needs them.
     */
    @Test
    fun addAProduct() {
        val me = seller("13755000011")
        val shop = openShop()
        shop.requireView().findViewById<View>(R.id.tv_add_shop).performClick()
        val intent = shadowOf(home.get()).nextStartedActivity
        val form = Robolectric.buildActivity(AddShopActivity::class.java, intent).setup().get()
        Server.await { form.listTypeString!!.isNotEmpty() }

        pick(form, R.id.ng_main, picture("main.png"))
        pick(form, R.id.ng_minor, picture("side.png"))
        // picking again returns the earlier pick with the new one; after deleting the new one, only the first stays picked
        val minor = form.findViewById<NineGridView>(R.id.ng_minor)
        // Waits out the selector's double-click interval again before reopening it from the side
        // grid, as pick does.
        Thread.sleep(1000)
        // The last child of a NineGridView is its add cell; pick relies on the same layout.
        minor.getChildAt(minor.childCount - 1).performClick()
        val picked = PictureSelectionConfig.getInstance().selectionMedias
        // Answers the selector with the earlier pick plus a new file, so the grid then holds
        // side.png and more.png.
        PictureSelectionConfig.listener.onResult(mutableListOf(picked[0], LocalMedia().apply { path = picture("more.png").path }))
        (minor.getChildAt(1) as NineGirdImageContainer).deleteView.performClick()
        Thread.sleep(1000)
        minor.getChildAt(minor.childCount - 1).performClick()
        assertEquals(listOf(picked[0]), PictureSelectionConfig.getInstance().selectionMedias)
        form.findViewById<EditText>(R.id.et_shop_name).setText("土鸡蛋")
        form.findViewById<EditText>(R.id.et_shop_money).setText("12.5")
        form.findViewById<EditText>(R.id.et_shop_num).setText("30")
        form.findViewById<EditText>(R.id.et_shop_comment).setText("散养土鸡蛋")
        form.findViewById<View>(R.id.ll_shop_time).performClick()
        choose("一周内")
        form.findViewById<View>(R.id.ll_shop_type).performClick()
        choose("粮油米面")
        form.findViewById<View>(R.id.btn_shop_commit).performClick()
        // Only a form that has finished counts as having had its upload accepted, so waiting for
        // that covers the reply.
        Server.await { form.isFinishing }

        assertEquals("商品添加成功", Server.toast())
        assertEquals(101, shadowOf(form).resultCode)
        // single() fails if no product or more than one reached the server for this seller.
        val goods = server.goods().single { it["creator"] == me.id }
        // Worked values: 粮油米面 is the first category and is stored as typeId 1, and 一周内 as delivery
        // 2. Price and stock are expected as the typed strings, and a new product starts with
        // status 2.
        assertEquals(listOf("土鸡蛋", 1, "12.5", "30", 2, "散养土鸡蛋", 2),
            listOf("name", "typeId", "price", "stock", "delivery", "description", "status").map { goods[it] })
        // Each kind must hold exactly one picture, so the deleted more.png must not have been
        // uploaded alongside side.png.
        assertArrayEquals(png, picture(goods, "mainPictures"))
        assertArrayEquals(png, picture(goods, "pictures"))

        // back on the goods page it shows under its category
        val right = shop.requireView().findViewById<RecyclerView>(R.id.rv_right).adapter as RVRightListAdapter
        // The shop list loaded before the product existed, and nothing has refreshed it yet.
        assertTrue(right.data.isEmpty())
        // Hands result code 101 back to the home as the form's caller; the list is expected to
        // reload only after the pause and resume that follow.
        shadowOf(home.get()).receiveResult(intent, 101, null)
        home.pause().resume()
        Server.await { right.data.map { it.name } == listOf("土鸡蛋") }
    }

    /**
     * oil starts with status 3, so it starts in the second tab. Each later step taps a row by its
     * current position, so the positions follow the lists as they change after every reply.
     */
    @Test
    fun manageGoods() {
        val me = seller("13755000021")
        val rice = server.addGoods(me, "1", "大米", "10", 5)
        val oil = server.addGoods(me, "1", "菜籽油", "40", 5).also { it["status"] = 3 }
        val beans = server.addGoods(me, "1", "黄豆", "6", 5)
        val manage = Robolectric.buildActivity(EditTheProductActivity::class.java).setup().get()
        val onSale = tab(manage, 0)
        val offSale = tab(manage, 1)
        Server.await { names(onSale) == listOf("大米", "黄豆") && names(offSale) == listOf("菜籽油") }
        // The same two text views read 编辑/下架 on the first tab and 删除/上架 on the second, so
        // ll_shangjia and ll_bianji do different things on each tab.
        assertEquals(listOf("编辑", "下架"), buttons(onSale, 0))
        assertEquals(listOf("删除", "上架"), buttons(offSale, 0))

        // Row 1 of the first tab is 黄豆.
        click(onSale, 1, R.id.ll_shangjia)
        Server.await { names(offSale) == listOf("菜籽油", "黄豆") && names(onSale) == listOf("大米") }
        assertEquals("商品下架成功", Server.toast())
        // The server changes its goods maps in place, so the map addGoods returned shows the new
        // status.
        assertEquals(3, beans["status"])

        // Row 0 of the second tab is 菜籽油, which has been off sale from the start.
        click(offSale, 0, R.id.ll_shangjia)
        Server.await { names(onSale) == listOf("大米", "菜籽油") && names(offSale) == listOf("黄豆") }
        assertEquals("商品上架成功", Server.toast())
        assertEquals(2, oil["status"])

        // After the two moves, row 0 of the second tab is 黄豆, and ll_bianji there is the delete
        // button.
        click(offSale, 0, R.id.ll_bianji)
        Server.await { names(offSale).isEmpty() }
        assertEquals("商品删除成功", Server.toast())
        assertFalse(server.goods().contains(beans))

        // edit: back into the form with the goods' id, prefilled; its pictures go up again
        click(onSale, 0, R.id.ll_bianji)
        val intent = shadowOf(manage).nextStartedActivity
        assertEquals(rice["id"], intent.getStringExtra("id"))
        val form = Robolectric.buildActivity(AddShopActivity::class.java, intent).setup().get()
        val name = form.findViewById<EditText>(R.id.et_shop_name)
        Server.await { name.text.toString() == "大米" }
        assertEquals("10", form.findViewById<EditText>(R.id.et_shop_money).text.toString())
        assertEquals("粮油米面", form.findViewById<TextView>(R.id.tv_shop_type).text.toString())
        assertEquals("三天内", form.findViewById<TextView>(R.id.tv_shop_time).text.toString())
        name.setText("东北大米")
        form.findViewById<EditText>(R.id.et_shop_money).setText("11")
        form.findViewById<View>(R.id.ll_shop_type).performClick()
        choose("禽畜肉蛋")
        form.findViewById<View>(R.id.ll_shop_time).performClick()
        choose("尽快")
        form.findViewById<View>(R.id.btn_shop_commit).performClick()
        Server.await { form.isFinishing }
        assertEquals("商品修改成功", Server.toast())
        // Worked values: 禽畜肉蛋 is stored as typeId 3, as in myGoodsByCategory, and 尽快 as delivery
        // 4. The price is expected as the typed "11".
        assertEquals(listOf("东北大米", "11", 3, 4), listOf("name", "price", "typeId", "delivery").map { rice[it] })
        // The edit uploads the prefilled pictures again, so the served bytes still match png.
        assertArrayEquals(png, picture(rice, "mainPictures"))
        assertArrayEquals(png, picture(rice, "pictures"))

        shadowOf(manage).receiveResult(intent, 101, null)
        // Result 101 makes the first tab reload, with the renamed goods in place of 大米.
        Server.await { names(onSale) == listOf("东北大米", "菜籽油") }
    }

    /**
     * 31 goods give three loads of the on-sale tab: 15 rows, then 30, then the single 米30.
     */
    @Test
    fun goodsManagementPagesOn() {
        val me = seller("13755000023")
        repeat(31) { server.addGoods(me, "1", "米$it", "10", 5) }
        val onSale = tab(Robolectric.buildActivity(EditTheProductActivity::class.java).setup().get(), 0)
        Server.await { names(onSale).size == 15 }
        // loadMoreToLoading asks the adapter's load-more module for the next page, as scrolling to
        // the footer would.
        val more = (onSale.adapter as BaseQuickAdapter<*, *>).loadMoreModule
        more.loadMoreToLoading()
        Server.await { names(onSale).size == 30 }
        // the next page fails (the session ended meanwhile): the footer offers a retry
        val token = SpUtils.getString(app, "Authorization")
        // The replaced token makes the next page fail; restoring the saved token before the retry
        // lets that same page load.
        SpUtils.putString(app, "Authorization", "Bearer expired")
        more.loadMoreToLoading()
        Server.await { more.loadMoreStatus == LoadMoreStatus.Fail }
        SpUtils.putString(app, "Authorization", token)
        more.loadMoreToLoading()
        Server.await { names(onSale).size == 31 }
        // Names in creation order show that no page was skipped or repeated across the failed
        // attempt.
        assertEquals((0..30).map { "米$it" }, names(onSale))
    }

    @Test
    fun ordersWaitingToLeave() {
        val shipped = order("13755000031", "13755000032", "花生", paid = true)
        val cancelled = order("13755000031", "13755000032", "芝麻", paid = true)
        val buyer = server.userByPhone("13755000032")!!
        // Read after order() has paid, so the check on the buyer's balance measures only the
        // cancel.
        val balance = buyer.balance
        val screen = Robolectric.buildActivity(ZZPendingActivity::class.java, Intent().putExtra("state", "3")).setup().get()
        val paid = page(screen, 0)
        val rows = nested(paid, 0)
        // The newer order comes first, so position 1 is the one to ship and position 0 the one to
        // cancel.
        Server.await { ids(rows) == listOf(cancelled, shipped) }
        assertEquals("2", redPoint(paid, 0))

        // 出库: date, way (shared logistics), days
        click(rows, 1, R.id.makeSure)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.rl_selectTime).performClick()
        val date = ShadowDialog.getLatestDialog()
        // Picks 12-20 09:05; the shippingAt check expects 01:05 UTC on that day of the current
        // year, 8 hours before the picked time.
        date.findViewById<NumberPicker>(R.id.np_date_month).value = 12
        date.findViewById<NumberPicker>(R.id.np_date_day).value = 20
        date.findViewById<NumberPicker>(R.id.np_date_hour).value = 9
        date.findViewById<NumberPicker>(R.id.np_date_minute).value = 5
        date.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        // rbB and rbFive are expected to arrive as shippingMethod 2 and amount "5".
        dialog.findViewById<RadioButton>(R.id.rbB).isChecked = true
        dialog.findViewById<RadioButton>(R.id.rbFive).isChecked = true
        dialog.findViewById<View>(R.id.tv_commit).performClick()
        Server.await { Server.toast() == "订单出库成功" }
        val shipping = server.orderById(shipped)!!["shipping"] as Map<*, *>
        assertEquals("4", server.orderById(shipped)!!["status"])
        assertEquals(2, shipping["shippingMethod"])
        assertEquals("5", shipping["amount"])
        assertEquals("${Calendar.getInstance().get(Calendar.YEAR)}-12-20T01:05:00.000Z", shipping["shippingAt"])
        // Once shipped, the order leaves the waiting list.
        Server.await { ids(rows) == listOf(cancelled) }

        // 取消订单 with a reason: the buyer gets the money back, the screen closes
        click(rows, 0, R.id.cancelOrdersm)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_text).setText("缺货")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_commit).performClick()
        Server.await { screen.isFinishing }
        assertEquals("订单取消成功", Server.toast())
        assertEquals(listOf("9", "缺货"), listOf("status", "cause").map { server.orderById(cancelled)!![it] })
        // The refund equals what the order cost: 2 goods at 10 give 20.0 back.
        assertEquals(balance + 20.0, buyer.balance, 0.001)
    }

    /**
     * OrderApi.ship puts the order on method 1 directly on the server; its shipping record then
     * holds the receive code that the buyer would type.
     */
    @Test
    fun selfDeliveredOrderShippedAndHandedOver() {
        val id = order("13755000051", "13755000052", "小米", paid = true)
        OrderApi.ship(server, id, 1)
        val code = (server.orderById(id)!!["shipping"] as Map<*, *>)["msgCode"] as String
        val screen = Robolectric.buildActivity(ZZPendingActivity::class.java, Intent().putExtra("state", "3")).setup().get()
        val paid = page(screen, 0)
        // Tab 1 of the paid page lists this order and counts it on its dot.
        val rows = nested(paid, 1)
        Server.await { ids(rows) == listOf(id) }
        assertEquals("1", redPoint(paid, 1))
        // The receive-code button stays disabled until the goods have been sent.
        assertFalse(row(rows, 0)!!.findViewById<View>(R.id.tv_VerificationCode).isEnabled)

        // On this row tv_see_detail is the send button; the test expects status "5" after the tap.
        click(rows, 0, R.id.tv_see_detail)
        Server.await { Server.toast() == "发货成功" }
        assertEquals("5", server.orderById(id)!!["status"])
        Server.await { row(rows, 0)!!.findViewById<View>(R.id.tv_VerificationCode).isEnabled }

        // the buyer's receive code: a wrong one first
        for (typed in listOf("0000", code)) {
            click(rows, 0, R.id.tv_VerificationCode)
            val dialog = ShadowDialog.getLatestDialog()
            val box = dialog.findViewById<ViewGroup>(R.id.pCode)
            (0 until box.childCount).map { box.getChildAt(it) }.filterIsInstance<EditText>().single().setText(typed)
            dialog.findViewById<View>(R.id.tv_commit).performClick()
            Server.await { Server.toast() == if (typed == code) "将货物成功送到" else "收货码错误" }
        }
        assertEquals("6", server.orderById(id)!!["status"])
        // After handover the send button is expected to turn off.
        Server.await { !row(rows, 0)!!.findViewById<View>(R.id.tv_see_detail).isEnabled }
    }

    /**
     * The order goes to shared logistics through the app's own service with freight "8". A second
     * user then signs in to grab the shipment and pick it up, so the seller's screen sees it at
     * that stage.
     */
    @Test
    fun sharedLogisticsFreightPaidByBalance() {
        val id = order("13755000053", "13755000054", "大豆", paid = true)
        ApiServices.getInstance().create(DeliveryServiceApi::class.java).delivery(mapOf("orderId" to id, "shippingMethod" to "2",
            "amount" to "8", "shippingAt" to "2026-12-20T09:05:00.000+08:00")).blockingFirst()
        val shippingId = (server.orderById(id)!!["shipping"] as Map<*, *>)["id"] as String
        // a courier grabs it and picks the goods up
        Server.signIn("13755000055", "ROLE_LANDLORD")
        val courier = ApiServices.getInstance().create(DeliveryServiceApi::class.java)
        courier.grabShipping(mapOf("shippingId" to shippingId)).blockingFirst()
        courier.pickUpGoods(mapOf("orderId" to shippingId, "shippingId" to shippingId)).blockingFirst()
        // Signs the seller back in, since the courier's sign-in replaced the session the screen
        // would use.
        val me = seller("13755000053")
        // Worked freight: a balance of 10.0 minus the freight of 8 leaves the 2.0 checked below.
        me.balance = 10.0

        val screen = Robolectric.buildActivity(ZZPendingActivity::class.java, Intent().putExtra("state", "3")).setup().get()
        val paid = page(screen, 0)
        val rows = nested(paid, 2)
        Server.await { ids(rows) == listOf(id) }
        assertEquals("1", redPoint(paid, 2))
        assertEquals("大豆", text(rows, 0, R.id.tv_name))
        assertTrue(row(rows, 0)!!.findViewById<View>(R.id.tv_fahuo).isEnabled)

        // tv_fahuo opens a choice of payment; 余额 pays the freight from the seller's balance.
        click(rows, 0, R.id.tv_fahuo)
        choose("余额")
        Server.await { server.orderById(id)!!["status"] == "5" }
        assertEquals(2.0, me.balance, 0.001)
        Server.await { !row(rows, 0)!!.findViewById<View>(R.id.tv_fahuo).isEnabled }
    }

    /**
     * Both orders stay unpaid. tabRedPoint reads the second top tab's dot without waiting, so it
     * is polled inside Server.await until both orders are counted.
     */
    @Test
    fun unpaidAndFinishedOrders() {
        val repriced = order("13755000061", "13755000062", "核桃", paid = false)
        val cancelled = order("13755000061", "13755000062", "板栗", paid = false)
        val screen = Robolectric.buildActivity(ZZPendingActivity::class.java, Intent().putExtra("state", "3")).setup().get()
        Server.await { tabRedPoint(screen, 1) == "2" }
        val rows = page(screen, 1).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        Server.await { ids(rows) == listOf(cancelled, repriced) }
        // Worked total: 2 goods at 10 show as 20.00.
        assertEquals("20.00", text(rows, 1, R.id.tv_total_money))
        assertEquals("修改总价", text(rows, 1, R.id.tv_shipNum))

        // The dialog from tv_price1 takes 18.5, which is expected to be stored as amount 18.5 with
        // payAmount "18.50".
        click(rows, 1, R.id.tv_price1)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_content).setText("18.5")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_commit).performClick()
        Server.await { Server.toast() == "价格修改成功" }
        assertEquals(listOf(18.5, "18.50"), listOf("amount", "payAmount").map { server.orderById(repriced)!![it] })
        Server.await { text(rows, 1, R.id.tv_total_money) == "18.50" }

        // Row 0 is the newer order, 板栗.
        click(rows, 0, R.id.tv_take_cancel)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_text).setText("买家不要了")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_commit).performClick()
        Server.await { Server.toast() == "取消订单成功" }
        assertEquals("9", server.orderById(cancelled)!!["status"])
        Server.await { ids(rows) == listOf(repriced) }

        // 已完成 lists it with the reason
        val done = page(screen, 2).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        Server.await { ids(done) == listOf(cancelled) }
        assertEquals("取消原因:买家不要了", text(done, 0, R.id.tv_statusCause))
        // tv_cancle is hidden for an order that was cancelled.
        assertEquals(View.INVISIBLE, row(done, 0)!!.findViewById<View>(R.id.tv_cancle).visibility)
    }

    /**
     * Each step submits the form and expects the toast naming the first field still missing, then
     * fills that field, so the messages must come in this order. The last fill is a single space,
     * and that blank description is expected to be refused too, with no goods stored.
     */
    @Test
    fun addingAProductChecksEachField() {
        seller("13755000071")
        val form = Robolectric.buildActivity(AddShopActivity::class.java).setup().get()
        Server.await { form.listTypeString!!.isNotEmpty() }
        val steps = listOf<Pair<String, () -> Unit>>(
            "请填写产品名称" to { form.findViewById<EditText>(R.id.et_shop_name).setText("小米") },
            "请填写产品单价" to { form.findViewById<EditText>(R.id.et_shop_money).setText("6") },
            "请填写产品库存" to { form.findViewById<EditText>(R.id.et_shop_num).setText("9") },
            "请选择发货时间" to { form.findViewById<View>(R.id.ll_shop_time).performClick(); choose("尽快") },
            "请选择产品分类" to { form.findViewById<View>(R.id.ll_shop_type).performClick(); choose("粮油米面") },
            "请填写产品描述" to { form.findViewById<EditText>(R.id.et_shop_comment).setText(" ") })
        for ((message, fill) in steps) {
            form.findViewById<View>(R.id.btn_shop_commit).performClick()
            assertEquals(message, Server.toast())
            fill()
        }
        form.findViewById<View>(R.id.btn_shop_commit).performClick()
        assertEquals("请填写产品描述", Server.toast())
        assertFalse(form.isFinishing)
        assertTrue(server.goods().none { it["creator"] == server.userByPhone("13755000071")!!.id })
    }

    /**
     * Both dialogs are submitted empty. The 出库 dialog must stay open with a toast asking for the
     * date, and an empty cancel reason must leave the screen open with the order at status "3".
     */
    @Test
    fun pendingOrderDialogsNeedTheirInput() {
        val id = order("13755000081", "13755000082", "绿豆", paid = true)
        val screen = Robolectric.buildActivity(ZZPendingActivity::class.java, Intent().putExtra("state", "3")).setup().get()
        val rows = nested(page(screen, 0), 0)
        Server.await { ids(rows) == listOf(id) }

        click(rows, 0, R.id.makeSure)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请选者送货日期", Server.toast())
        assertTrue(dialog.isShowing)
        dialog.dismiss()

        click(rows, 0, R.id.cancelOrdersm)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_commit).performClick()
        // With a condition that already holds, await only idles the main looper once, running what
        // the tap posted before the checks.
        Server.await { true }
        assertFalse(screen.isFinishing)
        assertEquals("3", server.orderById(id)!!["status"])
    }

    /**
     * Calls the services directly and expects 400 for each bad request: zero price and unknown
     * typeId 99; putting another seller's goods off sale; deleting or calling topGoods on goods
     * still on sale; shipping with no date, with an unparsable one, or for an unpaid order; and
     * repricing a paid order or another seller's order. The closing checks show nothing changed.
     */
    @Test
    fun goodsAndOrderCallsCheckOwnerStateAndInput() {
        val paid = order("13755000091", "13755000092", "红豆", paid = true)
        val unpaid = order("13755000093", "13755000092", "黑豆", paid = false)
        val theirs = server.addGoods(server.userByPhone("13755000093")!!, "1", "别人的豆", "5", 5)
        // Signing in 13755000091 last makes that user the caller of every request below, since
        // order() had left 13755000093 signed in.
        seller("13755000091")
        val mine = server.addGoods(server.userByPhone("13755000091")!!, "1", "豆", "5", 5)
        val goods = ApiServices.getInstance().create(ProductServiceApi::class.java)
        val ship = ApiServices.getInstance().create(DeliveryServiceApi::class.java)
        val orders = ApiServices.getInstance().create(OrderService::class.java)
        // Each bad case overrides one entry with +, which replaces the key in a copy and leaves
        // this map as it is.
        val form = mapOf("delivery" to 1, "typeId" to 1, "price" to 5.0, "name" to "豆", "stock" to 5, "description" to "豆")
        val parts = arrayListOf(MultipartBody.Part.createFormData("mainPictures", "a.png", RequestBody.create(MediaType.parse("image/png"), png)))
        assertEquals(400, status { goods.addProduct(form + ("price" to 0.0), parts, ArrayList()).blockingFirst() })
        assertEquals(400, status { goods.addProduct(form + ("typeId" to 99), parts, ArrayList()).blockingFirst() })
        assertEquals(400, status { goods.underGoods(mapOf("id" to theirs["id"] as String)).blockingFirst() })
        assertEquals(400, status { goods.deleteProduct(mapOf("id" to mine["id"] as String)).blockingFirst() })
        assertEquals(400, status { goods.topGoods(mapOf("id" to mine["id"] as String)).blockingFirst() })
        assertEquals(400, status { ship.delivery(mapOf("orderId" to paid, "shippingMethod" to "1", "amount" to "0")).blockingFirst() })
        assertEquals(400, status { ship.delivery(mapOf("orderId" to paid, "shippingMethod" to "2", "amount" to "0", "shippingAt" to "x")).blockingFirst() })
        assertEquals(400, status { ship.delivery(mapOf("orderId" to unpaid, "shippingMethod" to "1", "amount" to "0", "shippingAt" to "x")).blockingFirst() })
        assertEquals(400, status { orders.updateAmount(mapOf("orderId" to paid, "amount" to "5")).blockingFirst() })
        assertEquals(400, status { orders.updateAmount(mapOf("orderId" to unpaid, "amount" to "5")).blockingFirst() })
        // The on-sale list is expected to hold only the caller's goods.
        val onSale = goods.findGoodsByStatus(mapOf("status" to "2")).blockingFirst().data.list.map { it.id }
        assertTrue(mine["id"] in onSale && theirs["id"] !in onSale)
        assertEquals("3", server.orderById(paid)!!["status"])
        assertEquals(2, mine["status"])
    }

    // ---- helpers

    /** A 庄主 registered with an address and signed in. */
    private fun seller(phone: String): User {
        // On first registration the address takes the phone's last two digits, so 13755000001 gets
        // 幸福村01号. Each call signs in again, so the most recent seller() decides who the app acts
        // as.
        Server.signIn(phone, "ROLE_LANDLORD", mapOf("region" to "城关镇", "address" to "幸福村${phone.takeLast(2)}号"))
        return server.userByPhone(phone)!!
    }

    /** The buyer (an 员外) buys 2 of the seller's goods at 10 through the app's buyGoods, paid by balance if asked; the seller is then signed in. */
    private fun order(seller: String, buyer: String, name: String, paid: Boolean): String {
        // seller() signs the seller in here, and the buyer's sign-in below replaces that session.
        val goods = server.addGoods(seller(seller), "1", name, "10", 10)
        Server.signIn(buyer, "ROLE_COUNCILLOR", mapOf("region" to "河西镇", "address" to "杏花村${buyer.takeLast(2)}号"))
        val me = server.userByPhone(buyer)!!
        // Buys 2 units at the price of 10, so the order comes to 20, using the first address the
        // buyer got at registration.
        val order = ApiServices.getInstance().create(ProductServiceApi::class.java).buyGoods(mapOf(
            "goodsInfos" to listOf(mapOf("count" to 2, "goodsId" to goods["id"])),
            "receiverAddress" to server.addresses(me)[0]["id"])).blockingFirst().data
        if (paid) {
            // Tops the buyer up by the order's 20 before paying, so the payment does not depend on
            // what the buyer held before.
            me.balance += 20.0
            ApiServices.getInstance().create(OrderService::class.java)
                .payProductOrder(mapOf("orderId" to order.id, "payMethod" to "3")).blockingFirst()
        }
        // Ends signed in as the seller, so screens opened afterwards show the seller's side of the
        // order.
        seller(seller)
        return order.id
    }

    /** Opens the home, closes its announcement and shows the task tab's first page (上架商品). */
    private fun openShop(): CommodityShowFragment {
        // Kept in home so tests can read the activity's started intents and drive its lifecycle.
        home = Robolectric.buildActivity(MainActivity::class.java).setup()
        var tips: TipsDialogFragment? = null
        Server.await {
            tips = home.get().supportFragmentManager.fragments.filterIsInstance<TipsDialogFragment>().firstOrNull()
            tips?.dialog != null
        }
        // The announcement dialog is closed before the bottom-bar tap, as in Server.openHome.
        tips!!.dialog!!.findViewById<TextView>(R.id.tv_commit).performClick()
        home.get().findViewById<View>(R.id.actionbar_3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pager = home.get().findViewById<ViewPager>(R.id.viewpager)
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the fragment of page 2.
        val task = home.get().supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:2") as TaskFragment
        val shop = task.fragmentList[0] as CommodityShowFragment
        // The fragment's view may not exist yet when the pager has just attached it.
        Server.await { shop.view != null }
        return shop
    }

    /**
     * Writes png into a cache file of that name, overwriting any earlier file with the same name.
     */
    private fun picture(name: String): File =
        File(app.cacheDir, name).apply { writeBytes(png) }

    /** The bytes the server serves at the goods' first picture of the kind. */
    private fun picture(goods: Map<String, Any>, kind: String): ByteArray {
        // single() requires exactly one picture of the kind; the URL without the server's base URL
        // is the key of the served bytes.
        val url = ((goods[kind] as List<*>).single() as Map<*, *>)["picUrl"] as String
        return server.files[url.removePrefix(server.baseUrl())]!!
    }

    /** Taps the grid's add cell and answers the picture selector it opens with the file, as a user's pick would. */
    private fun pick(form: AddShopActivity, grid: Int, file: File) {
        Thread.sleep(1000) // the selector ignores a second open within its double-click interval
        val view = form.findViewById<NineGridView>(grid)
        // The last child is the add cell, and its tap must start PictureSelectorActivity, which
        // the next line checks.
        view.getChildAt(view.childCount - 1).performClick()
        assertEquals(PictureSelectorActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        // The result is marked as compressed, with compressPath set to the same file.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply {
            path = file.path; compressPath = file.path; isCompressed = true; mimeType = "image/png"
        }))
        shadowOf(Looper.getMainLooper()).idle()
        // The grid must now hold only this picture.
        assertEquals(file.path, view.dataList.single().originUrl)
    }

    /** In the open select dialog: the row of that label, then 确定. */
    private fun choose(label: String) {
        // Takes the newest showing dialog that has a select list, so an earlier dialog still in
        // the shown list is passed over. Every child of the list is cast to TextView, and first
        // throws when no row has exactly the label.
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View?>(R.id.ll_dialog_select) != null }
        val list = dialog.findViewById<ViewGroup>(R.id.ll_dialog_select)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == label }.performClick()
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tab(manage: EditTheProductActivity, position: Int): RecyclerView {
        // Position 0 is the on-sale tab and 1 the off-sale tab, as the tests use them.
        val fragment = manage.fragmentList[position] as EditTheProductFragment
        Server.await { fragment.view != null }
        return fragment.requireView().findViewById(R.id.rcy_shop_list)
    }

    /**
     * Reads the adapter's data rather than its views, so no layout is needed.
     */
    private fun names(rows: RecyclerView): List<String> =
        (rows.adapter as BaseQuickAdapter<*, *>).data.map { (it as ProductTypeModel).name }

    private fun buttons(rows: RecyclerView, position: Int): List<String> =
        listOf(R.id.tv_bianji, R.id.tv_shangjia).map { text(rows, position, it) }

    /** The pager's page (its fragment is tagged "f" + position). */
    private fun page(activity: FragmentActivity, position: Int): Fragment {
        // Selecting the item without smooth scroll makes the pager create that page, which the
        // lookup below then waits for.
        activity.findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(position, false)
        var fragment: Fragment? = null
        Server.await {
            fragment = activity.supportFragmentManager.findFragmentByTag("f$position")
            fragment?.view != null
        }
        return fragment!!
    }

    /** The list of the page's own tab (待出库 / 自送货 / 共享物流). */
    private fun nested(parent: Fragment, position: Int): RecyclerView {
        // Same lookup in the parent's child fragment manager, where the nested pager's pages live.
        parent.requireView().findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(position, false)
        var fragment: Fragment? = null
        Server.await {
            fragment = parent.childFragmentManager.findFragmentByTag("f$position")
            fragment?.view != null
        }
        return fragment!!.requireView().findViewById(R.id.recyclerView)
    }

    /**
     * Waits until the tab's dot is visible and returns its text; a dot that never shows fails the
     * test when Server.await times out.
     */
    private fun redPoint(parent: Fragment, position: Int): String? {
        val tabs = parent.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
        var text: String? = null
        Server.await {
            val dot = tabs.getTabAt(position)!!.customView!!.findViewById<TextView>(R.id.iv_tab_red)
            text = if (dot.visibility == View.VISIBLE) dot.text.toString() else null
            text != null
        }
        return text
    }

    /**
     * Reads the dot once without waiting and gives null while it is hidden, so callers poll it.
     */
    private fun tabRedPoint(screen: ZZPendingActivity, position: Int): String? {
        val dot = screen.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)
            .getTabAt(position)!!.customView!!.findViewById<TextView>(R.id.iv_tab_red)
        return if (dot.visibility == View.VISIBLE) dot.text.toString() else null
    }

    private fun ids(rows: RecyclerView): List<String> =
        (rows.adapter as BaseQuickAdapter<*, *>).data.map { (it as OrderModel).id }

    /**
     * Rows get view holders only once the list has a size. Idling first applies pending adapter
     * updates; measuring and laying out at 1080 by 1920 then binds the rows that fit.
     */
    private fun layout(rv: RecyclerView) {
        shadowOf(Looper.getMainLooper()).idle()
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
    }

    /**
     * Null when the position has no bound view holder, for example a row beyond the laid-out area.
     */
    private fun row(rows: RecyclerView, position: Int): View? {
        layout(rows)
        return rows.findViewHolderForAdapterPosition(position)?.itemView
    }

    private fun text(rows: RecyclerView, position: Int, id: Int): String =
        row(rows, position)!!.findViewById<TextView>(id).text.toString()

    /**
     * Idles after the tap, so a dialog or activity start that the tap posted has happened before
     * the caller looks for it.
     */
    private fun click(rows: RecyclerView, position: Int, id: Int) {
        row(rows, position)!!.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * 200 stands for a call that raised nothing. An HTTP error returns its code, and any other
     * exception still fails the test.
     */
    private fun status(call: () -> Unit): Int = try {
        call(); 200
    } catch (e: retrofit2.HttpException) {
        e.code()
    }
}
