/*
 * Fills the service fee approval dialog from a pledge. An approval status of 2 reads as passed and
 * any other value as refused. Only a refusal reveals the remark row with the approval remark.
 */
package com.brisara.traffic.pledge.ui

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.view.ServiceFeeResultDialog
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.util.tools.visible

/**
 * 服务费审批结果弹框
 *
 */
class PledgeRegionCodeDialog(private val pledge: Pledge, activity: FragmentActivity) : ServiceFeeResultDialog(activity){

    init {
        val isGreen = pledge.serviceFeeApproval == 2
        findViewById<TextView>(R.id.tv_result).text = if (isGreen) "通过" else "拒绝"
        // A null fee is shown as 0.
        findViewById<TextView>(R.id.tv_fee).text = pledge.serviceFee ?: "0"
        // For example, status 1 shows the refused text and makes ll_remark visible. Status 2
        // leaves that row as the layout defines it.
        if (!isGreen) {
            findViewById<View>(R.id.ll_remark).visible()
            findViewById<TextView>(R.id.tv_remark).text = pledge.serviceFeeApprovalRemark
        }
    }

}
