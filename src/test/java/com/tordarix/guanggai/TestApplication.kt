package com.tordarix.guanggai

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.hjq.base.ApiServices
import com.luck.picture.lib.tools.DoubleUtils
import org.robolectric.Shadows.shadowOf
import com.alibaba.android.arouter.launcher.ARouter
import com.hjq.base.MyActivity
import com.tordarix.guanggai.chat.application.JGApplication
import io.reactivex.disposables.CompositeDisposable

/** The app as it starts, with its server setting pointed at the stand-in before anything reads it. */
class TestApplication : JGApplication() {
    override fun onCreate() {
        // ARouter keeps the first Application it was started with; each test's app starts it afresh
        if (routerStarted) {
            ARouter.openDebug()
            ARouter.getInstance().destroy()
        }
        Server.get()
        // PictureSelector ignores a click within 800 ms of its last one, by a clock that restarts each test
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        super.onCreate()
        routerStarted = true
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { screens.add(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) { screens.remove(activity) }
        })
    }

    /** Robolectric's end of a test. */
    override fun onTerminate() {
        // Replies to this test's requests still on their way would land on the next test's main looper
        // (a late 401 would sign it out, a late layout runs before it has an application): let them run now
        val http = ApiServices.getInstance().okHttpClient.dispatcher()
        var quiet = 0
        while (quiet < 3) {
            quiet = if (http.runningCallsCount() == 0) quiet + 1 else 0
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Robolectric never destroys the screens, and the app-wide RxBus outlives them:
        // drop their subscriptions as their onDestroy would
        for (screen in screens.filterIsInstance<MyActivity>()) {
            val field = MyActivity::class.java.getDeclaredField("mDisposable").apply { isAccessible = true }
            (field.get(screen) as CompositeDisposable).clear()
        }
        screens.clear()
        super.onTerminate()
    }

    companion object {
        private val screens = mutableListOf<Activity>()
        private var routerStarted = false
    }
}
