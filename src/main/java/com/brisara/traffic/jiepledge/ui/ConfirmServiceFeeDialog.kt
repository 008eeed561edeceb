/*
 * Shows a confirmation dialog with a fee label and an editable, pre-filled service fee, and checks
 * the input before passing the confirmation to the positive listener. Giving the fee field focus
 * clears the host activity's clipboard. The cancel button does not close the dialog; it moves
 * focus back to the fee field and opens the keyboard. Confirming requires a non-blank, numeric
 * fee, plus a remark whenever the fee differs from the original.
 */
package com.brisara.traffic.jiepledge.ui

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.hjq.toast.ToastUtils
import com.brisara.basic.utils.CommonUtils
import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R

/**
 * @Description: 提示服务费dialog
 */
class ConfirmServiceFeeDialog(
    private val feeTitle: String?,
    private val serviceFee: String?,
    private val activity: JiePledgeDetailActivity
) :
    ConfirmDialog(activity, "请确认服务费") {

    /**
     * These are ready by the time the init block runs, because property initializers run in
     * declaration order before it.
     */
    val et_remark = findViewById<EditText>(R.id.et_remark)
    val tv_servcie_fee_title = findViewById<TextView>(R.id.tv_fee_title)
    val et_service_fee = findViewById<EditText>(R.id.et_service_fee)


    init {
        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        tv_servcie_fee_title.text = feeTitle + "服务费"
        // A null original fee is shown as "0".
        et_service_fee.setText(serviceFee ?: "0")
        et_service_fee.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ToastUtils.show("清空剪贴板")
                activity.clearClipboard()
            }
        }
        // This focus change also fires the fee field's focus listener, so the clipboard is cleared
        // again.
        tv_cancle.setOnClickListener {
            et_service_fee.requestFocus()
            CommonUtils.openKeybord(et_service_fee, activity)
        }
        tv_sure.setOnClickListener {
            CommonUtils.hideSoftInput(activity)
            val fee = et_service_fee.text
            if (TextUtils.isEmpty(fee.trim())) {
                ToastUtils.show(feeTitle + "服务费不能为空")
                return@setOnClickListener
            }
            // Input such as "12a" is rejected here, while "1e3" parses as 1000.0.
            if (fee.toString().trim().toDoubleOrNull() == null) {
                ToastUtils.show(feeTitle + "服务费格式不正确")
                return@setOnClickListener
            }
            // Elvis binds tighter than !=, so a null original counts as 0.0. For an original of
            // "50", an entry of "50.00" gives 50.0 and needs no remark, but "60" does.
            if(getServiceFee() != serviceFee?.toDouble() ?: 0.0){
                if(TextUtils.isEmpty(getRemarkStr())){
                    ToastUtils.show("请在备注栏输入修改原因")
                    return@setOnClickListener
                }
            }
            // The listener runs before dismiss, so it can still read getServiceFee and
            // getRemarkStr.
            positiveOnClickListener?.onClick(mAlertDialog, 1)
            dismiss()
        }
    }

    fun getServiceFee(): Double {
        return et_service_fee.text.toString().trim().run {
            if (TextUtils.isEmpty(this)) {
                0.0
            } else {
                this.toDouble()
            }
        }
    }

    fun getRemarkStr(): String{
        return et_remark.text.toString().trim()
    }

    override fun getLayoutId() = R.layout.dialog_update_service_fee
}
