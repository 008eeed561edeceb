/*
 * Chooses the next sign step from the material list response. A null or empty list opens the sign
 * remark dialog, a non-empty list opens the material dialog with that list, and a failed response
 * only shows the server message.
 */
package com.brisara.traffic.pledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.pledge.bean.MaterialInfo
import com.brisara.traffic.pledge.bean.Pledge

/**
 * 签收：有材料信息时弹材料对话框，否则弹备注对话框
 *
 */
class PledgeSignObserver(private val fragment: PledgeKindFragment, private val pledge: Pledge) : RxObserver<HttpResult<List<MaterialInfo>>>(fragment){

    override fun onSuccess(t: HttpResult<List<MaterialInfo>>) {
        if (t.isSuccess()) {
            if (t.data.isNullOrEmpty()) {
                fragment.popSignRemarkDialog(pledge.bn)
            } else {
                // The earlier isNullOrEmpty check has already ruled out null, so !! holds here.
                fragment.popSignMaterialInfoDialog(pledge.bn, t.data!!)
            }
        } else {
            ToastUtils.show(t.message)
        }
    }
}
