/*
 * Drives LoginActivity under Robolectric against the shared stub Server. It covers signing in by
 * password, by SMS code and through WeChat, and checks refusals for Alipay, a wrong password, a
 * wrong code and an unregistered phone. Each test seeds users through user() and opens screens
 * through open(), so closeScreens can tear them down afterwards. It then fills the phone and
 * secret fields, taps 登录 and reads the next started intent. assertSignedInHome judges a success by
 * MainActivity starting, the login screen finishing, the IM user being set, and SpUtils holding
 * the user's fields and a Bearer token. assertRefused checks the opposite of each of these.
 */
package com.tordarix.guanggai

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import com.hjq.base.SpUtils
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.ui.activityStudy.LoginActivity
import com.tordarix.guanggai.ui.activityStudy.RegistrationMaterialActivity
import com.tordarix.guanggai.utils.Constants
import com.tordarix.guanggai.wxapi.WXEntryActivity
import com.tordarix.stubserver.StubServer
import com.tordarix.stubserver.User
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Signing in on LoginActivity by password, SMS code, WeChat and Alipay. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * Handle on the stub Server; the tests add users to its users() list and look them up by
     * phone.
     */
    private val server = Server.get()
    /**
     * A getter, so each SpUtils lookup gets the application that Robolectric currently runs.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller built by open() is kept here so closeScreens can reach it.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** The login screens stay subscribed to the app-wide RxBus until destroyed. */
    @After
    fun closeScreens() {
        // Each controller goes through pause, stop and destroy in lifecycle order, so screens from
        // one test are torn down before the next test starts.
        screens.forEach { it.pause().stop().destroy() }
    }

    /**
     * If the Server already holds a user with this phone, that user is returned unchanged, and
     * landlord and wechat are ignored. Otherwise a new user with password "secret1" is built and
     * appended, so repeated calls never add a duplicate phone.
     */
    private fun user(phone: String, landlord: Boolean, wechat: String = ""): User =
        server.userByPhone(phone) ?: User().apply {
            // The id from nextId is what assertSignedInHome later expects as the IM user name and
            // as SpUtils "userId".
            id = server.nextId()
            this.phone = phone
            password = "secret1"
            surname = "李"
            name = "四"
            nickName = "李四"
            // The tests read these back as "0" for a landlord (signInWithPassword) and "1"
            // otherwise (signInWithSmsCode).
            type = if (landlord) "0" else "1"
            role = if (landlord) "ROLE_LANDLORD" else "ROLE_COUNCILLOR"
            // Region and address together give "城关镇幸福路1号", the value assertSignedInHome expects
            // under "address".
            region = "城关镇"
            address = "幸福路1号"
            // signInWithWechatKnownUser sets this equal to the code it sends through WeChat and
            // expects that user to be signed in.
            wechatId = wechat
        }.also { server.users().add(it) }

    /**
     * The controller is recorded before setup() runs, so closeScreens sees it even if setup
     * throws.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    private fun login() = open(LoginActivity::class.java)

    /**
     * TextView lookup also covers the EditText fields and the clickable text buttons.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)

    /**
     * The second field holds the password in password mode and the code in SMS mode, where its
     * hint changes to 请输入验证码.
     */
    private fun type(a: Activity, phone: String, secret: String) {
        a.findViewById<EditText>(R.id.et_forget_phone).setText(phone)
        a.findViewById<EditText>(R.id.et_password_forget_passs).setText(secret)
    }

    /**
     * nextStartedActivity removes the intent it returns, so the lambda keeps the one it found. The
     * !! relies on await returning only after the lambda has returned true.
     */
    private fun nextScreen(a: Activity): Intent {
        var next: Intent? = null
        Server.await {
            next = shadowOf(a).nextStartedActivity
            next != null
        }
        return next!!
    }

    /** Taps 登录 (it must be enabled) and returns the screen that opens. */
    private fun signIn(a: Activity): Intent {
        // loginEnabledOnlyForElevenDigitPhoneAndSixCharPassword shows the button's enabled state
        // depends on the input, so a failing sign-in here is first checked to be an input problem.
        assertTrue(a.text(R.id.tv_longin).isEnabled)
        a.text(R.id.tv_longin).performClick()
        return nextScreen(a)
    }

    private fun assertSignedInHome(a: Activity, next: Intent, u: User) {
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(a.isFinishing)
        assertEquals("登陆成功", Server.toast())
        // The IM user name is the server-side user id, not the phone.
        assertEquals(u.id, JMessageClient.getMyInfo().userName)
        assertEquals(u.phone, SpUtils.getString(app, "phone"))
        assertEquals(u.id, SpUtils.getString(app, "userId"))
        assertEquals(u.nickName, SpUtils.getString(app, "nickName"))
        // Compared with whatever User.code() gives for this user.
        assertEquals(u.code(), SpUtils.getString(app, "code"))
        assertEquals("城关镇幸福路1号", SpUtils.getString(app, "address"))
        assertEquals(u.type, SpUtils.getString(app, "type"))
        // Only the scheme prefix is checked, because the token itself is produced by the server.
        assertTrue(SpUtils.getString(app, "Authorization").startsWith("Bearer "))
    }

    /** Stays on the login screen with the toast, nobody signed in. */
    private fun assertRefused(a: Activity, message: String) {
        // The test first waits for any toast to appear, then checks its text, so a slow reply is
        // not misread as the wrong message.
        Server.await { Server.toast() != null }
        assertEquals(message, Server.toast())
        // Because earlier reads consume started intents, null here means nothing was started since
        // the last read.
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(a.isFinishing)
        assertNull(JMessageClient.getMyInfo())
        // isNullOrEmpty treats a missing key and a stored empty string alike.
        assertTrue(SpUtils.getString(app, "userId").isNullOrEmpty())
    }

    @Test
    fun signInWithPassword() {
        val u = user("13611000001", landlord = true)
        val a = login()
        // "secret1" is the password user() gives every new user.
        type(a, u.phone, "secret1")

        assertSignedInHome(a, signIn(a), u)
        assertEquals("0", SpUtils.getString(app, "type"))
    }

    @Test
    fun signInWithSmsCode() {
        val u = user("13611000002", landlord = false)
        val a = login()
        // Tapping tv_message_login switches to code mode: the same field now asks for the code,
        // the label offers to switch back, and the countdown view appears.
        a.text(R.id.tv_message_login).performClick()
        assertEquals("请输入验证码", a.findViewById<EditText>(R.id.et_password_forget_passs).hint.toString())
        assertEquals("账号密码登录", a.text(R.id.tv_message_login).text.toString())
        val count = a.text(R.id.tv_count)
        assertEquals(View.VISIBLE, count.visibility)

        a.findViewById<EditText>(R.id.et_forget_phone).setText(u.phone)
        // After the code is sent, tv_count is disabled and counts down in seconds, ending in 秒.
        count.performClick()
        Server.await { Server.toast() == "验证码发送成功" }
        assertFalse(count.isEnabled)
        assertTrue(count.text.endsWith("秒"))
        // StubServer.SMS_CODE is the code the stub accepts; a different code such as "654321" is
        // refused later with 验证码错误.
        a.findViewById<EditText>(R.id.et_password_forget_passs).setText(StubServer.SMS_CODE)

        assertSignedInHome(a, signIn(a), u)
        assertEquals("1", SpUtils.getString(app, "type"))
    }

    /** The intent WeChat sends back to the app's WXEntryActivity after the user agreed, built by the SDK's own channel. */
    private fun wechatAgreed(code: String): Intent {
        val resp = SendAuth.Resp()
        resp.errCode = BaseResp.ErrCode.ERR_OK
        resp.code = code
        resp.state = "wechat_sdk_微信登录"
        val bundle = Bundle()
        resp.toBundle(bundle)
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        val args = MMessageActV2.Args()
        args.targetPkgName = app.packageName
        args.targetClassName = WXEntryActivity::class.java.name
        args.content = "weixin://sendresp?appid=" + Constants.APP_ID
        args.bundle = bundle
        args.launchMode = 1
        // send returning false means no intent was started, and the following read would then give
        // null.
        assertTrue(MMessageActV2.send(app, args))
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun signInWithWechatKnownUser() {
        val u = user("13611000004", landlord = true, wechat = "wx-13611000004")
        val a = login()

        // WXEntryActivity finishes itself after handing the code on; the home screen is started
        // from the login screen a, not from the entry activity.
        val entry = open(WXEntryActivity::class.java, wechatAgreed("wx-13611000004"))
        assertTrue(entry.isFinishing)

        assertSignedInHome(a, nextScreen(a), u)
    }

    @Test
    fun wechatNewUserGoesToRegistration() {
        val a = login()
        // This code matches no user's wechatId, so nobody can be signed in.
        open(WXEntryActivity::class.java, wechatAgreed("wx-new-13611000005"))

        val next = nextScreen(a)
        assertEquals(RegistrationMaterialActivity::class.java.name, next.component!!.className)
        // No "type" extra is passed to registration in this case.
        assertNull(next.getStringExtra("type"))
        assertFalse(a.isFinishing)
        assertNull(JMessageClient.getMyInfo())
        // The unknown WeChat code must not create a user on the server.
        assertTrue(server.users().none { it.wechatId == "wx-new-13611000005" })
    }

    /** Without the Alipay app or Alipay's servers, AuthTask answers without an auth code. */
    @Test
    fun signInWithAlipayNotAuthorised() {
        // Compared at the end to show the refused authorisation registered nobody.
        val usersBefore = server.users().size
        val a = login()
        a.text(R.id.iv_ali).performClick()

        assertRefused(a, "授权失败")
        assertEquals(usersBefore, server.users().size)
    }

    @Test
    fun loginEnabledOnlyForElevenDigitPhoneAndSixCharPassword() {
        val a = login()
        val button = a.text(R.id.tv_longin)
        assertFalse(button.isEnabled)
        // "1361100000" has only 10 digits and "secre" only 5 characters, so both stay disabled;
        // "13611000006" with "secret" (11 digits, 6 characters) enables the button.
        type(a, "1361100000", "secret1")
        assertFalse(button.isEnabled)
        type(a, "13611000006", "secre")
        assertFalse(button.isEnabled)
        type(a, "13611000006", "secret")
        assertTrue(button.isEnabled)
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStays() {
        // Seeded with "secret1", so "wrong-secret" does not match.
        user("13611000007", landlord = true)
        val a = login()
        type(a, "13611000007", "wrong-secret")
        a.text(R.id.tv_longin).performClick()

        assertRefused(a, "账号或密码错误")
        // a gateway's error page in place of the server's JSON still gets a message
        Server.failing("signin", "<html>502 Bad Gateway</html>") {
            a.text(R.id.tv_longin).performClick()
            // Waits for a different toast, because the earlier 账号或密码错误 toast would otherwise
            // satisfy assertRefused at once.
            Server.await { Server.toast() != "账号或密码错误" }
        }
        assertRefused(a, "HTTP 502 Bad Gateway")
    }

    @Test
    fun wrongCodeOrUnknownPhoneInCodeModeShowsServerMessageAndStays() {
        // an error escaping the error callback would end the app on a device
        val escaped = ArrayList<Throwable>()
        // RxJava errors that no subscriber handled go to this list instead of the default handler;
        // the test requires the list to stay empty.
        RxJavaPlugins.setErrorHandler { escaped.add(it) }
        try {
            val a = login()
            a.text(R.id.tv_message_login).performClick()
            // The phone is registered, but "654321" is not StubServer.SMS_CODE, so the code is
            // refused.
            a.findViewById<EditText>(R.id.et_forget_phone).setText(user("13611000009", landlord = false).phone)
            a.findViewById<EditText>(R.id.et_password_forget_passs).setText("654321")
            a.text(R.id.tv_longin).performClick()
            assertRefused(a, "验证码错误")

            // This phone is never registered, so even a correct code must be refused.
            a.findViewById<EditText>(R.id.et_forget_phone).setText("13611000008")
            a.text(R.id.tv_count).performClick()
            Server.await { Server.toast() == "验证码发送成功" }
            a.findViewById<EditText>(R.id.et_password_forget_passs).setText(StubServer.SMS_CODE)
            a.text(R.id.tv_longin).performClick()

            // Waits past the 验证码发送成功 toast so assertRefused reads the reply to the sign-in.
            Server.await { Server.toast() != "验证码发送成功" }
            assertRefused(a, "该手机号未注册")
            // A sign-in by code must not register the unknown phone.
            assertNull(server.userByPhone("13611000008"))
            assertEquals(listOf<Throwable>(), escaped)
        } finally {
            // Reset in finally so the collecting handler does not stay installed for later tests.
            RxJavaPlugins.setErrorHandler(null)
        }
    }
}
