/*
 * Handles the send-confirmation response: closes the dialog, then toasts and, on success, posts an
 * order state change event.
 */
package com.brisara.traffic.jiepledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.main.TrafficEvent

import org.greenrobot.eventbus.EventBus

class WaitSendObserver(fragment: JiePledgeKindFragment, private val dialog: WaitSendDialog) :
    RxObserver<HttpResult<*>>(fragment) {
    override fun onSuccess(t: HttpResult<*>) {
        // Closed even when the result reports failure.
        dialog.dismiss()
        if (t.isSuccess()) {
            ToastUtils.show("确认寄送信息成功")
            EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
        } else ToastUtils.show(t.message)
    }
}
