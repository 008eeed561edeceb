/*
 * Refreshes only the annex list of the current JiePledge from a reload. It then runs the optional
 * func and redraws upImageFragment with the new annexes.
 */
package com.brisara.traffic.home.ui

import com.brisara.basic.network.RxObserver
import com.brisara.traffic.jiepledge.bean.JiePledge

class UpdateAnnexJieObserver(
    private val activity: InputOnlineActivity,
    private val func: (() -> Unit)?
) : RxObserver<JiePledge>(activity, -100) {
    override fun onSuccess(t: JiePledge?) {
        t?.let {
            activity.mJiePledge?.orderAnnexs = it.orderAnnexs
            // func runs before the fragment is reconfigured.
            func?.invoke()
            activity.upImageFragment.setImageConfig(
                activity.canEditImageConfig,
                activity.mJiePledge?.orderAnnexs,
                activity.canEdit
            )
        }
    }
}
