package com.brisara.traffic.jiepledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver

/**
 * @ClassName: UpdateServiceFeeObserver
 * @Description: 修改服务费
 */
class UpdateServiceFeeObserver(private val activity: JiePledgeDetailActivity,private val func: ()->Unit) :
    RxObserver<HttpResult<*>>(activity) {

    /**
     * Non-null parameter: func runs only when the server reports success, otherwise the server
     * message is shown.
     */
    override fun onSuccess(t: HttpResult<*>) {
        if(t.isSuccess){
            func()
        }else{
            ToastUtils.show(t.message)
        }
    }
}
