/*
 * Stores a loaded Pledge on the activity, then calls setPledgeDetail. A null result changes
 * nothing.
 */
package com.brisara.traffic.home.ui

import com.brisara.basic.network.RxObserver
import com.brisara.traffic.pledge.bean.Pledge

class PledgeObserver(private val activity: InputOnlineActivity) : RxObserver<Pledge>(activity, 0) {
    override fun onSuccess(t: Pledge?) {
        t?.let {
            activity.mPledge = t
            activity.setPledgeDetail()
        }
    }
}
