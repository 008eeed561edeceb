/*
 * Always replaces the list with the returned records and then advances fragment.page, passing -100
 * to RxObserver. Unlike the paged list observers, it never appends and adds no error handling.
 */
package com.brisara.traffic.jiepledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.basic.view.RefreshLayout
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.main.bean.Record

class NetDataObserver(
    private val fragment: JiePledgeKindFragment
) : RxObserver<Record<JiePledge>>(fragment, -100){
    override fun onSuccess(t: Record<JiePledge>?) {
        fragment.view!!.findViewById<RefreshLayout>(R.id.refresh_layout)?.replaceData(t?.records)
        fragment.page++
    }
}
