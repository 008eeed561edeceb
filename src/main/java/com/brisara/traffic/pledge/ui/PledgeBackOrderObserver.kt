/*
 * Handles the send-back response. On success it shows a toast and posts PledgeOrderStateChange on
 * the default EventBus so subscribers can refresh. On failure it shows the server message.
 */
package com.brisara.traffic.pledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.main.TrafficEvent
import org.greenrobot.eventbus.EventBus

/**
 * 退回订单
 *
 */
class PledgeBackOrderObserver(private val fragment: PledgeKindFragment) : RxObserver<HttpResult<*>>(fragment){
    override fun onSuccess(t: HttpResult<*>?) {
        // A null result counts as a failure, and the generic failure text is used when no message
        // exists.
        if (t?.isSuccess() == true) {
            ToastUtils.show("操作成功")
            EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
        } else {
            ToastUtils.show(t?.message ?: "操作失败")
        }
    }
}
