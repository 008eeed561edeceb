/*
 * Handles an agent list response: stores it on the activity, then hands a non-empty list to func
 * or shows a toast when it is empty.
 */
package com.brisara.traffic.home.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.jiepledge.bean.AgentBean

class AgentListObserver(
    private val activity: InputOnlineActivity,
    private val func: (List<AgentBean>) -> Unit
) : RxObserver<List<AgentBean>>(activity) {
    override fun onSuccess(t: List<AgentBean>) {
        // Appended before the empty check, so repeated calls add to the entries already there.
        activity.agentByUserCode.addAll(t)
        if (t.isNotEmpty()) {
            func.invoke(t)
        } else {
            ToastUtils.show("暂无代办人")
        }
    }
}
