/*
 * Stores a loaded JiePledge on the activity, then has setJiePledgeDetail show it.
 */
package com.brisara.traffic.home.ui

import com.brisara.basic.network.RxObserver
import com.brisara.traffic.jiepledge.bean.JiePledge

class JiePledgeObserver(private val activity: InputOnlineActivity) : RxObserver<JiePledge>(activity, -100) {
    override fun onSuccess(t: JiePledge?) {
        // A null result is ignored, and mJiePledge stays unchanged.
        t?.let {
            activity.mJiePledge = t
            activity.setJiePledgeDetail()
        }
    }
}
