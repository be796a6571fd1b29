/*
 * Shows a dialog where the user types a cancel reason. The caller creates it with newInstance and
 * registers a callback through setOnClick. When the commit button is pressed, the callback
 * receives the trimmed text and the dialog closes.
 */
package com.hjq.base.dialog

import android.view.View
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.EditText

import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.button.MaterialButton
import com.hjq.base.BaseDialogFragment
import com.hjq.base.R

class CancelOrderDialogFragment: BaseDialogFragment() {

    /**
     * Defaults to a no-op, so pressing commit before setOnClick is called does nothing harmful.
     */
    var listener = fun(_: String) {}

    fun setOnClick(listener: (reason: String) -> Unit) {
        this.listener = listener
    }

    companion object {
        fun newInstance(): CancelOrderDialogFragment {
            val args = Bundle()
            val fragment = CancelOrderDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.dialogfragment_cancel_order, null)

        view.findViewById<MaterialButton>(R.id.tv_commit)
            .setOnClickListener {
                // Hides the soft keyboard before dismissing so it does not stay open over the
                // screen underneath.
                KeyboardUtils.hideSoftInput(view.findViewById<View>(R.id.tv_commit))
                // The trimmed text is passed even when it is blank, so an empty reason reaches the
                // callback as an empty string.
                listener(view.findViewById<EditText>(R.id.et_text).text.toString().trim())
                dismiss()
            }

        builder.setView(view)
        val mDialog = builder.create()
        mDialog.setCancelable(true)
        mDialog.setCanceledOnTouchOutside(true)
        // Returning true for KEYCODE_BACK consumes that key, so back does not close the dialog,
        // while a touch outside or the commit button still does.
        mDialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK })


        return mDialog
    }

}
