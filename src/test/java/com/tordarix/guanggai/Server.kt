package com.tordarix.guanggai

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import com.tordarix.stubserver.StubServer
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback
import com.hjq.base.ApiServices
import com.hjq.base.SpUtils
import com.hjq.base.dialog.TipsDialogFragment
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.http.request.AboutLoginApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The stand-in server, started once per JVM on a free port; the app's base-URL setting points at it. */
object Server {
    private var server: StubServer? = null

    @JvmStatic
    @Synchronized
    fun get(): StubServer = server ?: StubServer.start(0).also {
        server = it
        System.setProperty("guanggai.baseUrl", it.baseUrl())
    }

    /** Runs the main looper, its clock going on, until the condition holds (replies arrive on io threads); fails after 10 s. */
    @JvmStatic
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for the app")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs the block while the app's requests to the path fail on the way: a gateway answers with the
     * page in place of the server's reply (502 unless another status is given), or, with no page, the
     * connection fails.
     */
    @JvmStatic
    fun <T> failing(path: String, page: String?, status: String = "502 Bad Gateway", block: () -> T): T {
        val api = ApiServices.getInstance()
        val saved = api.mRetrofit
        api.mRetrofit = saved.newBuilder().client(api.okHttpClient.newBuilder().addInterceptor { chain ->
            val req = chain.request()
            when {
                !req.url().encodedPath().endsWith("/$path") -> chain.proceed(req)
                page == null -> throw java.net.ConnectException("Failed to connect to ${req.url().host()}")
                else -> okhttp3.Response.Builder().request(req).protocol(okhttp3.Protocol.HTTP_1_1)
                    .code(status.substringBefore(' ').toInt()).message(status.substringAfter(' ')).body(okhttp3.ResponseBody.create(okhttp3.MediaType.parse("text/html"), page)).build()
            }
        }.build()).build()
        try {
            return block()
        } finally {
            api.mRetrofit = saved
        }
    }

    /** The latest toast's text; blankj's ToastUtils puts it into a view of its own. */
    @JvmStatic
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
        ?: ShadowToast.getLatestToast()?.view?.let { firstText(it) }

    private fun firstText(view: View): String? = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { firstText(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** Opens the home as the login screen does and closes its announcement. */
    @JvmStatic
    fun openHome(): MainActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var tips: TipsDialogFragment? = null
        await {
            tips = home.supportFragmentManager.fragments.filterIsInstance<TipsDialogFragment>().firstOrNull()
            tips?.dialog != null
        }
        tips!!.dialog!!.findViewById<TextView>(R.id.tv_commit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    /**
     * Registers the user if new (with the extra registration fields) and signs in as the login screen does:
     * the token (kept by the app), the IM session, the role.
     */
    @JvmStatic
    fun signIn(phone: String, role: String, extra: Map<String, String> = emptyMap()) {
        val app = RuntimeEnvironment.getApplication()
        val api = ApiServices.getInstance().create(AboutLoginApi::class.java)
        if (get().userByPhone(phone) == null) {
            api.msgCode(mapOf("phone" to phone)).blockingFirst()
            val reg = android.util.ArrayMap<String, String>()
            reg.putAll(mapOf("phone" to phone, "msgCode" to StubServer.SMS_CODE, "password" to "secret1",
                "rePassword" to "secret1", "role" to role, "name" to "三", "surname" to "张") + extra)
            api.registry(reg).blockingFirst()
        }
        val reply = api.login(mapOf("phone" to phone, "password" to "secret1", "clientId" to "test")).blockingFirst()
        assertEquals(200, reply.code)
        JMessageClient.login(reply.data.userId, "123456", object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String) {
                SpUtils.putString(app, "userId", reply.data.userId)
                SpUtils.putString(app, "type", if (reply.data.roles[0] == "ROLE_LANDLORD") "0" else "1")
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(JMessageClient.getMyInfo())
    }
}
