/*
 * Walks the registration form, the agreement and privacy pages, and the password reset under
 * Robolectric. It checks toasts, stored preferences and the user the stub server ends up holding.
 * Screens are chained by hand: a click records a started intent, started, startedForResult or
 * awaitStarted pulls it out, and Robolectric builds the next activity from it, with results handed
 * back through receiveResult. The form's agreement flag changes only through tickAgreement's round
 * trip to H5Activity, and its region only through pickRegion's dialog. Users needed beforehand are
 * created straight through the app's API by registerOnServer.
 */
package com.tordarix.guanggai

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.ArrayMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.hjq.bar.TitleBar
import com.hjq.base.ApiServices
import com.hjq.base.MyActivity
import com.hjq.base.SpUtils
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.http.request.AboutLoginApi
import com.tordarix.guanggai.ui.activityStudy.H5Activity
import com.tordarix.guanggai.ui.activityStudy.LoginActivity
import com.tordarix.guanggai.ui.activityStudy.LollipopFixedWebView
import com.tordarix.guanggai.ui.activityStudy.RegistrationMaterialActivity
import com.tordarix.guanggai.ui.activityStudy.ResetActivity
import com.tordarix.guanggai.ui.activityStudy.SelectTheActivity
import com.tordarix.guanggai.ui.activityStudy.mine.SettingMineActivity
import com.tordarix.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Registration, the agreement and privacy pages, the password reset. Phones 13622xxxxxx. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grantPermissions() {
        // the registration form asks for location and storage; the user allows them
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    @Test
    fun registerAsLandlord() {
        val phone = "13622000001"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // tv_zhuce opens the role choice. ll_zhuangzhu there requests the form for a result, with
        // type "0".
        login.findViewById<View>(R.id.tv_zhuce).performClick()
        val select = Robolectric.buildActivity(SelectTheActivity::class.java, started(login, SelectTheActivity::class.java)).setup().get()
        select.findViewById<View>(R.id.ll_zhuangzhu).performClick()
        val formIntent = startedForResult(select, RegistrationMaterialActivity::class.java)
        assertEquals("0", formIntent.getStringExtra("type"))
        val form = Robolectric.buildActivity(RegistrationMaterialActivity::class.java, formIntent).setup().get()
        assertEquals("庄主", form.titleBar.title.toString())
        // Type "0" shows the photo section; the type "1" form in the next test hides it.
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.ll_photo).visibility)

        type(form, R.id.et_phone, phone)
        // The send button "time" asks the stub for a code, which comes back as the toast before
        // the code is typed.
        form.findViewById<View>(R.id.time).performClick()
        Server.await { Server.toast() == StubServer.SMS_CODE }
        type(form, R.id.et_code, StubServer.SMS_CODE)
        type(form, R.id.et_pass, "secret1")
        type(form, R.id.et_pass2, "secret1")
        type(form, R.id.et_xing, "王")
        type(form, R.id.et_ming, "庄")
        // The five levels run from province down to village, and the form shows their names joined
        // with no separator.
        pickRegion(form, "浙江省", "杭州市", "余杭区", "仓前街道", "葛巷村")
        assertEquals("浙江省杭州市余杭区仓前街道葛巷村", form.findViewById<TextView>(R.id.tv_select_site).text.toString())
        type(form, R.id.et_site_xx, "葛巷村12号")
        tickAgreement(form)
        form.findViewById<View>(R.id.tv_ok).performClick()

        // Registering also signs in: the main screen is started with actionType 注册成功, and the form
        // finishes.
        val home = awaitStarted(form, MainActivity::class.java)
        assertEquals("注册成功", home.getStringExtra("actionType"))
        assertTrue(form.isFinishing)
        assertEquals("登陆成功", Server.toast())
        val user = Server.get().userByPhone(phone)
        assertEquals("ROLE_LANDLORD", user.role)
        // nickName joins surname and given name.
        assertEquals("王庄", user.nickName)
        assertEquals("330110002001", user.regionId)
        // region keeps only the third level picked. The address stored in SpUtils is that district
        // followed by the detail address: 余杭区 + 葛巷村12号.
        assertEquals("余杭区", user.region)
        assertEquals("葛巷村12号", user.address)
        assertEquals("secret1", user.password)
        // The preferences mirror the new account: the type from the role choice, the server's user
        // id and the phone.
        assertEquals("0", SpUtils.getString(app, "type"))
        assertEquals(user.id, SpUtils.getString(app, "userId"))
        assertEquals(phone, SpUtils.getString(app, "phone"))
        assertEquals("余杭区葛巷村12号", SpUtils.getString(app, "address"))

        // the role screen closes once the form is done
        shadowOf(select).receiveResult(formIntent, Activity.RESULT_CANCELED, null)
        assertTrue(select.isFinishing)
    }

    @Test
    fun registrationChecksInOrderAndServerErrors() {
        val taken = "13622000002"
        // A user already registered on this phone, for the server's duplicate answer below.
        registerOnServer(taken, "secret1", "0")
        val select = Robolectric.buildActivity(SelectTheActivity::class.java).setup().get()
        // ll_yuanwai asks for the form with type "1", which has its own title, no photo section
        // and a different address label.
        select.findViewById<View>(R.id.ll_yuanwai).performClick()
        val formIntent = startedForResult(select, RegistrationMaterialActivity::class.java)
        assertEquals("1", formIntent.getStringExtra("type"))
        val form = Robolectric.buildActivity(RegistrationMaterialActivity::class.java, formIntent).setup().get()
        assertEquals("员外", form.titleBar.title.toString())
        assertEquals(View.GONE, form.findViewById<View>(R.id.ll_photo).visibility)
        assertEquals("府邸地址", form.findViewById<TextView>(R.id.tv_type).text.toString())
        val ok = form.findViewById<View>(R.id.tv_ok)

        // The form's checks run in a fixed order, and each toast names only the first failure:
        // code, agreement, phone, password length, region, then detail address. Filling one field
        // at a time walks down that list.
        ok.performClick()
        assertEquals("验证码不能为空", Server.toast())
        type(form, R.id.et_code, StubServer.SMS_CODE)
        ok.performClick()
        assertEquals("请查看并同意用户协议", Server.toast())
        tickAgreement(form)
        // Seven digits, too short for a phone number.
        type(form, R.id.et_phone, "1362200")
        ok.performClick()
        assertEquals("手机号不正确请重新输入", Server.toast())
        type(form, R.id.et_phone, taken)
        // Five characters, one short of the six required.
        type(form, R.id.et_pass, "12345")
        ok.performClick()
        assertEquals("密码不能少于六位", Server.toast())
        type(form, R.id.et_pass, "secret2")
        ok.performClick()
        assertEquals("请选择地址", Server.toast())
        pickRegion(form, "浙江省", "宁波市", "海曙区", "南门街道", "柳汀社区")
        ok.performClick()
        assertEquals("详情地址不能为空", Server.toast())
        type(form, R.id.et_site_xx, "柳汀街1号")

        // the server's own answers: a phone already registered, then a code that was never sent
        form.findViewById<View>(R.id.time).performClick()
        Server.await { Server.toast() == StubServer.SMS_CODE }
        // The code was sent for the taken phone, so the server answers with the duplicate-phone
        // refusal.
        ok.performClick()
        Server.await { Server.toast() == "该手机号已注册" }
        // The only code sent was for the taken phone, so the fresh phone fails on the code.
        type(form, R.id.et_phone, "13622000003")
        ok.performClick()
        Server.await { Server.toast() == "验证码错误" }
        // with a code sent: a confirmation that differs, a refusal inside HTTP 200, a gateway's error page
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60))
        form.findViewById<View>(R.id.time).performClick()
        Server.await { Server.toast() == StubServer.SMS_CODE }
        type(form, R.id.et_pass2, "secret3")
        ok.performClick()
        Server.await { Server.toast() == "两次输入的密码不一致" }
        type(form, R.id.et_pass2, "secret2")
        // Each entry pairs a reply body and status line for Server.failing with the toast
        // expected. A JSON refusal inside 200 shows its own message; an HTML 502 shows Retrofit's
        // "HTTP code message" text.
        for ((reply, message) in listOf(Pair("""{"code":500,"message":"注册失败"}""", "200 OK") to "注册失败",
                Pair("<html>502 Bad Gateway</html>", "502 Bad Gateway") to "HTTP 502 Bad Gateway")) {
            Server.failing("registry", reply.first, reply.second) {
                ok.performClick()
                Server.await { Server.toast() == message }
            }
            // Neither failure leaves the latest dialog on screen.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        // No attempt created the fresh phone's user, and the taken user kept password secret1.
        assertNull(Server.get().userByPhone("13622000003"))
        assertEquals("secret1", Server.get().userByPhone(taken).password)
        assertFalse(form.isFinishing)
    }

    @Test
    fun readAgreementAndPrivacy() {
        // from registration: the box is shown, starts from the form's flag and its state goes back
        val select = Robolectric.buildActivity(SelectTheActivity::class.java).setup().get()
        select.findViewById<View>(R.id.ll_zhuangzhu).performClick()
        val form = Robolectric.buildActivity(RegistrationMaterialActivity::class.java,
            startedForResult(select, RegistrationMaterialActivity::class.java)).setup().get()
        // tickAgreement returns the page it used, so its title and loaded URL can be checked.
        val agreement = tickAgreement(form)
        assertEquals("服务协议", agreement.findViewById<TitleBar>(R.id.title_bar).title.toString())
        assertEquals("https://app.example/agreement.html", loadedUrl(agreement))
        type(form, R.id.et_code, StubServer.SMS_CODE)
        // The agreement is checked before the phone, so a phone error here shows the ticked flag
        // reached the form.
        form.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("手机号不正确请重新输入", Server.toast())
        form.findViewById<View>(R.id.tv_h5).performClick()
        // Reopening passes the form's current flag in, so the box starts ticked.
        val again = startedForResult(form, H5Activity::class.java)
        val page = Robolectric.buildActivity(H5Activity::class.java, again).setup().get()
        val box = page.findViewById<CheckBox>(R.id.cb_xiyi)
        assertTrue(box.isChecked)
        // Unticking and leaving with the back key sends the unticked state back, and the next
        // submit stops at the agreement.
        box.performClick()
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(page.isFinishing)
        // The page's result code and intent are handed to the form as the reply to that same
        // request intent.
        shadowOf(form).receiveResult(again, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        form.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("请查看并同意用户协议", Server.toast())

        // from settings: read only, each item its own page
        registerOnServer("13622000004", "secret1", "1")
        signIn("13622000004", "secret1")
        val settings = Robolectric.buildActivity(SettingMineActivity::class.java).setup().get()
        for ((id, title, url) in listOf(
            Triple(R.id.tv_agreement, "服务协议", "https://app.example/agreement.html"),
            Triple(R.id.tv_privacy, "隐私政策", "https://app.example/secret.html"),
        )) {
            settings.findViewById<View>(id).performClick()
            val shown = Robolectric.buildActivity(H5Activity::class.java, started(settings, H5Activity::class.java)).setup().get()
            assertEquals(title, shown.findViewById<TitleBar>(R.id.title_bar).title.toString())
            assertEquals(url, loadedUrl(shown))
            assertEquals(View.GONE, shown.findViewById<View>(R.id.cb_xiyi).visibility)
            shown.findViewById<TitleBar>(R.id.title_bar).leftView.performClick()
            assertTrue(shown.isFinishing)
            // From settings the page reports agree as false; the default of true in the lookup is
            // not what comes back.
            assertEquals(false, shadowOf(shown).resultIntent.getBooleanExtra("agree", true))
        }
    }

    @Test
    fun resetPassword() {
        val phone = "13622000005"
        registerOnServer(phone, "oldpass1", "1")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // tv_password on the login screen opens the reset screen.
        login.findViewById<View>(R.id.tv_password).performClick()
        val reset = Robolectric.buildActivity(ResetActivity::class.java, started(login, ResetActivity::class.java)).setup().get()

        type(reset, R.id.et_original, phone)
        // tv_message sends a code for the phone typed in et_original.
        reset.findViewById<View>(R.id.tv_message).performClick()
        Server.await { Server.toast() == "验证码发送成功" }
        type(reset, R.id.et_code, StubServer.SMS_CODE)
        type(reset, R.id.et_new_pass, "newpass1")
        type(reset, R.id.et_new_pass_new, "newpass1")
        reset.findViewById<View>(R.id.tv_update).performClick()
        // A successful reset finishes the screen and replaces the stored password.
        Server.await { reset.isFinishing }
        assertEquals("修改密码成功", Server.toast())
        assertEquals("newpass1", Server.get().userByPhone(phone).password)

        // the new password signs in
        type(login, R.id.et_forget_phone, phone)
        type(login, R.id.et_password_forget_passs, "newpass1")
        val signIn = login.findViewById<View>(R.id.tv_longin)
        // With the phone and the new password typed, the sign-in button is enabled.
        assertTrue(signIn.isEnabled)
        signIn.performClick()
        awaitStarted(login, MainActivity::class.java)
        assertEquals("登陆成功", Server.toast())
        // The stored type is "1", the type the account was registered with.
        assertEquals("1", SpUtils.getString(app, "type"))
        assertEquals(phone, SpUtils.getString(app, "phone"))
    }

    @Test
    fun resetChecksAndServerErrors() {
        val phone = "13622000006"
        registerOnServer(phone, "oldpass1", "0")
        val reset = Robolectric.buildActivity(ResetActivity::class.java).setup().get()
        val update = reset.findViewById<View>(R.id.tv_update)

        // As on the form, the reset checks run in order, and each toast names the first problem:
        // phone, code, new password, repeat, then whether the two match.
        update.performClick()
        assertEquals("请输入手机号码", Server.toast())
        type(reset, R.id.et_original, phone)
        update.performClick()
        assertEquals("请输入验证码", Server.toast())
        type(reset, R.id.et_code, "654321")
        update.performClick()
        assertEquals("请输入新密码", Server.toast())
        type(reset, R.id.et_new_pass, "newpass1")
        update.performClick()
        assertEquals("请再次输入新密码", Server.toast())
        type(reset, R.id.et_new_pass_new, "newpass2")
        update.performClick()
        assertEquals("两次密码不一致", Server.toast())

        // the server's answers: a code that was never sent, then a phone nobody registered
        type(reset, R.id.et_new_pass_new, "newpass1")
        update.performClick()
        Server.await { Server.toast() == "验证码错误" }
        type(reset, R.id.et_original, "13622000007")
        update.performClick()
        Server.await { Server.toast() == "该手机号未注册" }
        assertFalse(reset.isFinishing)
        // Neither refused request changed the registered user's password.
        assertEquals("oldpass1", Server.get().userByPhone(phone).password)
    }

    private fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    /** The screen the activity opened with startActivity, skipping any others it opened before. */
    private fun started(activity: Activity, cls: Class<*>): Intent {
        // Started intents are consumed in order and non-matching ones are dropped. An empty queue
        // ends the search with an AssertionError instead of looping.
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: throw AssertionError("${cls.simpleName} not started")
            if (next.component?.className == cls.name) return next
        }
    }

    private fun awaitStarted(activity: Activity, cls: Class<*>): Intent {
        var found: Intent? = null
        Server.await {
            // Each pass drains the queue until it is empty or a match turns up. A pass with no
            // match leaves found null, so the await tries again.
            generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.component?.className == cls.name }?.let { found = it }
            found != null
        }
        return found!!
    }

    private fun startedForResult(activity: Activity, cls: Class<*>): Intent {
        while (true) {
            // Returns the request intent itself, which receiveResult needs in order to match a
            // reply to this request.
            val next = shadowOf(activity).nextStartedActivityForResult ?: throw AssertionError("${cls.simpleName} not started")
            if (next.intent.component?.className == cls.name) return next.intent
        }
    }

    /** Opens the agreement from the form, ticks the box, goes back through the title bar and hands the result over. */
    private fun tickAgreement(form: RegistrationMaterialActivity): H5Activity {
        form.findViewById<View>(R.id.tv_h5).performClick()
        val request = startedForResult(form, H5Activity::class.java)
        val page = Robolectric.buildActivity(H5Activity::class.java, request).setup().get()
        val box = page.findViewById<CheckBox>(R.id.cb_xiyi)
        assertEquals(View.VISIBLE, box.visibility)
        // Clicked only when unticked, so the box ends ticked whatever state the form passed in.
        if (!box.isChecked) box.performClick()
        page.findViewById<TitleBar>(R.id.title_bar).leftView.performClick()
        assertTrue(page.isFinishing)
        // The form gets the page's result code and intent as the reply to the request intent it
        // started with.
        shadowOf(form).receiveResult(request, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        return page
    }

    /** Taps through the region picker's levels by name; the last pick closes it. */
    private fun pickRegion(form: Activity, vararg names: String) {
        form.findViewById<View>(R.id.tv_select_site).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The picker's list is the first ListView found in the dialog's decor view.
        val list = find(dialog.window!!.decorView, ListView::class.java)!!
        for (name in names) {
            // The adapter is read again for each name, since each pick moves the list to the next
            // level.
            val adapter = list.adapter
            // first throws NoSuchElementException when a name is not among the current level's
            // items.
            val i = (0 until adapter.count).first { adapter.getItem(it) == name }
            // getView with no convertView builds a row only to give performItemClick a view.
            list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i))
        }
        assertFalse(dialog.isShowing)
    }

    /**
     * A depth-first search in child order that returns the first view of the class, the root
     * itself included.
     */
    private fun <T : View> find(view: View, cls: Class<T>): T? = when {
        cls.isInstance(view) -> cls.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), cls) }.firstOrNull()
        else -> null
    }

    /**
     * The shadow of the web view records the last URL it was asked to load.
     */
    private fun loadedUrl(page: Activity): String? =
        shadowOf(page.findViewById<LollipopFixedWebView>(R.id.webView)).lastLoadedUrl

    /**
     * Creates an account straight through the API, sending msgCode first so registry accepts
     * SMS_CODE. Unlike the form, it sends no region or address.
     */
    private fun registerOnServer(phone: String, password: String, type: String) {
        val api = ApiServices.getInstance().create(AboutLoginApi::class.java)
        api.msgCode(mapOf("phone" to phone)).blockingFirst()
        val reg = ArrayMap<String, String>()
        reg["phone"] = phone
        reg["msgCode"] = StubServer.SMS_CODE
        reg["password"] = password
        reg["rePassword"] = password
        reg["type"] = type
        reg["surname"] = "李"
        reg["name"] = "四"
        api.registry(reg).blockingFirst()
    }

    /** Signs in through the app's API, which keeps the token for later calls. */
    private fun signIn(phone: String, password: String) {
        val api = ApiServices.getInstance().create(AboutLoginApi::class.java)
        assertEquals(200, api.login(mapOf("phone" to phone, "password" to password, "clientId" to "test")).blockingFirst().code)
    }
}
