/*
 * Builds a tip dialog that shows a title and content passed in through fragment arguments, with
 * one button that closes it. newInstance stores both strings in a Bundle, and onCreateDialog reads
 * them back under the same keys, so the keys must stay in step. The dialog closes on the button or
 * an outside tap, but the back key is consumed.
 */
package com.hjq.base.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.hjq.base.BaseDialogFragment
import com.hjq.base.R

class TipsDialogFragment : BaseDialogFragment() {
    var listener: (title: String, content: String, confirm: String) -> Unit = { _, _, _ -> }

    companion object {
        /**
         * Either string may be null; the key is still stored, reading it back yields null, and
         * that TextView is left empty.
         */
        fun newInstance(title: String?,content: String?): TipsDialogFragment {
            val fragment = TipsDialogFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("content", content)
            fragment.arguments = args
            return fragment
        }
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_tips, null)

        val mTvTitle = view.findViewById<TextView>(R.id.tv_title)
        mTvTitle.text = this.arguments?.getString("title")

        val mTvContent = view.findViewById<TextView>(R.id.tv_content)
        mTvContent.text = this.arguments?.getString("content")



        val mTvCommit = view.findViewById<MaterialButton>(R.id.tv_commit)
        mTvCommit.setOnClickListener {
            dismiss()
        }
        builder.setView(view)
        val dialog: AlertDialog = builder.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Returning true for KEYCODE_BACK consumes both its down and up events, so despite
        // setCancelable(true) the back key never closes the dialog.
        dialog.setOnKeyListener { _, keyCode: Int, _ -> keyCode == KeyEvent.KEYCODE_BACK }

        return dialog
    }


    fun  setOnclick(listener: (title: String, content: String, confirm: String) -> Unit) {
        this.listener = listener
    }

}
