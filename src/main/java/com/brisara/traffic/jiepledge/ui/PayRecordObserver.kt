/*
 * Opens the payment record page using the first paylistUrl entry, with bn and the stored user's
 * access token as query parameters. It starts WebActivity with request code 200, not the 100 used
 * for paying. An empty list does nothing.
 */
package com.brisara.traffic.jiepledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.jiepledge.bean.PayUrl
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.main.ui.WebActivity

class PayRecordObserver(
    private val fragment: JiePledgeKindFragment,
    private val pledge: JiePledge?
) : RxObserver<PayUrl>(fragment) {
    override fun onSuccess(t: PayUrl) {
        if (t.paylistUrl.size > 0) {
            val user = SharePrefUtil.getObj("USER") as? User
            // A null pledge or a missing User writes the text "null" into the query.
            val url = StringBuilder()
                .append(t.paylistUrl[0])
                .append("?bn=")
                .append(pledge?.bn)
                .append("&token=")
                .append(user?.accessToken)
                .toString()

            WebActivity.startActivity(fragment, url, 200)
        }
    }
}
