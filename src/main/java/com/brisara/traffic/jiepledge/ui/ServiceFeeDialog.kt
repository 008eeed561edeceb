/*
 * Confirm dialog for editing a service fee. It shows the current fee, checks the new one and asks
 * for a remark when the amount changes. The dialog closes only after every check passes. Until
 * then the positive listener does not fire. Once it fires, the fragment can read getServiceFee and
 * getRemarkStr.
 */
package com.brisara.traffic.jiepledge.ui

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.hjq.toast.ToastUtils
import com.brisara.basic.utils.CommonUtils
import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R

/**
 * 修改服务费确认弹窗
 */
class ServiceFeeDialog(
    private val feeTitle: String,
    private val serviceFee: String?,
    private val fragment: JiePledgeKindFragment,
    activity: FragmentActivity
) : ConfirmDialog(activity, "请确认服务费") {
    /**
     * These property initializers come before the init block, so they run first and the views are
     * set when init uses them.
     */
    val et_remark: EditText = findViewById(R.id.et_remark)
    val tv_servcie_fee_title: TextView = findViewById(R.id.tv_fee_title)
    val et_service_fee: EditText = findViewById(R.id.et_service_fee)

    init {
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        tv_servcie_fee_title.text = "${feeTitle}服务费"
        // A null fee shows "0", which matches the 0.0 used for it in the change check.
        et_service_fee.setText(serviceFee ?: "0")
        et_service_fee.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                fragment.clearClipboard()
            }
        }
        // Cancel refocuses the fee field and opens the keyboard; this listener does not call
        // dismiss.
        tv_cancle.setOnClickListener {
            et_service_fee.requestFocus()
            CommonUtils.openKeybord(et_service_fee, fragment.activity)
        }
        tv_sure.setOnClickListener {
            CommonUtils.hideSoftInput(fragment.activity)
            if (et_service_fee.text.trim().isEmpty()) {
                ToastUtils.show("${feeTitle}服务费不能为空")
                return@setOnClickListener
            }
            // Text such as "1.2.3" passes the empty check but fails here, so getServiceFee only
            // parses valid numbers on this path.
            if (et_service_fee.text.toString().trim().toDoubleOrNull() == null) {
                ToastUtils.show("${feeTitle}服务费格式不正确")
                return@setOnClickListener
            }  //备注是否为空
            // The amounts are compared as doubles: stored "100" and input "100.0" are equal and
            // need no remark, but input "120" with an empty remark is blocked.
            if (serviceFee?.toDouble() ?: 0.0 != getServiceFee() && getRemarkStr().isEmpty()) {
                ToastUtils.show("请在备注栏输入修改原因")
                return@setOnClickListener
            }
            // The positive listener gets 1 as its which argument and runs before dismiss, while
            // the fields still hold the checked values.
            positiveOnClickListener?.onClick(mAlertDialog, 1)
            dismiss()
        }
    }

    /**
     * 获取服务费
     */
    fun getServiceFee(): Double {
        return et_service_fee.text.toString().trim().let {
            if (it.isEmpty()) 0.0 else it.toDouble()
        }
    }

    /**
     * 获取备注
     */
    fun getRemarkStr(): String {
        return et_remark.text.toString().trim()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_update_service_fee
    }
}
