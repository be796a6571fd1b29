/*
 * Shows a dialog with a single amount field. Pressing commit reads the field and, if checkBlank
 * yields a non-null value, passes it to the listener and dismisses; otherwise the dialog stays
 * open. The listener starts as a no-op and is replaced through setOnclick. Back presses are
 * consumed, while touching outside still cancels.
 */
package com.tordarix.guanggai.ui.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.hjq.base.BaseDialogFragment
import com.hjq.base.utils.checkBlank
import com.tordarix.guanggai.R

/**
 * 支付金额输入弹窗
 */

@SuppressLint("ValidFragment")
class PayTaskDialogFragment : BaseDialogFragment() {
    /**
     * Gets the amount text as checkBlank returns it; the default ignores it.
     */
    var listener: (amount: String) -> Unit = {}

    companion object {
        inline fun newInstance(): PayTaskDialogFragment {

            val args = Bundle()
            val fragment = PayTaskDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        var builder = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(activity)
        val convertView: View = inflater.inflate(R.layout.paytaskdialogfragment, null)
        // The commit id comes from the com.tordarix.mvp module's R class, while the amount field
        // uses this module's R.
        convertView.findViewById<TextView>(com.tordarix.mvp.R.id.tv_commit)
            .setOnClickListener {
                //判断支付金额是否输入
                 val price = convertView.findViewById<TextView>(
                     R.id.et_pay
                 ).checkBlank("请输入支付金额")
                // On null neither the listener nor dismiss runs, so the user can correct the
                // field.
                if (price != null) {
                listener(price)
                dismiss()}
            }
        builder.setView(convertView)
        var dialog = builder.create()

        // Tapping outside closes the dialog without calling the listener.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        // 拦截返回键
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@OnKeyListener true
            }
            // Only the back key is consumed; other keys keep default handling.
            false
        })


        return dialog
    }

    /**
     * Only the most recently set lambda is kept.
     */
    fun setOnclick(listener: (amount: String) -> Unit) {
        this.listener = listener
    }
}
