package com.brisara.traffic.jiepledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver

class UpdateServiceFeeObserver(fragment: JiePledgeKindFragment, private val func: () -> Unit) :
    RxObserver<HttpResult<*>>(fragment) {
    /**
     * Success only runs the callback. The caller decides what to refresh.
     */
    override fun onSuccess(t: HttpResult<*>) {
        if (t.isSuccess) {
            func.invoke()
        } else {
            ToastUtils.show(t.message)
        }
    }
}
