/*
 * Handles the delivery-info confirmation. The dialog is dismissed first, whatever the result.
 * Success then shows a toast and posts PledgeOrderStateChange on the default EventBus, and failure
 * shows the server message.
 */
package com.brisara.traffic.pledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.main.TrafficEvent
import org.greenrobot.eventbus.EventBus

class WaitSendObserver (fragment:PledgeKindFragment, private val dialog: WaitSendDialog):RxObserver<HttpResult<*>>(fragment){
    override fun onSuccess(t: HttpResult<*>) {
        dialog.dismiss()
        if (t.isSuccess){
            ToastUtils.show("确认寄送信息成功")
            EventBus.getDefault()
                .post(TrafficEvent.PledgeOrderStateChange())
        }else
            ToastUtils.show(t.message)
    }
}
