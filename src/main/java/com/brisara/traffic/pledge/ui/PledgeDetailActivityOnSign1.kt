/*
 * Handles the material lookup made before signing. A successful but null or empty list opens the
 * remark dialog, while a non-empty list opens the material dialog with that list. A failure shows
 * the server message. Both dialogs receive the pledge's bn.
 */
package com.brisara.traffic.pledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.pledge.bean.MaterialInfo
import com.brisara.traffic.pledge.bean.Pledge

class PledgeDetailActivityOnSign1(private val activity: PledgeDetailActivity, private val pledge: Pledge) : RxObserver<HttpResult<MutableList<MaterialInfo>?>>(activity) {
    override fun onSuccess(t: HttpResult<MutableList<MaterialInfo>?>) {
        if (t.isSuccess) {
            val list = t.data

            if (list == null || list.isEmpty()) {
                activity.popSignRemarkDialog(pledge.bn)
            } else {
                activity.popSignMaterialInfoDialog(pledge.bn, list)
            }

        } else {
            ToastUtils.show(t.message)
        }
    }
}
