/*
 * Runs the caller's func only when the service fee update succeeds; otherwise it shows the server
 * message and skips func.
 */
package com.brisara.traffic.pledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver

class PledgeDetailActivityUpdateServiceFee1(private val activity: PledgeDetailActivity, private val func: () -> Unit) : RxObserver<HttpResult<*>>(activity) {
    override fun onSuccess(t: HttpResult<*>) {
        if (t.isSuccess) func() else ToastUtils.show(t.message)
    }
}
