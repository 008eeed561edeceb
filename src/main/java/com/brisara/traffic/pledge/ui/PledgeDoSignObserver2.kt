/*
 * Reports a sign-for response. Success shows a pickStatus-dependent toast and posts
 * PledgeOrderStateChange so listeners reload orders. Failure always shows the fixed sign failure
 * text, not the server message.
 */
package com.brisara.traffic.pledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.main.TrafficEvent
import org.greenrobot.eventbus.EventBus

/**
 * 签收结果处理
 *
 */
class PledgeDoSignObserver2(private val fragment: PledgeKindFragment, private val pickStatus: Int) : RxObserver<HttpResult<Any>>(fragment, 0){

    override fun onSuccess(t: HttpResult<Any>) {
        if (t.isSuccess()) {
            // For example, pickStatus 1 shows the sign success text, and pickStatus 2 shows the
            // generic success text.
            ToastUtils.show(if (pickStatus == 1) "签收成功！" else "操作成功")
            // 通知订单状态变更
            EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
        } else {
            ToastUtils.show("签收失败！")
        }
    }
}
