/*
 * Collects a pledge booking, with two paths chosen by the rg_file yes/no group. On "yes" (value 1)
 * the customer, date and handle-type rows are shown, and a booking date and outlet are required.
 * On "no" (value 0) those rows are hidden and a remark is required. The pickers write their
 * choices into tv_date and mHandleType, which book reads back. book validates, builds a body that
 * differs per path, and posts it with pledgeBook. On success it posts a PledgeOrderStateChange
 * event and closes.
 */
package com.brisara.traffic.pledge.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.DateTimePicker
import com.brisara.basic.view.MyRadioGroup
import com.brisara.basic.view.Navigation
import com.brisara.basic.view.OptionPicker
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.LoadEnum
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.util.tools.gone
import com.brisara.traffic.util.tools.visible

import org.greenrobot.eventbus.EventBus

class PledgeCheckInActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_pledge_check_in
    }

    /**
     * Maps each radio label to the value the code compares checkOption against, 1 or 0. Both
     * rg_file and rg_customer use this map.
     */
    private val checkType = mapOf("是" to 1, "否" to 0)
    /**
     * Holds the picked outlet's dicValue. It stays null until an item is chosen, even if the
     * picker is dismissed, and book rejects the "yes" path while it is null.
     */
    private var mHandleType: String? = null
    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation).title("抵押").left(true)
        val obj = intent.getSerializableExtra("pledge")
        // Unlike the upload screen, a missing or non-Pledge extra gives null here instead of
        // crashing. The request then carries a null bn and an empty taskId.
        pledge = when (obj) {
            is Pledge -> {
                obj
            }
            else -> {
                null
            }
        }
        // The listener ignores its arguments and re-reads rg_file's checkOption to decide which
        // rows to show.
        findViewById<MyRadioGroup>(R.id.rg_file).setOptions(checkType, 0)
            .setOnCheckedChangeListener { _, _ ->
                if (findViewById<MyRadioGroup>(R.id.rg_file).checkOption == 1) {
                    findViewById<LinearLayout>(R.id.ll_customer).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.ll_link_date).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_handleType).visible()
                } else {
                    findViewById<LinearLayout>(R.id.ll_customer).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.ll_link_date).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_handleType).gone()
                }
            }
        findViewById<MyRadioGroup>(R.id.rg_customer).setOptions(checkType, 0)
        findViewById<LinearLayout>(R.id.ll_handleType).setOnClickListener {
            OptionPicker(this)
                .setItems(
                    mutableListOf(
                        LoadEnum("车管所", "1"), LoadEnum("警邮", "2"), LoadEnum("服务站", "3"), LoadEnum("云车服", "4")
                    )
                )
                .setOnOptionSelectListener { item: Any, _: Int ->
                    if (item is LoadEnum) {
                        mHandleType = item.dicValue
                        findViewById<TextView>(R.id.tv_handleType).text = item.display
                    }
                }.show()
        }
        // The change listener does not run for the initial selection, so the initial state is
        // applied here. Only the handle-type row is set here. The customer and date rows keep the
        // layout's visibility until the listener first fires.
        if (findViewById<MyRadioGroup>(R.id.rg_file).checkOption == 1) {
            findViewById<LinearLayout>(R.id.ll_handleType).visible()
        }
        findViewById<Button>(R.id.state_button).setOnClickListener {
            book()
        }
        findViewById<TextView>(R.id.tv_date).setOnClickListener {
            DateTimePicker(this).setOnDateSelectListener {
                // The chosen text is what book later reads back and sends as bookDate.
                findViewById<TextView>(R.id.tv_date).text = it
            }.show()
        }
        findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            finish()
        }
    }

    private var pledge: Pledge? = null
    override fun getNetData() {
    }

    private fun book() {
        val remark = findViewById<EditText>(R.id.et_remark).text.toString().trim()
        val bookDate = findViewById<TextView>(R.id.tv_date).text.toString().trim()
        // The checks run in order and stop at the first failure. With "yes", an empty date is
        // rejected before the outlet is checked. With "no", only an empty remark is rejected.
        if (findViewById<MyRadioGroup>(R.id.rg_file).checkOption == 1 && TextUtils.isEmpty(bookDate)) {
            ToastUtils.show("请选择预约时间")
            return
        }
        if (findViewById<MyRadioGroup>(R.id.rg_file).checkOption == 1 && mHandleType == null) {
            ToastUtils.show("请选择办理网点")
            return
        }
        if (findViewById<MyRadioGroup>(R.id.rg_file).checkOption == 0 && TextUtils.isEmpty(remark)) {
            ToastUtils.show("请输入备注信息")
            return
        }
        // The "no" path sends only bn, isData, taskId and remark. rg_customer, the date and the
        // outlet are left out even if they were set earlier.
        var creater = BodyCreater.getInstance().put("bn", pledge?.bn)
        if (findViewById<MyRadioGroup>(R.id.rg_file).checkOption == 1) {
            creater =
                creater.put("taskId", pledge?.flowTask?.id ?: "")
                    .put("isData", findViewById<MyRadioGroup>(R.id.rg_file).checkOption)
                    .put("bookDate", bookDate)
                    .put(
                        "isBookCustomer",
                        findViewById<MyRadioGroup>(R.id.rg_customer).checkOption
                    )
                    .put("remark", remark)
                    .put("handleType", mHandleType)
        } else {
            creater =
                creater.put("isData", findViewById<MyRadioGroup>(R.id.rg_file).checkOption)
                    .put("taskId", pledge?.flowTask?.id ?: "")
                    .put("remark", remark)
        }

        Requestt.requestHttpResult(Api.getDefaultService().pledgeBook(creater.create()))
            .subscribe(object : RxObserver<HttpResult<*>>(this) {
                override fun onSuccess(t: HttpResult<*>?) {
                    // A null result throws at the non-null assertion. A non-success result shows
                    // the server message and keeps the form open for another try.
                    if (t?.isSuccess()!!) {
                        EventBus.getDefault()
                            .post(TrafficEvent.PledgeOrderStateChange())
                        ToastUtils.show("预约登记成功")
                        finish()
                    } else
                        ToastUtils.show(t!!.message)
                }
            })
    }
}
