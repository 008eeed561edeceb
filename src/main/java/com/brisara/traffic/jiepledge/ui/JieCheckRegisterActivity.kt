/*
 * Runs a registration form for one record loaded by getJiePledge() and submits it to the server in
 * one of two ways. On creation it fills the customer cells, wires the rg_customer radio group and
 * the tag_layout tags, and uses them to show or hide the ll_do_type2, ll_customer and
 * ll_commission sections. getNetData loads the agent list into the commission picker, and a pick
 * stores commission_id. Both book() and save() decide which fields to read, check and send by
 * reading which of those sections is VISIBLE at submit time. The view visibility therefore serves
 * as the form state that both submit paths share.
 */
package com.brisara.traffic.jiepledge.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import cn.addapp.pickers.listeners.OnItemPickListener
import cn.addapp.pickers.picker.SinglePicker

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.ClearEditText
import com.brisara.basic.view.MyRadioGroup
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.ListUtils
import com.brisara.traffic.jiepledge.bean.AgentBean
import com.brisara.traffic.jiepledge.bean.DictData
import com.brisara.traffic.jiepledge.view.FormBase
import com.brisara.traffic.jiepledge.view.FormItemCell
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.User
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import org.greenrobot.eventbus.EventBus

class JieCheckRegisterActivity : JieBaseSaveAct() {

    /**
     * The radio labels map to the option values given to rg_customer. The check-change listener
     * compares the checked button's text with "是", so that label has to stay identical to this
     * key.
     */
    private val checkType = mapOf("是" to 1, "否" to 0)

    /**
     * A tag's position in this list is the integer read back from selectedList. Position 1 shows
     * ll_customer, position 2 shows ll_commission and position 0 shows neither. book() and save()
     * send that position as isSelf.
     */
    private val doTypeStr = arrayListOf("车务办理", "客户自办", "代办办理")

    /**
     * This is set only by the commission picker's select callback and stays null until an agent is
     * picked. It is sent as agentId only while ll_commission is visible.
     */
    var commission_id: String? = null

    /**
     * Each AgentBean is copied into a DictData field by field: id to id, address to name, mobile
     * to code and name to desc. For example, an agent with name A and mobile M shows desc A in the
     * commission cell and M in the phone cell.
     */
    override fun getNetData() {
        val user = SharePrefUtil.getObj("USER") as User
        Requestt.request(Api.getDefaultService().agentPart(user.userCode))
                .subscribe(object : RxObserver<List<AgentBean>>(this) {
                    override fun onSuccess(t: List<AgentBean>?) {
                        val list = ArrayList<DictData>()
                        t?.forEach {
                            val data = DictData()
                            data.id = it.id.toString()
                            data.name = it.address
                            data.code = it.mobile
                            data.desc = it.name
                            list.add(data)
                        }
                        // The select callback fills the commission, phone and address cells from
                        // the picked item and makes the phone and address cells visible. It passes
                        // null for clear, so this picker has no clear button.
                        findViewById<FormItemCell>(R.id.cell_commission).setItem(list).Click { cell ->
                            option(
                                    findViewById<FormItemCell>(R.id.cell_commission),
                                    list,
                                    { _, bean ->
                                        commission_id = bean.id
                                        cell.value(bean.desc)
                                        findViewById<FormItemCell>(R.id.cell_phone).value(bean.code)
                                        findViewById<FormItemCell>(R.id.cell_addr).value(bean.name)
                                        findViewById<FormItemCell>(R.id.cell_phone).visibility = View.VISIBLE
                                        findViewById<FormItemCell>(R.id.cell_addr).visibility = View.VISIBLE
                                    },
                                    null
                            )
                        }
                    }
                })
    }

    /**
     * This returns without showing anything when the list is null or empty, so an empty agent
     * response makes the commission cell do nothing on tap. Past that check the list is non-null,
     * which is what the !! relies on.
     */
    fun option(cell: FormBase, list: ArrayList<DictData>?, select: ((position: Int, data: DictData) -> Unit)?, clear: (() -> Unit)?) {
        if (ListUtils.isEmpty(list)) {
            return
        }
        val picker = SinglePicker((mContext as JieCheckRegisterActivity), list!!)
        picker.setCanLoop(false)
        picker.setLineVisible(true)
        picker.setShadowVisible(true)
        picker.setTextSize(18)
        picker.setWheelModeEnable(true)
        picker.setWeightEnable(true)
        picker.setWeightWidth(1f)
        picker.setSelectedTextColor(0xff279BAA.toInt())
        picker.setUnSelectedTextColor(0xff999999.toInt())
        // cell.reset() runs only after a select callback has run. When select is null, a pick
        // changes nothing.
        picker.onItemPickListener = OnItemPickListener<DictData> { position, data ->
            if (select != null) {
                select(position, data)
                cell.reset()
            }
        }
        // The clear button is added only when a clear callback is supplied, and it also resets the
        // cell after clearing.
        if (clear != null) {
            picker.showClearWithListener(true) {
                clear()
                cell.reset()
            }
        }
        picker.show()
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        super.onCreatee(savedInstanceState)
        findViewById<Navigation>(R.id.navigation).title("解押").left(true)
        // Each customer cell stays hidden unless loanInfo supplies the matching non-null value.
        getJiePledge()?.loanInfo?.customerName?.let {
            findViewById<FormItemCell>(R.id.cell_customer).value(it)
            findViewById<FormItemCell>(R.id.cell_customer).visibility = View.VISIBLE
        }
        getJiePledge()?.loanInfo?.customerMobile?.let {
            findViewById<FormItemCell>(R.id.cell_customerphone).value(it)
            findViewById<FormItemCell>(R.id.cell_customerphone).visibility = View.VISIBLE
            findViewById<FormItemCell>(R.id.cell_customerphone).setDisableTagClick(getJiePledge()!!.loanInfo!!.customerMobile, getJiePledge()!!.loanInfo!!.customerName, getJiePledge()!!.bn)
        }

        findViewById<MyRadioGroup>(R.id.rg_customer)
                .setOptions(checkType, 0)
                .setOnCheckedChangeListener { group, checkedId ->
                    if (group.findViewById<RadioButton>(checkedId).text == "是") {
                        findViewById<LinearLayout>(R.id.ll_do_type2).visibility = View.VISIBLE
                        val selectType = findViewById<TagFlowLayout>(R.id.tag_layout).selectedList.firstOrNull()
                        when (selectType) {
                            1 -> findViewById<LinearLayout>(R.id.ll_customer).visibility = View.VISIBLE
                            2 -> findViewById<LinearLayout>(R.id.ll_commission).visibility = View.VISIBLE
                        }


                    } else {
                        findViewById<LinearLayout>(R.id.ll_do_type2).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_commission).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_customer).visibility = View.GONE
                    }
                }

        findViewById<TagFlowLayout>(R.id.tag_layout).adapter = object : TagAdapter<String>(doTypeStr) {
            override fun getView(parent: FlowLayout?, position: Int, t: String): View {
                val tv = layoutInflater.inflate(R.layout.tag_flow_layout, null) as TextView
                tv.text = t
                return tv
            }
        }
        // Preselects tag 0; a tag tapped off again leaves selectedList empty.
        findViewById<TagFlowLayout>(R.id.tag_layout).adapter.setSelectedList(0)
        // An empty selection leaves both sections as they were. Otherwise the two when blocks make
        // ll_customer visible only for tag 1 and ll_commission visible only for tag 2.
        findViewById<TagFlowLayout>(R.id.tag_layout).setOnSelectListener {
            if (it != null && it.iterator().hasNext()) {
                val selectType = it.iterator().next()
                when (selectType) {
                    1 -> findViewById<LinearLayout>(R.id.ll_customer).visibility = View.VISIBLE
                    else -> findViewById<LinearLayout>(R.id.ll_customer).visibility = View.GONE
                }
                when (selectType) {
                    2 -> findViewById<LinearLayout>(R.id.ll_commission).visibility = View.VISIBLE
                    else -> findViewById<LinearLayout>(R.id.ll_commission).visibility = View.GONE
                }
            }

        }
        // state_button submits through book(), while bt_cancel goes through toSave() rather than
        // submitting directly.
        findViewById<Button>(R.id.state_button).setOnClickListener {
            book()
        }
        findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            toSave()
        }
    }

    /**
     * book() does not require a remark. isSelf stays null when ll_do_type2 is hidden. While
     * ll_customer is visible, name, phone and address are checked in that order, and the first
     * empty one shows a toast and stops the submit.
     */
    private fun book() {
        val remark = findViewById<EditText>(R.id.et_remark).text.trim().toString()
        var selectType: Int? = null
        if (findViewById<LinearLayout>(R.id.ll_do_type2).visibility == View.VISIBLE) {
            selectType = findViewById<TagFlowLayout>(R.id.tag_layout).selectedList.firstOrNull()
        }
        var customerName = ""
        var customerPhone = ""
        var customerAddress = ""
        if (findViewById<LinearLayout>(R.id.ll_customer).visibility == View.VISIBLE) {
            customerName = findViewById<ClearEditText>(R.id.et_customerName).text.toString().trim()
            if (TextUtils.isEmpty(customerName)) {
                ToastUtils.show("请输入收件人")
                return
            }
            customerPhone = findViewById<ClearEditText>(R.id.et_customerPhone).text.toString().trim()
            if (TextUtils.isEmpty(customerPhone)) {
                ToastUtils.show("请输入收件手机")
                return
            }
            customerAddress = findViewById<ClearEditText>(R.id.et_customerAddress).text.toString().trim()
            if (TextUtils.isEmpty(customerAddress)) {
                ToastUtils.show("请输入收件地址")
                return
            }
        }
        // taskId falls back to an empty string when the record or its flowTask is missing.
        // Customer fields are sent as empty strings when their section is hidden.
        val creater = BodyCreater.getInstance().put("bn", getJiePledge()?.bn)
                .put("taskId", getJiePledge()?.flowTask?.id ?: "")
                .put("isSelf", selectType)
                .put("isBookCustomer", findViewById<MyRadioGroup>(R.id.rg_customer).checkOption)
                .put("remark", remark)
                .put("customerName", customerName)
                .put("customerPhone", customerPhone)
                .put("customerAddress", customerAddress)
        // The commission cell is checked only while its section is visible. On failure the cell
        // shows its error and no request is made; on success the stored commission_id is sent as
        // agentId.
        if (findViewById<LinearLayout>(R.id.ll_commission).visibility == View.VISIBLE) {
            if (!findViewById<FormItemCell>(R.id.cell_commission).checkValid()) {
                findViewById<FormItemCell>(R.id.cell_commission).error(null)
                return
            }
            creater.put("agentId", commission_id)
        }
        Requestt.requestHttpResult(Api.getDefaultService().checkRegister(creater.create()))
                .subscribe(object : RxObserver<HttpResult<*>>(this@JieCheckRegisterActivity) {
                    override fun onSuccess(t: HttpResult<*>?) {
                        // On success this broadcasts JieOrderStateChange, confirms with a toast
                        // and closes the screen. Otherwise it stays open and shows the server's
                        // message.
                        if (t?.isSuccess!!) {
                            EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                            ToastUtils.show("核实登记成功")
                            this@JieCheckRegisterActivity.finish()
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }
                })

    }



    /**
     * save() differs from book() in three ways. It requires a non-empty remark. It reads the
     * customer fields without checking them, so empty values are sent. It posts to notifySave and
     * hands the response to showSaveResult.
     */
    override fun save() {
        val remark = findViewById<EditText>(R.id.et_remark).text.trim().toString()
        if (TextUtils.isEmpty(remark)) {
            ToastUtils.show(getString(R.string.ps_hint))
            return
        }
        var selectType: Int? = null
        // The null checks mean a missing view counts the same as a hidden one, so isSelf and the
        // customer fields keep their defaults.
        if (findViewById<LinearLayout>(R.id.ll_do_type2) != null && findViewById<LinearLayout>(R.id.ll_do_type2).visibility == View.VISIBLE) {
            selectType = findViewById<TagFlowLayout>(R.id.tag_layout).selectedList.firstOrNull()
        }
        var customerName = ""
        var customerPhone = ""
        var customerAddress = ""
        if (findViewById<LinearLayout>(R.id.ll_customer) != null && findViewById<LinearLayout>(R.id.ll_customer).visibility == View.VISIBLE) {
            customerName = findViewById<ClearEditText>(R.id.et_customerName).text.toString().trim()
            customerPhone = findViewById<ClearEditText>(R.id.et_customerPhone).text.toString().trim()
            customerAddress = findViewById<ClearEditText>(R.id.et_customerAddress).text.toString().trim()
        }
        val creater = BodyCreater.getInstance().put("bn", getJiePledge()?.bn)
                .put("taskId", getJiePledge()?.flowTask?.id ?: "")
                .put("isSelf", selectType)
                .put("isBookCustomer", findViewById<MyRadioGroup>(R.id.rg_customer)?.checkOption ?: false)
                .put("remark", remark)
                .put("customerName", customerName)
                .put("customerPhone", customerPhone)
                .put("customerAddress", customerAddress)
        // The commission check is the same as in book(): an invalid cell shows its error and
        // blocks the save request.
        if (findViewById<LinearLayout>(R.id.ll_commission).visibility == View.VISIBLE) {
            if (!findViewById<FormItemCell>(R.id.cell_commission).checkValid()) {
                findViewById<FormItemCell>(R.id.cell_commission).error(null)
                return
            }
            creater.put("agentId", commission_id)
        }
        Requestt.requestHttpResult(Api.getDefaultService().notifySave(creater.create()))
                .subscribe(object : RxObserver<HttpResult<*>>(this) {
                    override fun onSuccess(t: HttpResult<*>?) {
                        showSaveResult(t)
                    }
                })
    }


    /**
     * This supplies the layout resource to the base class, and that layout must contain every view
     * ID this activity looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_check_register
    }
}
