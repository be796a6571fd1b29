/*
 * Drives the app's profile area end to end under Robolectric. Each test signs a user in against
 * the server, then either builds the real screen or opens the home and switches to the fifth tab.
 * It clicks views, then checks both the screen and the User record the server holds. Checks on
 * server-backed results go through Server.await with a condition, while purely local reactions are
 * settled with idle(), which drains the main looper. Screens a click would start are read back
 * with nextStartedActivity and compared by class name and extras. The app version entry is shared
 * server data, so it is restored in a finally block.
 */
package com.tordarix.guanggai

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jpush.im.android.api.JMessageClient
import com.blankj.utilcode.util.AppUtils
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.hjq.base.ApiServices
import com.hjq.base.SpUtils
import com.hjq.base.dialog.TipsDialogFragment
import com.hjq.widget.layout.SettingBar
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tordarix.guanggai.chat.activity.ChatActivity
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.http.request.AboutLoginApi
import com.tordarix.guanggai.ui.activityStudy.H5Activity
import com.tordarix.guanggai.ui.activityStudy.LoginActivity
import com.tordarix.guanggai.ui.activityStudy.mine.AddressActivity
import com.tordarix.guanggai.ui.activityStudy.mine.FeedbackActivity
import com.tordarix.guanggai.ui.activityStudy.mine.MyCollectionActivity
import com.tordarix.guanggai.ui.activityStudy.mine.MyEarningsActivity
import com.tordarix.guanggai.ui.activityStudy.mine.MyMaterialActivity
import com.tordarix.guanggai.ui.activityStudy.mine.MyMoneActivity
import com.tordarix.guanggai.ui.activityStudy.mine.SettingMineActivity
import com.tordarix.guanggai.ui.activityStudy.mine.UpatePassActivity
import com.tordarix.guanggai.ui.activityStudy.mine.UpdateAddressActivity
import com.tordarix.guanggai.ui.activityStudy.mine.UpdateNickNameActivity
import com.tordarix.guanggai.ui.activityStudy.mine.UpdatePhoneActivity
import com.tordarix.guanggai.ui.activityStudy.mine.WithdrawDepositActivity
import com.tordarix.guanggai.ui.fragment.mine.BindIdCardActivity
import com.tordarix.guanggai.ui.fragment.mine.MineFragment
import com.tordarix.guanggai.wxapi.WXEntryActivity
import com.tordarix.library_order.MineOrderListActivity
import com.tordarix.stubserver.StubServer
import com.tordarix.stubserver.User
import com.tordarix.stubserver.UserApi
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The mine tab, the profile card, settings, nickname, phone, password, bindings, ID card. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    /**
     * The Robolectric application, used as the context for SpUtils and for building intents.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so each use reads whatever Server.get() returns at that
     * moment.
     */
    private val server get() = Server.get()

    /**
     * The mine tab as a landlord: number and name from the server, every row's target screen, the
     * update check against a bumped server version, and that a councillor's tab hides the order
     * row.
     */
    @Test
    fun mineTab() {
        // signIn returns the server's own User object, so later assertions see the changes the
        // server makes to it.
        val me = signIn("13777000001", "ROLE_LANDLORD")
        val home = openHome()
        // Clicking the fifth action-bar entry switches the pager; idle lets the fragment
        // transaction run before the page is looked up.
        home.findViewById<TextView>(R.id.actionbar_5).performClick()
        idle()
        // Position 4 is the zero-based index of the fifth page.
        val mine = page(home, 4)
        assertTrue(mine is MineFragment)
        val view = mine.view!!
        // The number shown must equal the user's code, the same value the profile card's QR code
        // holds.
        Server.await { text(view, R.id.tv_num) == me.code() }
        assertEquals("张三", text(view, R.id.tv_name))
        // Visible because this user is a landlord; the councillor at the end gets GONE.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tv_order).visibility)

        val rows = mapOf(R.id.tv_money to MyEarningsActivity::class.java, R.id.tv_tx to WithdrawDepositActivity::class.java,
            R.id.tv_wdzc to MyMoneActivity::class.java, R.id.tv_my to MyMaterialActivity::class.java,
            R.id.tv_lsrw to MyCollectionActivity::class.java, R.id.tv_yjfk to FeedbackActivity::class.java,
            R.id.tv_order to MineOrderListActivity::class.java, R.id.tv_bindIdCart to BindIdCardActivity::class.java,
            R.id.tv_kefu to ChatActivity::class.java, R.id.tv_setting to SettingMineActivity::class.java)
        // nextStartedActivity removes the intent it returns, so each pass sees only the intent its
        // own click started; a row that started nothing makes next null and fails the test there.
        for ((id, screen) in rows) {
            view.findViewById<View>(id).performClick()
            val next = shadowOf(home).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            // The customer-service row opens a chat with a fixed target id and title rather than a
            // plain screen.
            if (id == R.id.tv_kefu) {
                assertEquals("12345654321", next.getStringExtra("targetId"))
                assertEquals("在线客服", next.getStringExtra("conv_title"))
            }
            // The settings row forwards the user's address id, "addr" followed by the user id; the
            // settings test checks that it is handed on to the address editor.
            if (id == R.id.tv_setting) assertEquals("addr${me.id}", next.getStringExtra("addressId"))
        }

        // a newer version on the server: the row says so and offers the update
        val version = server.data().getAsJsonObject("appVersions").getAsJsonObject("1")
        // The JsonObject is edited in place, so a deep copy keeps the original values for the
        // restore below.
        val old = version.deepCopy()
        // One above the installed version code, so the server entry counts as newer.
        version.addProperty("versionNum", AppUtils.getAppVersionCode() + 1)
        version.addProperty("downloadUrl", "http://127.0.0.1/guanggai.apk")
        try {
            view.findViewById<View>(R.id.tv_updateInfo).performClick()
            // Both the row text and the update dialog must appear; updateDialog finds the dialog
            // by its tv_update_name view.
            Server.await { text(view, R.id.tv_updateInfo) == "发现新版本" && updateDialog() != null }
        } finally {
            // Restored in finally so later reads of this entry see the original version even if
            // the wait above fails.
            version.add("versionNum", old.get("versionNum"))
            version.add("downloadUrl", old.get("downloadUrl"))
        }

        // a 员外 has no order row
        signIn("13777000002", "ROLE_COUNCILLOR")
        // A fresh MainActivity, so the tab is built for the newly signed-in councillor instead of
        // the landlord.
        val other = openHome()
        other.findViewById<TextView>(R.id.actionbar_5).performClick()
        idle()
        assertEquals(View.GONE, page(other, 4).view!!.findViewById<View>(R.id.tv_order).visibility)
    }

    /**
     * The profile card: name, phone, site and avatar url from the server, and a QR image whose
     * decoded text is the user's code.
     */
    @Test
    fun profileCard() {
        val me = signIn("13777000003", "ROLE_COUNCILLOR",
            mapOf("province" to "浙江省", "city" to "杭州市", "region" to "西湖区", "address" to "文三路1号"))
        // The icon url is set on the server record before the card loads, so the card can save it
        // under "headimg".
        me.userIcon = server.baseUrl() + "files/icon-${me.id}.jpg"
        val card = Robolectric.buildActivity(MyMaterialActivity::class.java).setup().get()
        Server.await { text(card, R.id.tv_name) == "张三" }
        assertEquals("13777000003", text(card, R.id.tv_phone))
        // The site is region followed by address; province and city are in the record but not in
        // this text.
        assertEquals("西湖区文三路1号", text(card, R.id.tv_site))
        assertEquals(me.userIcon, SpUtils.getString(app, "headimg"))

        val code = card.findViewById<ImageView>(R.id.iv_code)
        // The QR image is set after loading, so the test waits for a BitmapDrawable before reading
        // pixels.
        Server.await { code.drawable is BitmapDrawable }
        val bitmap = (code.drawable as BitmapDrawable).bitmap
        // getPixels fills the array row by row, width entries per row, the layout
        // RGBLuminanceSource takes.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // HybridBinarizer reduces luminance to black and white before QRCodeReader decodes; a
        // failed decode throws and fails the test.
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(me.code(), qr.text)
    }

    /**
     * Settings: binding labels, every row's target and extras, and an avatar upload from a picked
     * file.
     */
    @Test
    fun settings() {
        val me = signIn("13777000004", "ROLE_LANDLORD")
        // Setting both ids on the record before the screen loads makes both bars show a bound
        // account.
        me.wechatId = "wx-13777000004"
        me.aliId = "ali-13777000004"
        val intent = Intent(app, SettingMineActivity::class.java).putExtra("addressId", "addr${me.id}")
        val settings = Robolectric.buildActivity(SettingMineActivity::class.java, intent).setup().get()
        // The label is a fixed prefix plus the last four characters of the bound id:
        // "wx-13777000004" ends in "0004".
        Server.await { bar(settings, R.id.tv_bindWeChat) == "微信用户0004" }
        Server.await { bar(settings, R.id.tv_bindAli) == "支付宝用户0004" }

        val rows = listOf(R.id.sb_person_data_name to UpdateNickNameActivity::class.java,
            R.id.sb_person_data_phone to UpdatePhoneActivity::class.java, R.id.sb_person_data_pass to UpatePassActivity::class.java,
            R.id.sb_person_data_site to UpdateAddressActivity::class.java, R.id.sb_person_data_allAddress to AddressActivity::class.java,
            R.id.tv_bindIdCart to BindIdCardActivity::class.java, R.id.tv_agreement to H5Activity::class.java,
            R.id.tv_privacy to H5Activity::class.java)
        for ((id, screen) in rows) {
            settings.findViewById<View>(id).performClick()
            // The same one-intent-per-click reading as the mine tab rows.
            val next = shadowOf(settings).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            when (id) {
                // The address id given in the launching intent reaches the address editor
                // unchanged.
                R.id.sb_person_data_site -> assertEquals("addr${me.id}", next.getStringExtra("addressId"))
                // Both agreement rows open H5Activity; only typeValue tells them apart.
                R.id.tv_agreement -> assertEquals("服务协议", next.getStringExtra("typeValue"))
                R.id.tv_privacy -> assertEquals("隐私政策", next.getStringExtra("typeValue"))
            }
        }
        assertEquals(2131231402, R.id.sb_person_data_name)

        // a new avatar picked from the gallery goes up to the server
        settings.findViewById<View>(R.id.fl_person_data_head).performClick()
        // A small file in the app cache serves as the picked image.
        val picked = File(app.cacheDir, "head.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3, 4)) }
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = picked.absolutePath }))
        Server.await { Server.toast() == "头像修改成功" }
        assertTrue(me.userIcon.endsWith(".jpg"))
        // The bytes fetched back through UserApi match the file, so the upload carried its content
        // unchanged.
        assertArrayEquals(picked.readBytes(), UserApi.of(server).icon(me).bytes)
    }

    /**
     * Nickname: pick a suggested name, see it on the mine tab of a new home, then save a typed
     * name.
     */
    @Test
    fun changeNickname() {
        val me = signIn("13777000005", "ROLE_LANDLORD")
        val screen = Robolectric.buildActivity(UpdateNickNameActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rcy_list)
        // Three suggestions appear for this user; index 1 below picks the second, "张庄主".
        Server.await { rows(list) == listOf("张三", "张庄主", "三") }
        rowViews(list)[1].performClick()
        screen.findViewById<View>(R.id.tv_ok).performClick()
        Server.await { Server.toast() == "昵称修改成功" }
        assertEquals("张庄主", me.nickName)
        // A successful save also closes the screen.
        assertTrue(screen.isFinishing)

        val home = openHome()
        home.findViewById<TextView>(R.id.actionbar_5).performClick()
        idle()
        val mine = page(home, 4).view!!
        // The mine tab of a newly opened home reads the name from the server, so it shows the
        // saved value.
        Server.await { text(mine, R.id.tv_name) == "张庄主" }

        // a typed name goes before the picked one
        val again = Robolectric.buildActivity(UpdateNickNameActivity::class.java).setup().get()
        again.findViewById<EditText>(R.id.et_name).setText("庄园主人")
        again.findViewById<View>(R.id.tv_ok).performClick()
        // Here the screen closing, not a toast, marks the save as done before the record is
        // checked.
        Server.await { again.isFinishing }
        assertEquals("庄园主人", me.nickName)
    }

    /**
     * Phone change: send a code to the new number, submit with code and password, then check that
     * the record, the stored phone and the lookup all move to the new number.
     */
    @Test
    fun changePhone() {
        val me = signIn("13777000006", "ROLE_COUNCILLOR")
        val screen = Robolectric.buildActivity(UpdatePhoneActivity::class.java).setup().get()
        // The current number is masked, keeping its first three and last four digits.
        assertEquals("137****0006", text(screen, R.id.tv_phone))
        screen.findViewById<EditText>(R.id.et_new_phone).setText("13777100006")
        screen.findViewById<View>(R.id.cv_password_forget_countdow_new).performClick()
        // The SMS code appears as a toast, so the test waits for it before typing it in.
        Server.await { Server.toast() == StubServer.SMS_CODE }
        screen.findViewById<EditText>(R.id.et_new_code).setText(StubServer.SMS_CODE)
        screen.findViewById<EditText>(R.id.et_password).setText("secret1")
        screen.findViewById<View>(R.id.tv_update).performClick()

        Server.await { Server.toast() == "手机号码修改成功" }
        assertTrue(screen.isFinishing)
        assertEquals("13777100006", me.phone)
        // The SpUtils "phone" entry that signIn stored is replaced as well.
        assertEquals("13777100006", SpUtils.getString(app, "phone"))
        // The old number no longer finds any user.
        assertNull(server.userByPhone("13777000006"))
    }

    /**
     * Phone change refusals in the order the server reports them: no code sent to that number,
     * wrong password, number taken by another user.
     */
    @Test
    fun changePhoneChecks() {
        // Registered first so that its number is already taken when used as the new phone below.
        signIn("13777000007", "ROLE_COUNCILLOR")
        val me = signIn("13777000008", "ROLE_COUNCILLOR")
        val screen = Robolectric.buildActivity(UpdatePhoneActivity::class.java).setup().get()
        val newPhone = screen.findViewById<EditText>(R.id.et_new_phone)
        val code = screen.findViewById<EditText>(R.id.et_new_code)
        val password = screen.findViewById<EditText>(R.id.et_password)
        val submit = screen.findViewById<View>(R.id.tv_update)

        // no code sent to the new phone
        newPhone.setText("13777100008")
        code.setText(StubServer.SMS_CODE)
        password.setText("secret1")
        submit.performClick()
        Server.await { Server.toast() == "验证码错误" }

        screen.findViewById<View>(R.id.cv_password_forget_countdow_new).performClick()
        Server.await { Server.toast() == StubServer.SMS_CODE }
        // A code has now been sent, leaving the password as the only wrong value.
        password.setText("wrong-pass")
        submit.performClick()
        Server.await { Server.toast() == "密码错误" }

        // another user's phone
        newPhone.setText("13777000007")
        screen.findViewById<View>(R.id.cv_password_forget_countdow_new).performClick()
        Server.await { Server.toast() == StubServer.SMS_CODE }
        password.setText("secret1")
        submit.performClick()
        Server.await { Server.toast() == "该手机号已注册" }

        // None of the attempts changed the record or closed the screen.
        assertEquals("13777000008", me.phone)
        assertFalse(screen.isFinishing)
    }

    /**
     * Password change: success signs the IM client out and opens login, after which the server
     * accepts only the new password.
     */
    @Test
    fun changePassword() {
        val me = signIn("13777000009", "ROLE_LANDLORD")
        val screen = Robolectric.buildActivity(UpatePassActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.et_original).setText("secret1")
        screen.findViewById<EditText>(R.id.et_new_pass).setText("secret2")
        screen.findViewById<EditText>(R.id.et_new_pass_new).setText("secret2")
        screen.findViewById<View>(R.id.tv_update).performClick()

        Server.await { Server.toast() == "密码修改成功" }
        // getMyInfo is null once JMessageClient is logged out.
        assertNull(JMessageClient.getMyInfo())
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
        assertEquals("secret2", me.password)

        // The login API is called directly through ApiServices, with no screen involved.
        val login = ApiServices.getInstance().create(AboutLoginApi::class.java)
        assertEquals(200, login.login(mapOf("phone" to me.phone, "password" to "secret2", "clientId" to "t")).blockingFirst().code)
        // blockingFirst rethrows the error a rejected login emits, so runCatching records a
        // failure.
        assertTrue(runCatching {
            login.login(mapOf("phone" to me.phone, "password" to "secret1", "clientId" to "t")).blockingFirst()
        }.isFailure)
    }

    /**
     * Three invalid inputs, each with its own message: wrong old password, mismatched new entries,
     * and a new password under six characters.
     */
    @Test
    fun changePasswordChecks() {
        val me = signIn("13777000010", "ROLE_LANDLORD")
        val screen = Robolectric.buildActivity(UpatePassActivity::class.java).setup().get()
        val old = screen.findViewById<EditText>(R.id.et_original)
        val new1 = screen.findViewById<EditText>(R.id.et_new_pass)
        val new2 = screen.findViewById<EditText>(R.id.et_new_pass_new)
        // The same fields are reused; each pass overwrites all three before submitting.
        for ((values, message) in listOf(listOf("wrong-pass", "secret2", "secret2") to "原密码错误",
                listOf("secret1", "secret2", "secret3") to "两次输入的密码不一致",
                listOf("secret1", "abc", "abc") to "密码不能少于六位")) {
            old.setText(values[0])
            new1.setText(values[1])
            new2.setText(values[2])
            screen.findViewById<View>(R.id.tv_update).performClick()
            Server.await { Server.toast() == message }
        }
        // No attempt went through: password, IM login and the open screen are all as before.
        assertEquals("secret1", me.password)
        assertNotNull(JMessageClient.getMyInfo())
        assertFalse(screen.isFinishing)
    }

    /**
     * WeChat binding, rebinding after a confirm dialog, and an Alipay bind that ends without an
     * auth code.
     */
    @Test
    fun bindWechatAndAlipay() {
        val me = signIn("13777000011", "ROLE_COUNCILLOR")
        val intent = Intent(app, SettingMineActivity::class.java).putExtra("addressId", "addr${me.id}")
        val settings = Robolectric.buildActivity(SettingMineActivity::class.java, intent).setup()
        val screen = settings.get()

        // not bound yet: straight to WeChat
        screen.findViewById<View>(R.id.tv_bindWeChat).performClick()
        // Building WXEntryActivity from the crafted intent plays WeChat returning to the app with
        // an auth code.
        Robolectric.buildActivity(WXEntryActivity::class.java, wechatAuthResponse("wx-13777000011")).setup()
        Server.await { Server.toast() == "微信绑定成功" && bar(screen, R.id.tv_bindWeChat) == "微信用户0011" }
        assertEquals("wx-13777000011", me.wechatId)

        // bound: confirm first, then another WeChat account
        screen.findViewById<View>(R.id.tv_bindWeChat).performClick()
        // The latest dialog is the confirm the second click opened.
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("确定换绑微信吗？", confirm.findViewById<TextView>(R.id.tv_content).text.toString())
        confirm.findViewById<View>(R.id.btn_ok).performClick()
        Robolectric.buildActivity(WXEntryActivity::class.java, wechatAuthResponse("wx-13777000011-b")).setup()
        // The new id "wx-13777000011-b" ends in "11-b", hence the label.
        Server.await { bar(screen, R.id.tv_bindWeChat) == "微信用户11-b" }
        assertEquals("wx-13777000011-b", me.wechatId)

        // Alipay: the stand-in AuthTask answers "cancelled", so there is no auth code to bind
        screen.findViewById<View>(R.id.tv_bindAli).performClick()
        Server.await { Server.toast() == "授权失败" }
        // The id stays empty and the bar shows no right text.
        assertEquals("", me.aliId)
        assertEquals("", bar(screen, R.id.tv_bindAli))
        // The controller is kept so the activity can be taken through the rest of its lifecycle at
        // the end.
        settings.pause().stop().destroy()
    }

    /**
     * An HTML 502 page in place of the bindAliPay reply ends in a failure toast and no binding.
     */
    @Test
    fun bindAlipayBehindGatewayError() {
        val me = signIn("13777000014", "ROLE_COUNCILLOR")
        val screen = Robolectric.buildActivity(SettingMineActivity::class.java,
            Intent(app, SettingMineActivity::class.java).putExtra("addressId", "addr${me.id}")).setup().get()
        Server.failing("bindAliPay", "<html><body>502 Bad Gateway</body></html>") {
            screen.findViewById<View>(R.id.tv_bindAli).performClick()
            Server.await { Server.toast() == "支付宝绑定失败" }
        }
        // The bar stays empty after the failure.
        assertEquals("", bar(screen, R.id.tv_bindAli))
    }

    /**
     * ID card binding: name and number are saved, and the number's trailing "x" is stored as "X".
     */
    @Test
    fun bindIdCard() {
        val me = signIn("13777000012", "ROLE_LANDLORD")
        val screen = Robolectric.buildActivity(BindIdCardActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.et_name).setText("张三")
        screen.findViewById<EditText>(R.id.et_idNum).setText("33010619900101123x")
        screen.findViewById<View>(R.id.tv_commit).performClick()
        Server.await { Server.toast() == "绑定成功" }
        assertTrue(screen.isFinishing)
        assertEquals("张三", me.realName)
        assertEquals("33010619900101123X", me.idNum)
    }

    /**
     * ID card refusals: blank name, blank number, then a malformed number; nothing is saved and
     * the screen stays.
     */
    @Test
    fun bindIdCardChecks() {
        val me = signIn("13777000013", "ROLE_LANDLORD")
        val screen = Robolectric.buildActivity(BindIdCardActivity::class.java).setup().get()
        val commit = screen.findViewById<View>(R.id.tv_commit)
        commit.performClick()
        // The blank checks show their toast after only draining the main looper, with no wait on
        // the server.
        idle()
        assertEquals("请输入姓名", Server.toast())
        screen.findViewById<EditText>(R.id.et_name).setText("张三")
        commit.performClick()
        idle()
        assertEquals("请输入身份证号码", Server.toast())
        screen.findViewById<EditText>(R.id.et_idNum).setText("12345")
        commit.performClick()
        // Unlike the blank checks, the format message is awaited.
        Server.await { Server.toast() == "身份证号码格式不正确" }
        assertFalse(screen.isFinishing)
        assertEquals("", me.idNum)
    }

    // ---- helpers

    /** Signs in as the login screen does, which also keeps the phone. */
    private fun signIn(phone: String, role: String, extra: Map<String, String> = emptyMap()): User {
        // Server.signIn registers or signs in the user with the given role and extra profile
        // fields.
        Server.signIn(phone, role, extra)
        // The login screen keeps the phone in SpUtils; screens that read it need the same value
        // here.
        SpUtils.putString(app, "phone", phone)
        // The !! fails the test at once if the server has no user for the phone.
        return server.userByPhone(phone)!!
    }

    /** Opens the home as the login screen does, and closes its announcement as a user would. */
    private fun openHome(): MainActivity {
        // setup takes the activity through create, start and resume.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var tips: TipsDialogFragment? = null
        // The announcement is a TipsDialogFragment whose dialog exists only once shown, so the
        // search is repeated inside the await until it has one.
        Server.await {
            tips = home.supportFragmentManager.fragments.filterIsInstance<TipsDialogFragment>().firstOrNull()
            tips?.dialog != null
        }
        // tv_commit dismisses it as a user's tap would; idle lets the dismissal settle.
        tips!!.dialog!!.findViewById<TextView>(R.id.tv_commit).performClick()
        idle()
        return home
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the page is
     * found by that tag; !! fails if it has not been created.
     */
    private fun page(home: MainActivity, position: Int): Fragment {
        val pager = home.findViewById<ViewPager>(R.id.viewpager)
        return home.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$position")!!
    }

    /**
     * The showing dialog that contains tv_update_name is the update prompt; null when there is
     * none.
     */
    private fun updateDialog(): Dialog? =
        ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<TextView?>(R.id.tv_update_name) != null }

    /** The intent WeChat sends back to the app's WXEntryActivity after the user allows the login. */
    private fun wechatAuthResponse(code: String): Intent {
        // errCode 0 marks a successful response carrying the code the app then binds.
        val resp = SendAuth.Resp()
        resp.code = code
        resp.errCode = 0
        val extras = Bundle()
        resp.toBundle(extras)
        val content = "weixin://sendresp"
        // The extras mirror what the SDK's entry handler reads from WeChat's reply: token key,
        // command type, content, SDK version, sending package, and a checksum built from the same
        // content, version and package.
        return Intent(app, WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum",
                com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
    }

    /**
     * RecyclerView creates row views only during layout, so it is measured and laid out at 480 by
     * 1600 pixels first; only rows fitting that height are returned.
     */
    private fun rowViews(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Each shown row's tv_name text, in display order.
     */
    private fun rows(list: RecyclerView) = rowViews(list).map { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    /**
     * SettingBar's right text, or "" when it has none, so an unbound bar compares equal to "".
     */
    private fun bar(screen: Activity, id: Int) = screen.findViewById<SettingBar>(id).rightText?.toString() ?: ""

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Runs every task queued on the paused main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
