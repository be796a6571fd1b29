/*
 * Shows a dialog that reads a new money amount as text and passes it to a callback supplied by the
 * caller. The caller creates it with newInstance, sets the callback through setOnclick, then shows
 * it. onCreateDialog wires the commit button so that only a non-null result from checkBlank is
 * forwarded, and the dialog then dismisses itself.
 */
package com.tordarix.activitieslibrary.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.EditText
import com.google.android.material.button.MaterialButton
import com.hjq.base.BaseDialogFragment
import com.hjq.base.utils.checkBlank
import com.tordarix.activitieslibrary.R

class ChangeActivitiesMoneyDialogFragment : BaseDialogFragment() {
    /**
     * Defaults to a no-op, so committing without setOnclick only closes the dialog. The callback
     * lives on this instance alone and is not stored in arguments.
     */
    var listener: (info: String) -> Unit = {

    }

    companion object {
        fun newInstance(): ChangeActivitiesMoneyDialogFragment {
            val args = Bundle()
            val fragment = ChangeActivitiesMoneyDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.dialog_change_acticvities_money, null)
        // The amount is read from the field with id et_peopleNum in the money layout.
        val edit_peopleNum = view.findViewById<EditText>(R.id.et_peopleNum)
        val tv_commit = view.findViewById<MaterialButton>(R.id.tv_commit)

        tv_commit.setOnClickListener {
            checkBlank(edit_peopleNum, "请输入最新金额")?.let {
                listener(it)
                dismiss()
            }

        }
        builder.setView(view)
        val dialog: AlertDialog = builder.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true) //点击外部是否消失，false禁止，true允许
        // Returning true for the back key consumes it, so back cannot close the dialog. Tapping
        // outside still can.
        dialog.setOnKeyListener { dialogInterface, keyCode, keyEvent -> //禁止back按键
            keyCode == KeyEvent.KEYCODE_BACK
        }
        return dialog
    }
    fun setOnclick(function: (info: String) -> Unit) {
        listener = function
    }
}
