/*
 * Displays a code in a dialog that the user closes with its button or by touching outside.
 * newInstance stores the code in the fragment arguments under "msgCode", and onCreateDialog reads
 * it back each time it builds the dialog.
 */
package com.hjq.base.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.hjq.base.BaseDialogFragment
import com.hjq.base.R

class ReceiveCodeDialogFragment: BaseDialogFragment() {

    companion object {
        fun newInstance(msgCode: String?): ReceiveCodeDialogFragment {
            val args = Bundle()
            args.putString("msgCode",msgCode)
            val fragment = ReceiveCodeDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This is null when no arguments were set or when the code passed in was null.
        val code = arguments?.getString("msgCode")
        val builder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.receivecodedialogfragment, null)

        val tvCode = view.findViewById<TextView>(R.id.tv_code)
        // A null code leaves the text view empty rather than showing "null".
        tvCode.text = code

        view.findViewById<MaterialButton>(R.id.tv_commit)
            .setOnClickListener {
                dismiss()
            }

        builder.setView(view)
        val mDialog = builder.create()
        mDialog.setCancelable(true)
        mDialog.setCanceledOnTouchOutside(true)
        // Returning true for the back key consumes it, so back does not dismiss the dialog.
        mDialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK })


        return mDialog
    }

}
