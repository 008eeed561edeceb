/*
 * Handles a transfer-order submission. On success it toasts and posts PledgeOrderStateChange on
 * the default EventBus so that subscribers can react. Otherwise it toasts the server message, or a
 * fallback when there is none.
 */
package com.brisara.traffic.pledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.main.TrafficEvent
import org.greenrobot.eventbus.EventBus

class TransferOrderSuccessObserver (fragment: PledgeKindFragment):RxObserver<HttpResult<*>>(fragment,0){
    override fun onSuccess(t: HttpResult<*>?) {
        if (t != null  && t.isSuccess){
            ToastUtils.show("操作成功")
            EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
        }else{
            ToastUtils.show(t?.message?:"操作失败")
        }
    }
}
