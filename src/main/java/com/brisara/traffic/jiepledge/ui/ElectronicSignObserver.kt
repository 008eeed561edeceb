/*
 * Reports an electronic-sign request's outcome: success asks the user to have the customer check
 * the signing SMS, failure shows the server's message.
 */
package com.brisara.traffic.jiepledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver

class ElectronicSignObserver(
    private val fragment: JiePledgeKindFragment
) : RxObserver<HttpResult<Any>>(fragment) {
    override fun onSuccess(t: HttpResult<Any>) {
        if (t.isSuccess) {
            ToastUtils.show("请客户查收签约短信")
        } else {
            ToastUtils.show(t.message)
        }
    }
}
