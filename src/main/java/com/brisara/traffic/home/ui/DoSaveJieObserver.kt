/*
 * Handles the result of a save request for a JiePledge order. A successful result runs func if one
 * was given. Otherwise it posts JieOrderStateChange on EventBus and finishes the activity. A
 * failed result toasts the server message.
 */
package com.brisara.traffic.home.ui

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.view.FormItemCell
import com.brisara.traffic.main.TrafficEvent
import org.greenrobot.eventbus.EventBus

class DoSaveJieObserver(
    private val activity: InputOnlineActivity,
    private val func: (() -> Unit)?
) : RxObserver<HttpResult<*>>(activity) {
    override fun onSuccess(t: HttpResult<*>) {
        if (t.isSuccess) {
            // A given func replaces both the event post and finish(), so the activity is not
            // closed here.
            if (func != null) {
                func.invoke()
            } else {
                EventBus.getDefault()
                    .post(TrafficEvent.JieOrderStateChange())
                activity.finish()
            }
        } else {
            ToastUtils.show(t.message)
        }
    }

    override fun onErrorr(throwable: Throwable?, error: String?) {
        super.onErrorr(throwable, error)
        // After the base error handling, refills cell_carType with the activity's carTypeDatas.
        activity.findViewById<FormItemCell>(R.id.cell_carType).setItem(activity.carTypeDatas)
    }
}
