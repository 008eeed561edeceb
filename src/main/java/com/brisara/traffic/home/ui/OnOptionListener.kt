/*
 * Callbacks for every action a list item can trigger. Each action receives the Pledge it applies
 * to, except onCallPhone, which receives only a phone number. The interface holds no state and
 * sets no order of calls, so implementers decide what each action opens.
 */
package com.brisara.traffic.home.ui

import com.brisara.traffic.pledge.bean.Pledge

interface OnOptionListener {
    fun onTransferOrder(pledge: Pledge)
    fun onTransferOrderRcd(pledge: Pledge)
    fun onRemark(pledge: Pledge)
    fun onAcceptUp(pledge: Pledge)
    fun onConfirmFiles(pledge: Pledge)
    fun onEdit(pledge: Pledge)
    fun onSign(pledge: Pledge)
    fun onPayGo(pledge: Pledge)
    fun onMail(pledge: Pledge)
    fun onCarRegisterReplenishUp(pledge: Pledge)
    fun onCarRegisterUp(pledge: Pledge)
    fun onPayRecord(pledge: Pledge)
    fun onCallPhone(phone: String)
    //异议订单处理
    fun onOrderBack(pledge: Pledge)
    fun onBackOrder(pledge: Pledge)
    fun onInput(pledge: Pledge)
    fun onCheckIn(pledge: Pledge)
    fun onUploadResult(pledge: Pledge)
    fun onWaitSend(pledge: Pledge)
    fun onRegionCode(pledge: Pledge)
    fun onElectronicSign(pledge: Pledge)
    fun onProgress(pledge: Pledge)//查看进度
    fun onReInput(pledge: Pledge)//重新录入
    fun onResultCheckIn(pledge: Pledge)//查看结果（已审核） 去登记
}
