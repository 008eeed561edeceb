/*
 * Callback given to fragment.selectAgentFunc by WaitSendDialog. When invoked, it hands the
 * dialog's name, mobile and address cells to fragment.selectAgent. The agent list it receives is
 * not used here.
 */
package com.brisara.traffic.pledge.ui

import com.brisara.traffic.jiepledge.bean.AgentBean

internal class WaitSendAgentSelect(private val fragment:PledgeKindFragment,
                                  private val dialog:WaitSendDialog):(List<AgentBean>)->Unit{
    override fun invoke(p1: List<AgentBean>) {
        fragment.selectAgent(dialog.cell_dealerFetchName,dialog.cell_dealerFetchMobile,dialog.cell_dealerFetchAddress)
    }

}
