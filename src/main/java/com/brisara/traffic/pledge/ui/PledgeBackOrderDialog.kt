/*
 * Confirm dialog that collects a trimmed remark for sending an order back. The constructor binds
 * the remark field and the close icon, and rewires the sure button so it calls the positive
 * listener and then closes the dialog.
 */
package com.brisara.traffic.pledge.ui

import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R

/**
 * 退回订单的备注输入对话框
 *
 */
class PledgeBackOrderDialog : ConfirmDialog {

    /**
     * This is read from the field on each access, so it always reflects the current input with
     * surrounding spaces removed.
     */
    val remarkStr: String
        get() = et_remark.text.toString().trim()

    var et_remark: EditText

    override fun getLayoutId(): Int = R.layout.dialog_back_order

    constructor(activity: FragmentActivity) : super(activity, "退回") {
        et_remark = findViewById(R.id.et_remark)
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        // The sure button passes mAlertDialog and which value 1 to the positive listener, then
        // dismisses. If no listener is set, the button only closes the dialog.
        tv_sure.setOnClickListener {
            positiveOnClickListener?.onClick(mAlertDialog, 1)
            dismiss()
        }
    }
}
