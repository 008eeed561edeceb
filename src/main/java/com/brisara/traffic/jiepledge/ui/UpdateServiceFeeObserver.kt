package com.brisara.traffic.jiepledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseView

/**
 * @ClassName: UpdateServiceFeeObserver
 * @Description: 修改服务费 (the list fragment and the detail page)
 */
class UpdateServiceFeeObserver(view: BaseView, private val func: () -> Unit) :
    RxObserver<HttpResult<*>>(view) {
    /**
     * Success only runs the callback. The caller decides what to refresh. Otherwise the server
     * message is shown.
     */
    override fun onSuccess(t: HttpResult<*>) {
        if (t.isSuccess) {
            func.invoke()
        } else {
            ToastUtils.show(t.message)
        }
    }
}
