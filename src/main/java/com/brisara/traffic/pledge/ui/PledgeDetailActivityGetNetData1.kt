/*
 * Replaces activity.pledge with the fetched Pledge before calling setDetail, so setDetail sees the
 * new value; a null result leaves the screen unchanged.
 */
package com.brisara.traffic.pledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.traffic.pledge.bean.Pledge

class PledgeDetailActivityGetNetData1(private val activity: PledgeDetailActivity) : RxObserver<Pledge>(activity, -100) {
    override fun onSuccess(t: Pledge?) {
        if (null != t) {
            activity.pledge = t
            activity.setDetail()
        }
    }
}
