/*
 * Ignores the given agent list and only calls selectAgentCw on the activity.
 */
package com.brisara.traffic.home.ui

import com.brisara.traffic.jiepledge.bean.AgentBean

class SelectAgentCwCallback(private val activity: InputOnlineActivity) : (List<AgentBean>) -> Unit {
    override fun invoke(it: List<AgentBean>) {
        activity.selectAgentCw()
    }
}
