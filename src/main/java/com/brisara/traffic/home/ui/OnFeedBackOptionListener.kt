/*
 * Callbacks for a feedback item's actions: opening its receipt history, sending a receipt, or
 * calling a number.
 */
package com.brisara.traffic.home.ui

import com.brisara.traffic.pledge.bean.Pledge

interface OnFeedBackOptionListener {
    fun receiptRecordPage(pledge: Pledge)
    fun sendReceipt(pledge: Pledge)
    fun onCallPhone(phone: String)
}
