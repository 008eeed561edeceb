/*
 * Syncs the DYQR agent annexes with an AgentBean's idFront, idBack and xcz. A non-empty value
 * updates its annex, and an empty or null one clears it.
 */
package com.brisara.traffic.home.ui

import android.text.TextUtils
import com.brisara.traffic.jiepledge.bean.AgentBean

class UpdateAgentCwAnnexesCallback(
    private val bean: AgentBean,
    private val activity: InputOnlineActivity
) : () -> Unit {
    override fun invoke() {
        if (!TextUtils.isEmpty(bean.idFront)) {
            activity.updateAgentAnnex("DYQR_DLR_ID_FRONT", bean.idFront)
        } else {
            activity.clearAgentAnnex("DYQR_DLR_ID_FRONT")
        }
        if (!TextUtils.isEmpty(bean.idBack)) {
            activity.updateAgentAnnex("DYQR_DLR_ID_BACK", bean.idBack)
        } else {
            activity.clearAgentAnnex("DYQR_DLR_ID_BACK")
        }
        if (!TextUtils.isEmpty(bean.xcz)) {
            // The xcz photo uses the key DYQR_DLS_XCZ for both the update and the clear.
            activity.updateAgentAnnex("DYQR_DLS_XCZ", bean.xcz)
        } else {
            activity.clearAgentAnnex("DYQR_DLS_XCZ")
        }
    }
}
