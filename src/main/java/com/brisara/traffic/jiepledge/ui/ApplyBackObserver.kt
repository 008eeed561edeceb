/*
 * Handles the reply to a return request: a successful result posts an order-state change, hides
 * both return controls and reloads progress through getNetData, whose observer then fetches the
 * return-button state again.
 */
package com.brisara.traffic.jiepledge.ui

import android.view.View
import android.widget.TextView

import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.R
import com.brisara.traffic.main.TrafficEvent

import org.greenrobot.eventbus.EventBus

class ApplyBackObserver(private val activity: JieProgressActivity) : RxObserver<HttpResult<*>>(activity) {
    override fun onSuccess(t: HttpResult<*>?) {
        // A null or unsuccessful result changes nothing, and no event is posted.
        if (t?.isSuccess == true) {
            //通知订单状态变化
            EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
            activity.findViewById<TextView>(R.id.tv_apply_back).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_back_status).visibility = View.GONE
            activity.getNetData()
        }
    }
}
