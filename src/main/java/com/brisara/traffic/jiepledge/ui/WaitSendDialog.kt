/*
 * Dialog confirming the fetch contact name, mobile and address before sending. The three cells are
 * prefilled from the pledge's loan info, can be refilled through the fragment's agent selection,
 * and are validated on confirm before the positive listener runs. Confirm does not close the
 * dialog itself; getContent() returns name, mobile, address in that order.
 */
package com.brisara.traffic.jiepledge.ui

import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.jiepledge.view.FormItemCell

class WaitSendDialog(val jiePledge: JiePledge, private val fragment: JiePledgeKindFragment, activity: FragmentActivity) :
    ConfirmDialog(activity, "寄送信息请确认") {

    val cell_dealerFetchName: FormItemCell = findViewById(R.id.cell_dealerFetchName)
    val cell_dealerFetchMobile: FormItemCell = findViewById(R.id.cell_dealerFetchMobile)
    val cell_dealerFetchAddress: FormItemCell = findViewById(R.id.cell_dealerFetchAddress)

    private val iv_select_agent: ImageView = findViewById(R.id.iv_select_agent)

    init {
        // Without loan info the cells are left unfilled.
        jiePledge.loanInfo?.let {
            cell_dealerFetchName.value(it.dealerFetchName)
            cell_dealerFetchMobile.value(it.dealerFetchMobile)
            cell_dealerFetchAddress.value(it.dealerFetchAddress)
        }
        iv_select_agent.setOnClickListener {
            // Passes a lambda that calls selectAgent with the three cells; when it runs is up to
            // selectAgentFunc.
            fragment.selectAgentFunc { fragment.selectAgent(cell_dealerFetchName, cell_dealerFetchMobile, cell_dealerFetchAddress) }
        }
        tv_sure.setOnClickListener {
            if (!checkValid()) return@setOnClickListener
            positiveOnClickListener.onClick(mAlertDialog, 1)
        }
    }

    fun getContent() = listOf(
        cell_dealerFetchName.value(),
        cell_dealerFetchMobile.value(),
        cell_dealerFetchAddress.value()
    )

    fun checkValid(): Boolean {
        // Checks every cell instead of stopping at the first failure, so each invalid cell shows
        // its error.
        var boolean = true
        if (!cell_dealerFetchName.checkValid()) {
            cell_dealerFetchName.error(null)
            boolean = false
        }
        // 手机号需为 11 位
        if (cell_dealerFetchMobile.value().length != 11) {
            cell_dealerFetchMobile.error(null)
            boolean = false
        }
        if (!cell_dealerFetchAddress.checkValid()) {
            cell_dealerFetchAddress.error(null)
            boolean = false
        }
        return boolean
    }


    override fun getLayoutId() = R.layout.dialog_confirm_logistic

}
