/*
 * Receives the detail request's result. A non-null result is stored as the activity's
 * currentJiePledge and then rendered with setDetail. A null result is ignored.
 */
package com.brisara.traffic.jiepledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.traffic.jiepledge.bean.JiePledge

/**
 * @ClassName: JiePledgeDetailObserver
 * @Description: 接收解押单详情网络结果
 */
class JiePledgeDetailObserver(private val activity: JiePledgeDetailActivity) :
    RxObserver<JiePledge>(activity, -100) {

    override fun onSuccess(t: JiePledge?) {
        t?.let {
            activity.currentJiePledge = t
            activity.setDetail(t)
        }
    }
}
