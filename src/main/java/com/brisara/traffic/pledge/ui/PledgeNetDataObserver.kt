/*
 * Loads a pledge list that always replaces the current rows, whatever the page is. It then
 * advances fragment.page in the same way as the paged list observers.
 */
package com.brisara.traffic.pledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.basic.view.RefreshLayout
import com.brisara.traffic.R
import com.brisara.traffic.main.bean.Record
import com.brisara.traffic.pledge.bean.Pledge

/**
 * 押贷列表查询结果
 *
 */
class PledgeNetDataObserver(private val fragment: PledgeKindFragment) : RxObserver<Record<Pledge>>(fragment, -100) {

    override fun onSuccess(t: Record<Pledge>?) {
        fragment.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)?.replaceData(t?.records)
        // There is no onErrorr override, so a failure does not mark the refresh layout as errored.
        fragment.page += 1
    }
}
