/*
 * Robolectric tests that drive the news, video, photo preview, video playback and collection
 * screens against the in-process Server. They seed data through NewsApi, then check both what the
 * screens show and what the server recorded. Each test first signs a user in or registers one,
 * then builds an activity. Because lists and details load asynchronously, assertions wait in
 * Server.await. The private helpers stand in for user input: tap sends real touch events,
 * clickText climbs to a clickable ancestor, swipe fakes a ViewPager2 drag, and pickVideo answers
 * the gallery's result listener.
 */
package com.tordarix.guanggai

import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.AliPlayer
import com.aliyun.player.IPlayer
import com.aliyun.player.source.UrlSource
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.hjq.base.ApiServices
import com.hjq.base.VideoInfoModel
import com.hjq.base.dialog.TipsDialogFragment
import com.hjq.base.ninegridview.NineGridView
import com.hjq.widget.layout.SettingBar
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tordarix.guanggai.chat.activity.GroupNotFriendActivity
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.chat.activity.VideoLocalActivity
import com.tordarix.guanggai.ui.PhotoViewActivity
import com.tordarix.guanggai.ui.PhotoViewAdapter
import com.tordarix.guanggai.ui.VideoPlayActivity
import com.tordarix.guanggai.ui.activityStudy.mine.MyCollectionActivity
import com.tordarix.guanggai.ui.fragment.mine.CollectionNewFragment
import com.tordarix.guanggai.ui.fragment.mine.CollectionVideoFragment
import com.tordarix.library_videoinformation.NewsInformationActivity
import com.tordarix.library_videoinformation.NewsInformationDetailsActivity
import com.tordarix.library_videoinformation.UploadVideoActivity
import com.tordarix.library_videoinformation.UploadVideoFragment
import com.tordarix.library_videoinformation.VideoInformationActivity
import com.tordarix.library_videoinformation.VideoInformationDetailsActivity
import com.tordarix.mvp.iview.VideoServiceApi
import com.tordarix.stubserver.NewsApi
import com.tordarix.stubserver.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVideoView
import java.io.File

/** News, videos, photo preview, video playback and collections. */
@RunWith(RobolectricTestRunner::class)
class NewsVideoTest {

    /**
     * The application context is used to build intents and to track, through its shadow, the
     * activities started from it and the toasts shown.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val server = Server.get()
    /**
     * A getter, so NewsApi.of(server) is called again on every access instead of being held in a
     * field.
     */
    private val news get() = NewsApi.of(server)

    @Test
    fun newsByType() {
        // The user signs in before any screen is built, so the screen's first requests are made as
        // this user.
        signIn("13711000001")
        // Sixteen type "2" articles named 0 to 15; together with one older article already on the
        // server, they span two pages of 15.
        repeat(16) { news.addNews("2", "果树技术$it", "<p>第${it}讲</p>") }
        val screen = Robolectric.buildActivity(NewsInformationActivity::class.java).setup().get()
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        // Tabs come from the server, so the count is only 4 once that request has answered.
        Server.await { tabs.tabCount == 4 }
        assertEquals(listOf("政策资讯", "农业技术", "市场行情", "乡村生活"), (0 until 4).map { tabs.getTabAt(it)!!.text.toString() })
        // The first tab's page is tagged "f0" and lists an article that was on the server before
        // this test.
        Server.await { names(list(screen.supportFragmentManager, 0)).contains("今年种粮补贴发放通知") }

        // 15 a page, newest first; the next page brings the rest
        tabs.getTabAt(1)!!.select()
        // The tab at index 1 lists the type "2" articles just added; its first page holds exactly
        // 15.
        Server.await { names(list(screen.supportFragmentManager, 1)).size == 15 }
        val rows = list(screen.supportFragmentManager, 1)!!
        // Newest first: the article added last (15) leads, and 15 down to 1 fill the page.
        assertEquals((15 downTo 1).map { "果树技术$it" }, names(rows))
        // layout forces a measure and layout pass, which is what makes a view holder exist for
        // position 0.
        assertEquals("果树技术15", layout(rows).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.tv_name).text.toString())
        (rows.adapter as BaseQuickAdapter<*, *>).loadMoreModule.loadMoreToLoading()
        // 15 + 2 = 17: the second page brings article 0 and the older seeded article, in that
        // order.
        Server.await { names(rows).size == 17 }
        assertEquals(listOf("果树技术0", "春季果树修剪要点"), names(rows).drop(15))

        // a row opens the article
        layout(rows).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // nextStartedActivity also removes the intent, so later reads see only newer starts.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(NewsInformationDetailsActivity::class.java.name, next.component!!.className)
        val item = news.news().first { it["name"] == "果树技术15" }
        assertEquals(item["id"], next.getStringExtra("informationId"))
        assertEquals("果树技术15", next.getStringExtra("title"))

        // a type without news
        tabs.getTabAt(3)!!.select()
        // The page for index 3 may not exist yet, so ?.let yields null until it does; an empty
        // type shows the "暂无相关数据" text.
        Server.await { list(screen.supportFragmentManager, 3)?.let { texts(layout(it)).contains("暂无相关数据") } == true }
    }

    @Test
    fun readCollectAndReportNews() {
        // The signed-in user is kept to check whose collection and complaint the server records.
        val u = signIn("13711000002")
        val id = news.addNews("1", "秋收注意事项", "<p class=\"ql-align-center\">秋收</p>")["id"] as String
        // The HTML comes in the "value" extra; the screen does not fetch it by id.
        val screen = Robolectric.buildActivity(NewsInformationDetailsActivity::class.java,
            Intent(app, NewsInformationDetailsActivity::class.java).putExtra("value", "<p class=\"ql-align-center\">秋收</p>")
                .putExtra("title", "秋收注意事项").putExtra("informationId", id)).setup().get()
        assertEquals("秋收注意事项", text(screen, R.id.tv_title))
        val web = shadowOf(screen.findViewById<WebView>(R.id.webView))
        Server.await { web.lastLoadDataWithBaseURL != null }
        // The screen rewrites the ql-align-center class into an inline text-align:center style and
        // appends a script after the content.
        assertTrue(web.lastLoadDataWithBaseURL.data.startsWith("<p style=\"text-align:center;\">秋收</p><script"))

        val collect = screen.findViewById<TextView>(R.id.tv_collection)
        // The first tap collects. The second tap, below, takes the collection back, and each step
        // is confirmed both on the server and by its toast.
        collect.performClick()
        Server.await { news.collected(u, id) && Server.toast() == "收藏成功" }
        collect.performClick()
        Server.await { !news.collected(u, id) && Server.toast() == "取消收藏成功" }

        // Tapping tv_upload files a complaint for this article.
        screen.findViewById<View>(R.id.tv_upload).performClick()
        Server.await { Server.toast() == "资讯投诉成功" }
        // single fails if the article got no complaint or more than one.
        val complaint = news.complaints().single { it["informationId"] == id }
        assertEquals(u.id, complaint["userId"])

        screen.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun videosByType() {
        val owner = member("13711000031")
        // Sixteen shared videos of type "3", all from a user other than the viewer.
        repeat(16) { news.addVideo(owner, "3", "做饭$it", true, "v$it.mp4", 10) }
        // A private video of the same type; the list below never shows it, so it counts 16 rather
        // than 17.
        news.addVideo(owner, "3", "私藏的菜", false, "p.mp4", 10)
        signIn("13711000032")
        val screen = Robolectric.buildActivity(VideoInformationActivity::class.java).setup().get()
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        Server.await { tabs.tabCount == 4 }
        assertEquals(listOf("种植养殖", "乡村风光", "美食制作", "技术教学"), (0 until 4).map { tabs.getTabAt(it)!!.text.toString() })

        // The tab at index 2 lists type "3".
        tabs.getTabAt(2)!!.select()
        Server.await { names(list(screen.supportFragmentManager, 2)).size == 15 }
        val rows = list(screen.supportFragmentManager, 2)!!
        assertEquals((15 downTo 1).map { "做饭$it" }, names(rows))
        (rows.adapter as BaseQuickAdapter<*, *>).loadMoreModule.loadMoreToLoading()
        // The second page adds only 做饭0; the private video stays out.
        Server.await { names(rows).size == 16 }
        assertEquals("做饭0", names(rows).last())

        layout(rows).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(VideoInformationDetailsActivity::class.java.name, next.component!!.className)
        // The detail screen receives the server id of the tapped row in the "videoId" extra.
        assertEquals(news.videos().first { it["name"] == "做饭15" }["id"], next.getStringExtra("videoId"))
    }

    @Test
    fun watchAndCollectVideoOpenAuthor() {
        val owner = member("13711000041")
        val video = news.addVideo(owner, "2", "田间小景", true, "field.mp4", 10)
        val id = video["id"] as String
        val u = signIn("13711000042")
        var screen = videoDetails(id)
        Server.await { text(screen, R.id.tv_name) == "田间小景" }
        assertEquals("0", text(screen, R.id.tv_collection))
        // The record returned by addVideo shows the play that opening the screen counted, as the
        // string "1".
        assertEquals("1", video["playCount"])

        // the player has the video's address; play and pause
        val player = screen.mAliyunVodPlayer!!
        // The stored url is relative; the player gets it prefixed with the server's base URL.
        assertEquals(server.baseUrl() + video["url"], source(player).uri)
        assertTrue(player.isLoop)
        val states = mutableListOf<Int>()
        // The listener is added after setup, so only the states caused by the two taps below are
        // recorded.
        player.setOnStateChangedListener { states.add(it) }
        val play = screen.findViewById<ImageView>(R.id.iv_play)
        // The first tap starts playback, hides the cover image and makes the play icon fully
        // transparent.
        tap(play)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_image).visibility)
        assertEquals(0f, play.alpha, 0f)
        // The second tap pauses and brings the icon back.
        tap(play)
        assertEquals(1f, play.alpha, 0f)
        assertEquals(listOf(IPlayer.started, IPlayer.paused), states)

        // collect, and collect again to take it back
        val collect = screen.findViewById<TextView>(R.id.tv_collection)
        collect.performClick()
        Server.await { text(screen, R.id.tv_collection) == "1" }
        assertEquals("收藏成功", Server.toast())
        assertTrue(news.collected(u, id))
        collect.performClick()
        Server.await { text(screen, R.id.tv_collection) == "0" }
        assertEquals("取消收藏成功", Server.toast())
        assertFalse(news.collected(u, id))

        // opened while collected, the tap cancels the collection
        collect.performClick()
        Server.await { text(screen, R.id.tv_collection) == "1" }
        // A second screen for the same video reads the collected state from the server and shows
        // "1".
        screen = videoDetails(id)
        Server.await { text(screen, R.id.tv_collection) == "1" }
        // On that screen the tap cancels the collection, because the state it loaded was
        // "collected".
        screen.findViewById<View>(R.id.tv_collection).performClick()
        Server.await { Server.toast() == "取消收藏成功" }
        assertFalse(news.collected(u, id))
        assertEquals("0", text(screen, R.id.tv_collection))
        // and the next tap collects it again
        screen.findViewById<View>(R.id.tv_collection).performClick()
        Server.await { text(screen, R.id.tv_collection) == "1" }
        assertTrue(news.collected(u, id))

        // the author
        screen.findViewById<View>(R.id.tv_chat).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(GroupNotFriendActivity::class.java.name, next.component!!.className)
        assertEquals(owner.id, next.getStringExtra("serverUserId"))
    }

    @Test
    fun othersPrivateVideoIsNotShown() {
        val owner = member("13711000043")
        val id = news.addVideo(owner, "2", "自家的菜园", false, "garden.mp4", 10)["id"] as String
        signIn("13711000044")
        val screen = videoDetails(id)
        // Another user's private video is refused with a toast: the name stays empty and no play
        // is counted.
        Server.await { Server.toast() == "视频不存在" }
        assertEquals("", text(screen, R.id.tv_name))
        assertEquals("0", news.videos().first { it["id"] == id }["playCount"])
    }

    @Test
    fun myVideosDeleteOne() {
        // The signed-in user owns two videos, one shared and one private, and another user owns
        // one more.
        val u = signIn("13711000051")
        news.addVideo(member("13711000052"), "1", "别人的视频", true, "o.mp4", 10)
        news.addVideo(u, "1", "我的稻田", true, "a.mp4", 10)
        val mine = news.addVideo(u, "1", "我的私房菜", false, "b.mp4", 10)
        val page = myVideos(openHome())
        Server.await { names(list(page.childFragmentManager, 0)).size == 2 }
        val rows = list(page.childFragmentManager, 0)!!
        // Only the user's own videos are listed, the private one included, newest first.
        assertEquals(listOf("我的私房菜", "我的稻田"), names(rows))

        // A long click asks for confirmation in a dialog before anything is deleted.
        layout(rows).findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确定删除该视频？", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        Server.await { names(rows) == listOf("我的稻田") }
        // toasts() is used because other pages of the home may toast after the delete.
        assertTrue(toasts().contains("视频删除成功"))
        assertTrue(news.videos().none { it["id"] == mine["id"] })
    }

    @Test
    fun uploadVideo() {
        val u = signIn("13711000061")
        val home = openHome()
        val page = myVideos(home)
        // The list starts empty, which shows that the uploaded video appears later without being
        // added by hand.
        Server.await { list(page.childFragmentManager, 0)?.let { texts(layout(it)).contains("暂无相关数据") } == true }
        page.requireView().findViewById<View>(R.id.tv_commit).performClick()
        // The intent the home started is replayed to build the upload screen.
        val screen = Robolectric.buildActivity(UploadVideoActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // listModel must be loaded before a type can be chosen.
        Server.await { screen.listModel != null }

        // pick a video in the gallery; it is compressed with a progress dialog and shown in the grid
        val grid = screen.findViewById<NineGridView>(R.id.ng_minor)
        // 300,000 bytes of a repeating pattern, so the file's size can be checked after
        // compression.
        pickVideo(screen, File(app.cacheDir, "farm.mp4").apply { writeBytes(ByteArray(300_000) { it.toByte() }) })
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertEquals("正在压缩视频，请稍后...", shadowOf(progress).message.toString())
        Server.await { grid.dataList.size == 1 }
        assertFalse(progress.isShowing)
        // The grid entry's originUrl points to a file with the full 300,000 bytes.
        assertEquals(300_000L, File(grid.dataList[0].originUrl).length())

        screen.findViewById<View>(R.id.seet_type).performClick()
        // 种植养殖 is stored as typeId "1".
        choose("种植养殖")
        assertEquals("种植养殖", screen.findViewById<SettingBar>(R.id.seet_type).rightText.toString())
        screen.findViewById<EditText>(R.id.et_name).setText("稻田插秧")
        // Private is stored as isShare "2".
        screen.findViewById<RadioButton>(R.id.rb_private).isChecked = true
        screen.findViewById<View>(R.id.tv_ok).performClick()
        // The screen finishes only after the upload has succeeded.
        Server.await { screen.isFinishing }
        assertTrue(toasts().contains("视频上传成功"))
        val video = news.videos().single { it["creator"] == u.id }
        assertEquals("稻田插秧", video["name"])
        assertEquals("1", video["typeId"])
        assertEquals("2", video["isShare"])
        // The size is stored as an Int, not a string.
        assertEquals(300_000, video["size"])

        // my videos show it at once
        Server.await { names(list(page.childFragmentManager, 0)) == listOf("稻田插秧") }
    }

    @Test
    fun uploadChecks() {
        val u = signIn("13711000062")
        val screen = Robolectric.buildActivity(UploadVideoActivity::class.java).setup().get()
        Server.await { screen.listModel != null }
        val ok = screen.findViewById<View>(R.id.tv_ok)
        // An empty name is caught on the screen itself, so the toast is there at once, without
        // waiting.
        ok.performClick()
        assertEquals("请输入视频名称", Server.toast())

        // no type chosen: the server refuses, the screen stays
        pickVideo(screen, File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(1000)) })
        Server.await { screen.findViewById<NineGridView>(R.id.ng_minor).dataList.size == 1 }
        screen.findViewById<EditText>(R.id.et_name).setText("没选类型")
        ok.performClick()
        // This check needs a request, so it is awaited; the screen stays open and nothing is
        // stored.
        Server.await { Server.toast() == "请选择视频类型" }
        assertFalse(screen.isFinishing)
        assertTrue(news.videos().none { it["creator"] == u.id })
    }

    @Test
    fun photosFullScreenAndVideoPlayback() {
        val urls = arrayListOf(server.baseUrl() + "files/a.png", server.baseUrl() + "files/b.png", server.baseUrl() + "files/c.png")
        // The preview route takes the tapped image and the whole list; the pager opens at that
        // image.
        ARouter.getInstance().build("/main/photopreview").withString("imageUrl", urls[1])
            .withStringArrayList("imageUrlList", urls).navigation()
        // ARouter starts from the application context, so the intent is read from the app's
        // shadow.
        var next = shadowOf(app).nextStartedActivity
        assertEquals(PhotoViewActivity::class.java.name, next.component!!.className)
        val photos = Robolectric.buildActivity(PhotoViewActivity::class.java, next).setup().get()
        assertEquals(urls[1], photos.imageUrl)
        val pager = photos.findViewById<ViewPager2>(R.id.viewPager2)
        assertEquals(urls, (pager.adapter as PhotoViewAdapter).data)
        assertEquals(1, pager.currentItem)
        // Dragging left moves one page forward, from index 1 to 2.
        swipe(pager)
        assertEquals(2, pager.currentItem)

        val url = server.baseUrl() + "files/clip.mp4"
        // The video route passes the address in the "imageUrl" extra.
        ARouter.getInstance().build("/main/videoview").withString("imageUrl", url).navigation()
        next = shadowOf(app).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, next.component!!.className)
        val video = Robolectric.buildActivity(VideoPlayActivity::class.java, next).setup().get()
        val player = video.mAliyunVodPlayer!!
        assertEquals(url, source(player).uri)
        assertTrue(player.isLoop)
        val states = mutableListOf<Int>()
        player.setOnStateChangedListener { states.add(it) }
        val play = video.findViewById<View>(R.id.iv_play)
        tap(play)
        assertEquals(0f, play.alpha, 0f)
        tap(play)
        assertEquals(1f, play.alpha, 0f)
        assertEquals(listOf(IPlayer.started, IPlayer.paused), states)

        // a local file plays and the screen closes when it ends
        val file = File(app.cacheDir, "local.mp4").apply { writeBytes(ByteArray(1000)) }
        // A local file is passed by path in the "videoPath" extra.
        val local = Robolectric.buildActivity(VideoLocalActivity::class.java,
            Intent(app, VideoLocalActivity::class.java).putExtra("videoPath", file.path)).setup().get()
        val videoView = shadowOf(local.findViewById<VideoView>(R.id.videoView))
        assertEquals(file.path, videoView.videoPath)
        // START shows that playback began during setup, with no tap.
        assertEquals(ShadowVideoView.START, videoView.currentVideoState)
        // Ending playback finishes the screen; the MediaPlayer argument is null.
        videoView.onCompletionListener.onCompletion(null)
        assertTrue(local.isFinishing)
    }

    @Test
    fun myCollections() {
        signIn("13711000081")
        val item = news.addNews("1", "收藏的资讯一", "<p>一</p>")
        val video = news.addVideo(member("13711000082"), "4", "收藏的视频一", true, "c.mp4", 10)
        // collected as on the news and video detail screens
        val api = ApiServices.getInstance().create(VideoServiceApi::class.java)
        // blockingFirst waits for each collect call to finish, so the collection screen built next
        // already finds both items.
        api.collectInformation(mapOf("informationId" to item["id"] as String)).blockingFirst()
        api.collectVideo(mapOf("videoId" to video["id"] as String)).blockingFirst()

        val screen = Robolectric.buildActivity(MyCollectionActivity::class.java).setup().get()
        val tabs = screen.findViewById<ViewGroup>(R.id.recycler_tab_layout)
        // single fails unless exactly one news collection fragment is attached.
        val newsPage = screen.supportFragmentManager.fragments.filterIsInstance<CollectionNewFragment>().single()
        val newsRows = newsPage.requireView().findViewById<RecyclerView>(R.id.rcy_shop_list)
        Server.await { names(newsRows) == listOf("收藏的资讯一") }
        // The tab strip is a RecyclerView whose texts are the two tab titles, in order.
        assertEquals(listOf("收藏的资讯", "收藏的视频"), texts(layout(tabs as RecyclerView)))
        val row = layout(newsRows).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("收藏的资讯一", row.findViewById<TextView>(R.id.tv_name).text.toString())
        row.performClick()
        var next = shadowOf(screen).nextStartedActivity
        assertEquals(NewsInformationDetailsActivity::class.java.name, next.component!!.className)
        assertEquals(item["id"], next.getStringExtra("informationId"))

        clickText(tabs, "收藏的视频")
        // Choosing the second tab moves the ViewPager to page 1.
        assertEquals(1, screen.findViewById<ViewPager>(R.id.viewpager).currentItem)
        val videoPage = screen.supportFragmentManager.fragments.filterIsInstance<CollectionVideoFragment>().single()
        val videoRows = videoPage.requireView().findViewById<RecyclerView>(R.id.rcy_shop_list)
        Server.await { names(videoRows) == listOf("收藏的视频一") }
        layout(videoRows).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        next = shadowOf(screen).nextStartedActivity
        assertEquals(VideoInformationDetailsActivity::class.java.name, next.component!!.className)
        assertEquals(video["id"], next.getStringExtra("videoId"))
    }

    private fun signIn(phone: String): User {
        // The role passed here matters: the home opened in openHome depends on it.
        Server.signIn(phone, "ROLE_COUNCILLOR")
        // !! fails the test at once if signing in did not leave a user with this phone on the
        // server.
        return server.userByPhone(phone)!!
    }

    /** Another user, registered on the server. */
    private fun member(phone: String): User = server.userByPhone(phone) ?: User().apply {
        id = server.nextId(); this.phone = phone; password = "secret1"; name = "农"; surname = "王"; nickName = "王农"
        type = "0"; role = "ROLE_LANDLORD"
        server.users().add(this)
    }

    /** Taps the grid's "+" and picks the file in the gallery PictureSelector opened. */
    private fun pickVideo(screen: UploadVideoActivity, file: File) {
        val grid = screen.findViewById<NineGridView>(R.id.ng_minor)
        // The last child of the grid is the "+" cell.
        grid.getChildAt(grid.childCount - 1).performClick()
        // The "+" cell must have opened the gallery, an activity from the PictureSelector package.
        assertTrue(shadowOf(screen).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib."))
        // The gallery's result is handed straight to its static listener; path and androidQToPath
        // both point at the file.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply {
            path = file.path; androidQToPath = file.path; fileName = file.name; mimeType = "video/mp4"
        }))
    }

    /**
     * Every call builds a new screen, and any screen built earlier stays alive.
     */
    private fun videoDetails(id: String): VideoInformationDetailsActivity =
        Robolectric.buildActivity(VideoInformationDetailsActivity::class.java,
            Intent(app, VideoInformationDetailsActivity::class.java).putExtra("videoId", id)).setup().get()

    /** The player's source, as the stand-in keeps it. */
    private fun source(player: AliPlayer): UrlSource =
        player.javaClass.getDeclaredField("mSource").apply { isAccessible = true }.get(player) as UrlSource

    /** Opens the home as the login screen does, closes its announcement and goes to the 员外's 我的视频 tab. */
    private fun openHome(): MainActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var tips: TipsDialogFragment? = null
        // The lambda stores the dialog fragment on each poll and returns true once its dialog has
        // been created.
        Server.await {
            tips = home.supportFragmentManager.fragments.filterIsInstance<TipsDialogFragment>().firstOrNull()
            tips?.dialog != null
        }
        // Closing the announcement first keeps it from covering the tab bar.
        tips!!.dialog!!.findViewById<TextView>(R.id.tv_commit).performClick()
        home.findViewById<View>(R.id.actionbar_3).performClick()
        // Pending main-thread work runs, so the tab's fragments are attached before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    private fun myVideos(home: MainActivity): UploadVideoFragment {
        // The page hosting the video list is the added fragment whose child fragments include an
        // UploadVideoFragment.
        val purchase = home.supportFragmentManager.fragments.first {
            it.isAdded && it.childFragmentManager.fragments.any { f -> f is UploadVideoFragment }
        }
        // The label contains a line break, and find matches text exactly.
        clickText(purchase.requireView(), "我的\n视频")
        val page = purchase.childFragmentManager.fragments.filterIsInstance<UploadVideoFragment>().single()
        val tabs = page.requireView().findViewById<TabLayout>(R.id.tabLayout)
        Server.await { tabs.tabCount == 4 }
        return page
    }

    /** The list of the ViewPager2 page at the position, once the page exists. */
    private fun list(fm: FragmentManager, position: Int): RecyclerView? =
        fm.findFragmentByTag("f$position")?.view?.findViewById(R.id.recyclerView)

    /**
     * A missing list or adapter gives an empty list. Every row, news included, is read as a
     * VideoInfoModel.
     */
    private fun names(list: RecyclerView?): List<String> =
        (list?.adapter as BaseQuickAdapter<*, *>?)?.data?.map { (it as VideoInfoModel).name } ?: emptyList()

    private fun choose(label: String) {
        // The last dialog still showing that has an option list.
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View?>(R.id.ll_dialog_select) != null }
        val options = dialog.findViewById<ViewGroup>(R.id.ll_dialog_select)
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.first { it.text == label }.performClick()
        dialog.findViewById<TextView>(R.id.tv_dialog_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun swipe(pager: ViewPager2) {
        // A 1080x1920 measure and layout gives the pager a width; without one the fake drag has
        // nothing to move.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1920)
        pager.beginFakeDrag()
        // -800 pixels drags left by more than half of the 1080-pixel width, so the pager settles
        // on the next page.
        pager.fakeDragBy(-800f)
        pager.endFakeDrag()
        // Idling runs the settle that follows the drag.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger's tap on the middle of the view, through the window's touch dispatch. */
    private fun tap(v: View) {
        // The view has no size until a layout pass has run, and then the centre point would be
        // wrong.
        Server.await { v.width > 0 }
        // The position in the window, because the events go to the root view.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The down and up events share one point, the centre of the view, with both times set
            // to 0.
            val e = MotionEvent.obtain(0, 0, action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0)
            // Going through the root view makes the events pass the window's hit testing and any
            // parent that intercepts, as a real finger's would.
            v.rootView.dispatchTouchEvent(e)
            // Each event is recycled once it has been dispatched.
            e.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Clicks the clickable view holding the text. */
    private fun clickText(root: View, label: String) {
        // The test fails with an AssertionError when no text view has the label.
        var v: View = find(root, label) ?: throw AssertionError("no \"$label\"")
        // It climbs parents until one has a click listener, so a plain label inside a clickable
        // row or tab still clicks that row or tab.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth first, in child order; the first TextView whose whole text equals the label wins.
     */
    private fun find(v: View, label: String): View? = when {
        v is TextView && v.text.toString() == label -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), label) }.firstOrNull()
        else -> null
    }

    /**
     * Measures and lays out the list at 1080x1920, so its view holders exist and can be found by
     * adapter position.
     */
    private fun layout(rv: RecyclerView): RecyclerView {
        // EXACTLY gives the list a fixed size, whatever its layout parameters ask for.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    /**
     * Collects every TextView's text, depth first and in child order, empty texts included.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every toast's text so far (the home's other pages may toast after the one asserted). */
    private fun toasts(): List<String> = shadowOf(app).shownToasts.mapNotNull { it.view?.let { v -> texts(v).firstOrNull() } }

    /**
     * Reads the TextView with the given id on the screen, as plain text.
     */
    private fun text(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()
}
