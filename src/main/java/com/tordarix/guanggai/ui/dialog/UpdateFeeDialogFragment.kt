/*
 * Shows a dialog that collects a fee from et_fee and passes it to listener before closing. The
 * commit button runs the input through checkBlank and goes on only with a non-null result, so a
 * null leaves the dialog open and listener uncalled.
 */
package com.tordarix.guanggai.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import com.google.android.material.button.MaterialButton
import com.hjq.base.BaseDialogFragment
import com.hjq.base.utils.checkBlank
import com.tordarix.guanggai.R

//调价
class UpdateFeeDialogFragment : BaseDialogFragment() {
    companion object {
        fun newInstance(): UpdateFeeDialogFragment {
            return UpdateFeeDialogFragment().apply {
                arguments = Bundle().apply {

                }
            }
        }
    }

    /**
     * Defaults to a no-op, and as a plain field it is not kept when the fragment is recreated.
     */
    var listener: (String) -> Unit = {}


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(activity)
        val view: View? = inflater.inflate(R.layout.updatefeedialogfragment, null)

        val et_fee: EditText? = view?.findViewById(R.id.et_fee)

        // This id comes from com.tordarix.mvp.R, so the app layout has to use that id or the button is
        // null and nothing fires.
        val tv_commit: MaterialButton? = view?.findViewById(com.tordarix.mvp.R.id.tv_commit)

        tv_commit?.setOnClickListener {
            val fee = et_fee?.checkBlank("请输入物流费用")
            if (fee!=null){
                this@UpdateFeeDialogFragment.listener(fee)
                // Dismissed only after listener returns, so listener runs while the dialog is
                // still showing.
                dismiss()
            }
        }

        builder.setView(view)
        val dialog =
            builder.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog?.setOnKeyListener { _, keyCode, _ //屏蔽返回键
            ->
            var result = false
            when (keyCode) {
                // The key listener consumes back, so despite setCancelable(true) the dialog closes
                // only by a touch outside it or a successful commit.
                KeyEvent.KEYCODE_BACK -> result = true
            }
            result
        }


        return dialog
    }

    fun setOnclick(
        listener: (String) -> Unit
    ) {
        this.listener = listener

    }

}
