/*
 * Shows received transfer records in a dialog built with the pledge's bn, or toasts when none
 * exist.
 */
package com.brisara.traffic.jiepledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.home.ui.TransferOrderRcdDialog
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.pledge.bean.TransferOrder

class TransferOrderRcdObserver(private val fragment: JiePledgeKindFragment, private val pledge: JiePledge?) :
    RxObserver<List<TransferOrder>?>(fragment, 0) {
    override fun onSuccess(list: List<TransferOrder>?) {
        // Null and empty lists both count as zero; a null pledge or bn passes an empty string.
        if ((list?.size ?: 0) > 0) TransferOrderRcdDialog(fragment.activity, pledge?.bn ?: "").setRemarkList(list)
            .show()
        else ToastUtils.show("暂无转单记录")
    }
}
