/*
 * Reports an electronic signing request. Success asks the user to have the customer check the
 * signing SMS, and failure shows the server message.
 */
package com.brisara.traffic.pledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver

/**
 * 电子签约接口
 *
 */
class PledgeElectronicSignObserver(private val fragment: PledgeKindFragment) : RxObserver<HttpResult<Any>>(fragment){

    override fun onSuccess(t: HttpResult<Any>) {
        if (t.isSuccess()) {
            ToastUtils.show("请客户查收签约短信")
        } else {
            ToastUtils.show(t.message)
        }
    }

}
