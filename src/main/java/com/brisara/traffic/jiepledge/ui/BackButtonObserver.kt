/*
 * Maps the back-status code returned by getBackStatus to which of the two return controls the
 * progress screen shows.
 */
package com.brisara.traffic.jiepledge.ui

import android.view.View
import android.widget.TextView

import com.brisara.basic.network.RxObserver
import com.brisara.traffic.R

class BackButtonObserver(private val activity: JieProgressActivity) : RxObserver<Int>(activity) {
    override fun onSuccess(t: Int) {
        // Both controls are hidden first, so each code starts from the same state: 0 shows the
        // apply button, 1 shows the status text, and 2 or any other value leaves both hidden.
        activity.findViewById<TextView>(R.id.tv_apply_back).visibility = View.GONE
        activity.findViewById<TextView>(R.id.tv_back_status).visibility = View.GONE
        when (t) {
            0 -> {// 显示申请退回
                activity.findViewById<TextView>(R.id.tv_apply_back).visibility = View.VISIBLE
            }
            1 -> {// 显示退回状态
                activity.findViewById<TextView>(R.id.tv_back_status).visibility = View.VISIBLE
            }
            2 -> {
                activity.findViewById<TextView>(R.id.tv_apply_back).visibility = View.GONE
                activity.findViewById<TextView>(R.id.tv_back_status).visibility = View.GONE
            }
        }
    }
}
