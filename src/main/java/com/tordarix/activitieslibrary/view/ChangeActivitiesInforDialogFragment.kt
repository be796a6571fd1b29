/*
 * Shows a dialog that reads a new head count as text and passes it to a callback supplied by the
 * caller. The caller creates it with newInstance, registers the callback through setOnclick, then
 * shows it. onCreateDialog wires the commit button so that only a non-null result from checkBlank
 * reaches the listener, and the dialog then closes itself.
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

class ChangeActivitiesInforDialogFragment : BaseDialogFragment() {
    /**
     * Defaults to a no-op, so a commit made without setOnclick just closes the dialog. It is held
     * only on this instance, not in the arguments Bundle.
     */
    var listener: (info: String) -> Unit = {

    }

    companion object {
        fun newInstance(): ChangeActivitiesInforDialogFragment {
            val args = Bundle()
            val fragment = ChangeActivitiesInforDialogFragment()
            // The arguments Bundle stays empty because the dialog needs no input values.
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.dialog_change_acticvities_info, null)
        val edit_peopleNum = view.findViewById<EditText>(R.id.et_peopleNum)
        val tv_commit = view.findViewById<MaterialButton>(R.id.tv_commit)

        tv_commit.setOnClickListener {
            checkBlank(edit_peopleNum, "请输入最新人数")?.let {
                listener(it)
                dismiss()
            }
        }
        builder.setView(view)
        val dialog: AlertDialog = builder.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true) //点击外部是否消失，false禁止，true允许
        // Returning true for the back key consumes it, so back never closes the dialog even though
        // it is cancelable. A touch outside still closes it.
        dialog.setOnKeyListener { dialogInterface, keyCode, keyEvent -> //禁止back按键
            keyCode == KeyEvent.KEYCODE_BACK
        }
        return dialog
    }
    fun setOnclick(function: (info: String) -> Unit) {
        listener = function
    }
}
