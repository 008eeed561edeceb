/*
 * Reports a remark save. A successful HttpResult shows a success toast, and otherwise the server
 * message or a fallback text is shown, including when the result is null.
 */
package com.brisara.traffic.pledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver

class SaveRemarkObserver (fragment: PledgeKindFragment) : RxObserver<HttpResult<*>>(fragment,0){
    override fun onSuccess(t: HttpResult<*>?) {
        if (t != null  && t.isSuccess)
            ToastUtils.show("操作成功")
        else
            ToastUtils.show(t?.message?:"后台错误")
    }
}
