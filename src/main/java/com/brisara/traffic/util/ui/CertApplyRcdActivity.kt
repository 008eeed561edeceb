/*
 * Shows a paged, status-filtered list of certificate records: applications when the type extra is
 * 0, and postings otherwise. getNetData first loads the status options for that type through
 * loadEnum, then builds the adapter and fetches page 1 through queryData. The request getter
 * builds each query from the shared page, size, type and currentStatus fields. Choosing a status,
 * pulling to refresh or returning to the screen restarts at page 1. Loading more continues from
 * the page counter.
 */
package com.brisara.traffic.util.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.basic.network.Requestt
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.OptionPicker
import com.brisara.basic.view.RefreshLayout
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.bean.LoadEnum
import com.brisara.traffic.main.bean.Record
import com.brisara.traffic.main.ui.CertApplyActivity
import com.brisara.traffic.main.ui.CertApplyDetailActivity
import com.brisara.traffic.util.adapter.CertApplyRcdAdapter
import com.brisara.traffic.util.bean.CertApply
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_cert_apply_rcd.*

/**
 *
 * 申请记录
 *
 */

class CertApplyRcdActivity : BaseActivity(), RefreshLayout.OnRefreshLoadListener {


    // Set from the "type" extra. 0 picks the application endpoint, body key and enum name; any
    // other value picks the postal ones.
    private var mType: Int = 0
    // Next page to fetch. It is reset to 1 before a fresh load and only advances after a
    // successful response, so a failed load-more asks for the same page again.
    var page = 1
    private var size = 10
    private lateinit var adapter: CertApplyRcdAdapter
    // The adapter and the status picker share this list, which loadEnum refills in place.
    val loadEnumDatas: MutableList<LoadEnum> = mutableListOf()
    // Sent as the status filter. An empty string comes from the trailing "全部" option.
    private var currentStatus: String = ""

    // Rebuilt on every access, so each call reads the current fields. For example, with type 0 and
    // page 2 the body is page=2, size=10, applyStatus=currentStatus, posted to
    // queryCardApplyRecord.
    private val request: Observable<HttpResult<Record<CertApply>>>
        get() {
            val body = BodyCreater.getInstance().put("page", page).put("size", size)
            if (mType == 0) {
                body.put("applyStatus", currentStatus)
            } else {
                body.put("postOffStatus", currentStatus)
            }
            return if (mType == 0) {
                Api.getDefaultService().queryCardApplyRecord(body.create())
            } else {
                Api.getDefaultService().queryCardPostOffRecord(body.create())
            }
        }

    override fun onCreatee(savedInstanceState: Bundle?) {
        mType = intent.getIntExtra("type",0)
        if(mType == 0) {
            currentStatus = intent.getStringExtra("currentStatus") ?: ""
            // Only the passed status "2" gets a preset label; other values filter the list without
            // changing the cell text.
            if (currentStatus == "2") cell_currentStatus.value("待签收")
        }else{
            // Non-zero types ignore any passed status and start filtered on "0".
            currentStatus = "0"
            cell_currentStatus.value("待邮寄")
        }

        navigation.let {
            it.title(if (mType==0) "申请记录" else "证照邮寄").left(true)
        }
        cell_currentStatus.Click { selectStatus() }
    }
    companion object {
        /**
         * Does nothing when context is null.
         */
        fun enter(context: Context?,type:Int=0,currentStatus:String="") =
            context?.let {
                val intent = Intent(context, CertApplyRcdActivity::class.java)
                intent.putExtra("type",type)
                intent.putExtra("currentStatus",currentStatus)
                it.startActivity(intent)
            }
    }

    override fun getNetData() {
        loadEnum {
            adapter = CertApplyRcdAdapter(this, loadEnumDatas,mType) { _, item, position ->
                if(mType==0)CertApplyDetailActivity.enter(this, item as CertApply)
                else{
                    // Postal items open CertApplyActivity in mode 1 unless their postOffStatus is
                    // 3.
                    if((item as CertApply).postOffStatus!=3)CertApplyActivity.enter(this,1,item)
                }
            }
            refresh_layout.let {
                it.setAdapter(adapter)
                it.setOnRefreshLoadListener(this)
            }
            // Page 1 makes queryData replace the list instead of appending to it.
            page = 1
            queryData()
        }
    }

    private fun queryData() {
        Requestt.request(request).subscribe(object : RxObserver<Record<CertApply>>(this, if (page == 1) -100 else -1) {
            override fun onSuccess(t: Record<CertApply>?) {
                // The first page replaces the data and ends the refresh animation; later pages are
                // appended.
                if (page == 1) {
                    refresh_layout?.replaceData(t?.records)
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.addData(t?.records)
                }
                page++
            }
        })
    }

    override protected fun onRestart() {
        super.onRestart()
        // Reloads from page 1 with the current filter whenever the activity returns from being
        // stopped.
        page = 1
        queryData()
    }

    private fun loadEnum(func:()->Unit) {
        val body = BodyCreater.getInstance()
        var loadEnumName = ""
        when(mType){
            0->{loadEnumName = "CardApplyStatusEnum"}
            1->{loadEnumName = "PostOffStatusEnum"}
        }
        body.put("name", loadEnumName)
        Requestt.request(Api.getDefaultService().loadEnum(body.create())).subscribe(object : RxObserver<List<LoadEnum>>(this) {
            override fun onSuccess(t: List<LoadEnum>) {
                // Clearing first keeps repeated refreshes from duplicating options. "全部", with an
                // empty value, always ends up last.
                loadEnumDatas.clear()
                loadEnumDatas.addAll(t)
                loadEnumDatas.add(LoadEnum("全部", ""))
                // Runs only on success, so the adapter and first query wait for the options.
                func()
            }
        })
    }


    //选择状态
    private fun selectStatus() {
        OptionPicker(this).setItems(loadEnumDatas)
                .setOnOptionSelectListener { bean, _ ->
                    if (bean is LoadEnum) {
                        cell_currentStatus.value(bean.display)
                        currentStatus = bean.dicValue
                        // A new filter restarts paging from the first page.
                        page=1
                        queryData()
                    }
                }.show()
    }



    override fun onRefresh() {
        // A full refresh reloads the options and recreates the adapter, not just page 1.
        getNetData()
    }

    override fun onLoadMore() {
        // Uses the page already advanced by the previous success.
        queryData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cert_apply_rcd
    }
}
