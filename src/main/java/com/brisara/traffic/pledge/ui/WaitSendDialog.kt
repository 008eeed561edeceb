/*
 * Confirm dialog for a pledge's delivery contact. Three FormItemCell fields are prefilled from
 * pledge.loanInfo when it is present, or filled from an agent chosen through the fragment. They
 * are validated before the positive listener runs. getContent returns the values in name, mobile,
 * address order, so callers that read by position depend on that order.
 */
package com.brisara.traffic.pledge.ui

import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.view.FormItemCell
import com.brisara.traffic.pledge.bean.Pledge

/**
 * 信息寄送 --  确认寄送信息dialog
 */
class WaitSendDialog(private val pledge: Pledge, private val fragment:PledgeKindFragment, activity: FragmentActivity):ConfirmDialog(activity,"寄送信息请确认") {
    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm_logistic
    }

    /**
     * Public so that WaitSendAgentSelect can pass these cells to fragment.selectAgent.
     */
    val cell_dealerFetchName:FormItemCell = findViewById(R.id.cell_dealerFetchName)
    val cell_dealerFetchMobile:FormItemCell = findViewById(R.id.cell_dealerFetchMobile)
    val cell_dealerFetchAddress:FormItemCell = findViewById(R.id.cell_dealerFetchAddress)
    private val iv_select_agent:ImageView = findViewById(R.id.iv_select_agent)

    init{
        val loadInfo = pledge.loanInfo
        if (loadInfo != null){
            cell_dealerFetchName.value(loadInfo.dealerFetchName)
            cell_dealerFetchMobile.value(loadInfo.dealerFetchMobile)
            cell_dealerFetchAddress.value(loadInfo.dealerFetchAddress)
        }
        // Each tap builds a new WaitSendAgentSelect bound to this dialog's cells.
        iv_select_agent.setOnClickListener { fragment.selectAgentFunc(WaitSendAgentSelect(fragment, this)) }
        // Unlike TransferDialog, this handler does not dismiss the dialog. WaitSendObserver
        // dismisses it once a response arrives.
        tv_sure.setOnClickListener {
            if (!checkValid())
                return@setOnClickListener

            // The !! requires a positive listener to be set before the button is tapped.
            positiveOnClickListener!!.onClick(mAlertDialog, 1)
        }
    }


    fun getContent():List<String>{
        return listOf(cell_dealerFetchName.value(),cell_dealerFetchMobile.value(),cell_dealerFetchAddress.value())
    }

    fun checkValid():Boolean{
        // All three checks run without returning early, so every invalid cell gets its error mark
        // in one pass.
        var isValid = true
        if (!cell_dealerFetchName.checkValid()){
            cell_dealerFetchName.error(null)
            isValid = false
        }

        // The mobile is only checked for a length of exactly 11 characters. A 10-digit entry
        // fails, and any 11 characters pass.
        if (cell_dealerFetchMobile.value().length!=11){
            cell_dealerFetchMobile.error(null)
            isValid = false
        }

        if (!cell_dealerFetchAddress.checkValid()){
            cell_dealerFetchAddress.error(null)
            isValid = false
        }
        return isValid
    }
}
