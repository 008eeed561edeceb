/*
 * Shows a paged list of receipt records for one feedback id, fetched through receiptRecordPage.
 * getNetData and pull-to-refresh reset page to 1 and reload. Load-more requests the current page,
 * which each successful response advances by one. The first page replaces the list and ends the
 * refresh, later pages are appended, and a failed request puts the layout into its error state.
 */
package com.brisara.traffic.home.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.RefreshLayout
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.adapter.ReceiptRecrordAdapter
import com.brisara.traffic.home.bean.ReceiptBean
import com.brisara.traffic.main.bean.Record

import com.brisara.basic.network.Requestt

import kotlinx.android.synthetic.main.activity_receipt_records.*

/**回执记录
 * */
class ReceiptRecordsActivity : BaseActivity(), RefreshLayout.OnRefreshLoadListener {


    override fun onCreatee(savedInstanceState: Bundle?) {
        navigation.title("回执记录")
                .left(true)

        feedBackId = intent.getStringExtra("feedBackId") ?: ""


        receiptRecrordAdapter = ReceiptRecrordAdapter(this)
        refresh_layout.setAdapter(receiptRecrordAdapter)
        refresh_layout.setOnRefreshLoadListener(this)
        refresh_layout.setEmptyContent("暂无记录")


    }

    private lateinit var receiptRecrordAdapter: ReceiptRecrordAdapter


    // Read from the intent; a launch without "feedBackId" leaves it empty.
    private lateinit var feedBackId: String

    // The next page to request. It starts at 1 and grows by one after each successful response, so
    // with size 10 the third load asks for records 21 to 30.
    var page = 1
    private var size = 10

    override fun getLayoutId(): Int {
        return R.layout.activity_receipt_records
    }

    private fun queryData() {

        val map = BodyCreater.getInstance()
                .put("page", page)
                .put("size", size)
                .put("feedBackId", feedBackId)
                .create()


        Requestt.request(Api.getDefaultService().receiptRecordPage(map))
                .subscribe(object : RxObserver<Record<ReceiptBean>>(this, if (page == 1) -100 else -1) {
                    override fun onSuccess(t: Record<ReceiptBean>?) {
                        if (page == 1) {
                            // A null body or null record list on the first page clears the list
                            // instead of keeping the old rows.
                            refresh_layout?.replaceData(t?.records ?: emptyList<ReceiptBean>())
                            refresh_layout?.finishRefresh()
                        } else {
                            refresh_layout?.addData(t?.records)
                        }
                        // The page number is not advanced on error, so the next load-more asks for
                        // the same page again.
                        page++
                    }

                    override fun onErrorr(throwable: Throwable?, error: String?) {
                        super.onErrorr(throwable, error)
                        refresh_layout.error()

                    }
                }
                )
    }

    override fun getNetData() {
        page = 1
        queryData()
    }

    companion object {
        /**
         * Returns null without starting anything when context is null.
         */
        fun enter(context: Context?, feedBackId: String): Unit? = context?.let {
            val intent = Intent(it, ReceiptRecordsActivity::class.java)
            intent.putExtra("feedBackId", feedBackId)
            it.startActivity(intent)
        }
    }

    override fun onRefresh() {
        getNetData()
    }

    override fun onLoadMore() {
        queryData()
    }

}
