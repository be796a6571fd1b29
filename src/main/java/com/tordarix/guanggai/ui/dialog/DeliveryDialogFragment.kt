/*
 * Builds a delivery-options dialog in which the user picks a delivery mode in one radio group, a
 * day count in a second group, and a date-time through a picker that writes into a text view. The
 * commit button reads those views, passes three strings to the listener lambda and dismisses. The
 * listener is a mutable property replaced through setOnclick and does nothing until then. Back
 * presses are consumed, while touching outside still cancels.
 */
package com.tordarix.guanggai.ui.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.hjq.base.BaseDialog
import com.hjq.base.BaseDialogFragment
import com.hjq.base.DateTimeDialog
import com.hjq.base.utils.checkBlank
import com.tordarix.guanggai.R

@SuppressLint("ValidFragment")
class DeliveryDialogFragment : BaseDialogFragment() {
    /**
     * Receives the date-time text, the mode code and the day code; the default ignores all three,
     * so committing with no listener set only dismisses.
     */
    var listener: (time: String, deliveryMode: String, days: String) -> Unit = { _, _, _ -> }

    companion object {
        /**
         * Attaches an empty Bundle, so the fragment keeps no arguments of its own.
         */
        inline fun newInstance(): DeliveryDialogFragment {
            val args = Bundle()
            val fragment = DeliveryDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        var builder = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(activity)
        var convertView: View? = inflater.inflate(R.layout.deliverydialogfragment, null)
        val btnA: RadioButton? = convertView?.findViewById(R.id.rbA)
        val btnB: RadioButton? = convertView?.findViewById(R.id.rbB)
        val btnOne: RadioButton? = convertView?.findViewById(R.id.rbOne)
        val btnFive: RadioButton? = convertView?.findViewById(R.id.rbFive)
        val btnEight: RadioButton? = convertView?.findViewById(R.id.rbEight)
        val btnTwelve: RadioButton? = convertView?.findViewById(R.id.rbTwelve)
        val btnTwenty: RadioButton? = convertView?.findViewById(R.id.rbTwenty)
        val btngroup2: RadioGroup? = convertView?.findViewById(R.id.rg_group2)
        val tvtips: TextView? = convertView?.findViewById(R.id.tv_tips)
        val timeView: TextView? = convertView?.findViewById(R.id.textView_settimte)
        val selectTime: RelativeLayout? = convertView?.findViewById(R.id.rl_selectTime)
        val groupA = convertView?.findViewById<RadioGroup>(R.id.rg_group1)
        // check runs before the change listener is attached, so the first selection does not run
        // the visibility switch and the starting visibility of the second group and tips comes
        // from the layout.
        groupA?.check(R.id.rbA)
        // Choosing rbB shows the day-count group and tip; rbA hides them with INVISIBLE, which
        // keeps their space in the layout.
        groupA?.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbA -> {
                    btngroup2?.visibility = View.INVISIBLE
                    tvtips?.visibility = View.INVISIBLE
                }
                R.id.rbB -> {
                    btngroup2?.visibility = View.VISIBLE
                    tvtips?.visibility = View.VISIBLE
                }
            }
        }

        val commit = convertView?.findViewById<MaterialButton>(com.tordarix.mvp.R.id.tv_commit)
        commit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (timeView != null) {

                    // The listener runs and the dialog closes only when checkBlank yields a
                    // non-null value; otherwise the dialog stays open.
                    timeView?.checkBlank("请选者送货日期")?.let {
                        // Mode is "1" when rbA is checked and "2" otherwise; the day code comes
                        // from the first checked button of the five in the order written, and is
                        // "0" when none is checked.
                        listener(
                            it,
                            if (btnA?.isChecked == true) "1" else "2",
                            if (btnOne?.isChecked == true) "3" else if(btnFive?.isChecked == true) "5"
                            else if(btnEight?.isChecked == true) "8"  else if(btnTwelve?.isChecked == true) "12"
                                else if(btnTwenty?.isChecked == true) "20" else "0"
                        )
                        dismiss()
                    }
                }

            }
        })

        selectTime?.setOnClickListener {

            // Each tap opens a new picker whose only effect is rewriting timeView's text, which
            // the commit button reads later.
            DateTimeDialog.Builder(activity)
                .setTitle(getString(R.string.date_title))
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(object : DateTimeDialog.OnListener {

                    override fun onSelected(
                        dialog: BaseDialog,
                        year: Int,
                        month: Int,
                        day: Int,
                        hour: Int,
                        minute: Int

                    ) {
                        if (timeView != null) {
                            // Month and day below 10 get a leading zero, so month 3 and day 7
                            // become "03" and "07"; seconds are always "00".
                            timeView?.text =
                                String.format(
                                    "%s-%s-%s %s:%s:%s",
                                    year,
                                    if (month > 9) month else "0$month",
                                    if (day > 9) day else "0$day",
                                    hour,
                                    minute,
                                    "00"
                                )
                        }
                    }
                })
                .show();

        }

        builder.setView(convertView)
        var dialog = builder.create()
        // Tapping outside still closes the dialog without calling the listener.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        // 拦截返回键
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@OnKeyListener true
            }
            // Keys other than back return false and keep the dialog's default handling.
            false
        })


        return dialog
    }

    /**
     * Only the most recently set lambda is kept.
     */
    fun setOnclick(listener: (time: String, deliveryMode: String, days: String) -> Unit) {
        this.listener = listener
    }
}
