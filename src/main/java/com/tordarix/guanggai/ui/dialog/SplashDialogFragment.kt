package com.tordarix.guanggai.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.hjq.base.BaseDialogFragment
import com.tordarix.guanggai.R
import com.tordarix.guanggai.ui.activityStudy.H5Activity

/**
 * Privacy-consent dialog. Neither button dismisses it, so the code behind listener and listener2
 * has to close it.
 */
class SplashDialogFragment : BaseDialogFragment() {
    companion object {
        fun newInstance(): SplashDialogFragment {
            return SplashDialogFragment().apply {
                arguments = Bundle().apply {

                }
            }
        }
    }

    /**
     * Plain fields, not stored in arguments, so a recreated fragment falls back to these no-op
     * defaults until setOnclick/setOnclick2 are called again.
     */
    var listener: () -> Unit = {}
    var listener2: () -> Unit = {}


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
       val inflater = LayoutInflater.from(activity)
        val setView: View? = inflater.inflate(R.layout.splashdialogfragment, null)
        val tv_content: TextView? = setView?.findViewById(R.id.tv_content)
        val showAppendText = showAppend(
            "本软件尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务。你可阅读",
            "《服务协议》",
            "了解详细信息",
            "《隐私政策》"
        )
        // Without LinkMovementMethod the ClickableSpans get no taps.
        tv_content?.movementMethod = LinkMovementMethod.getInstance()
        // append keeps any text the layout already put in tv_content ahead of the spanned text.
        tv_content?.append(showAppendText)
        val tv_commit1: MaterialButton? = setView?.findViewById(R.id.tv_commit1)

        tv_commit1?.setOnClickListener {

            this@SplashDialogFragment.listener()

        }
        val tv_commit2: MaterialButton? = setView?.findViewById(R.id.tv_commit2)

        tv_commit2?.setOnClickListener {

            this@SplashDialogFragment.listener2()

        }

        builder.setView(setView)
        val create =
            builder.create()
        create.setCancelable(false)
        create.setCanceledOnTouchOutside(false)
        // Consuming KEYCODE_BACK on both down and up means the back key never closes the dialog,
        // so only the buttons can act.
        create?.setOnKeyListener { _, keyCode, _ //屏蔽返回键
            ->
            var result = false
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> result = true
            }
            result
        }


        return create
    }

    fun setOnclick(
        e: () -> Unit
    ) {
        this.listener = e

    }

    fun setOnclick2(
        e2: () -> Unit
    ) {
        this.listener2 = e2

    }

    /**
     * 这个方法就是把关键字设置点字体颜色和点击事件。
     */
    fun showAppend(
        text1: String,
        text2: String,
        text3: String,
        text4: String

    ): SpannableStringBuilder {
        // Each keyword gets its own builder so spans can cover 0..length of just that keyword;
        // appending keeps the spans.
        val showAppend = SpannableStringBuilder()
        val str2span = SpannableStringBuilder()
        val str3span = SpannableStringBuilder()
        str2span.append(text2)
        str2span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {

                // typeValue picks which document H5Activity loads.
                val intent = Intent(activity, H5Activity::class.java)
                intent.putExtra("typeValue", "服务协议")
                intent.putExtra("showChecked", false)
                startActivity(intent)

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
            }
        }, 0, str2span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        str2span.setSpan(
            ForegroundColorSpan(
                resources.getColor(R.color.app_bg)
            ), 0, str2span.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        str3span.append(text4)
        str3span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(activity, H5Activity::class.java)
                intent.putExtra("typeValue", "隐私政策")
                intent.putExtra("showChecked", false)
                startActivity(intent)

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
            }
        }, 0, str3span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)    //处理点击事件

        str3span.setSpan(
            ForegroundColorSpan(
                resources.getColor(R.color.app_bg)
            ), 0, str3span.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )  //处理字体颜色
        // Result is text1 + text2 + "和" + text4 + text3; only text2 and text4 are coloured and
        // clickable.
        showAppend.append(text1).append(str2span).append("和").append(str3span).append(text3)
        return showAppend
    }

}
