/*
 * Puts the tag list returned by the request straight into the fragment's tagAdapter, replacing
 * whatever it held.
 */
package com.brisara.traffic.jiepledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.traffic.jiepledge.bean.DealTag

class DealTagObserver(
    private val fragment: JiePledgeKindFragment
) : RxObserver<List<DealTag>>(fragment, -1){
    override fun onSuccess(t: List<DealTag>?) {
        fragment.tagAdapter.replaceData(t)
    }
}
