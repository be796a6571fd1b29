/*
 * Plays one video and lets the user collect or uncollect it. initView creates the AliPlayer and
 * VideoPresent, requests the details for the "videoId" extra, and ties play/pause and the
 * SurfaceView to the player. successAction receives every reply: a VideoInfoModel fills the views,
 * configures and prepares the player, and installs the chat and collect listeners. The collect and
 * cancel replies, told apart by action, update isStar and the count text on tv_collection, the
 * state that these listeners share. onDestroy stops and releases the player.
 */
package com.tordarix.library_videoinformation

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.nativeclass.CacheConfig
import com.aliyun.player.source.UrlSource
import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.Glide
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.VideoInfoModel
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.mvp.ipresent.VideoPresent
import com.tordarix.mvp.iview.VideoView
import java.io.File

class VideoInformationDetailsActivity: MyActivity(), VideoView {

    /**
     * Created in initView and released in onDestroy, so it is null only before initView runs.
     */
    var mAliyunVodPlayer: AliPlayer? = null

    /**
     * 视频详情和收藏
     */
    var videoPresent: VideoPresent? = null

    /** Whether the video is collected now; the collect replies keep it in step. */
    var isStar = false

    override fun getLayoutId(): Int {
        return R.layout.activity_video_information_details
    }

    override fun initView() {
        mAliyunVodPlayer = AliPlayerFactory.createAliPlayer(applicationContext)
        videoPresent = VideoPresent(this, mDisposable)
        /**
         *  获取值
         */
        val id = intent.getStringExtra("videoId")
        // If the extra is missing, id is null and is passed on unchanged.
        videoPresent?.playVideo(id)

        /**
         * 视频播放状态监听
         */
        mAliyunVodPlayer?.setOnStateChangedListener {
            Log.i("TAGTAG", it.toString())
        }


        /**
         * 点击播放
         */
        findViewById<TextView>(R.id.tv_message).setOnClickListener {
        }

        findViewById<ImageView>(R.id.iv_play).setOnClickListener {
            // An opaque play icon means paused or not yet started. The first start also hides the
            // poster image. While playing the icon is hidden by alpha, so it still takes the tap
            // that pauses.
            if (findViewById<ImageView>(R.id.iv_play).alpha == 1f){
                mAliyunVodPlayer?.start()
                findViewById<ImageView>(R.id.iv_image).visibility = View.GONE
                it.alpha = 0f
            }else{
                mAliyunVodPlayer?.pause()
                it.alpha = 1f
            }
        }

        // Ties the player's output to the surface lifecycle, so the player only draws while a
        // surface exists.
        findViewById<SurfaceView>(R.id.surfaceView).holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                mAliyunVodPlayer?.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                // A redraw after a size or format change keeps the frame matched to the new
                // surface.
                mAliyunVodPlayer?.redraw()
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                mAliyunVodPlayer?.setDisplay(null)
            }
        })
    }

    override fun initData() {
    }

    override fun <T> successAction(data: HttpData<T>, action: String) {
        if (200 == data.code){
            when(action){
                "collectVideo" -> {
                    // The current count is read back from the shown text, which the details reply
                    // set from starCount. toInt() throws if that text is not a plain integer.
                    var starCount = findViewById<TextView>(R.id.tv_collection).text.toString().toInt()
                    toast(data.data as String)
                    isStar = "收藏成功" == data.data as String
                    // For example, with "12" shown, a reply of 收藏成功 gives "13" and the filled
                    // icon, while any other reply text gives "11" and the empty icon.
                    if ("收藏成功" == data.data as String){
                        setDrawableTop(findViewById<TextView>(R.id.tv_collection), getDrawable(R.drawable.icon_collection))
                        findViewById<TextView>(R.id.tv_collection).text = (starCount+1).toString()
                    }else{
                        setDrawableTop(findViewById<TextView>(R.id.tv_collection), getDrawable(R.drawable.icon_uncollection))
                        findViewById<TextView>(R.id.tv_collection).text = (starCount-1).toString()
                    }
                }
                "cancelCollect" -> {
                    toast(data.data as String)
                    isStar = false
                    setDrawableTop(findViewById<TextView>(R.id.tv_collection), getDrawable(R.drawable.icon_uncollection))
                    // A successful cancel always lowers the shown count by one, for example "5" to
                    // "4".
                    findViewById<TextView>(R.id.tv_collection).text = (findViewById<TextView>(R.id.tv_collection).text.toString().toInt()-1).toString()
                }
                else -> {}
            }
            // This check runs after the when block for every reply, but the collect replies carry
            // Strings and so skip it.
            if (data.data is VideoInfoModel){
                val video: VideoInfoModel = data.data
                Glide.with(_mContext).load(video.poster).into(findViewById<ImageView>(R.id.iv_image))
                findViewById<TextView>(R.id.tv_name).text = video.name
                findViewById<TextView>(R.id.tv_time).text = DateTimeUtils.dealDateFormat(video.createdAt)


                // starCount is used directly as the text, and the collect replies later parse this
                // text as an integer.
                findViewById<TextView>(R.id.tv_collection).text = video.starCount
                isStar = video.isStar

                if (video.isStar){
                    setDrawableTop(findViewById<TextView>(R.id.tv_collection), getDrawable(R.drawable.icon_collection))
                }else{
                    setDrawableTop(findViewById<TextView>(R.id.tv_collection), getDrawable(R.drawable.icon_uncollection))
                }

                val urlSource = UrlSource().apply {
                    uri = video.url
                }
                // The source is set and prepare() is called below, but playback only begins when
                // iv_play is tapped.
                mAliyunVodPlayer?.setDataSource(urlSource)
                mAliyunVodPlayer?.isLoop = true
                //开启缓存功能
                val cacheFilePath = File(cacheDir, "guanggai")
                val cacheConfig = CacheConfig().apply {
                    //开启缓存功能
                    mEnable = true
                    //能够缓存的单个文件最大时长。超过此长度则不缓存
                    mMaxDurationS = 100
                    // The cache config reaches the player only if the directory exists or could be
                    // created. Otherwise no cache config is set here.
                    if (FileUtils.createOrExistsDir(cacheFilePath)){
                        //设置缓存目录
                        mDir = cacheFilePath.absolutePath
                        //缓存目录的最大大小。超过此大小，将会删除最旧的缓存文件
                        mMaxSizeMB = 200
                        mAliyunVodPlayer?.setCacheConfig(this)
                    }
                }
                mAliyunVodPlayer?.scaleMode = IPlayer.ScaleMode.SCALE_ASPECT_FIT
                // Runs after the source, loop, cache and scale settings have been applied, so
                // prepare() uses all of them.
                mAliyunVodPlayer?.prepare()

                /**
                 * 跳转到好友信息界面
                 */
                findViewById<TextView>(R.id.tv_chat).setOnClickListener {
                    // Opens the friend info route with the video's creator as serverUserId.
                    ARouter.getInstance().build("/chat/friendinfo").withString("serverUserId", video.creator).navigation()
                }

                /**
                 * 收藏和取消收藏
                 */
                findViewById<TextView>(R.id.tv_collection).setOnClickListener {
                    // The choice uses isStar as the details loaded it and the collect replies
                    // since then left it.
                    if (!isStar){
                        // The reply comes back through successAction as "collectVideo", and the
                        // one for the cancel call below as "cancelCollect".
                        videoPresent?.collectVideo(video.id)
                    }else{
                        videoPresent?.cancelCollect(video.id)
                    }
                }
            }
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stop comes before release, and the player is not used after this point.
        mAliyunVodPlayer?.run {
            stop()
            release()
        }
    }

    /**
     * 设置展示图片
     */
    fun setDrawableTop(textView: TextView, drawableTop: Drawable?){
        // Clears the left, right and bottom drawables and sets only the top one. A null drawable
        // removes the top one too. The padding value is in pixels.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null)
        textView.compoundDrawablePadding = 4
    }
}
