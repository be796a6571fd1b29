/*
 * Checks the money screens against amounts each test seeds itself: earnings, expenses, withdrawing
 * and the withdrawal record. Tests sign a landlord in and seed earnings, pending income,
 * spendings, withdrawals or a completed sale, through MoneyApi and the app's own APIs. They then
 * open a screen and compare its totals and list rows, shown with two decimals, to sums worked out
 * from those seeds. Server failures are produced with Server.failing around the triggering clicks.
 * List rows are read after a forced layout as "description amount" strings, and paging is checked
 * through the BaseQuickAdapter load-more module.
 */
package com.tordarix.guanggai

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.google.android.material.tabs.TabLayout
import com.hjq.base.ApiServices
import com.hjq.base.dialog.WithDrawPassWordDialogFragment
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tordarix.guanggai.ui.activityStudy.mine.MyEarningsActivity
import com.tordarix.guanggai.ui.activityStudy.mine.MyMoneActivity
import com.tordarix.guanggai.ui.activityStudy.mine.WithdrawDepositActivity
import com.tordarix.guanggai.ui.activityStudy.mine.WithdrawalRecordActivity
import com.tordarix.guanggai.ui.fragment.mine.MineFragment
import com.tordarix.guanggai.wxapi.WXEntryActivity
import com.tordarix.mvp.iview.OrderService
import com.tordarix.mvp.iview.ProductServiceApi
import com.tordarix.mvp.iview.UserServiceApi
import com.tordarix.mvp.iview.WithDrawModel
import com.tordarix.stubserver.MoneyApi
import com.tordarix.stubserver.OrderApi
import com.tordarix.stubserver.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** My earnings, my expenses, withdrawing, withdrawal records. */
@RunWith(RobolectricTestRunner::class)
class MoneyTest {

    /**
     * Application used as the context for intents.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A MoneyApi over the current server, created on each use.
     */
    private val money get() = MoneyApi.of(Server.get())

    /**
     * Earnings totals and tabs: 30 + 20.5 earned plus 20 from a sale, minus 10 withdrawn, gives
     * 60.50 available, with 10.00 withdrawn and 8.00 expected shown beside it.
     */
    @Test
    fun myEarnings() {
        val me = signIn("13655000001")
        money.earn(me, 30.0, "任务收入")
        money.earn(me, 20.5, "商品收入")
        // Pending income, counted only under the third tab.
        money.expect(me, 8.0, "活动收入")
        me.wechatId = "wx-13655000001"
        // Withdrawn through the app's own API with the user's password, so the server records a
        // WeChat withdrawal.
        api().wechatWithdraw(mapOf("amount" to "10", "password" to "secret1")).blockingFirst()
        sale("13655000001", "13655000011", "小米")
        // sale ends signed in as the buyer; signing in again makes the seller the current user.
        signIn("13655000001")

        val screen = fromMine(R.id.tv_money, MyEarningsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rcy_list)
        Server.await { text(screen, R.id.tv_money1) == "60.50" && rows(list).size == 3 }
        assertEquals("10.00", text(screen, R.id.tv_money2))
        assertEquals("8.00", text(screen, R.id.tv_money3))
        // Newest first: the sale, then the 20.5 and the 30 earnings; the withdrawal is not listed
        // as an earning.
        assertEquals(listOf("商品收入：小米 20.00元", "商品收入 20.50元", "任务收入 30.00元"), rows(list))

        // ll_2 switches the list and the status label to withdrawals.
        screen.findViewById<View>(R.id.ll_2).performClick()
        Server.await { rows(list) == listOf("提现到微信 10.00元") }
        assertEquals("已提现金额", text(screen, R.id.tv_status))

        // ll_3 switches to pending income.
        screen.findViewById<View>(R.id.ll_3).performClick()
        Server.await { rows(list) == listOf("活动收入 8.00元") }
        assertEquals("待确认收益", text(screen, R.id.tv_status))
    }

    /**
     * Sixteen earnings of 1 to 16: the first page holds 15, and a load-more brings the last.
     */
    @Test
    fun earningsArePagedByFifteen() {
        val me = signIn("13655000002")
        for (i in 1..16) money.earn(me, i.toDouble(), "收入$i")
        val screen = Robolectric.buildActivity(MyEarningsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rcy_list)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        Server.await { adapter.data.size == 15 }

        adapter.loadMoreModule.loadMoreToLoading()
        Server.await { adapter.data.size == 16 }
        // Newest first, so the earning of 1 is the sixteenth and the only row on page two.
        assertEquals("1.00", (adapter.data.last() as WithDrawModel).amount)
    }

    /**
     * Switching tabs quickly must leave the list showing the tab chosen last.
     */
    @Test
    fun earningsTabsDoNotMix() {
        val me = signIn("13655000008")
        money.earn(me, 30.0, "任务收入")
        me.wechatId = "wx-13655000008"
        api().wechatWithdraw(mapOf("amount" to "10", "password" to "secret1")).blockingFirst()
        val screen = Robolectric.buildActivity(MyEarningsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rcy_list)
        Server.await { rows(list) == listOf("任务收入 30.00元") }
        // 已提现, then back to 可提现 before any list came
        screen.findViewById<View>(R.id.ll_2).performClick()
        // Back to ll_1 before the withdrawal list could arrive.
        screen.findViewById<View>(R.id.ll_1).performClick()
        // The sleep gives any reply for the withdrawal tab time to arrive and idle runs its
        // callbacks, so a late list replacing the rows would show in the check below.
        Thread.sleep(500)
        idle()
        assertEquals(listOf("任务收入 30.00元"), rows(list))
    }

    /**
     * A failing load-more shows Fail and a connection-error toast; loading again afterwards brings
     * the sixteenth row.
     */
    @Test
    fun expensesLoadMoreFails() {
        val me = signIn("13655000009")
        for (i in 1..16) money.spend(me, "alipay", i.toDouble(), "支出$i")
        val screen = Robolectric.buildActivity(MyMoneActivity::class.java).setup().get()
        // pageRows stays empty until the first page's fragment has a view.
        Server.await { pageRows(screen, 0).isNotEmpty() }
        // "f0" follows FragmentStateAdapter's tag of "f" plus the item id, here page 0.
        val adapter = screen.supportFragmentManager.findFragmentByTag("f0")!!.requireView()
            .findViewById<RecyclerView>(R.id.rcy_list).adapter as BaseQuickAdapter<*, *>
        Server.await { adapter.data.size == 15 }
        // With alipayDisburse failing and no body given, the request fails to connect, which
        // produces the toast checked below.
        Server.failing("alipayDisburse", null) {
            adapter.loadMoreModule.loadMoreToLoading()
            Server.await { adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.Fail }
        }
        assertTrue(Server.toast()!!.startsWith("Failed to connect"))
        // a tap on the footer tries again
        adapter.loadMoreModule.loadMoreToLoading()
        Server.await { adapter.data.size == 16 }
    }

    /**
     * Expense totals: 12 by Alipay, 5 by WeChat, and 3 plus a 20 purchase from the balance, 40.00
     * in all; the balance ends at 10 + 20 − 3 − 20 = 7.
     */
    @Test
    fun myExpenses() {
        val me = signIn("13655000003")
        money.earn(me, 10.0, "任务收入")
        money.spend(me, "alipay", 12.0, "购买商品")
        money.spend(me, "wechat", 5.0, "支付任务")
        money.spend(me, "balance", 3.0, "活动费用")
        // Here the user is the buyer: sale adds 20 to the balance and then pays 20 from it.
        sale("13655000013", "13655000003", "红薯")

        val screen = fromMine(R.id.tv_wdzc, MyMoneActivity::class.java)
        // tv_money1 carries a label before its amount, so only the ending is compared.
        Server.await { text(screen, R.id.tv_money1).endsWith("40.00") }
        assertEquals("支付宝总支出金额\n12.00", text(screen, R.id.tv_money2))
        assertEquals("微信总支出金额\n5.00", text(screen, R.id.tv_money3))
        assertEquals("余额总支出金额\n23.00", text(screen, R.id.tv_money4))
        assertEquals(7.0, me.balance, 0.001)

        // Tabs 0, 1 and 2 list Alipay, WeChat and balance spendings; each page is read after its
        // tab is selected.
        Server.await { pageRows(screen, 0) == listOf("购买商品 12.00元") }
        screen.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        Server.await { pageRows(screen, 1) == listOf("支付任务 5.00元") }
        screen.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        Server.await { pageRows(screen, 2) == listOf("购买商品：红薯 20.00元", "活动费用 3.00元") }
    }

    /**
     * Withdrawing to WeChat: bind through a WeChat callback, then withdraw 12.34 of 100, leaving
     * 87.66.
     */
    @Test
    fun withdrawToWechat() {
        val me = signIn("13655000004")
        money.earn(me, 100.0, "任务收入")
        val screen = Robolectric.buildActivity(WithdrawDepositActivity::class.java).setup().get()
        Server.await { text(screen, R.id.tv_money) == "100.00" }

        // no account bound yet: bind one through WeChat
        screen.findViewById<View>(R.id.tv_bindWeChat).performClick()
        // Plays WeChat returning to the app with an auth code, as in the settings binding.
        Robolectric.buildActivity(WXEntryActivity::class.java, wechatAuthResponse("wx-13655000004")).setup()
        Server.await { Server.toast() == "微信绑定成功" }
        assertEquals("wx-13655000004", me.wechatId)

        val amount = screen.findViewById<EditText>(R.id.et_money)
        amount.setText("12.345")
        // The field keeps at most two decimals, so typing 12.345 leaves 12.34.
        assertEquals("12.34", amount.text.toString())
        screen.findViewById<RadioButton>(R.id.rb_weChat).isChecked = true
        screen.findViewById<View>(R.id.tv_withdraw_deposit).performClick()
        enterPassword(screen, "secret1")

        // 100 − 12.34 = 87.66; the amount field is cleared after submitting.
        Server.await { Server.toast() == "提现申请已提交" && text(screen, R.id.tv_money) == "87.66" }
        assertEquals("", amount.text.toString())
        assertEquals(87.66, me.balance, 0.001)
        // single fails unless exactly one withdrawal bill exists.
        val bill = money.bills(me, MoneyApi.WITHDRAWAL).single()
        assertEquals("12.34", bill.amount.toPlainString())
        assertEquals("wechat", bill.channel)

        screen.findViewById<View>(R.id.tv_record).performClick()
        // The record link opens WithdrawalRecordActivity.
        assertEquals(WithdrawalRecordActivity::class.java.name,
            shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /**
     * Refusals before and at the server, checked in order; none of them moves money or creates a
     * bill.
     */
    @Test
    fun withdrawChecks() {
        val me = signIn("13655000005")
        money.earn(me, 50.0, "任务收入")
        val screen = Robolectric.buildActivity(WithdrawDepositActivity::class.java).setup().get()
        Server.await { text(screen, R.id.tv_money) == "50.00" }
        val amount = screen.findViewById<EditText>(R.id.et_money)
        val submit = screen.findViewById<View>(R.id.tv_withdraw_deposit)

        // blank amount: no password dialog
        submit.performClick()
        idle()
        assertEquals("请输入金额", Server.toast())
        // A blank amount is refused before the password dialog opens.
        assertNull(passwordDialog(screen))

        // blank password: the dialog stays
        amount.setText("60")
        submit.performClick()
        idle()
        val dialog = passwordDialog(screen)!!
        dialog.dialog!!.findViewById<View>(R.id.tv_commit).performClick()
        idle()
        assertEquals("请输入登录密码", Server.toast())
        // A blank password keeps the dialog added.
        assertTrue(dialog.isAdded)

        // the server: no Alipay bound, wrong password, more than the balance
        dialog.dialog!!.findViewById<EditText>(R.id.tv_code).setText("secret1")
        dialog.dialog!!.findViewById<View>(R.id.tv_commit).performClick()
        // Password right and 60 over the 50 balance, yet the missing Alipay binding is reported
        // first.
        Server.await { Server.toast() == "请先绑定支付宝" }
        // The binding is written straight onto the record.
        me.aliId = "ali-13655000005"
        submit.performClick()
        enterPassword(screen, "wrong-pass")
        Server.await { Server.toast() == "登录密码错误" }
        submit.performClick()
        enterPassword(screen, "secret1")
        // With binding and password right, 60 against a 50 balance is refused.
        Server.await { Server.toast() == "可提现余额不足" }
        assertEquals(50.0, me.balance, 0.001)
        assertTrue(money.bills(me, MoneyApi.WITHDRAWAL).isEmpty())
    }

    /**
     * The same gateway failure as in the settings test, reached from the withdraw screen's Alipay
     * row.
     */
    @Test
    fun bindAlipayBehindGatewayError() {
        val me = signIn("13655000012")
        val screen = Robolectric.buildActivity(WithdrawDepositActivity::class.java).setup().get()
        Server.failing("bindAliPay", "<html><body>502 Bad Gateway</body></html>") {
            screen.findViewById<View>(R.id.tv_bindAli).performClick()
            Server.await { Server.toast() == "支付宝绑定失败" }
        }
        assertEquals("", me.aliId)
    }

    /**
     * A connection failure during an Alipay withdrawal shows the error and leaves the balance at
     * 50.
     */
    @Test
    fun withdrawWhenTheNetworkFails() {
        val me = signIn("13655000010")
        money.earn(me, 50.0, "任务收入")
        me.aliId = "ali-13655000010"
        val screen = Robolectric.buildActivity(WithdrawDepositActivity::class.java).setup().get()
        Server.await { text(screen, R.id.tv_money) == "50.00" }
        screen.findViewById<EditText>(R.id.et_money).setText("20")
        screen.findViewById<RadioButton>(R.id.rb_ali).isChecked = true
        Server.failing("alipayWithdraw", null) {
            screen.findViewById<View>(R.id.tv_withdraw_deposit).performClick()
            enterPassword(screen, "secret1")
            Server.await { Server.toast()?.startsWith("Failed to connect") == true }
        }
        assertEquals(50.0, me.balance, 0.001)
    }

    /**
     * The record list, the month picker's label, and the empty-state text for a user with no
     * withdrawals.
     */
    @Test
    fun withdrawalRecords() {
        val me = signIn("13655000006")
        money.earn(me, 40.0, "任务收入")
        me.aliId = "ali-13655000006"
        // 5.5 withdrawn to Alipay, shown as "5.50元".
        api().alipayWithdraw(mapOf("amount" to "5.5", "password" to "secret1")).blockingFirst()

        val screen = Robolectric.buildActivity(WithdrawalRecordActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rcy_mone)
        Server.await { rows(list) == listOf("提现到支付宝 5.50元") }

        screen.findViewById<View>(R.id.tv_select_time).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog()
        // Year and month are set on the pickers directly; confirming writes "2024-03", the month
        // zero-padded, into the label.
        picker.findViewById<NumberPicker>(R.id.np_date_year).value = 2024
        picker.findViewById<NumberPicker>(R.id.np_date_month).value = 3
        picker.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        idle()
        assertEquals("时间  2024-03", text(screen, R.id.tv_select_time))

        // none yet
        signIn("13655000007")
        val empty = Robolectric.buildActivity(WithdrawalRecordActivity::class.java).setup().get()
        // The empty-state text is found by walking every TextView under the list.
        Server.await { texts(empty.findViewById(R.id.rcy_mone)).contains("暂无相关数据") }
    }

    // ---- helpers

    private fun api() = ApiServices.getInstance().create(UserServiceApi::class.java)

    /** Registers (once) and signs in as the login screen does. */
    private fun signIn(phone: String): User {
        // Every user here is a landlord with the same surname, name, region and address.
        Server.signIn(phone, "ROLE_LANDLORD", mapOf("surname" to "李", "name" to "四", "region" to "城关镇", "address" to "幸福路1号"))
        // The !! fails the test if the server has no such user.
        return Server.get().userByPhone(phone)!!
    }

    /** The buyer buys the seller's goods (20.00) through the app's API, pays from the balance and confirms receipt. */
    private fun sale(seller: String, buyer: String, name: String) {
        // The seller lists goods priced "20" with a stock of 5.
        val goods = Server.get().addGoods(signIn(seller), "1", name, "20", 5)
        // Adding 20 to the buyer's balance covers the price exactly.
        val me = signIn(buyer).apply { balance += 20.0 }
        val order = ApiServices.getInstance().create(ProductServiceApi::class.java).buyGoods(mapOf(
            "goodsInfos" to listOf(mapOf("count" to 1, "goodsId" to goods["id"])), "receiverAddress" to "addr" + me.id))
            .blockingFirst().data.id
        val orders = ApiServices.getInstance().create(OrderService::class.java)
        orders.payProductOrder(mapOf("orderId" to order, "payMethod" to "3")).blockingFirst()
        // The server marks the order shipped before finishShipping confirms receipt.
        OrderApi.ship(Server.get(), order, 1)
        orders.finishShipping(mapOf("shippingId" to order)).blockingFirst()
    }

    /** The screen the mine tab's row opens on the home. */
    private fun <T : Activity> fromMine(row: Int, screen: Class<T>): T {
        // The home comes from Server.openHome here, not from a local helper.
        val home = Server.openHome()
        home.findViewById<View>(R.id.actionbar_5).performClick()
        idle()
        // single fails unless exactly one MineFragment exists.
        home.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView().findViewById<View>(row).performClick()
        // The screen is built from the intent the row started, so its extras reach it as in the
        // app.
        return Robolectric.buildActivity(screen, shadowOf(home).nextStartedActivity).setup().get()
    }

    /** The intent WeChat sends back to the app's WXEntryActivity after the user allows the login. */
    private fun wechatAuthResponse(code: String): Intent {
        val resp = SendAuth.Resp()
        resp.code = code
        resp.errCode = 0
        val extras = Bundle()
        resp.toBundle(extras)
        val content = "weixin://sendresp"
        return Intent(app, WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum",
                com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
    }

    private fun enterPassword(screen: WithdrawDepositActivity, password: String) {
        // The dialog is added by a fragment transaction, so the looper is drained before looking
        // it up.
        idle()
        val dialog = passwordDialog(screen)!!.dialog!!
        dialog.findViewById<EditText>(R.id.tv_code).setText(password)
        dialog.findViewById<View>(R.id.tv_commit).performClick()
    }

    /**
     * null when no password dialog fragment is added.
     */
    private fun passwordDialog(screen: WithdrawDepositActivity) =
        screen.supportFragmentManager.fragments.filterIsInstance<WithDrawPassWordDialogFragment>().firstOrNull()

    private fun pageRows(screen: MyMoneActivity, position: Int): List<String> {
        // An empty list when the page fragment or its view does not exist yet.
        val page = screen.supportFragmentManager.findFragmentByTag("f$position")?.view ?: return emptyList()
        return rows(page.findViewById(R.id.rcy_list))
    }

    /** Each shown row as "description amount". */
    private fun rows(list: RecyclerView): List<String> {
        // The layout forces rows to be created; children without tv_3, such as a footer or empty
        // view, are skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<TextView>(R.id.tv_3) != null }
            .map { "${it.findViewById<TextView>(R.id.tv_2).text} ${it.findViewById<TextView>(R.id.tv_3).text}" }
    }

    /**
     * Depth-first text of every TextView under the view.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun text(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Runs every task queued on the paused main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
