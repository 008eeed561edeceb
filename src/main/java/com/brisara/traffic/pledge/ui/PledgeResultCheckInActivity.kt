/*
 * Records a yes/no result with an optional remark for one pledge. enter hands the pledge over as a
 * serializable extra, and onCreatee reads it to fill in the customer name and phone. onCreatee
 * also wires the radio group, which toggles the remark box, and the submit button, which validates
 * input and posts bn, remark, the flow task id and the choice to phoneContact. On a successful
 * result the screen posts a PledgeOrderStateChange event on the default EventBus and closes; on
 * failure it stays open.
 */
package com.brisara.traffic.pledge.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.MyRadioGroup
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.view.FormItemCell
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.pledge.bean.Pledge

import org.greenrobot.eventbus.EventBus

class PledgeResultCheckInActivity : BaseActivity() {

    companion object {
        fun enter(context: Context, pledge: Pledge) {
            context.startActivity(Intent(context, PledgeResultCheckInActivity::class.java).apply {
                putExtra("pledge", pledge)
            })
        }
    }

    /**
     * These are the label-to-value options for the radio group, and the value read back on submit
     * is compared with 0.
     */
    private val checkType = mapOf("是" to 1, "否" to 0)
    private lateinit var pledge: Pledge
    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation).title("抵押").left(true)
        // This hard cast throws if the extra is missing or of another type, so callers should come
        // through enter.
        pledge = intent.getSerializableExtra("pledge") as Pledge
        findViewById<FormItemCell>(R.id.cell_customer).value(pledge.loanInfo?.customerName)
        findViewById<FormItemCell>(R.id.cell_customerphone).value(pledge.loanInfo?.customerMobile)

        // The remark box is visible only while the checked button's text differs from the yes
        // label.
        findViewById<MyRadioGroup>(R.id.rg_link_customer).setOptions(checkType, 1).setOnCheckedChangeListener { group, checkedId ->
            val checkYes = (group.findViewById<RadioButton>(checkedId) as RadioButton).text == "是"
            findViewById<EditText>(R.id.et_remark).visibility = if (checkYes) View.GONE else View.VISIBLE
        }

        findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.state_button).setOnClickListener {
            val remark = findViewById<EditText>(R.id.et_remark).text.toString().trim()
            val isBook = findViewById<MyRadioGroup>(R.id.rg_link_customer).checkOption
            // A remark is required only for choice 0. With any other choice an empty remark is
            // accepted and sent as it is.
            if (isBook == 0 && TextUtils.isEmpty(remark)) {
                ToastUtils.show("备注不能为空")
                return@setOnClickListener
            }
            // The body carries bn, the trimmed remark, the flow task id (null when flowTask is
            // null) and the choice value.
            Requestt.requestHttpResult(Api.getDefaultService().phoneContact(BodyCreater.getInstance()
                    .put("bn", pledge.bn)
                    .put("remark", remark as String?)
                    .put("taskId", pledge.flowTask?.id)
                    .put("isBookCustomer", isBook)
                    .create())).subscribe(object : RxObserver<HttpResult<*>>(this) {
                override fun onSuccess(t: HttpResult<*>?) {
                    // If isSuccess() is not true, the server message or a fallback text is shown
                    // and the form stays open for another try.
                    if (t?.isSuccess() == true) {
                        ToastUtils.show("结果登记成功")
                        EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
                        finish()
                    } else {
                        ToastUtils.show(t?.message?: "操作失败")
                    }
                }
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pledgeresultcheckin
    }

    /**
     * No load is made here; everything shown comes from the pledge extra.
     */
    override fun getNetData() {
    }
}
