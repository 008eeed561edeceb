/*
 * Lets the user send a work order back, either by offline handover or by express mail, and submits
 * that choice to the server. `enter` puts the order into the intent, and `onCreatee` reads it back
 * and wires the radio group and buttons. `mall` builds the request body from the form and checks
 * the courier fields when express mail is chosen. It sends the request, and on success it posts a
 * `PledgeOrderStateChange` event and closes the screen.
 */
package com.brisara.traffic.pledge.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.pledge.bean.Pledge
import kotlinx.android.synthetic.main.activity_pledge_finance_mall.*
import org.greenrobot.eventbus.EventBus

class PledgeFinanceMallActivity : BaseActivity() {

    private var pledge: Pledge? = null

    /**
     * Radio labels mapped to the `backType` code sent to the server. Code 2 (offline handover)
     * hides the express fields; code 1 (express mail) requires them in `mall`.
     */
    private val backType = mapOf(
        "线下转交" to 2,
        "快递邮寄" to 1
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_pledge_finance_mall
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        navigation.title("工单退回").left(true)
        pledge = (intent.getSerializableExtra("pledge") as? Pledge)
        // Every switch clears the tracking number, courier company and remark, so text typed under
        // one mode is not carried into the other.
        rg_back.setOptions(backType, 1).setOnCheckedChangeListener { group, badge ->
            if (rg_back.checkOption == 2) {
                express_no.visibility = View.GONE
                express_company.visibility = View.GONE
                et_mall.setText("")
                et_company.setText("")
            } else {
                express_no.visibility = View.VISIBLE
                express_company.visibility = View.VISIBLE
                et_mall.setText("")
                et_company.setText("")
            }
            et_remark.setText("")
        }
        bt_cancel.setOnClickListener {
            finish()
        }
        state_button.setOnClickListener {
            mall()
        }
    }

    private fun mall() {
        val user = SharePrefUtil.getObj("USER") as User
        val company = et_company.text.toString().trim()
        val no = et_mall.text.toString().trim()
        val remark = et_remark.text.toString().trim()
        // The base body always carries `userCode`, `bn`, `remark` and the selected `backType`;
        // `bn` is null when the activity was started without a `pledge` extra.
        var createrBean =
            BodyCreater.getInstance().put("userCode", user.userCode).put("bn", pledge?.bn)
                .put("remark", remark).put("backType", rg_back.checkOption)
        // Express return requires tracking number and courier company
        if (rg_back.checkOption == 1) {
            // The tracking number is checked before the company. The first empty field shows a
            // toast and returns, so no request is sent until both are filled.
            if (TextUtils.isEmpty(no)) {
                ToastUtils.show("请先填写快递单号")
                return
            }
            if (TextUtils.isEmpty(company)) {
                ToastUtils.show("请先填写快递公司")
                return
            }
            // Logistic fields are added only in express mode, so an offline return sends just the
            // base body.
            createrBean = createrBean.put("logisticName", company).put("logisticNo", no)
        }
        Requestt.requestHttpResult(Api.getDefaultService().appBackFinance(createrBean.create()))
            .subscribe(object : RxObserver<HttpResult<*>>(this) {
                override fun onSuccess(t: HttpResult<*>?) {
                    // On success the event lets subscribers refresh their order lists before this
                    // screen finishes; otherwise the server's message is shown and the form stays
                    // open for another try.
                    if (t?.isSuccess()!!) {
                        EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
                        ToastUtils.show("退单成功！")
                        this@PledgeFinanceMallActivity.finish()
                    } else {
                        ToastUtils.show(t?.message)
                    }
                }
            })
    }

    override fun getNetData() {
    }

    companion object {
        /**
         * Stores the order under the "pledge" key that `onCreatee` reads with
         * `getSerializableExtra`.
         */
        fun enter(activity: Activity, pledge: Pledge?) {
            val intent = Intent(activity, PledgeFinanceMallActivity::class.java)
            intent.putExtra("pledge", pledge)
            activity.startActivity(intent)
        }
    }

}
