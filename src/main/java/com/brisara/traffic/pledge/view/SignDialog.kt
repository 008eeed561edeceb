/*
 * A confirm dialog that asks for a remark. The close icon dismisses it, cancel is passed on to
 * negativeOnClickListener, and remark reads the trimmed input each time it is accessed.
 */
package com.brisara.traffic.pledge.view

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R

class SignDialog(context: Context) : ConfirmDialog(context, "确定签收资料？") {

    private val etRemark: TextView


    init {
        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }

        etRemark = findViewById(R.id.et_remark)

        tv_cancle.setOnClickListener {
            negativeOnClickListener?.onClick(mAlertDialog, 2)
        }
    }

    val remark get() = etRemark.text.toString().trim()

    override fun getLayoutId() = R.layout.dialog_sign
}
