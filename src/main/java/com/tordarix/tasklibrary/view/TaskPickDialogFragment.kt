/*
 * Collects a quantity and a unit price in two fields. On commit each field is checked with
 * checkBlank, and a null result stops the click with the dialog still open. When both pass, the
 * two strings go to the listener and the dialog closes. The back key is swallowed, while an
 * outside touch still cancels it.
 */
package com.tordarix.tasklibrary.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.EditText
import com.google.android.material.button.MaterialButton
import com.hjq.base.BaseDialogFragment
import com.hjq.base.utils.checkBlank
import com.tordarix.tasklibrary.R

class TaskPickDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * Attaches an empty bundle, since the dialog reads no arguments.
         */
        fun newInstance(): TaskPickDialogFragment {
            val bundle = Bundle()
            val fragment = TaskPickDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Defaults to a no-op that ignores both values until setOnclick replaces it.
     */
    var listener: (String, String) -> Unit = {_, _ -> }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_task_pick, null)
        val etNum = rootView.findViewById<EditText>(R.id.et_num)
        val etPrice = rootView.findViewById<EditText>(R.id.et_price)
        rootView.findViewById<MaterialButton>(R.id.tv_commit).setOnClickListener {
            // The price is only checked once the quantity passes, because a null here returns
            // first.
            val num: String = checkBlank(etNum, "请输入商品数量") ?: return@setOnClickListener
            val amount: String = checkBlank(etPrice, "请输入商品单价") ?: return@setOnClickListener
            // Passes the values unparsed, quantity first and then price.
            listener.invoke(num, amount)
            dismiss()
        }
        builder.setView(rootView)
        val dialog = builder.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Consume the back key so it does not dismiss the dialog
        dialog.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Consumes back so the dialog stays up. Other keys fall through as unhandled.
                true
            } else {
                false
            }
        }
        return dialog
    }

    /**
     * Overwrites the previous callback. Only the most recent one receives (num, amount).
     */
    fun setOnclick(function: (String, String) -> Unit) {
        this.listener = function
    }


}
