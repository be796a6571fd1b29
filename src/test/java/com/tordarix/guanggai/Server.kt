package com.tordarix.guanggai

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import com.tordarix.stubserver.StubServer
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

    /** The latest toast's text; blankj's ToastUtils puts it into a view of its own. */
    @JvmStatic
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
        ?: ShadowToast.getLatestToast()?.view?.let { firstText(it) }

    private fun firstText(view: View): String? = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { firstText(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
