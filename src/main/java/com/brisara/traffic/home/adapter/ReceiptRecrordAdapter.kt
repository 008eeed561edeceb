/*
 * Binds each ReceiptBean into an item_receipt_record row, filling bn, customer name,
 * operateTimeStr, remark and reminderTimeStr as plain text.
 */
package com.brisara.traffic.home.adapter

import android.content.Context
import com.brisara.basic.adapter.NAdapter
import com.brisara.traffic.R
import com.brisara.traffic.home.bean.ReceiptBean

/**
 * Passes a null listener, so rows take no item clicks.
 */
class ReceiptRecrordAdapter(context: Context?) : NAdapter<ReceiptBean>(context, null) {
    override fun getLayoutId(): Int = R.layout.item_receipt_record
    override fun onBindViewHolder(holder: NViewHolder, bean: ReceiptBean, position: Int) {
        holder.setText(R.id.tv_orderId,bean.bn)
        holder.setText(R.id.tv_customerName,bean.customerName)
        holder.setText(R.id.tv_createTime,bean.operateTimeStr)
        holder.setText(R.id.tv_intentTag,bean.remark)
        holder.setText(R.id.tv_reminderTime,bean.reminderTimeStr)
    }
}
