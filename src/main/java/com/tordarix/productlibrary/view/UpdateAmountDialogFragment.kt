/*
 * Shows an AlertDialog with one editable field prefilled from the "content" argument. Tapping
 * commit hands the trimmed text to a listener, hides the keyboard and dismisses. Callers create it
 * with newInstance and register the callback through setOnclick before showing it. Tapping outside
 * still cancels it, but the back key is swallowed.
 */
package com.tordarix.productlibrary.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.button.MaterialButton
import com.hjq.base.BaseDialogFragment
import com.tordarix.productlibrary.R

class UpdateAmountDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * Puts both strings into the arguments bundle, which the fragment keeps across recreation.
         */
        fun newInstance(title: String?, content: String?): UpdateAmountDialogFragment {
            val fragment = UpdateAmountDialogFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("content", content)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Defaults to a no-op, so a commit before setOnclick simply drops the text.
     */
    var listener: (String) -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_update_amount, null)
        // Reads from arguments, so a missing bundle or key yields null here.
        rootView.findViewById<EditText>(R.id.tv_content).setText(arguments?.getString("content"))
        rootView.findViewById<MaterialButton>(R.id.tv_commit).setOnClickListener {
            // Trims before delivery, so " 12.5 " reaches the listener as "12.5". Empty input is
            // still passed on.
            this.listener(rootView.findViewById<EditText>(R.id.tv_content).text.toString().trim())
            // Hides the keyboard while the field is still attached, before dismiss removes the
            // view.
            KeyboardUtils.hideSoftInput(rootView.findViewById<EditText>(R.id.tv_content))
            dismiss()
        }
        builder.setView(rootView)
        val dialog = builder.create()
        dialog.setCancelable(true)
        // Outside touches cancel the dialog. The key listener below stops only the back key.
        dialog.setCanceledOnTouchOutside(true)
        // Consume the back key so it does not dismiss the dialog
        dialog.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning true marks back as handled, so it never reaches the dialog's cancel
                // logic. Other keys return false and behave normally.
                true
            } else {
                false
            }
        }
        return dialog
    }

    /**
     * Replaces any earlier listener, so only the last one registered is kept.
     */
    fun setOnclick(function: (String) -> Unit) {
        this.listener = function
    }
}
