/*
 * Collects a password in a dialog and hands it to the caller's listener on commit. The commit
 * handler passes the text on and dismisses only when checkBlank returns a non-null value, so
 * otherwise the dialog stays open. Outside taps close it, but the back key is consumed.
 */
package com.hjq.base.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.EditText
import com.google.android.material.button.MaterialButton
import com.hjq.base.BaseDialogFragment
import com.hjq.base.R
import com.hjq.base.utils.checkBlank

class WithDrawPassWordDialogFragment : BaseDialogFragment() {

    /**
     * Defaults to a no-op, so a commit made before setOnclick is called still dismisses without
     * error.
     */
    var listener: (text: String) -> Unit = { }

    fun  setOnclick(listener: (text: String) -> Unit) {
        this.listener = listener
    }


    companion object {
        fun newInstance(): WithDrawPassWordDialogFragment {
            val args = Bundle()
            val fragment = WithDrawPassWordDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_withdraw, null)

        val mTvCode = view.findViewById<EditText>(R.id.tv_code)

        view.findViewById<MaterialButton>(R.id.tv_commit).setOnClickListener {
            val code = mTvCode.checkBlank("请输入登录密码")
            if (code != null) {
                listener(code)
                dismiss()
            }
        }

        builder.setView(view)
        val dialog: AlertDialog = builder.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Consuming KEYCODE_BACK means the back key never dismisses; only the commit button or an
        // outside tap does.
        dialog.setOnKeyListener { _, keyCode: Int, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        return dialog
    }
}
