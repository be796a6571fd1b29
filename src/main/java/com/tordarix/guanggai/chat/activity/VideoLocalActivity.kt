/*
 * Plays the local video file named by the "videoPath" extra. It starts playback right away in a
 * VideoView with a MediaController attached, and finishes the activity when playback completes.
 */
package com.tordarix.guanggai.chat.activity

import android.widget.MediaController
import android.widget.VideoView

import com.hjq.base.MyActivity
import com.tordarix.guanggai.R

class VideoLocalActivity : MyActivity() {

    override fun initView() {

        val videoPath = intent.getStringExtra("videoPath")
        findViewById<VideoView>(R.id.videoView).setVideoPath(videoPath)
        // 创建一个控制器
        val mediaController = MediaController(this)
        findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)
        findViewById<VideoView>(R.id.videoView).requestFocus()
        findViewById<VideoView>(R.id.videoView).start()

        // Closing on completion means the activity does not stay open after the video ends.
        findViewById<VideoView>(R.id.videoView).setOnCompletionListener { finish() }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_local
    }

    override fun initData() {
    }
}
