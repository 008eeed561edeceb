/*
 * Opens the payment page in WebActivity with request code 100. The URL is built from the first
 * indexUrl entry, the pledge's loan and order fields, and the access token of the user stored
 * under USER in SharePrefUtil.
 */
package com.brisara.traffic.pledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.basic.utils.MyLog
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.traffic.jiepledge.bean.PayUrl
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.main.ui.WebActivity
import com.brisara.traffic.pledge.bean.Pledge

/**
 * 去付款接口
 *
 */
class PledgePayGoObserver(private val fragment: PledgeKindFragment, private val pledge: Pledge?) : RxObserver<PayUrl>(fragment){

    override fun onSuccess(t: PayUrl?) {
        // The result must not be null. An empty indexUrl list opens nothing.
        if (t!!.indexUrl.size > 0) {
            // The safe cast gives null if no stored User exists, and the token is then appended as
            // the text null.
            val user = SharePrefUtil.getObj("USER") as? User
            val buffer = StringBuilder().append(t.indexUrl!![0])
            // city and payRegionCode fall back to empty text. customerName, loanNo and bn are
            // appended as given, so a missing value becomes the text null.
            buffer.append("?city=").append(pledge?.loanInfo?.loanVehicle?.guessCity ?: "")
                    .append("&customerName=").append(pledge?.loanInfo?.customerName)
                    .append("&workOrde=").append(pledge?.loanInfo?.loanNo)
                    .append("&bn=").append(pledge?.bn)
                    .append("&token=").append(user?.accessToken)
                    .append("&payRegionCode=").append(pledge?.payRegionCode ?: "")
            // Only the base URL is logged, not the query that holds the token.
            MyLog.d("pay url: " + t.indexUrl!![0])
            WebActivity.startActivity(fragment, buffer.toString(), 100)
        }
    }

}
