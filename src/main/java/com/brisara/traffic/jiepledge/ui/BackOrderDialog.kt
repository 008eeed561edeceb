/*
 * A confirm dialog titled "退回" that collects a remark, trimmed by remarkStr. The close icon only
 * dismisses it. The sure button fires the optional inherited positive listener and then dismisses,
 * so callers read remarkStr inside that listener.
 */
package com.brisara.traffic.jiepledge.ui

import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R

class BackOrderDialog(
    activity: FragmentActivity
) : ConfirmDialog(activity, "退回") {

    var et_remark:EditText = findViewById(R.id.et_remark)

    init {
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        tv_sure.setOnClickListener {
            // Passes 1 as the which argument; nothing is called when no listener is set.
            positiveOnClickListener?.onClick(mAlertDialog,1)
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_back_order
    }

    val remarkStr: String
        get() = et_remark.text.toString().trim()
}
