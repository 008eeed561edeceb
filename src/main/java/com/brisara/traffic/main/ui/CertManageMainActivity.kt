/*
 * Presents a three-column grid of certificate actions built from a fixed in-memory list, and Glide
 * loads each tile's icon from its URL. A tap is dispatched on the tile's field code, either to the
 * apply screen or to the record list with different arguments. Leaving through the back path posts
 * a HomeFresh event on the default EventBus so that listeners can refresh.
 */
package com.brisara.traffic.main.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.brisara.basic.adapter.NAdapter
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.home.eventbus.HomeFresh
import com.brisara.traffic.util.UtilItem
import com.brisara.traffic.util.ui.CertApplyRcdActivity
import org.greenrobot.eventbus.EventBus

class CertManageMainActivity : BaseActivity(), NAdapter.OnItemClickListener<UtilItem> {

    /**
     * Each field code here must match a branch in onItemClick, because a tile whose code has no
     * branch does nothing when tapped. The first and third tiles load the same icon address.
     */
    private val list = mutableListOf(
        UtilItem().apply {
            setFieldName("证照申请")
            setFieldCode("cert_apply")
            setIcon("http://files.example/fileplatform/out/image?fileKey=790647770661916672")
        },
        UtilItem().apply {
            setFieldName("证照邮寄")
            setFieldCode("cert_express")
            setIcon("http://files.example/fileplatform/out/image?fileKey=923994397828190208")
        },
        UtilItem().apply {
            setFieldName("证照签收")
            setFieldCode("cert_pickup")
            setIcon("http://files.example/fileplatform/out/image?fileKey=790647770661916672")
        }
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_cert_manage_main
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation)
            .title("证照管理")
            .left(true) {
                onBackPressed()
            }

        // With three columns, the three tiles fill exactly one row.
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = GridLayoutManager(mContext, 3)
        findViewById<RecyclerView>(R.id.recycle_view).adapter =
            object : NAdapter<UtilItem>(mContext, list, R.layout.item_util, this) {
                override fun onBindViewHolder(holder: NViewHolder, t: UtilItem, position: Int) {
                    Glide.with(mContext).load(t.getIcon()).into(holder.getView(R.id.iv_icon) as ImageView)
                    holder.setText(R.id.tv_name, t.getFieldName())
                }
            }
    }

    override fun onBackPressed() {
        // The event is posted after the super call; closing this screen by any route other than
        // onBackPressed does not post it.
        super.onBackPressed()
        //通知刷新
        EventBus.getDefault().post(HomeFresh())
    }

    override fun onItemClick(itemView: View?, t: UtilItem, position: Int) {
        // Express and pickup both open the record list and differ only in the arguments they pass;
        // an unmatched code falls through silently.
        when (t.getFieldCode()) {
            "cert_apply" -> CertApplyActivity.enter(this)
            "cert_express" -> CertApplyRcdActivity.enter(this, 1)
            "cert_pickup" -> CertApplyRcdActivity.enter(this, 0, "2")
        }
    }

    override fun getNetData() {

    }

    companion object {
        /**
         * A null context makes this a no-op that returns null.
         */
        fun enter(context: Context?) = context?.run {
            startActivity(Intent(this, CertManageMainActivity::class.java))
        }
    }
}
