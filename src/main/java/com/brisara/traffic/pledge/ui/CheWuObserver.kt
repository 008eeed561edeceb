/*
 * Handles the response of the CheWu list request started by TransferDialog. On success it opens a
 * BeLongDialog with the list. On completion it reopens the dialog's gate so that a new request can
 * be made.
 */
package com.brisara.traffic.pledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.basic.utils.CommonUtils
import com.brisara.traffic.jiepledge.bean.CheWu
import com.brisara.traffic.jiepledge.view.BeLongDialog

class CheWuObserver (private val fragment: PledgeKindFragment,private val  transferDialog: TransferDialog):RxObserver<List<CheWu>>(fragment, -2){
    /**
     * Without this reset, canGetTraffic stays false after one fetch and later taps on tv_belong do
     * nothing.
     */
    override fun onComplete() {
        transferDialog.canGetTraffic = true
    }

    override fun onSuccess(t: List<CheWu>?) {
        val dialog = BeLongDialog(fragment.context,t)
        // The picked item's toString() fills tv_belong, and its userCode is stored on the dialog
        // for later use.
        dialog.setOnCheckCWListerner {
            transferDialog.tv_belong.text = it.toString()
            transferDialog.userCode = it.userCode
            CommonUtils.hideSoftInput(fragment.activity)
        }.show()
    }
}
