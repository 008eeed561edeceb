/*
 * Clears the three SYR_DLR agent annexes on the activity when invoked as a no-argument callback.
 */
package com.brisara.traffic.home.ui

class ClearAgentAnnexesCallback(private val activity: InputOnlineActivity) : () -> Unit {
    override fun invoke() {
        activity.clearAgentAnnex("SYR_DLR_ID_FRONT")
        activity.clearAgentAnnex("SYR_DLR_ID_BACK")
        activity.clearAgentAnnex("SYR_DLR_XCZ")
    }
}
