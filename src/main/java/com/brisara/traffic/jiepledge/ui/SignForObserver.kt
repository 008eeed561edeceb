package com.brisara.traffic.jiepledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.main.TrafficEvent
import org.greenrobot.eventbus.EventBus

/**
 * @ClassName: SignForObserver
 * @Description: 签收、提交、保存结果
 */
class SignForObserver(
    private val activity: JiePledgeDetailActivity,
    private val operType: Int,//0为提交，1为保存
    private val signType: Int
) :
    RxObserver<HttpResult<*>>(activity) {

    override fun onSuccess(t: HttpResult<*>?) {
        // A null result throws here because of the !! assertion.
        if (t?.isSuccess!!) {
            // operType 0 submits or signs for, depending on signType (1 means submit); 1 saves.
            when (operType) {
                0 -> {
                    if (signType == 1) {
                        ToastUtils.show("提交成功")
                    } else {
                        ToastUtils.show("签收成功")
                    }
                }
                1 -> ToastUtils.show("保存成功")
            }
            // Posted only on success so listening pages reload the order state.
            EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
        } else {
            ToastUtils.show(t?.message)
        }
    }
}
