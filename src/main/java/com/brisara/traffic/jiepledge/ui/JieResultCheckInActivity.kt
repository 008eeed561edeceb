/*
 * Shows a result-registration form for a pledge release and submits it. The form is built from the
 * JiePledge passed in the intent. One radio group says whether the customer was contacted, and it
 * shows or hides the second group, which says whether the recipient is the customer. The same
 * three form cells are relabelled and refilled for customer or recipient mode. The recipient data
 * comes from trafficBean, which getNetData loads, or from an agent chosen in a picker whose list
 * is fetched once and cached. On submit the form is validated, the body is posted to phoneContact,
 * and on success an order-state event is posted and the screen closes.
 */
package com.brisara.traffic.jiepledge.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.MyRadioGroup
import com.brisara.basic.view.Navigation
import com.brisara.basic.view.OptionPicker
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.bean.AgentBean
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.jiepledge.bean.TrafficBean
import com.brisara.traffic.jiepledge.view.FormItemCell
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.util.tools.gone
import com.brisara.traffic.util.tools.visible
import org.greenrobot.eventbus.EventBus

/**
 * 结果登记
 */
class JieResultCheckInActivity : BaseActivity() {

    /**
     * Null if the extra is missing, and every read is null-safe, so the request fields such as bn
     * and taskId are then sent as null.
     */
    private var jiePledge: JiePledge? = null
    /**
     * Stays null until phoneContactInfo returns, so until then initTrafficView fills the recipient
     * cells with null values.
     */
    var trafficBean: TrafficBean?=null

    /**
     * Maps each radio label to the value that submit reads back through checkOption: "是" gives 1
     * and "否" gives 0; both radio groups share it.
     */
    private val checkType = mapOf("是" to 1, "否" to 0)

    override fun getLayoutId(): Int {
        return R.layout.activity_jie_result_check_in
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation).title("解押").left(true)

        // A missing extra yields null, but an extra of another type makes this cast throw.
        jiePledge = intent.getSerializableExtra("jiePledge") as JiePledge?

        findViewById<FormItemCell>(R.id.cell_customer).value(jiePledge?.loanInfo?.customerName)
        findViewById<FormItemCell>(R.id.cell_customerphone).value(jiePledge?.loanInfo?.customerMobile)


        // The customer-detail block ll_is_customer is shown only while the checked button's text
        // is "是", so the whether-self question appears only after the customer was contacted.
        findViewById<MyRadioGroup>(R.id.rg_link_customer).setOptions(checkType, 1)
                .setOnCheckedChangeListener { rg, checkedId ->
                    val checked = rg.findViewById<RadioButton>(checkedId).text
                    findViewById<LinearLayout>(R.id.ll_is_customer).visibility = if (checked == "是") View.VISIBLE else View.GONE
                }
        // Choosing "是" hides cell_file and blanks the cells for manual entry; choosing "否" shows
        // cell_file and refills the cells from trafficBean.
        findViewById<MyRadioGroup>(R.id.rg_is_customer).setOptions(checkType, 0)
                .setOnCheckedChangeListener { rg, checkedId ->
                    val checked = rg.findViewById<RadioButton>(checkedId).text //客户
                    findViewById<TextView>(R.id.cell_file).visibility = if (checked == "是") View.GONE else View.VISIBLE
                    if (checked == "是") {
                        initCustomerView() //客户
                    } else {
                        initTrafficView() //收件人
                    }
                }

        // Puts the cells into recipient mode on start, setting titles and the agent-picker button
        // before any radio change.
        initTrafficView()

        findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.state_button).setOnClickListener {
            val remark = findViewById<EditText>(R.id.et_remark).text.toString().trim()
            val checked = findViewById<MyRadioGroup>(R.id.rg_link_customer).checkOption

            // A remark is required only when the customer was not contacted (checked == 0);
            // otherwise an empty remark is sent as is.
            if ((checked == 0) && TextUtils.isEmpty(remark)) {
                ToastUtils.show("备注不能为空")
                return@setOnClickListener
            }

            // bn, remark, taskId and isBookCustomer are sent in every request; the fields below
            // are added only when checked is 1.
            val mBodyCreater = BodyCreater.getInstance()
                    .put("bn", jiePledge?.bn)
                    .put("remark", remark)
                    .put("taskId", jiePledge?.flowTask?.id)
                    .put("isBookCustomer", checked)
            if (checked == 1) {

                // 联系客户
                val self = findViewById<MyRadioGroup>(R.id.rg_is_customer).checkOption
                mBodyCreater.put("isSelf", self)

                // 是否本人
                if (self == 1) {
                    if (TextUtils.isEmpty(findViewById<FormItemCell>(R.id.cell_name).value())) {
                        ToastUtils.show("请输入客户姓名")
                        return@setOnClickListener
                    }
                    // The mobile check tests only length, so any 11-character value passes, while
                    // a 10-character number such as 1380013800 is rejected.
                    if (TextUtils.isEmpty(findViewById<FormItemCell>(R.id.cell_mobile).value()) || findViewById<FormItemCell>(R.id.cell_mobile).value().length != 11) {
                        ToastUtils.show("客户手机号格式错误")
                        return@setOnClickListener
                    }
                    if (TextUtils.isEmpty(findViewById<FormItemCell>(R.id.cell_addr).value())) {
                        ToastUtils.show("请输入客户地址")
                        return@setOnClickListener
                    }

                } else {
                    if (TextUtils.isEmpty(findViewById<FormItemCell>(R.id.cell_name).value())) {
                        ToastUtils.show("请输入收件人姓名")
                        return@setOnClickListener
                    }
                    if (TextUtils.isEmpty(findViewById<FormItemCell>(R.id.cell_mobile).value()) || findViewById<FormItemCell>(R.id.cell_mobile).value().length != 11) {
                        ToastUtils.show("收件人手机号格式错误")
                        return@setOnClickListener
                    }
                    if (TextUtils.isEmpty(findViewById<FormItemCell>(R.id.cell_addr).value())) {
                        ToastUtils.show("请输入收件人地址")
                        return@setOnClickListener
                    }
                }
                // Both modes send the same three cells under the customer* keys; only the cell
                // titles and the error texts differ between modes.
                mBodyCreater
                        .put("customerName", findViewById<FormItemCell>(R.id.cell_name).value())
                        .put("customerPhone", findViewById<FormItemCell>(R.id.cell_mobile).value())
                        .put("customerAddress", findViewById<FormItemCell>(R.id.cell_addr).value())
            }
            // A response that is not a success keeps the screen open and shows the server message,
            // or "操作失败" if it has none.
            Requestt.requestHttpResult(Api.getDefaultService().phoneContact(mBodyCreater.create()))
                    .subscribe(object : RxObserver<HttpResult<*>?>(this) {
                        override fun onSuccess(t: HttpResult<*>?) {
                            if (t?.isSuccess == true) {
                                ToastUtils.show("结果登记成功")
                                EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                                finish()
                            } else {
                                ToastUtils.show(t?.message ?: "操作失败")
                            }
                        }
                    })
        }
    }

    /**
     * Each call relabels the cells, overwrites their values with trafficBean's, and replaces the
     * agent button's click listener.
     */
    fun initTrafficView(){
        findViewById<FormItemCell>(R.id.cell_name).setTvTitle("收件人姓名")
        findViewById<FormItemCell>(R.id.cell_mobile).setTvTitle("收件人手机号")
        findViewById<FormItemCell>(R.id.cell_addr).setTvTitle("收件人地址")

        findViewById<FormItemCell>(R.id.cell_name).value(trafficBean?.currentName)
        findViewById<FormItemCell>(R.id.cell_mobile).value(trafficBean?.currentPhone)
        findViewById<FormItemCell>(R.id.cell_addr).value(trafficBean?.currentAddress)

        val ivSelect = findViewById<ImageView>(R.id.iv_select_agent)
        ivSelect.visible()
        ivSelect.setOnClickListener {
            // The list passed to this lambda is ignored; selectAgent always reads the cached
            // agentByUserCode.
            selectAgentFunc {
                selectAgent()
            }
        }
    }

    /**
     * Clears the cells so values left over from recipient mode or a chosen agent are not submitted
     * as customer data.
     */
    private fun initCustomerView() {
        findViewById<FormItemCell>(R.id.cell_name).setTvTitle("客户姓名")
        findViewById<FormItemCell>(R.id.cell_mobile).setTvTitle("客户手机号")
        findViewById<FormItemCell>(R.id.cell_addr).setTvTitle("客户地址")

        findViewById<FormItemCell>(R.id.cell_name).value("")
        findViewById<FormItemCell>(R.id.cell_mobile).value("")
        findViewById<FormItemCell>(R.id.cell_addr).value("")

        findViewById<ImageView>(R.id.iv_select_agent).gone()
    }
    override fun getNetData() {
        val bindService = Api.getDefaultService()
        Requestt.request(bindService.phoneContactInfo(jiePledge?.bn))
                .subscribe(object :RxObserver<TrafficBean>(this){
                    override fun onSuccess(t: TrafficBean?) {
                        trafficBean = t
                        // Fills the recipient cells with the loaded current name, phone and
                        // address once the response arrives.
                        initTrafficView()
                    }
                })
    }

    /**
     * The picker lists the cached agents, and a selection copies name, mobile and trimmed address
     * into the cells; a null address becomes "".
     */
    fun selectAgent() {
        OptionPicker(this)
                .setItems(agentByUserCode)
                .setOnOptionSelectListener { item, position ->
                    item as AgentBean
                    findViewById<FormItemCell>(R.id.cell_name).value(item.name)
                    findViewById<FormItemCell>(R.id.cell_mobile).value(item.mobile)
                    findViewById<FormItemCell>(R.id.cell_addr).value(item.address?.trim() ?: "")
                }
                .show()
    }

    /**
     * Agent cache: filled by selectAgentFunc and never cleared while the activity lives.
     */
    val agentByUserCode = arrayListOf<AgentBean>()

    /**
     * On an empty cache it fetches agents for the stored user and calls func only if the result is
     * non-empty. An empty result shows "暂无代办人" and leaves the cache empty, so the next tap fetches
     * again. With a filled cache, func runs at once with an empty list.
     */
    private fun selectAgentFunc(func: (List<AgentBean>) -> Unit) {
        if (agentByUserCode.isEmpty()) {
            // Throws if "USER" is absent or not a User, since the cast targets a non-null type.
            val user = SharePrefUtil.getObj("USER") as User
            val userCode = user.userCode
            Requestt.request(Api.getDefaultService().agentByUserCode(userCode))
                    .subscribe(object : RxObserver<List<AgentBean>>(this) {
                        override fun onSuccess(t: List<AgentBean>) {
                            agentByUserCode.addAll(t)
                            if (t.isNotEmpty()) {
                                func(t)
                            } else {
                                ToastUtils.show("暂无代办人")
                            }
                        }
                    })
        } else {
            func(emptyList())
        }
    }

    companion object {

        /**
         * Puts the pledge under the "jiePledge" key that onCreatee reads back.
         */
        fun enter(context: Context, jiePledge: JiePledge?) {
            context.startActivity(Intent(context, JieResultCheckInActivity::class.java).apply {
                putExtra("jiePledge", jiePledge)
            })
        }
    }
}
