/*
 * Handles a transfer request's result and passes 0 to RxObserver. Success toasts and posts
 * JieOrderStateChange on the default EventBus. Failure toasts the server message, or "操作失败" when
 * the result or message is null.
 */
package com.brisara.traffic.jiepledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.main.TrafficEvent

import org.greenrobot.eventbus.EventBus

class TransferOrderObserver(
    private val fragment: JiePledgeKindFragment
) : RxObserver<HttpResult<*>>(fragment, 0) {
    override fun onSuccess(t: HttpResult<*>?) {
        if (t?.isSuccess == true) {
            ToastUtils.show("操作成功")
            EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
        } else {
            ToastUtils.show(t?.message ?: "操作失败")
        }
    }
}
