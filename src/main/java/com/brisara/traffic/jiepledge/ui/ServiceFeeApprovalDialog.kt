/*
 * Fills the service-fee result dialog from a pledge. An approval code of 2 shows "通过"; any other
 * value shows "拒绝" and reveals the remark row with the approval remark. The fee shows "0" when it
 * is null.
 */
package com.brisara.traffic.jiepledge.ui

import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.jiepledge.view.ServiceFeeResultDialog
import com.brisara.traffic.util.tools.visible

class ServiceFeeApprovalDialog(
    private val pledge: JiePledge,
    activity: FragmentActivity
) : ServiceFeeResultDialog(activity) {
    init {
        val isTg = pledge.serviceFeeApproval == 2
        findViewById<TextView>(R.id.tv_result).text = if(isTg) "通过" else "拒绝"
        findViewById<TextView>(R.id.tv_fee).text = pledge.serviceFee ?:"0"
        if(!isTg){
            findViewById<View>(R.id.ll_remark).visible()
            findViewById<TextView>(R.id.tv_remark).text = pledge.serviceFeeApprovalRemark
        }
    }
}
