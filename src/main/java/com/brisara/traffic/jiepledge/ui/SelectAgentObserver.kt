/*
 * Stores received agents on the fragment and passes non-empty lists to the callback; empty lists
 * only toast.
 */
package com.brisara.traffic.jiepledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.jiepledge.bean.AgentBean

class SelectAgentObserver(private val fragment: JiePledgeKindFragment, private val func: (List<AgentBean>) -> Unit) :
    RxObserver<List<AgentBean>>(fragment) {
    override fun onSuccess(list: List<AgentBean>) {
        // Appends; it does not clear earlier entries itself.
        fragment.agentByUserCode.addAll(list)
        if (list.isNotEmpty()) {
            func.invoke(list)
        } else ToastUtils.show("暂无邮寄联系人")
    }
}
