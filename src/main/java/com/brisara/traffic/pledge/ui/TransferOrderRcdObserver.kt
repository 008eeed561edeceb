/*
 * Shows a pledge's transfer records. A non-empty list opens TransferOrderRcdDialog, built with the
 * pledge's bn or an empty string when pledge or bn is null. A null or empty list shows a toast
 * instead.
 */
package com.brisara.traffic.pledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.home.ui.TransferOrderRcdDialog
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.pledge.bean.TransferOrder

class TransferOrderRcdObserver (private val fragment: PledgeKindFragment,private val pledge: Pledge?) :RxObserver<List<TransferOrder>>(fragment,0){
    override fun onSuccess(t: List<TransferOrder>?) {
        if (t != null && t.size>0){
            TransferOrderRcdDialog(fragment.activity,pledge?.bn?:"").setRemarkList(t).show()
        }else
            ToastUtils.show("暂无转单记录")
    }
}
