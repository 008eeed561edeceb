/*
 * Lists pledge orders queried with imageToBeAdded set to 0 and pages them through a RefreshLayout,
 * with PledgeOverTimeAdapter supplying the rows. getNetData, pull-to-refresh and
 * PledgeOrderStateChange events all reset page to 1 and reload, while load-more requests the
 * current page. Of the adapter's option callbacks, only onCallPhone does anything here: it opens
 * the dialer.
 */
package com.brisara.traffic.home.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.Navigation
import com.brisara.basic.view.RefreshLayout
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.adapter.PledgeOverTimeAdapter
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.Record
import com.brisara.traffic.pledge.bean.Pledge

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 待补推列表
 */
class ImgRePushActivtiy : BaseActivity(), RefreshLayout.OnRefreshLoadListener,
    PledgeOverTimeAdapter.OnOptionListener {
    companion object {
        fun enter(context: Context) {
            context.startActivity(Intent(context, ImgRePushActivtiy::class.java))
        }
    }

    override fun onNeedEventbus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_img_re_push_activtiy
    }

    /**
     * Only a successful response advances page, so the first reload after an error asks for the
     * same page again.
     */
    internal var page = 1
    private var size = 10

    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation).title("待补推列表").left(true)
        // The adapter receives the string "0" and a null third argument, and this activity acts as
        // its option listener.
        pledgeAdapter = PledgeOverTimeAdapter(this, "0", null, this)
        findViewById<RefreshLayout>(R.id.refresh_layout).setAdapter(pledgeAdapter)

        findViewById<RefreshLayout>(R.id.refresh_layout).setOnRefreshLoadListener(this)
    }

    override fun getNetData() {
        page = 1
        imgRePushPage()
    }

    /**
     * The request body takes page at call time, and onSuccess reads page again to decide between
     * replacing and appending. Example: page 1 succeeds, the rows are replaced and page becomes 2;
     * a load-more then appends page 2 and page becomes 3.
     */
    private fun imgRePushPage() {
        Requestt.request(
            Api.getDefaultService().getMortgageList(
                BodyCreater.getInstance()
                    .put("page", page)
                    .put("size", size)
                    .put("imageToBeAdded", 0)
                    .create()
            )
        ).subscribe(object :
            RxObserver<Record<Pledge>?>(this, if (page == 1) 1 else -1) {
            override fun onSuccess(t: Record<Pledge>?) {
                if (page == 1) {
                    findViewById<RefreshLayout>(R.id.refresh_layout)?.replaceData(t?.records)
                } else {
                    findViewById<RefreshLayout>(R.id.refresh_layout)
                        ?.addData(t?.records)
                }
                // finishRefresh runs after both the replace and the append branch, so the refresh
                // indicator ends whichever page came back.
                findViewById<RefreshLayout>(R.id.refresh_layout).finishRefresh()
                page++
            }

            override fun onErrorr(throwable: Throwable?, error: String?) {
                super.onErrorr(throwable, error)
                // The error state is shown, page stays the same, and the next load-more repeats
                // the request.
                findViewById<RefreshLayout>(R.id.refresh_layout).error()
            }
        })
    }

    override fun onRefresh() {
        getNetData()
    }


    private lateinit var pledgeAdapter: PledgeOverTimeAdapter

    override fun onLoadMore() {
        imgRePushPage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateList(e: TrafficEvent.PledgeOrderStateChange) {
        getNetData()
    }

    override fun onCallPhone(phone: String?) {
        // ACTION_DIAL opens the dialer with the number filled in, and the user still has to place
        // the call.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    override fun onCheckIn(orderItem: Pledge?) {
    }

    override fun onSign(orderItem: Pledge?) {
    }

    override fun onTransferOrderRcd(orderItem: Pledge?) {
    }

    override fun onTransferOrder(orderItem: Pledge?) {
    }

    override fun onMail(orderItem: Pledge?) {
    }

    override fun onBackOrder(orderItem: Pledge?) {
    }

    override fun onCarRegisterUp(orderItem: Pledge?) {
    }

    override fun onCarRegisterReplenishUp(orderItem: Pledge?) {
    }

    override fun onAcceptUp(orderItem: Pledge?) {
    }
}
