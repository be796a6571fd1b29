/*
 * Shows a bottom sheet inflated from its own layout and forces it fully open each time the
 * fragment starts. onCreateDialog sets the content view and captures the sheet's behavior. onStart
 * runs after it and uses that behavior to expand the sheet.
 */
package com.hjq.base.dialog

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.hjq.base.R

class VideoChatDialogFragment : BottomSheetDialogFragment() {
    var mBehavior: BottomSheetBehavior<View>? = null
    var listener: (text: String) -> Unit = { }

    fun setOnClick(listener: (text: String) -> Unit) {
        this.listener = listener
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        val view = LayoutInflater.from(context).inflate(R.layout.dialogfragment_video_chat, null)

        dialog.setContentView(view)
        // The inflated view only has a parent after setContentView. That parent is the sheet
        // container whose behavior switches between the expanded and collapsed states.
        mBehavior = BottomSheetBehavior.from(view.parent as View)
        // Consuming KEYCODE_BACK keeps the back key from dismissing the sheet.
        dialog.setOnKeyListener { _, keyCode: Int, _ -> keyCode == KeyEvent.KEYCODE_BACK }

        return dialog
    }


    override fun onStart() {
        super.onStart()
        mBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    companion object {
        fun newInstance(): VideoChatDialogFragment {
            return VideoChatDialogFragment()
        }
    }
}
