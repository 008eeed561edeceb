/*
 * Loads one page of the filtered order list into the fragment's RefreshLayout, replacing or
 * appending records, then advances the fragment's page counter. A failure marks the layout as
 * errored after the base handling runs.
 */
package com.brisara.traffic.jiepledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.basic.view.RefreshLayout
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.main.bean.Record

class GetFilterJieListObserver(
    private val fragment: JiePledgeKindFragment,
    page: Int
) : RxObserver<Record<JiePledge>>(fragment, page){
    override fun onSuccess(t: Record<JiePledge>?) {
        // The choice reads fragment.page, not the constructor's page argument: page 1 replaces the
        // list, page 3 appends to it.
        if(fragment.page == 1){
            fragment.view!!.findViewById<RefreshLayout>(R.id.refresh_layout)?.replaceData(t?.records)
        }else{
            fragment.view!!.findViewById<RefreshLayout>(R.id.refresh_layout)?.addData(t?.records)
        }
        // The page advances only here, so an error leaves it unchanged.
        fragment.page++
    }

    override fun onErrorr(throwable: Throwable, error: String) {
        super.onErrorr(throwable, error)
        fragment.view!!.findViewById<RefreshLayout>(R.id.refresh_layout).error()
    }
}
