/*
 * Handles the sign request's result for PledgeDetailActivity. On success it shows a sign-specific
 * toast when pickStatus is 1 and a generic one otherwise, then posts PledgeOrderStateChange on
 * EventBus; on failure it only shows a toast.
 */
package com.brisara.traffic.pledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.main.TrafficEvent
import org.greenrobot.eventbus.EventBus

class PledgeDetailActivityDoSign1(private val activity: PledgeDetailActivity, private val pickStatus: Int) : RxObserver<HttpResult<Any>>(activity) {
    override fun onSuccess(t: HttpResult<Any>) {
        if (t.isSuccess) {
            ToastUtils.show(if (pickStatus == 1) "签收成功！" else "操作成功")
            EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
        } else ToastUtils.show("签收失败！")
    }
}
