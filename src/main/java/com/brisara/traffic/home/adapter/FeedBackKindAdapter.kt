/*
 * Binds each Pledge into an item_feedback row of a feedback list: vehicle city, a new or used
 * badge, customer and order details, a reminder tag, and buttons for calling, sending a receipt
 * and viewing receipt records. Row actions go to the OnFeedBackOptionListener, and a call is also
 * reported through Api's orderCallSave request. The order number, loan number and mobile can each
 * be copied to the clipboard with a tap.
 */
package com.brisara.traffic.home.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.hjq.toast.ToastUtils
import com.brisara.basic.adapter.NAdapter
import com.brisara.basic.network.Requestt
import com.brisara.basic.utils.BodyCreater
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.ui.OnFeedBackOptionListener
import com.brisara.traffic.pledge.bean.Pledge
import org.joda.time.DateTime

class FeedBackKindAdapter(context: Context?, private val status: String?, onItemClickListener: OnItemClickListener<*>?, private val onOptionListener: OnFeedBackOptionListener?) : NAdapter<Pledge>(context, onItemClickListener) {
    override fun getLayoutId(): Int = R.layout.item_feedback

    private fun copyToClipboard(content: String) {
        val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", content)
        clipboard.setPrimaryClip(clip)
        ToastUtils.show("复制成功")
    }

    override fun onBindViewHolder(holder: NViewHolder, pledge: Pledge, position: Int) {
        // Order type "02" joins province and city with a space and trims the result, so a missing
        // part leaves no stray space; other types strip slashes from guessCity, so "A/B" becomes
        // "AB".
        holder.getView<TextView>(R.id.tv_carCity).text = if (pledge.orderType == "02") {
            "${pledge.loanInfo?.loanVehicle?.cardProvince ?: ""} ${pledge.loanInfo?.loanVehicle?.cardCity
                    ?: ""}".trim()
        } else {
            (pledge.loanInfo?.loanVehicle?.guessCity ?: "").replace("/", "")
        }//车辆所在城市

        val isOld = pledge.loanInfo?.loanVehicle?.isOld
        val tvIsOld = holder.getView<TextView>(R.id.tv_isOld)
        // Only "1" and "0" set a badge; any other value, including null, just empties the text.
        if (isOld == "1") {
            tvIsOld.text = "二手车"
            tvIsOld.setBackgroundResource(R.drawable.bg_car2)
        } else if (isOld == "0") {
            tvIsOld.text = "新车"
            tvIsOld.setBackgroundResource(R.drawable.bg_car1)
        } else {
            tvIsOld.text = ""
        }
        // Both branches set the button and the name, so a recycled row never keeps the previous
        // item's values; INVISIBLE keeps the button's space in the layout.
        if (pledge.loanInfo == null) {
            holder.setVisibility(R.id.tv_callPhone, View.INVISIBLE)
            holder.setText(R.id.tv_customerName, "")
        } else {
            holder.setVisibility(R.id.tv_callPhone, View.VISIBLE)
            holder.setText(R.id.tv_customerName, pledge.loanInfo?.customerName ?: "")
            holder.getView<View>(R.id.tv_callPhone).setOnClickListener {
                // Nothing happens when the mobile is empty; otherwise the listener places the call
                // and orderCallSave sends bn, name and mobile, and its result is not observed.
                pledge.loanInfo?.takeIf { !TextUtils.isEmpty(it.customerMobile) }?.run {
                    onOptionListener?.onCallPhone(customerMobile)
                    Requestt.requestJson(Api.getDefaultService().orderCallSave(
                            BodyCreater.getInstance().put("bn", pledge.bn)
                                    .put("customerName", customerName)
                                    .put("customerMobile", customerMobile)
                                    .create())
                    ).subscribe()
                }
            }
        }
        holder.setText(R.id.tv_typeName,pledge.orderTypeName)
        holder.getView<TextView>(R.id.tv_orderId).run {
            text = pledge.bn
            // The listener reads the TextView's text at click time, so it copies exactly what the
            // row shows.
            setOnClickListener { copyToClipboard(text.toString()) }
        }
        holder.getView<TextView>(R.id.tv_carId).run {
            text = pledge.loanInfo?.loanNo
            setOnClickListener { copyToClipboard(text.toString()) }
        }
        // Joda formats operateTime in the default time zone.
        holder.setText(R.id.tv_operateTime,DateTime(pledge.operateTime)
                .toString("yyyy-MM-dd HH:mm:ss"))
        holder.getView<TextView>(R.id.tv_customerMobile).run {
            text = pledge.loanInfo?.customerMobile ?: ""
            setOnClickListener { copyToClipboard(text.toString()) }
        }
        holder.setText(R.id.tv_belongTo,pledge.orderDispatch?.belongName)
        holder.setText(R.id.tv_intentTag, pledge.loanInfo?.loanVehicle?.remark?:"")
        holder.setText(R.id.tv_source, pledge.loanInfo?.dataFromName?:"")
        // For example, a reminderCount of 2 hides the tag, and 3 or more shows it.
        holder.setVisibility(R.id.tv_tag,if (pledge.reminderCount < 3) View.GONE else View.VISIBLE)

        //发送回执
        (holder.getView<TextView>(R.id.tv_sendReceipt)).run {
            // status is fixed for the whole adapter, so every row behaves alike; any other value
            // leaves visibility as inflated.
            if (status == "01") {
                visibility = View.GONE
            }
            setOnClickListener {
                onOptionListener?.sendReceipt(pledge)
            }
        }
        //回执记录
        (holder.getView<TextView>(R.id.tv_receiptRecordPage)).run {
            setOnClickListener {
                onOptionListener?.receiptRecordPage(pledge)
            }
        }
    }
}
