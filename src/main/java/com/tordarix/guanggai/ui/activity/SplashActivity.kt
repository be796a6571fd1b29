/*
 * Shows a full-screen Lottie splash animation. When the animation ends, it opens the login screen
 * if JMessageClient has no current user, otherwise the chat main screen, and finishes itself
 * either way. Swipe-back and the back key are disabled, so the animation cannot be skipped.
 * showAppend builds an agreement line with two tappable, coloured segments.
 */
package com.tordarix.guanggai.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import cn.jpush.im.android.api.JMessageClient
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.MyActivity
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.activity.MainActivity
import com.tordarix.guanggai.ui.activityStudy.H5Activity
import com.tordarix.guanggai.ui.activityStudy.LoginActivity
import kotlinx.android.synthetic.main.activity_splash.*

/**
 * 闪屏
 */
class SplashActivity : MyActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun isSwipeEnable(): Boolean {
        return false
    }


    override fun initView() {
        // This flag means the activity was brought to the front of an existing task. Finishing
        // here returns to that task instead of replaying the splash.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }

        // Navigation waits for the animation to end, and nothing else in this class leaves the
        // screen.
        iv_splash_lottie.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                when {
                    JMessageClient.getMyInfo()==null -> {
                        startActivity(LoginActivity::class.java)
                        finish()
                    }
                    else -> {
                        startActivity(MainActivity::class.java)
                        finish()
                    }
                }
            }
        })
    }

    override fun onBackPressed() {
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
                .fullScreen(true)//隐藏状态导航栏
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .transparentNavigationBar()
    }

    override fun initData() {
    }

    // Returns text1 + text2 + "和" + text3 + text4, with the click and colour spans only on text2
    // and text4. For example, ("a","b","c","d") gives "ab和cd" with "b" and "d" tappable. Taps
    // reach the spans only if the TextView that shows the result has a link movement method.
    fun showAppend(text1: String, text2: String, text3: String, text4: String): CharSequence {

        val builder = SpannableStringBuilder()
        val text2Span = SpannableStringBuilder()
        val text4Span = SpannableStringBuilder()

        text2Span.append(text2)
        //设置部分文字点击事件
        text2Span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                toast("逛该服务协议")
                startActivity(Intent(_mContext, H5Activity::class.java))
            }

            // Calling only super keeps the default link look, including the underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
            }
        }, 0, text2Span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //部分文字颜色设置
        text2Span.setSpan(ForegroundColorSpan(resources.getColor(R.color.app_bg)), 0, text2Span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        text4Span.append(text4)
        text4Span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                toast("隐私政策")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
            }
        }, 0, text4Span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //设置部分文字颜色
        text4Span.setSpan(ForegroundColorSpan(resources.getColor(R.color.app_bg)), 0, text4Span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        builder.append(text1)
                .append(text2Span)
                .append("和")
                .append(text3)
                .append(text4Span)

        return builder
    }


}
