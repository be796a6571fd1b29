/*
 * Plays one video URL in a looping AliPlayer drawn onto a SurfaceView, with one button that
 * toggles play and pause. initView creates the player, wires the button and surface callbacks,
 * sets the source, enables disk caching when its directory exists, and prepares. onDestroy stops
 * and releases the player. Every callback shares the nullable player field and reaches it through
 * ?. calls.
 */
package com.tordarix.guanggai.ui

import android.view.SurfaceHolder
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.nativeclass.CacheConfig
import com.aliyun.player.source.UrlSource
import com.blankj.utilcode.util.FileUtils
import com.hjq.base.MyActivity
import com.tordarix.guanggai.R
import java.io.File
import kotlinx.android.synthetic.main.activity_video_play.*

class VideoPlayActivity : MyActivity() {
    /**
     * 视频播放器
     */
    var mAliyunVodPlayer: AliPlayer? = null
    // The injector assigns this field, and initView then reassigns it from getString.
    @JvmField
    var imageUrl: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_video_play
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is stopped before it is released. Afterwards the field still refers to the
        // released player.
        mAliyunVodPlayer?.stop()
        mAliyunVodPlayer?.release()
    }
    override fun initView() {
        ARouter.getInstance().inject(this)
        mAliyunVodPlayer = AliPlayerFactory.createAliPlayer(applicationContext)
        iv_play.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // iv_play's alpha stands for the play state. Opaque means paused, so a click starts
                // playback and hides the button; hidden by alpha it still takes the tap that pauses
                // and shows it again.
                if (iv_play.alpha == 1f){
                    mAliyunVodPlayer?.start()
                    v?.alpha = 0f
                }else{
                    mAliyunVodPlayer?.pause()
                    v?.alpha = 1f
                }
            }
        })
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback{
            //SurfaceView创建，播放器设置surface
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                // The display is attached here and not in initView because the surface exists only
                // once this callback fires.
                mAliyunVodPlayer?.setDisplay(surfaceHolder)
            }
            //SurfaceView大小改变
            override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
                mAliyunVodPlayer?.redraw()
            }
            //销毁SurfaceView，释放播放器的surface
            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                // Detaching here means the player has no display once the surface is gone.
                mAliyunVodPlayer?.setDisplay(null)
            }

        })
        imageUrl = getString("imageUrl")
        val urlSource = UrlSource();
        urlSource.setUri(imageUrl)
        // 设置播放源。

        mAliyunVodPlayer?.setDataSource(urlSource)
        // With looping on, playback restarts at the end instead of stopping, so the button's
        // hidden state still matches a playing video.
        mAliyunVodPlayer?.setLoop(true)

        //build the config.
        val config = CacheConfig()
        //开启缓存功能
        config.mEnable = true
        //能够缓存的单个文件最大时长。超过此长度则不缓存
        config.mMaxDurationS = 100
        //缓存目录的位置
        val cacheDirectory = File(cacheDir, "guanggai")
        // If the directory cannot be created, no cache config is passed and the video plays
        // without caching.
        if (FileUtils.createOrExistsDir(cacheDirectory)){
            config.mDir = cacheDirectory.absolutePath
            //缓存目录的可用空间大小
            config.mMaxSizeMB = 200
            //设置缓存配置给到播放器
            mAliyunVodPlayer?.setCacheConfig(config)
        }
        // 设置画面显示模式。
        mAliyunVodPlayer?.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
        // This is called last, once the source and all settings are in place.
        mAliyunVodPlayer?.prepare()
    }

    override fun initData() {
    }

}
