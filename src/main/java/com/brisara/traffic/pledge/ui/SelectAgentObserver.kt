/*
 * Receives the agent list and appends it to the fragment's agentByUserCode. A non-empty list then
 * goes to the callback, and an empty list shows a toast instead.
 */
package com.brisara.traffic.pledge.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.jiepledge.bean.AgentBean

class SelectAgentObserver (private val fragment:PledgeKindFragment,
                                   val func:(List<AgentBean>)->Unit):RxObserver<List<AgentBean>> (fragment){
    override fun onSuccess(t: List<AgentBean>) {
        fragment.agentByUserCode.addAll(t)
        if (t.isNotEmpty()){
            func.invoke(t)
        }else
            ToastUtils.show("暂无邮寄联系人")
    }
}
