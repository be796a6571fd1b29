/*
 * Shows one information article with its title, HTML body, collect button and complaint button.
 * initView reads the "title" and "informationId" extras and requests the detail from VideoPresent.
 * It wires the collect and complaint buttons to presenter calls that use the same id. Replies
 * arrive in successAction, keyed by action name. "informationDetail" renders the HTML and sets the
 * star icon. "collectInformation" shows the server message and updates the icon. Any other action
 * is treated as a successful complaint. The ll_extend panel is toggled by tv_extend and collapses
 * on any scroll.
 */
package com.tordarix.library_videoinformation

import android.graphics.drawable.Drawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.VideoInfoModel
import com.tordarix.mvp.ipresent.VideoPresent
import com.tordarix.mvp.iview.VideoView

class NewsInformationDetailsActivity : MyActivity(), VideoView {
    var videoPresent: VideoPresent? =null;
    /**
     * Appended after the article HTML. When it runs, it stretches every image to the page width
     * with auto height, so the aspect ratio is kept. It only runs because JavaScript is enabled in
     * initView.
     */
    val js :String ="<script type=\"text/javascript\">var imgs = document.getElementsByTagName('img');for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}</script>"
    override fun getLayoutId(): Int {
        return R.layout.activity_news_information_details
    }

    override fun initView() {
        var title = intent.getStringExtra("title")
        videoPresent = VideoPresent(this, mDisposable)
        val informationId = intent.getStringExtra("informationId")
        // Sent before the WebView is configured. The detail is rendered later in successAction.
        videoPresent?.informationDetail(informationId)
        findViewById<TextView>(R.id.tv_title)?.text = title;
        val webView = findViewById<WebView>(R.id.webView)
        //设置支持js脚本
        var webSettings = webView.settings
        // Required for the image-resizing script appended to the article.
        webSettings.javaScriptEnabled = true
        var tvCollection = findViewById<TextView>(R.id.tv_collection)
        // Starts with the uncollected icon until the detail reply reports isStar.
        setDrawableLeft(tvCollection, getDrawable(R.drawable.icon_uncollection))
        var tvUpload = findViewById<TextView>(R.id.tv_upload)
        setDrawableLeft(tvUpload, getDrawable(R.drawable.icon_tousu))
        // Any scroll of the article hides the extended panel, whatever the direction.
        findViewById<ScrollView>(R.id.scrollView).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            findViewById<LinearLayout>(R.id.ll_extend).visibility= View.GONE
    }
        findViewById<ImageView>(R.id.tv_extend).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_extend).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.ll_extend).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_extend).visibility = View.GONE
            }

        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_collection).setOnClickListener {
            videoPresent?.collectInformation(informationId)
        }
        findViewById<TextView>(R.id.tv_upload).setOnClickListener {
            videoPresent?.complaintInformatiion(informationId, "")
        }
    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        when (action) {
            "informationDetail" -> {
                // as? yields null for any other payload type, and the early return leaves the
                // screen unchanged.
                var model =data.data as? VideoInfoModel ?: return
                val webView = findViewById<WebView>(R.id.webView)
                // Turns the class into inline centering so it works without a stylesheet defining
                // that class. For example, <p class="ql-align-center"> becomes <p
                // style="text-align:center;">.
                var str = model.content.replace("class=\"ql-align-center\"","style=\"text-align:center;\"") +js;
                // A null base URL makes the page resolve against about:blank, so relative image or
                // link paths in the content will not load.
                webView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null)
                var tvCollection = findViewById<TextView>(R.id.tv_collection)
                if (model.isStar)
                    setDrawableLeft(tvCollection, getDrawable(R.drawable.icon_collection))
                else
                    setDrawableLeft(tvCollection, getDrawable(R.drawable.icon_uncollection))
            }
            "collectInformation" -> {
                var msg =data.data as  String
                toast(msg)
                var tvCollection = findViewById<TextView>(R.id.tv_collection)
                // The icon is chosen by exact comparison with the server message. Any other text,
                // such as a cancel message, shows the uncollected icon.
                if (msg.equals("收藏成功"))
                    setDrawableLeft(tvCollection, getDrawable(R.drawable.icon_collection))
                else
                    setDrawableLeft(tvCollection, getDrawable(R.drawable.icon_uncollection))
            }
            else -> {
                // Catches every action other than the two above, which here means the complaint
                // reply.
                toast("资讯投诉成功")
            }
        }

    }

    /**
     * Uses the drawable's intrinsic size. A null drawable removes the left icon.
     */
    fun setDrawableLeft(textView: TextView, drawableLeft: Drawable?) {
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
        // The value is in pixels, not dp.
        textView.compoundDrawablePadding = 4
    }

    override fun failedAction(errMessage: String?, action: String) {

    }
}
