/*
 * Fills the pledge list for a filter query and shares paging state with the fragment. Page 1
 * replaces the rows, later pages append to them, and each success advances fragment.page. Errors
 * go to the base handler and then mark the refresh layout as failed.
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
class PledgeMortgageFilterObserver(private val fragment: PledgeKindFragment, flag: Int) : RxObserver<Record<Pledge>>(fragment,flag) {

    override fun onSuccess(t: Record<Pledge>?) {
        // The caller must reset page to 1 for a fresh query. For example, after page 1 loads, page
        // becomes 2 and the next result appends.
        if (fragment.page == 1) {
            fragment.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)?.replaceData(t?.records)
        } else {
            fragment.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)?.addData(t?.records)
        }
        fragment.page += 1
    }

    override fun onErrorr(throwable: Throwable?, error: String?) {
        super.onErrorr(throwable, error)
        // Here the view lookup has no safe call, unlike in onSuccess. Page is not advanced, so a
        // repeated request asks for the same page again.
        fragment.requireView().findViewById<RefreshLayout>(R.id.refresh_layout).error()
    }
}
