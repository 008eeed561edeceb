/*
 * Syncs the three SYR_DLR agent annexes with a chosen AgentBean. Each non-empty photo field
 * updates its annex, and each empty one clears it.
 */
package com.brisara.traffic.home.ui

import android.text.TextUtils
import com.brisara.traffic.jiepledge.bean.AgentBean

class UpdateAgentAnnexesCallback(
    private val bean: AgentBean,
    private val activity: InputOnlineActivity
) : () -> Unit {
    override fun invoke() {
        // TextUtils.isEmpty treats null and "" alike, so a missing idFront clears the earlier
        // photo.
        if (!TextUtils.isEmpty(bean.idFront)) {
            activity.updateAgentAnnex("SYR_DLR_ID_FRONT", bean.idFront)
        } else {
            activity.clearAgentAnnex("SYR_DLR_ID_FRONT")
        }
        if (!TextUtils.isEmpty(bean.idBack)) {
            activity.updateAgentAnnex("SYR_DLR_ID_BACK", bean.idBack)
        } else {
            activity.clearAgentAnnex("SYR_DLR_ID_BACK")
        }
        if (!TextUtils.isEmpty(bean.xcz)) {
            activity.updateAgentAnnex("SYR_DLR_XCZ", bean.xcz)
        } else {
            activity.clearAgentAnnex("SYR_DLR_XCZ")
        }
    }
}
