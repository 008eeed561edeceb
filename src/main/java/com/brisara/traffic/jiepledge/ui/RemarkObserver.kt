/*
 * Shows the fetched remarks in a RemarkDialog keyed by the pledge's bn, which becomes an empty
 * string when the pledge is null. Confirming the dialog passes bn and the entered remark to
 * fragment.saveRemark. Passes 0 to RxObserver.
 */
package com.brisara.traffic.jiepledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.traffic.home.bean.OrderRemark
import com.brisara.traffic.home.ui.RemarkDialog
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.main.bean.Record

class RemarkObserver(
    private val fragment: JiePledgeKindFragment,
    private val pledge: JiePledge?
) : RxObserver<Record<OrderRemark>>(fragment, 0) {
    override fun onSuccess(t: Record<OrderRemark>?) {
        RemarkDialog(fragment.activity, pledge?.bn ?: "")
            .setRemarkList(t?.records)
            .setSureListener { bn, remark ->
                fragment.saveRemark(bn, remark)
            }.show()
    }
}
