/*
 * Shows a three-column grid of tool entries loaded from the server and opens a screen for each
 * entry. onCreatee sets the navigation title and gives the RecyclerView its grid layout.
 * getNetData fetches the tool list, fills the shared list and attaches a new adapter to that same
 * RecyclerView. Taps come back through onItemClick, which branches on the entry's fieldCode.
 */
package com.brisara.traffic.util.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.hjq.toast.ToastUtils
import com.brisara.basic.adapter.NAdapter
import com.brisara.basic.network.RxObserver
import com.brisara.basic.network.Requestt
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.main.ui.WebActivity
import com.brisara.traffic.util.UtilItem

class UtilFragment : BaseFragment(), NAdapter.OnItemClickListener<UtilItem> {
    /**
     * The adapter is built over this same list. Each successful response is appended without
     * clearing, so entries from earlier responses stay.
     */
    val list: MutableList<UtilItem> = ArrayList()

    lateinit var adapter: NAdapter<UtilItem>

    override fun getNetData() {
        Requestt.request(Api.defaultService.utilToolButton)
            .subscribe(object : RxObserver<List<UtilItem>>(this) {
                override fun onSuccess(t: List<UtilItem>) {
                    list.addAll(t)
                    // The adapter is created only once data arrives, so reading adapter before the
                    // first success throws UninitializedPropertyAccessException.
                    adapter = object :
                        NAdapter<UtilItem>(mContext, list, R.layout.item_util, this@UtilFragment) {
                        override fun onBindViewHolder(holder: NViewHolder, t: UtilItem?, position: Int) {
                            // The safe call hands null on to Glide and setText instead of throwing
                            // when the item is null.
                            Glide.with(mContext).load(t?.icon).into(holder.getView(R.id.iv_icon) as ImageView)
                            holder.setText(R.id.tv_name, t?.fieldName)
                        }
                    }
                    val recycleView = requireView().findViewById<RecyclerView>(R.id.recycle_view)
                    recycleView.adapter = adapter
                }

                override fun onErrorr(throwable: Throwable?, error: String?) {
                    super.onErrorr(throwable, error)
                }
            })
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        val navigation = requireView().findViewById<Navigation>(R.id.navigation)
        navigation.title("工具")
        val recycleView = requireView().findViewById<RecyclerView>(R.id.recycle_view)
        recycleView.layoutManager = GridLayoutManager(mContext, 3)
    }

    override fun getLayoutId(): Int = R.layout.fragment_util

    companion object {
        fun newIntance(): UtilFragment {
            return UtilFragment()
        }
    }

    override fun onItemClick(itemView: View?, t: UtilItem?, position: Int) {
        // A null item, or any fieldCode other than the four below, falls through and nothing
        // happens. Code 3_3 only shows a toast.
        when (t?.fieldCode) {
            "CW_INDEX_TOOLS_3_1" -> {
                //证书管理
                startActivity(Intent(mContext, CertificateManagerActivity::class.java))
            }
            "CW_INDEX_TOOLS_3_2" -> {
                //车管所
                startActivity(Intent(mContext, CarOfficeActivity::class.java))
            }
            "CW_INDEX_TOOLS_3_3" -> {
                ToastUtils.show("敬请期待")
            }
            "CW_INDEX_TOOLS_3_4" -> {
                // The safe cast gives null when no User is stored under this key. A null token is
                // then concatenated into the query as the text null.
                val user = SharePrefUtil.getObj("USER") as? User
                val url = "https://h5-collection.example/filterPayList?access_token=" + user?.accessToken
                WebActivity.startActivity(this, url, 100)
            }
        }
    }
}
