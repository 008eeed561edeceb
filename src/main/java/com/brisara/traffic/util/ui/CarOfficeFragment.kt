/*
 * Shows a paged, refreshable list of car-office records in a RefreshLayout, with the row layout
 * chosen from the "type" argument given to newInstance. A refresh resets page to 1 and reloads,
 * and load-more fetches the current page. Each success either replaces or appends records and then
 * advances page. Tapping an item's update action opens UpDataCarOfficeActivity for a result
 * through the host activity.
 */
package com.brisara.traffic.util.ui

import android.content.Intent
import android.os.Bundle

import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.RefreshLayout
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.bean.Record
import com.brisara.traffic.util.adapter.CarOfficeAdapter
import com.brisara.traffic.util.bean.CarOfficePage

import kotlinx.android.synthetic.main.fragment_beian.*

class CarOfficeFragment : BaseFragment(), RefreshLayout.OnRefreshLoadListener,
    CarOfficeAdapter.OnClickUpDataListener {
    // Next page to request; reset to 1 by onRefresh and advanced after each success, e.g. a
    // refresh loads page 1 and leaves 2, so the next load-more asks for page 2 and leaves 3.
    private var page: Int = 1
    private val size: Int = 10
    // Optional filter sent with every request; null until setDealerName is called.
    private var dealerName: String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_beian
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        val type = arguments?.getString("type")
        // Any type other than the two listed, including a missing argument, falls back to the
        // third layout.
        val layoutId =
            when (type) {
                "beian" -> {
                    R.layout.item_office_beian
                }
                "diya" -> {
                    R.layout.item_office_diya
                }
                else -> {
                    R.layout.item_office_jieya
                }
            }
        refresh_layout.adapter = CarOfficeAdapter(mContext, layoutId, type, null, this)
        refresh_layout.setOnRefreshLoadListener(this)
        refresh_layout.autoRefresh()
    }


    override fun getNetData() {

    }

    override fun onLoadMore() {
        getCarOffices()
    }

    override fun onRefresh() {
        page = 1
        getCarOffices()
    }

    private fun getCarOffices() {
        Requestt.request(
            Api.getDefaultService().getPageCarOffices(
                BodyCreater.getInstance().put("page", page).put("size", size)
                    .put("dealerName", dealerName).create()
            )
        ).subscribe(object : RxObserver<Record<CarOfficePage?>>(
            this, if (page == 1) {
                1
            } else {
                -1
            }
        ) {
            override fun onSuccess(t: Record<CarOfficePage?>?) {
                if (page == 1) {
                    refresh_layout?.replaceData(t?.records)
                } else {
                    refresh_layout?.addData(t?.records)
                }
                page++
            }

            override fun onErrorr(throwable: Throwable?, error: String?) {
                super.onErrorr(throwable, error)
                // page is not advanced on failure, so the next attempt asks for the same page.
                refresh_layout.error()
            }
        })
    }

    fun setDealerName(dealerName: String?) {
        this.dealerName = dealerName
        // Reloads with the new filter using the same call onCreatee uses to start the first load.
        refresh_layout.autoRefresh()
    }


    override fun onEndLoading(loadingType: Int, error: String?) {
        super.onEndLoading(loadingType, error)
        if (loadingType == 1) {
            refresh_layout.finishRefresh()
        }
    }

    override fun clickUpData(carOfficePage: CarOfficePage?, currIndex: Int) {
        // Started on the host activity with request code 100, so the result goes to the activity
        // rather than this fragment; the item and its index travel as extras.
        activity?.startActivityForResult(Intent(mContext, UpDataCarOfficeActivity::class.java)
            .putExtra("carOfficePage", carOfficePage).putExtra("currentIndex", currIndex), 100)
    }
    companion object {
        fun newInstance(type: String): CarOfficeFragment {
            val carOfficeFragment = CarOfficeFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            carOfficeFragment.arguments = bundle
            return carOfficeFragment
        }
    }
}
