/*
 * Transfer dialog where the user picks an entry from a server-fetched list and may add a remark.
 * Tapping the belong field fetches the list and opens a picker that fills the field and userCode.
 * Confirm requires field text, then hands off to the positive listener, which can read userCode
 * and getRemarkStr(), before closing.
 */
package com.brisara.traffic.jiepledge.ui

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.utils.CommonUtils
import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.bean.CheWu
import com.brisara.traffic.jiepledge.view.BeLongDialog

class TransferOrderDialog(private val fragment: JiePledgeKindFragment, activity: FragmentActivity) :
    ConfirmDialog(activity, "转单") {


    /**
     * Empty until a picker choice sets it; confirm checks the field text, not this.
     */
    var userCode: String? = ""

    /**
     * 获取去除首尾空白后的备注
     */
    fun getRemarkStr(): String {
        return et_remark.text.toString().trim()
    }

    // 车务列表请求未结束前不重复请求
    var canGetTraffic = true
    var tv_belong: TextView = findViewById(R.id.tv_belong)
    var et_remark: EditText = findViewById(R.id.et_remark)

    /**
     * Runs after the view properties above are assigned, because initializers execute in
     * declaration order.
     */
    init {
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        tv_belong.setOnClickListener {
            if (canGetTraffic) {
                // Cleared before requesting and restored in onComplete, so taps during a pending
                // request do nothing.
                canGetTraffic = false
                getCheWu()
            }
        }
        tv_sure.setOnClickListener {
            if (TextUtils.isEmpty(tv_belong.text)) {
                ToastUtils.show("请选择车务")
                return@setOnClickListener
            }
            // Notifies the listener before dismiss, while the remark and selection are still
            // readable.
            positiveOnClickListener?.onClick(mAlertDialog, 1)
            dismiss()
        }
    }

    private fun getCheWu() {
        Requestt.request(Api.getDefaultService().getValidCheWus()).subscribe(object : RxObserver<List<CheWu>?>(fragment, -2) {
            override fun onSuccess(list: List<CheWu>?) {
                BeLongDialog(fragment.context, list).setOnCheckCWListerner { data ->
                    tv_belong.text = data.toString()
                    userCode = data.userCode
                    CommonUtils.hideSoftInput(fragment.activity)
                }.show()
            }

            override fun onComplete() {
                canGetTraffic = true
            }

        })
    }


    override fun getLayoutId() = R.layout.dialog_transfer_order


}
