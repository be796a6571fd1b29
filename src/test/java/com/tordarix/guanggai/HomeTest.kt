/*
 * Robolectric tests drive MainActivity, the home screen, through its tab pages, the start-up
 * announcement and stored red-dot counts, the update offer, leaving with two back presses, an
 * expired session and signing out from settings. Each test signs a phone number in with a role
 * through Server, opens the home and then reads pager pages by the tag the pager's adapter gives
 * them. Tests that edit the stub's shared data (goods types, app versions) put the old values back
 * in finally, so no later test sees the change. The main looper is idled, or Server.await is
 * polled, so posted work and replies land before the assertions.
 */
package com.tordarix.guanggai

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tordarix.guanggai.adapter.RVLeftListAdapter
import com.tordarix.guanggai.adapter.RVRightListAdapter
import androidx.viewpager.widget.ViewPager
import cn.jpush.im.android.api.JMessageClient
import com.blankj.utilcode.util.AppUtils
import com.hjq.base.SpUtils
import com.hjq.base.dialog.TipsDialogFragment
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.ui.activity.SplashActivity
import com.tordarix.guanggai.ui.activityStudy.LoginActivity
import com.tordarix.guanggai.ui.activityStudy.commodityPurchase.CommodityPurchaseActivity
import com.tordarix.guanggai.ui.activityStudy.mine.SettingMineActivity
import com.tordarix.guanggai.ui.fragment.task.TaskFragment
import com.tordarix.guanggai.ui.fragment.xintiandi.XinTianDiFragment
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The home, its start-up notices, leaving it, the session ending and signing out. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Used for SpUtils reads and for the shadow queries of toasts and activities started from the
     * application.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The order matches the pager positions: clicking tabs[i] must leave the pager at position i.
     */
    private val tabs = intArrayOf(R.id.actionbar_1, R.id.actionbar_2, R.id.actionbar_3, R.id.actionbar_4, R.id.actionbar_5)

    @Test
    fun homeTabsShowTheirPages() {
        Server.signIn("13633000001", "ROLE_LANDLORD")
        val home = Server.openHome()
        val pager = home.findViewById<ViewPager>(R.id.viewpager)
        // The home opens on position 3, with the fourth tab marked selected.
        assertEquals(3, pager.currentItem)
        assertTrue(home.findViewById<TextView>(R.id.actionbar_4).isSelected)
        assertTrue(page(home, 3) is XinTianDiFragment)
        assertTrue(page(home, 2) is TaskFragment)

        // Walks from index 4 down to 0, so the first click already moves the pager away from its
        // start page 3.
        for (i in tabs.indices.reversed()) {
            home.findViewById<TextView>(tabs[i]).performClick()
            // Click handling posted to the main looper must run before currentItem is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(i, pager.currentItem)
            // Exactly one tab is selected, the one just clicked.
            tabs.forEachIndexed { j, id -> assertEquals(i == j, home.findViewById<TextView>(id).isSelected) }
        }

        // a 员外's task tab is the purchase page
        Server.signIn("13633000002", "ROLE_COUNCILLOR")
        // A fresh home for the second user, whose page 2 is a CommodityPurchaseActivity and not a
        // TaskFragment.
        assertTrue(page(Server.openHome(), 2) is CommodityPurchaseActivity)
    }

    @Test
    fun homeWithoutGoodsCategories() {
        // The array is emptied in place while the stub replies, and refilled in finally.
        val types = Server.get().data().getAsJsonArray("goodsTypes")
        // A deep copy, because the original array is about to be emptied.
        val saved = types.deepCopy()
        // Removes index 0 until the size reaches 0.
        while (types.size() > 0) types.remove(0)
        try {
            // One user of each role, because the goods page sits in a TaskFragment for one role
            // and in a CommodityPurchaseActivity for the other.
            for ((phone, role) in listOf("13633000008" to "ROLE_LANDLORD", "13633000009" to "ROLE_COUNCILLOR")) {
                Server.signIn(phone, role)
                val home = Server.openHome()
                // An empty reply has no state to wait for, so the test waits a fixed 2000 ms of
                // wall-clock time.
                val end = System.currentTimeMillis() + 2000 // the goods pages' category replies
                Server.await { System.currentTimeMillis() > end }
                // With no categories served, the left list of the 新天地 page stays empty.
                assertTrue((page(home, 3).requireView().findViewById<RecyclerView>(R.id.rv).adapter as RVLeftListAdapter).data.isEmpty())
                // no error in place of the goods, on 新天地 nor on the task tab's goods page
                val shop = (page(home, 2) as? TaskFragment)?.fragmentList?.get(0) ?: (page(home, 2) as CommodityPurchaseActivity).fragmentList[0]
                // Checks the 新天地 page and the first child page of the task tab alike.
                for (goods in listOf(page(home, 3), shop)) {
                    // An empty category list must not put an empty view on the right list.
                    assertFalse((goods.requireView().findViewById<RecyclerView>(R.id.rv_right).adapter as RVRightListAdapter).hasEmptyView())
                }
            }
        } finally {
            // Refills the emptied array from the copy, in the same order.
            types.addAll(saved)
        }
    }

    @Test
    fun announcementAndRedDots() {
        Server.signIn("13633000003", "ROLE_COUNCILLOR")
        // The activity is built straight through Robolectric, and the test then waits for its
        // start-up work.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var tips: TipsDialogFragment? = null
        // Waits for both the announcement dialog fragment and the stored count; the -1 default
        // means the key has not been written yet.
        Server.await {
            tips = home.supportFragmentManager.fragments.filterIsInstance<TipsDialogFragment>().firstOrNull()
            tips != null && SpUtils.getInt(app, "员外待确认任务红点", -1) != -1
        }
        // The expected texts come from the same stub data the server served.
        val announce = Server.get().data().getAsJsonObject("registryAnnounce")
        val dialog = tips!!.dialog!!
        assertEquals(announce.get("title").asString, dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        // Each "$" in the served content is shown as a line break.
        assertEquals(announce.get("content").asString.replace("$", "\n"),
            dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<TextView>(R.id.tv_commit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping commit dismisses the announcement.
        assertFalse(dialog.isShowing)

        // nothing to do yet for a new user: every count the home stores is 0
        for (key in listOf("员外待抢单任务红点", "员外待确认任务红点", "员外待抢活动红点", "员外活动确认进度红点",
                "庄主抢单待确认红点", "庄主抢到的物流单红点", "庄主待出库订单红点", "庄主自送货物流单红点", "庄主共享货物流单红点")) {
            // The key is the assertion message, so a failure names the count; -1 would mean the
            // key is missing, not 0.
            assertEquals(key, 0, SpUtils.getInt(app, key, -1))
        }
        // the installed version is the latest one: no update offered
        assertNull(updateDialog())
    }

    @Test
    fun newerVersionOffersUpdate() {
        Server.signIn("13633000004", "ROLE_LANDLORD")
        // Entry "1" of appVersions is the one edited.
        val version = Server.get().data().getAsJsonObject("appVersions").getAsJsonObject("1")
        val old = version.deepCopy()
        // One above the installed version code, e.g. installed 5 gives 6, so the served version is
        // newer.
        val newer = AppUtils.getAppVersionCode() + 1
        version.addProperty("versionNum", newer)
        version.addProperty("downloadUrl", "http://127.0.0.1/guanggai.apk")
        try {
            Server.openHome()
            var update: Dialog? = null
            // Polls until a showing dialog with the update title appears.
            Server.await {
                update = updateDialog()
                update != null
            }
            // The title is "发现新版本：" followed by the new number.
            assertEquals("发现新版本：$newer", update!!.findViewById<TextView>(R.id.tv_update_name).text.toString())
            update!!.findViewById<TextView>(R.id.tv_update_close).performClick()
            assertFalse(update!!.isShowing)
        } finally {
            // Restores only the two changed properties; JsonObject.add replaces an existing
            // member.
            version.add("versionNum", old.get("versionNum"))
            version.add("downloadUrl", old.get("downloadUrl"))
        }
    }

    @Test
    fun backTwiceLeaves() {
        Server.signIn("13633000005", "ROLE_LANDLORD")
        val home = Server.openHome()
        // Lets the home's delayed start-up work run before the first back press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        // The first press only toasts and keeps the activity open.
        home.onBackPressed()
        assertEquals("再按一次退出", Server.toast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertFalse(home.isFinishing)

        // A second press 400 ms after the first finishes the home.
        home.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertTrue(home.isFinishing)
    }

    @Test
    fun expiredSessionOpensLogin() {
        Server.signIn("13633000006", "ROLE_LANDLORD")
        // Replaces the stored token with one the server rejects.
        SpUtils.putString(app, "Authorization", "Bearer expired")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until the chat client holds no own user info.
        Server.await { JMessageClient.getMyInfo() == null }

        val expired = "登录已失效，请重新登录"
        // The notice may come as a plain toast or as a custom-view toast; either counts.
        assertTrue(ShadowToast.showedToast(expired) || toasts().contains(expired))
        // Drains every activity start recorded on the application.
        assertTrue(startedScreens().contains(LoginActivity::class.java.name))
    }

    @Test
    fun signOutFromSettings() {
        Server.signIn("13633000007", "ROLE_COUNCILLOR")
        val home = Server.openHome()
        // The fifth tab shows pager position 4.
        home.findViewById<TextView>(R.id.actionbar_5).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        page(home, 4).view!!.findViewById<TextView>(R.id.tv_setting).performClick()
        // nextStartedActivity consumes the recorded start, so the settings check below only sees
        // later starts.
        val settingsIntent = shadowOf(home).nextStartedActivity
        assertEquals(SettingMineActivity::class.java.name, settingsIntent.component!!.className)

        val settings = Robolectric.buildActivity(SettingMineActivity::class.java, settingsIntent).setup().get()
        settings.findViewById<TextView>(R.id.tv_exit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Signing out clears the chat client's own user info.
        assertNull(JMessageClient.getMyInfo())
        // Settings opens login and finishes itself.
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertTrue(settings.isFinishing)

        // the next start leads to login; signing out again without a session fails
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        var next: Intent? = null
        // Polls the splash screen until it has started its next screen.
        Server.await {
            next = shadowOf(splash).nextStartedActivity
            next != null
        }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        // Taps exit again on the finished settings screen, now without a session.
        settings.findViewById<TextView>(R.id.tv_exit).performClick()
        assertEquals("退出失败", Server.toast())
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; the !! fails
     * if that page was never created.
     */
    private fun page(home: MainActivity, position: Int): Fragment {
        val pager = home.findViewById<ViewPager>(R.id.viewpager)
        return home.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$position")!!
    }

    /**
     * Finds the update dialog as the first showing dialog that holds the update-name view.
     */
    private fun updateDialog(): Dialog? =
        ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<TextView?>(R.id.tv_update_name) != null }

    /** Every custom-view toast's text so far (blankj's ToastUtils) (the pages' own replies may toast after the one asserted). */
    private fun toasts(): List<String> = shadowOf(app).shownToasts.mapNotNull {
        // Toasts without a custom view are skipped; each one's first TextView text, in depth-first
        // order, is taken.
        it.view?.let { v -> texts(v).firstOrNull() }
    }

    /**
     * Collects TextView texts depth-first; other leaf views add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * generateSequence ends at the first null, and each call consumes the starts, so a second call
     * only sees later ones.
     */
    private fun startedScreens(): List<String> =
        generateSequence { shadowOf(app).nextStartedActivity }.mapNotNull { it.component?.className }.toList()
}
