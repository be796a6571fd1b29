/*
 * Starts SplashActivity with the package's launcher intent and reports which screen it opens next,
 * failing if the splash itself does not finish. Without an IM session the next screen must be
 * LoginActivity. After a JMessageClient login followed by a fresh init, it must be MainActivity.
 */
package com.tordarix.guanggai

import android.content.Intent
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.ui.activity.SplashActivity
import com.tordarix.guanggai.ui.activityStudy.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher plays its animation, then opens login or, with a kept IM session, the home. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun screenAfterSplash(): String {
        // The package manager's launcher intent is used, so the test follows the manifest's
        // launcher entry; the !! fails if there is none.
        val launch = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        var next: Intent? = null
        // The splash moves on only after its animation, so the start is waited for rather than
        // read once.
        Server.await {
            next = shadowOf(splash).nextStartedActivity
            next != null
        }
        assertEquals(true, splash.isFinishing)
        return next!!.component!!.className
    }

    @Test
    fun startWithoutSessionOpensLogin() {
        assertEquals(LoginActivity::class.java.name, screenAfterSplash())
    }

    @Test
    fun startWithKeptSessionOpensHome() {
        // The callback ignores the result; the test only needs the SDK to keep the session for the
        // init that follows.
        JMessageClient.login("10001", "123456", object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String) {}
        })
        // a restart: the IM SDK starts again and finds the session it kept
        JMessageClient.init(RuntimeEnvironment.getApplication(), true)
        assertEquals(MainActivity::class.java.name, screenAfterSplash())
    }
}
