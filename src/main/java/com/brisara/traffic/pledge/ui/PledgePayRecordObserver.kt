/*
 * Opens the payment record page in WebActivity with request code 200. It appends the pledge bn and
 * the stored user's access token to the first paylistUrl entry.
 */
package com.brisara.traffic.pledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.traffic.jiepledge.bean.PayUrl
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.main.ui.WebActivity
import com.brisara.traffic.pledge.bean.Pledge

/**
 * 付款记录接口
 *
 */
class PledgePayRecordObserver(private val fragment: PledgeKindFragment, private val pledge: Pledge?) : RxObserver<PayUrl>(fragment){

    override fun onSuccess(t: PayUrl?) {
        // A null result fails at the !! check, and an empty list opens nothing.
        if (t!!.paylistUrl.size > 0) {
            val user = SharePrefUtil.getObj("USER") as? User
            val buffer = StringBuilder().append(t.paylistUrl!![0])
            // A missing pledge or user puts the text null into the query.
            buffer.append("?bn=").append(pledge?.bn).append("&token=").append(user?.accessToken)
            WebActivity.startActivity(fragment, buffer.toString(), 200)
        }
    }

}
