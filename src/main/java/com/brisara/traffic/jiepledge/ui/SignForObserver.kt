/*
 * Handles the server result of sign, submit and save requests. On success, a toast is picked from
 * operType and signType, then the list is refreshed. A Fragment caller auto-refreshes its own
 * refresh_layout. Any other caller posts a JieOrderStateChange event instead. On failure, the
 * server message is shown.
 */
package com.brisara.traffic.jiepledge.ui

import androidx.fragment.app.Fragment
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseView
import com.brisara.basic.view.RefreshLayout
import com.brisara.traffic.R
import com.brisara.traffic.main.TrafficEvent
import org.greenrobot.eventbus.EventBus

/**
 * @ClassName: SignForObserver
 * @Description: 签收、提交、保存结果 (the list fragment and the detail page)
 */
class SignForObserver(
    private val view: BaseView,
    private val operType: Int,//0签收/提交 1保存
    private val signType: Int//1提交 其他签收
) :
    RxObserver<HttpResult<*>>(view) {
    override fun onSuccess(t: HttpResult<*>?) {
        // For example, operType 0 with signType 1 shows the submit toast, while signType 2 shows
        // the sign toast. operType 1 shows the save toast whatever signType is.
        if (t?.isSuccess!!) {
            // Any operType other than 0 or 1 shows no toast but still refreshes.
            if (operType == 0) {
                if (signType == 1) {
                    ToastUtils.show("提交成功")
                } else {
                    ToastUtils.show("签收成功")
                }
            } else if (operType == 1) {
                ToastUtils.show("保存成功")
            }
            if (view is Fragment) {
                // The fragment's view must exist and contain refresh_layout.
                view.view!!.findViewById<RefreshLayout>(R.id.refresh_layout).autoRefresh()
            } else {
                // Non-fragment callers, such as the detail page, rely on subscribers of this event
                // to refresh.
                EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
            }
        } else {
            ToastUtils.show(t.message)
        }
    }
}
