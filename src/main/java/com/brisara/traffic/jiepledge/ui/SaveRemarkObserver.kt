/*
 * Reports a request outcome by toast.
 */
package com.brisara.traffic.jiepledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver

class SaveRemarkObserver(fragment: JiePledgeKindFragment) :
    RxObserver<HttpResult<*>?>(fragment, 0) {
    override fun onSuccess(t: HttpResult<*>?) {
        // Null or unsuccessful results show the server message, or fixed fallback text when there
        // is none.
        if (t?.isSuccess() == true) ToastUtils.show("操作成功")
        else ToastUtils.show(t?.message ?: "后台错误")
    }
}
