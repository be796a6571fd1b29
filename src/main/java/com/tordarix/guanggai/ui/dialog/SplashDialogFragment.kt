/*
 * Builds a consent dialog that cannot be cancelled. Its body text has two tappable, coloured
 * links, and its two buttons hand control back to the host through the listener and
 * disagreeListener callbacks. onCreateDialog inflates the layout and fills the text view with the
 * text built by showAppend. It then wires the buttons and blocks cancel, outside touch and the
 * back key. Each link starts H5Activity with a typeValue extra naming the document and showChecked
 * set to false. The buttons call whatever lambda the fields hold at the moment of the tap, so the
 * host may set them at any time before that tap.
 */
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
 * Privacy-consent dialog. Neither button dismisses it, so the code behind listener and
 * disagreeListener has to close it.
 */
class SplashDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * Attaches an empty argument bundle; nothing in this class reads arguments.
         */
        fun newInstance(): SplashDialogFragment {
            return SplashDialogFragment().apply {
                arguments = Bundle().apply {

                }
            }
        }
    }

    /**
     * Plain fields, not stored in arguments, so a recreated fragment falls back to these no-op
     * defaults until setOnclick/setOnDisagreeClick are called again.
     */
    var listener: () -> Unit = {}
    var disagreeListener: () -> Unit = {}


    /**
     * Every view lookup is a nullable call, so if the layout lacks tv_content, tv_commit1 or
     * tv_commit2, that part is skipped without a crash.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
       val inflater = LayoutInflater.from(activity)
        // Inflated with no parent because the AlertDialog supplies the container once setView is
        // called.
        val view: View? = inflater.inflate(R.layout.splashdialogfragment, null)
        val tv_content: TextView? = view?.findViewById(R.id.tv_content)
        val showAppendText = showAppend(
            "本软件尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务。你可阅读",
            "《服务协议》",
            "了解详细信息",
            "《隐私政策》"
        )
        // Without LinkMovementMethod the ClickableSpans in the text would draw but never receive
        // taps.
        tv_content?.movementMethod = LinkMovementMethod.getInstance()
        // Appended rather than set, so any text the layout already puts in tv_content stays in
        // front of the consent sentence.
        tv_content?.append(showAppendText)
        val tv_commit1: MaterialButton? = view?.findViewById(R.id.tv_commit1)

        tv_commit1?.setOnClickListener {

            // Only runs the callback; closing the dialog is left to that callback.
            this@SplashDialogFragment.listener()

        }
        val tv_commit2: MaterialButton? = view?.findViewById(R.id.tv_commit2)

        tv_commit2?.setOnClickListener {

            this@SplashDialogFragment.disagreeListener()

        }

        builder.setView(view)
        val dialog =
            builder.create()
        // With cancel and outside touch disabled, and the key listener below, the two buttons'
        // callbacks are the only way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog?.setOnKeyListener { _, keyCode, _ //屏蔽返回键
            ->
            var result = false
            when (keyCode) {
                // Returning true consumes the back key, so pressing back does nothing.
                KeyEvent.KEYCODE_BACK -> result = true
            }
            result
        }


        return dialog
    }

    fun setOnclick(
        listener: () -> Unit
    ) {
        this.listener = listener

    }

    fun setOnDisagreeClick(
        listener: () -> Unit
    ) {
        this.disagreeListener = listener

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
        // The result is text1, then the text2 link, a fixed connector, the text4 link and finally
        // text3; text1 and text3 stay plain.
        val showAppend = SpannableStringBuilder()
        val text2Span = SpannableStringBuilder()
        val text4Span = SpannableStringBuilder()
        text2Span.append(text2)
        // The span covers all of text2Span, from 0 to its length, and EXCLUSIVE_EXCLUSIVE keeps it
        // from spreading onto text appended next to it later.
        text2Span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {

                // Nothing here dismisses the dialog, so it is still showing when the user comes
                // back from H5Activity.
                val intent = Intent(activity, H5Activity::class.java)
                intent.putExtra("typeValue", "服务协议")
                intent.putExtra("showChecked", false)
                startActivity(intent)

            }

            // Only calls super, so the link keeps ClickableSpan's default drawing.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
            }
        }, 0, text2Span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // resources needs the fragment to be attached, which holds while onCreateDialog builds
        // this text.
        text2Span.setSpan(
            ForegroundColorSpan(
                resources.getColor(R.color.app_bg)
            ), 0, text2Span.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Same pattern as text2Span but with a different typeValue, so the two links open
        // different documents in H5Activity.
        text4Span.append(text4)
        text4Span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(activity, H5Activity::class.java)
                intent.putExtra("typeValue", "隐私政策")
                intent.putExtra("showChecked", false)
                startActivity(intent)

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
            }
        }, 0, text4Span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)    //处理点击事件

        text4Span.setSpan(
            ForegroundColorSpan(
                resources.getColor(R.color.app_bg)
            ), 0, text4Span.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )  //处理字体颜色
        showAppend.append(text1).append(text2Span).append("和").append(text4Span).append(text3)
        return showAppend
    }

}
