/*
 * Dialog fragment that asks for a verification code. A PhoneCode view stores the finished code in
 * a local variable, and the commit button passes that value to the caller's listener, hides the
 * keyboard and dismisses the dialog. Callers create it with newInstance and register the callback
 * with setOnclick before showing it; the default listener does nothing.
 */
package com.tordarix.library_logistics.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View

import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.button.MaterialButton
import com.hjq.base.BaseDialogFragment
import com.hjq.widget.view.PhoneCode
import com.tordarix.library_logistics.R

class InputVerificationCodeDialogFragment : BaseDialogFragment() {
    companion object {
        fun newInstance(): InputVerificationCodeDialogFragment {
            val bundle = Bundle()
            val fragment = InputVerificationCodeDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


    var listener: (String) -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Holds the last finished code. If commit is pressed before PhoneCode reports a complete
        // entry, the listener receives an empty string.
        var codeValue = ""
        val builder = AlertDialog.Builder(activity)
        val root: View =
            LayoutInflater.from(activity).inflate(R.layout.inputverificationcodedialogfragment, null)
        val phoneCode = root.findViewById<PhoneCode>(R.id.pCode)
        val commit = root.findViewById<MaterialButton>(R.id.tv_commit)
        phoneCode.setOnInputListener(object : PhoneCode.OnInputListener {
            override fun onSucess(code: String?) {
                // A null code is stored as an empty string.
                codeValue = code ?: ""
            }

            override fun onInput() {

            }
        })

        commit.setOnClickListener {
            listener.invoke(codeValue)
            KeyboardUtils.hideSoftInput(requireActivity())
            dismiss()
        }
        builder.setView(root)
        val dialog = builder.create()
        // Touching outside still closes the dialog, because the key listener below intercepts only
        // the back key.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Consume the back key so it does not close the dialog
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })
        return dialog
    }


    /**
     * Replaces any earlier listener, so only the last registered callback is invoked.
     */
    fun setOnclick(function: (String) -> Unit) {
        this.listener = function
    }
}
