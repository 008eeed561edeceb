/*
 * Shows the fetched order remarks in a RemarkDialog for the pledge's bn. Confirming in the dialog
 * hands the bn and the new remark to fragment.saveRemark.
 */
package com.brisara.traffic.pledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.traffic.home.bean.OrderRemark
import com.brisara.traffic.home.ui.RemarkDialog
import com.brisara.traffic.main.bean.Record
import com.brisara.traffic.pledge.bean.Pledge

/**
 * 订单备注列表，展示后可新增备注
 *
 */
class PledgeRemarkObserver(private val fragment: PledgeKindFragment, private val pledge: Pledge?) : RxObserver<Record<OrderRemark>>(fragment,0) {

    override fun onSuccess(t: Record<OrderRemark>?) {
        // A null pledge gives an empty bn, and a null result passes a null remark list.
        RemarkDialog(fragment.activity,pledge?.bn ?: "").setRemarkList(t?.records).setSureListener { bn, remark -> fragment.saveRemark(bn, remark) }.show()
    }

}
