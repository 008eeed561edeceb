/*
 * Loads one tab of feedback work orders into a paged RefreshLayout, filtered by the status code
 * passed to newInstance. getNetData and pull-to-refresh reset page to 1 and call queryData.
 * Load-more calls queryData with the current page, and each successful response either replaces or
 * appends rows, then advances page. Row actions from FeedBackKindAdapter come back through the
 * OnFeedBackOptionListener callbacks: dialing, sending a receipt through a confirm dialog, or
 * opening receipt records. A successful receipt posts ReceiptOrderChange, which this class
 * subscribes to so it can auto-refresh.
 */
package com.brisara.traffic.home.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.ConfirmDialog
import com.brisara.basic.view.RefreshLayout
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.adapter.FeedBackKindAdapter
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.Record
import com.brisara.traffic.pledge.bean.Pledge

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedBackListFragment : BaseFragment(), RefreshLayout.OnRefreshLoadListener,
    OnFeedBackOptionListener {

    //00待反馈  01 已反馈
    private var feedBackStatus: String = "00"

    /**
     * This is the next page to request. It starts at 1 and only onSuccess advances it, so a failed
     * request leaves it unchanged and the next load-more asks for the same page again.
     */
    internal var page = 1
    private var size = 10

    companion object {
        @JvmStatic
        fun newInstance(feedBackStatus: String): FeedBackListFragment {
            val fragment = FeedBackListFragment()
            val bundle = Bundle()
            bundle.putString("feedBackStatus", feedBackStatus)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_feedback
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        // If the argument is missing, the status becomes an empty string, and that empty string is
        // still sent as the feedBackStatus filter.
        feedBackStatus = arguments?.getString("feedBackStatus", "") ?: ""

        feedBackKindAdapter = FeedBackKindAdapter(mContext, feedBackStatus, { _, _, _ -> }, this)
        requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
            .setAdapter(feedBackKindAdapter)
        requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
            .setOnRefreshLoadListener(this)
        requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
            .setEmptyContent("暂无数据")
    }

    override fun getNetData() {
        page = 1
        queryData()
    }

    private lateinit var feedBackKindAdapter: FeedBackKindAdapter
    /**
     * page is read twice, once to build the request body and again in onSuccess to choose between
     * replacing and appending. Example: a refresh sets page to 1; on success the rows are replaced
     * and page becomes 2; a load-more then requests page 2, appends it, and page becomes 3.
     */
    private fun queryData() {
        val creater = BodyCreater.getInstance()
            .put("page", page)
            .put("size", size).put("feedBackStatus", feedBackStatus)
        Requestt.request(Api.getDefaultService().feedBackPage(creater.create())).subscribe(object :
            RxObserver<Record<Pledge>>(this, if (page == 1) -100 else -1) {
            override fun onSuccess(t: Record<Pledge>?) {
                if (page == 1) {
                    requireView().findViewById<RefreshLayout>(R.id.refresh_layout)?.replaceData(
                        t?.records ?: listOf<Pledge>()
                    )
                    requireView().findViewById<RefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                } else {
                    requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
                        ?.addData(t?.records ?: listOf<Pledge>())
                }
                page++
            }

            override fun onErrorr(throwable: Throwable?, error: String?) {
                super.onErrorr(throwable, error)
                // The error state is shown, and page keeps its value.
                requireView().findViewById<RefreshLayout>(R.id.refresh_layout).error()
            }
        })
    }

    override fun onRefresh() {
        getNetData()
    }

    override fun onNeedEventbus(): Boolean {
        return true
    }

    override fun onLoadMore() {
        queryData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(e: TrafficEvent.ReceiptOrderChange) {
        requireView().findViewById<RefreshLayout>(R.id.refresh_layout).autoRefresh()
    }

    override fun onCallPhone(phone: String) {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    override fun sendReceipt(pledge: Pledge) {
        val dialog = object : ConfirmDialog(activity, "发送回执信息") {
            override fun getLayoutId(): Int {
                return R.layout.dialog_feedback_order
            }

            // Kotlin runs property initializers and init blocks in declaration order, so et_remark
            // is assigned before init wires up the buttons.
            var et_remark: EditText = findViewById<EditText>(R.id.et_remark)

            init {
                findViewById<ImageView>(R.id.close).setOnClickListener {
                    dismiss()
                }

                findViewById<View>(R.id.confirm).setOnClickListener {
                    // The confirm button calls the positive listener set below, passing the dialog
                    // and 1, and does not close the dialog itself.
                    positiveOnClickListener?.onClick(mAlertDialog, 1)
                }
            }

            val remarkStr: String
                get() {
                    return et_remark.text.toString().trim()
                }
        }

        dialog.setCancelText(null).setSureText("发送")
            .setPositiveOnClickListener { di, _ ->
                if (TextUtils.isEmpty(dialog.remarkStr)) {
                    ToastUtils.show("请输入回执信息")
                    return@setPositiveOnClickListener
                }
                Requestt.requestHttpResult(
                    Api.getDefaultService().sendReceipt(
                        BodyCreater.getInstance()
                            .put("feedBackId", pledge.feedBackId)
                            .put("remark", dialog.remarkStr).create()
                    )
                ).subscribe(object : RxObserver<HttpResult<*>>(this) {
                    override fun onSuccess(t: HttpResult<*>) {
                        // Only a successful result dismisses the dialog. A failure shows the
                        // server's message and leaves the dialog open so the user can try again.
                        if (t.isSuccess()) {
                            ToastUtils.show("发送成功")
                            EventBus.getDefault().post(TrafficEvent.ReceiptOrderChange())
                            di.dismiss()
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }

                })
            }
            .show()
    }

    override fun receiptRecordPage(pledge: Pledge) {
        ReceiptRecordsActivity.enter(activity, pledge.feedBackId)
    }

}
