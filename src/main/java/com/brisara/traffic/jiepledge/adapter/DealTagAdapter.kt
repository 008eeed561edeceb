/*
 * Shows DealTag items as tags with a name and a count, and highlights exactly one position in a
 * checked style. The checked index lives in the adapter, and setCheck changes it and redraws the
 * list.
 */
package com.brisara.traffic.jiepledge.adapter

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView

import com.brisara.basic.adapter.NAdapter
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.bean.DealTag

class DealTagAdapter(context: Context,  layoutId: Int, onItemClickListener: OnItemClickListener<DealTag>)
    : NAdapter<DealTag>(context, layoutId, onItemClickListener) {

    /**
     * Starts at 0, so the first tag shows as checked before any setCheck call; a position beyond
     * the list leaves every tag in the default style.
     */
    private var checkedPosition = 0

    override fun onBindViewHolder(holder: NViewHolder?, t: DealTag?, position: Int) {
        val tvCount = holder?.getView<TextView>(R.id.tv_count)
        val tvName = holder?.getView<TextView>(R.id.tv_name)
        val llContent = holder?.getView<LinearLayout>(com.brisara.basic.R.id.ll_content)

        tvName?.text = t?.name
        tvCount?.text = t?.count?.toString()
        // Both branches set all three styles because recycled holders would otherwise keep colors
        // from an earlier binding.
        if (checkedPosition == position) {
            tvCount?.setTextColor(Color.parseColor("#FDECA3"))
            tvName?.setTextColor(Color.parseColor("#ffffff"))
            llContent?.setBackgroundResource(R.drawable.bg_tag_checked)
        } else {
            tvCount?.setTextColor(Color.parseColor("#0C54F0"))
            tvName?.setTextColor(Color.parseColor("#000000"))
            llContent?.setBackgroundResource(R.drawable.bg_tag_default)
        }
    }

    fun setCheck(position: Int){
        checkedPosition = position
        // Rebinds every row, so the old tag reverts and the new one is highlighted.
        notifyDataSetChanged()
    }

}
