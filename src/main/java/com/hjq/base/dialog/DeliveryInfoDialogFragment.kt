/*
 * Shows a read-only dialog with the delivery person's name and phone. newInstance puts both values
 * in the fragment arguments, and onCreateDialog reads them back each time the dialog is built, so
 * they are restored whenever the fragment recreates it. The commit button only dismisses the
 * dialog.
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

class DeliveryInfoDialogFragment: BaseDialogFragment() {

    var listener = fun(_: String) {}

    fun setOnClick(listener: (msgCode: String) -> Unit) {
        this.listener = listener
    }

    companion object {
        fun newInstance(name: String?,phone:String?): DeliveryInfoDialogFragment {
            val args = Bundle()
            // The keys "name" and "phone" must match the getString calls in onCreateDialog, and
            // null values are stored as they are.
            args.putString("name",name)
            args.putString("phone",phone)
            val fragment = DeliveryInfoDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val name = arguments?.getString("name")
        val phone = arguments?.getString("phone")
        val builder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.dialogfragment_delivery_info, null)

        // Concatenating a null name gives the literal text "null" after the label, and the phone
        // line below behaves the same way.
        view.findViewById<TextView>(R.id.tv_name)
            .text = "送货人姓名:"+name

        view.findViewById<TextView>(R.id.tv_phone)
            .text = "送货人电话:"+phone

        view.findViewById<MaterialButton>(R.id.tv_commit)
            .setOnClickListener {
                dismiss()
            }

        builder.setView(view)
        val mDialog = builder.create()
        mDialog.setCancelable(true)
        mDialog.setCanceledOnTouchOutside(true)
        // Consuming the back key means only a touch outside or the commit button closes the
        // dialog.
        mDialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK })


        return mDialog
    }

}
