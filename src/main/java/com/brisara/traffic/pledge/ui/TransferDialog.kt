/*
 * Confirm dialog for transferring an order. Tapping tv_belong fetches a CheWu list, and
 * CheWuObserver writes the picked item back into tv_belong and userCode. The user may add a
 * remark, then confirm. canGetTraffic allows only one fetch at a time, until CheWuObserver's
 * onComplete resets it. Confirming requires tv_belong to be non-empty, then calls the positive
 * listener and dismisses.
 */
package com.brisara.traffic.pledge.ui

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.Requestt
import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R
import com.brisara.traffic.api.Api

class TransferDialog(private val fragment: PledgeKindFragment, activity: FragmentActivity): ConfirmDialog(activity, "转单") {
    override fun getLayoutId(): Int {
        return R.layout.dialog_transfer_order
    }

    /**
     * Written by CheWuObserver when an item is picked. Its text being empty is the only check made
     * before confirming.
     */
    var tv_belong:TextView = findViewById(R.id.tv_belong)
    var et_remark:EditText = findViewById(R.id.et_remark)
    var userCode:String? = ""

    // blocks repeat requests until the current one completes
    var canGetTraffic = true

    init {
        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        tv_belong.setOnClickListener {
            if (canGetTraffic){
                canGetTraffic = false
                getCheWu()
            }
        }
        // An empty selection stops here, before the positive listener runs, so no transfer goes
        // out without a chosen CheWu.
        tv_sure.setOnClickListener {
            if (TextUtils.isEmpty(tv_belong.text)){
                ToastUtils.show("请选择车务")
                return@setOnClickListener
            }
            if (positiveOnClickListener != null) {
                positiveOnClickListener!!.onClick(mAlertDialog, 1)
            }
            mAlertDialog.dismiss()
        }

    }

    /**
     * Trimmed, so a remark made only of whitespace comes back as an empty string.
     */
    fun getRemarkStr():String{
        return et_remark.text.toString().trim()
    }

    private fun getCheWu(){
        Requestt.request(Api.getDefaultService().validCheWus)
            .subscribe(CheWuObserver(fragment, this))
    }

}
