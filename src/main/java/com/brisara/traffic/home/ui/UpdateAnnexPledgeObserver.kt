/*
 * Copies the reloaded Pledge's orderAnnexs into mPledge, runs func, then reconfigures
 * upImageFragment. A null result does nothing.
 */
package com.brisara.traffic.home.ui

import com.brisara.basic.network.RxObserver
import com.brisara.traffic.pledge.bean.Pledge

class UpdateAnnexPledgeObserver(
    private val activity: InputOnlineActivity,
    private val func: () -> Unit
) : RxObserver<Pledge>(activity, 0) {
    override fun onSuccess(t: Pledge?) {
        t?.let {
            // If mPledge is null the copy is skipped, but func and the redraw still run.
            activity.mPledge?.orderAnnexs = it.orderAnnexs
            func.invoke()
            activity.upImageFragment.setImageConfig(
                activity.canEditImageConfig,
                activity.mPledge?.orderAnnexs,
                activity.canEdit
            )
        }
    }
}
