/*
 * Ignores the agent list it receives and calls the activity's selectAgent.
 */
package com.brisara.traffic.home.ui

import com.brisara.traffic.jiepledge.bean.AgentBean

class SelectAgentCallback(private val activity: InputOnlineActivity) : (List<AgentBean>) -> Unit {
    override fun invoke(it: List<AgentBean>) {
        activity.selectAgent()
    }
}
