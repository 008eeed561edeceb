/*
 * Collects a return reason in a confirm dialog and passes it to JieProgressActivity.applyBack,
 * which picks the endpoint and sends the request.
 */
package com.brisara.traffic.jiepledge.ui

import android.text.TextUtils
import android.widget.EditText

import com.hjq.toast.ToastUtils
import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R

/**
 * 申请退回弹窗
 */
class BackApplyDialog(private val activity: JieProgressActivity) : ConfirmDialog(activity, "申请退回") {
    init {
        tv_sure.setOnClickListener {
            val applyBackreason = findViewById<EditText>(R.id.et_back_reason).text.toString().trim()
            // Text that is only spaces trims to empty, so it is rejected and the dialog stays open
            // with a toast.
            if (TextUtils.isEmpty(applyBackreason)) {
                ToastUtils.show("请填写申请退回原因")
                return@setOnClickListener
            }
            activity.applyBack(applyBackreason)
            // Dismissing comes after applyBack, so the request is already sent when the dialog
            // closes.
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_apply_back_insert
    }
}
