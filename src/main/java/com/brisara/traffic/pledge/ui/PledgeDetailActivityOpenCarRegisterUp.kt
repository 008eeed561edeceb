/*
 * Opens CarRegisterUpActivity with activity.pledge as the "pledge" extra, read at invoke time so
 * the latest loaded pledge is passed.
 */
package com.brisara.traffic.pledge.ui

import android.content.Intent

class PledgeDetailActivityOpenCarRegisterUp(private val activity: PledgeDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, CarRegisterUpActivity::class.java).putExtra("pledge", activity.pledge))
    }
}
