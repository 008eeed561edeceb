/*
 * Opens the payment web page. It builds a url from the first indexUrl entry, with city, customer
 * name, loan number, bn, access token and pay region code as query parameters. It then starts
 * WebActivity with request code 100. An empty indexUrl does nothing.
 */
package com.brisara.traffic.jiepledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.basic.utils.MyLog
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.jiepledge.bean.PayUrl
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.main.ui.WebActivity

class PayGoObserver(
    private val fragment: JiePledgeKindFragment,
    private val pledge: JiePledge?
) : RxObserver<PayUrl>(fragment) {
    override fun onSuccess(t: PayUrl) {
        if (t.indexUrl.size > 0) {
            val user = SharePrefUtil.getObj("USER") as? User
            // When a value is null, city and payRegionCode become empty strings. customerName,
            // workOrde, bn and token are written as the text "null" by StringBuilder.append.
            val url = StringBuilder()
                .append(t.indexUrl[0])
                .append("?city=")
                .append(pledge?.loanInfo?.loanVehicle?.guessCity?:"")
                .append("&customerName=")
                .append(pledge?.loanInfo?.customerName)
                .append("&workOrde=")
                .append(pledge?.loanInfo?.loanNo)
                .append("&bn=")
                .append(pledge?.bn)
                .append("&token=")
                .append(user?.accessToken)
                .append("&payRegionCode=")
                .append(pledge?.payRegionCode ?: "")
                .toString()

            // the full url carries the access token, so only its base is logged
            MyLog.d("pay url: ${t.indexUrl[0]}")
            WebActivity.startActivity(fragment, url, 100)
        }
    }
}
