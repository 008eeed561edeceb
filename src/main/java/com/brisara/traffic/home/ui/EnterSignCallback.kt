/*
 * Opens SignActivity for the current order.
 */
package com.brisara.traffic.home.ui

import com.brisara.traffic.online.SignActivity

class EnterSignCallback(private val activity: InputOnlineActivity) : () -> Unit {
    override fun invoke() {
        // Takes bn from mPledge, else from mJiePledge, else uses an empty string.
        val bn = activity.mPledge?.bn ?: activity.mJiePledge?.bn ?: ""
        SignActivity.enter(activity, bn, activity.isPledge())
    }
}
