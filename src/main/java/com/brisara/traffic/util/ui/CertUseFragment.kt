/*
 * Shows the user's certificate-use records in a refreshable list and lets each row open the
 * custody-image screen. onCreatee builds the adapter and attaches it to refresh_layout, whose
 * refresh callback re-runs getNetData. The list request either replaces the list data or shows an
 * empty message, shows the error state on failure, and finishes the refresh in each of these
 * cases. An EventCert on the event bus triggers an auto-refresh, which depends on onNeedEventbus
 * returning true. Each row picks view or upload mode from whether both image lists are non-empty.
 */
package com.brisara.traffic.util.ui

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.brisara.basic.adapter.NAdapter
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.view.RefreshLayout
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.util.bean.CertUseBean
import com.brisara.traffic.util.bean.EventCert
import kotlinx.android.synthetic.main.fragment_cert_use.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CertUseFragment : BaseFragment(), RefreshLayout.OnRefreshLoadListener {


    companion object {
        @JvmStatic
        fun newInstance(): CertUseFragment {
            return CertUseFragment()
        }
    }


    lateinit var adapter: CertUseAdapter

    override fun getLayoutId() = R.layout.fragment_cert_use
    override fun onNeedEventbus() = true

    override fun onCreatee(savedInstanceState: Bundle?) {
        // The item click listener does nothing; only the child click on a row's image button
        // navigates.
        adapter = CertUseAdapter(mContext, NAdapter.OnItemClickListener { _, _, _ -> })
        adapter.setOnChildClickListener { _, _, t, _ ->
            if (t is CertUseBean) {
                // View mode needs selfImgs and confirmImgs both non-null and non-empty, so 2 self
                // images with 0 confirm images gives upload mode. The adapter uses the same test
                // for the button label, so the label and the opened screen title agree.
                val viewMode = t.selfImgs != null && t.confirmImgs != null && t.selfImgs.size > 0 && t.confirmImgs.size > 0
                // activity!! throws if the fragment is detached when the click arrives.
                UploadSaveMediaAct.startUploadSaveMediaAct(activity!!, t.selfImgs, t.confirmImgs, t.companyName, t.id, if (viewMode) "查看保管影像" else "上传保管影像")
            }
        }
        refresh_layout.setAdapter(adapter)
        refresh_layout.setOnRefreshLoadListener(this)
    }

    override fun getNetData() {
        Requestt.requestHttpResult(Api.getDefaultService().cardMyCard(""))
                .subscribe(object : RxObserver<HttpResult<List<CertUseBean>>>(this) {
                    override fun onSuccess(t: HttpResult<List<CertUseBean>>) {
                        // Non-null data, even an empty list, goes to replaceData. A false
                        // isSuccess or null data shows the empty-content text instead.
                        if (t.isSuccess() && t.data != null) {
                            refresh_layout.replaceData(t.data)
                        } else {
                            refresh_layout.setEmptyContent("暂无数据")
                        }
                        // finishRefresh runs on both branches so the refresh indicator stops
                        // whatever the response.
                        refresh_layout.finishRefresh()
                    }

                    override fun onErrorr(throwable: Throwable?, error: String?) {
                        // super runs first so the base observer's error handling happens before
                        // the layout switches to its error state.
                        super.onErrorr(throwable, error)
                        refresh_layout.error()
                        refresh_layout.finishRefresh()
                    }
                })
    }

    override fun onRefresh() {
        getNetData()
    }

    override fun onLoadMore() {
        // There is no paging: the whole list comes from one request, so load-more only ends the
        // indicator.
        refresh_layout.finishRefresh()
    }

    /**
     * Delivered on the main thread, so the layout can be refreshed whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFreshPage(event: EventCert) {
        refresh_layout.autoRefresh()
    }

    /**
     * Binds CertUseBean rows into item_cert_use. The image button forwards clicks through
     * onChildClickListener with the bean and position, and the fragment sets that listener in
     * onCreatee.
     */
    class CertUseAdapter(context: Context, listener: NAdapter.OnItemClickListener<CertUseBean>) : NAdapter<CertUseBean>(context, listener) {

        override fun getLayoutId() = R.layout.item_cert_use

        override fun onBindViewHolder(holder: NViewHolder?, t: CertUseBean, position: Int) {
            (holder?.getView(R.id.tv_cert_use_company) as TextView?)?.text = t.companyName
            (holder?.getView(R.id.cno) as TextView?)?.text = "证照编号：" + t.cardNo
            (holder?.getView(R.id.crange) as TextView?)?.text = "使用周期：" + t.cardRangeTime
            (holder?.getView(R.id.uploadSavePics) as TextView?)?.run {
                text = if (t.selfImgs != null && t.confirmImgs != null && t.selfImgs.size > 0 && t.confirmImgs.size > 0) "查看影像" else "上传影像"
                // The safe call means a click does nothing if no child listener has been set.
                setOnClickListener { onChildClickListener?.onChildClick(holder, it, t, position) }
            }
        }
    }

}
