/*
 * Replaces the fragment's tag adapter contents with the fetched deal tag list, passing a null
 * result to replaceData unchanged.
 */
package com.brisara.traffic.pledge.ui

import com.brisara.basic.network.RxObserver
import com.brisara.traffic.jiepledge.bean.DealTag

/**
 * 标签列表
 *
 */
class PledgeTagListObserver(private val fragment: PledgeKindFragment):RxObserver<List<DealTag>>(fragment,-1) {

    override fun onSuccess(t: List<DealTag>?) {
        fragment.tagAdapter.replaceData(t)
    }

}
