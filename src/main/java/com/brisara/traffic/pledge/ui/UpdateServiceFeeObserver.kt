/*
 * Runs the callback when the service-fee update succeeds and toasts the server message otherwise.
 * The result is typed non-null here.
 */
package com.brisara.traffic.pledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver

class UpdateServiceFeeObserver(fragment: PledgeKindFragment,val func:()->Unit) : RxObserver<HttpResult<*>>(fragment){
    override fun onSuccess(t: HttpResult<*>) {
        if (t.isSuccess)
            func.invoke()
        else
            ToastUtils.show(t.message)
    }
}
