/*
 * Lets the user choose how the pledge's files are supplied and, for the mailing option, enter a
 * recipient before submitting. enter passes the Pledge as an Intent extra, onCreatee builds the
 * form from it, and getNetData may prefill the recipient fields. doSubmit runs after validation
 * and a confirmation dialog. When partnerApproval is 1 the form is read-only and has no submit
 * button, and a successful submit posts PledgeOrderStateChange and closes the screen.
 */
package com.brisara.traffic.pledge.ui

import android.content.Context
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
import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.bean.TrafficBean
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.pledge.bean.Pledge
import kotlinx.android.synthetic.main.activity_pledgeconfirmfiles.*
import org.greenrobot.eventbus.EventBus

class PledgeConfirmFilesActivity : BaseActivity() {

    companion object {
        /**
         * The extra key "pledge" must match the key onCreatee reads back with
         * getSerializableExtra.
         */
        fun enter(context: Context, pledge: Pledge) {
            val starter = Intent(context, PledgeConfirmFilesActivity::class.java)
            starter.putExtra("pledge", pledge)
            context.startActivity(starter)
        }
    }

    /**
     * Assigned in onCreatee, and getNetData and doSubmit both read it, so they must not run before
     * that or the lateinit access throws.
     */
    private lateinit var pledge: Pledge

    override fun getLayoutId(): Int {
        return R.layout.activity_pledgeconfirmfiles
    }

    /**
     * Maps option labels to the dataOfferWay codes sent to the server; code 2 is the only one that
     * needs a recipient name, phone and address.
     */
    private val checkType = mapOf(
        "档案自备" to 1,
        "邮寄提供" to 2,
        "区域方提供" to 3
    )

    override fun onCreatee(savedInstanceState: Bundle?) {
        navigation.title("抵押").left(true)

        pledge = intent.getSerializableExtra("pledge") as Pledge

        // The form stays editable unless partnerApproval is exactly 1, so any other value,
        // including 0, leaves it open.
        val isUnroll = pledge.partnerApproval != 1
        val serviceType = 1

        val checkTypeFF = pledge.dataOfferWay
        if (isUnroll) {
            // A dataOfferWay of 0 counts as unset and falls back to code 1: for example, 0 selects
            // code 1 and 2 selects code 2.
            rg_check_type.setOptions(checkType, if (checkTypeFF != 0) checkTypeFF else serviceType)
        } else {
            rg_check_type.setDisableOptions(checkType, if (checkTypeFF != 0) checkTypeFF else serviceType)
        }
        rg_check_type.setOnCheckedChangeListener { _, _ ->
            val b = rg_check_type.checkOption == 2
            tv_add_title.visibility = if (b) View.VISIBLE else View.GONE
            ll_addr.visibility = if (b) View.VISIBLE else View.GONE
        }

        if (!isUnroll) {
            view_mask.visibility = View.VISIBLE
            // An empty listener makes the visible mask consume taps, so the controls under it
            // can't be changed.
            view_mask.setOnClickListener { }
            cell_name.setType(4)
            cell_mobile.setType(4)
            cell_addr.setType(4)

            state_button.visibility = View.GONE
        }

        // The change listener is attached after the initial selection is set, so a saved code 2
        // must show the recipient section here and prefill it from the stored recipient.
        if(checkTypeFF == 2) {
            tv_add_title.visibility = View.VISIBLE
            ll_addr.visibility = View.VISIBLE

            cell_name.value(pledge.dataRecipientsName)
            cell_addr.value(pledge.dataRecipientsAddress)
            cell_mobile.value(pledge.dataRecipientsPhone)
        }


        state_button.setOnClickListener {
            // Recipient fields are checked only for code 2, and the first failing check shows a
            // toast and aborts the submit.
            if (rg_check_type.checkOption == 2) {
                if (TextUtils.isEmpty(cell_name.value())) {
                    ToastUtils.show("请输入收件人姓名")
                    return@setOnClickListener
                }
                // Only the length is checked: exactly 11 characters passes, so a 10-digit entry
                // fails.
                if (TextUtils.isEmpty(cell_mobile.value()) || cell_mobile.value().length != 11) {
                    ToastUtils.show("收件人手机号格式错误")
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(cell_addr.value())) {
                    ToastUtils.show("请输入收件人地址")
                    return@setOnClickListener
                }
            }

            ConfirmDialog(this, "是否确认提交?")
                    .setPositiveOnClickListener { _, _ ->
                        doSubmit()
                    }.show()
        }
    }

    private fun doSubmit() {
        val id = rg_check_type.checkOption
        val body = BodyCreater.getInstance()
                .put("bn", pledge.bn)
                .put("taskId", pledge.flowTask.id)
                .put("dataOfferWay", id)

        // Other codes send just bn, taskId and dataOfferWay, without the recipient fields.
        if (id == 2) {
            body.put("customerName", cell_name.value())
                    .put("customerPhone", cell_mobile.value())
                    .put("customerAddress", cell_addr.value())
        }


        Requestt.requestHttpResult(Api.getDefaultService().mortgageEnterData(body.create()))
                .subscribe(object : RxObserver<HttpResult<*>>(this) {
                    override fun onSuccess(t: HttpResult<*>?) {
                        if (t != null && t.isSuccess) {
                            ToastUtils.show("操作成功")
                            EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
                            finish()
                        } else {
                            ToastUtils.show(t?.message?:"操作失败")
                        }
                    }
                })
    }

    override fun getNetData() {
        // Fetches contact info only when the pledge has no saved recipient name, and fills each
        // cell with an empty string when the response or field is null.
        if (TextUtils.isEmpty(pledge.dataRecipientsName)) {
            Requestt.request(Api.getDefaultService().phoneContactInfo(pledge.bn))
                    .subscribe(object : RxObserver<TrafficBean>(this) {
                        override fun onSuccess(t: TrafficBean?) {
                            cell_name.value(t?.currentName ?: "")
                            cell_mobile.value(t?.currentPhone ?: "")
                            cell_addr.value(t?.currentAddress ?: "")
                        }
                    })
        }
    }
}
