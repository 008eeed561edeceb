/*
 * Drives a form for the pledge record returned by getJiePledge(): it fills in the customer rows,
 * asks two yes/no radio questions and sends the answers to the server. The first group
 * (rg_link_customer) shows or hides the second. The second group (rg_is_customer) switches between
 * a date plus handling-type section and an image section held by the UpImageFragment. book()
 * validates the form and calls jieBook, uploading images first when both answers are 1. save()
 * skips most checks and calls notifySave. Both build their request bodies from the radio values at
 * click time, so what is sent follows the visible state.
 */
package com.brisara.traffic.jiepledge.ui

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.basic.network.Requestt
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.DateTimePicker
import com.brisara.basic.view.MyRadioGroup
import com.brisara.basic.view.Navigation
import com.brisara.basic.view.OptionPicker
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.view.FormItemCell
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.LoadEnum
import com.brisara.traffic.main.ui.UpImageFragment
import com.brisara.traffic.main.utils.PicUp
import com.brisara.traffic.util.tools.AssetsConfig
import com.brisara.traffic.util.tools.gone
import com.brisara.traffic.util.tools.visible
import org.greenrobot.eventbus.EventBus

class JieCheckInActivity : JieBaseSaveAct() {
    private lateinit var linkImageFragment: UpImageFragment
    /**
     * Holds the dicValue of the handling type chosen in the picker, and stays null until one is
     * picked. It is sent as handleType only when the second answer is 0.
     */
    private var mHandleType: String? = null
    /**
     * Labels and values for both radio groups. The change listeners compare the checked button's
     * text with "是", and the rest of the code compares getCheckOption() with 1 and 0, so both must
     * stay in step with this map.
     */
    private val checkType = mapOf("是" to 1, "否" to 0)

    override fun getLayoutId(): Int = R.layout.activity_check_in
    override fun getNetData() {
        // Posting defers the image config to a later main-thread message instead of applying it
        // during the current one.
        Handler().post {
            linkImageFragment.setImageConfig(AssetsConfig.getImageConfig("link_img_format.json"), 4)
        }
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        super.onCreatee(savedInstanceState)
        findViewById<Navigation>(R.id.navigation).title("解押").left(true)
        linkImageFragment = UpImageFragment()
        // The lateinit fragment is assigned here, and getNetData, book and save all read it, so
        // none of them may run before this line.
        FragmentManageHelper(this).addFragment(linkImageFragment).commit(R.id.container, 0)
        getJiePledge()?.loanInfo?.customerName?.let {
            findViewById<FormItemCell>(R.id.cell_customer).value(it)
            findViewById<FormItemCell>(R.id.cell_customer).visibility = View.VISIBLE
        }
        getJiePledge()?.loanInfo?.customerMobile?.let {
            findViewById<FormItemCell>(R.id.cell_customerphone).value(it)
            findViewById<FormItemCell>(R.id.cell_customerphone).visibility = View.VISIBLE
            findViewById<FormItemCell>(R.id.cell_customerphone)
                .setDisableTagClick(getJiePledge()!!.loanInfo!!.customerMobile, getJiePledge()!!.loanInfo!!.customerName, getJiePledge()!!.bn)
        }
        // Only these two status values change the remark hint; any other status keeps the hint set
        // in the layout.
        if ("04" == getJiePledge()?.status) {
            findViewById<EditText>(R.id.et_remark).hint = "预约备注"
        } else if ("05" == getJiePledge()?.status) {
            findViewById<EditText>(R.id.et_remark).hint = "延期原因备注"
        }
        // Defaults to 1. Answering 0 hides the whole ll_is_customer block, which also makes the
        // date row fail the isShown check in book().
        findViewById<MyRadioGroup>(R.id.rg_link_customer)
            .setOptions(checkType, 1)
            .setOnCheckedChangeListener { group, checkedId ->
                if ((group.findViewById(checkedId) as RadioButton).text == "是") {
                    findViewById<LinearLayout>(R.id.ll_is_customer).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_is_customer).visibility = View.GONE
                }
            }

        // Defaults to 0. Choosing 1 hides the date and handling-type rows, clears the picked date
        // and shows the upload container. Choosing 0 reverses this but keeps mHandleType as it
        // was.
        findViewById<MyRadioGroup>(R.id.rg_is_customer)
            .setOptions(checkType, 0)
            .setOnCheckedChangeListener { group, checkedId ->
                if ((group.findViewById(checkedId) as RadioButton).text == "是") {
                    findViewById<LinearLayout>(R.id.ll_link_date).visibility = View.GONE
                    // Clearing the date means that switching back to 0 requires a fresh pick, and
                    // no old date is sent.
                    findViewById<TextView>(R.id.tv_date).text = ""
                    findViewById<FrameLayout>(R.id.fl_link).visible()
                    findViewById<LinearLayout>(R.id.ll_handleType).gone()
                } else {
                    findViewById<LinearLayout>(R.id.ll_link_date).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.fl_link).gone()
                    findViewById<LinearLayout>(R.id.ll_handleType).visible()
                }
            }
        // Sets the rows to match the default answer 0, because the listener above runs only when
        // the selection changes.
        findViewById<LinearLayout>(R.id.ll_link_date).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_handleType).visible()
        findViewById<LinearLayout>(R.id.ll_handleType).setOnClickListener {
            OptionPicker(this)
                .setItems(
                    mutableListOf(
                        LoadEnum("车管所", "1"),
                        LoadEnum("警邮", "2"),
                        LoadEnum("服务站", "3"),
                        LoadEnum("云车服", "4")
                    )
                )
                .setOnOptionSelectListener { data, position ->
                    if (data is LoadEnum) {
                        // The value is kept for the request body and the display text is shown to
                        // the user.
                        mHandleType = data.dicValue
                        findViewById<TextView>(R.id.tv_handleType).text = data.display
                    }
                }
                .show()
        }
        findViewById<Button>(R.id.state_button).setOnClickListener {
            book()
        }
        findViewById<TextView>(R.id.tv_date).setOnClickListener {
            val dp = DateTimePicker(this)
            dp.setOnDateSelectListener {
                findViewById<TextView>(R.id.tv_date).text = it
            }
            dp.show()
        }
        findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            toSave()
        }
    }

    /**
     * Only the remark is required here. The date, handling type and images are not checked, and
     * nothing is uploaded. Example: answers 1 then 0 send bn, taskId, remark, isBookCustomer=1,
     * isSelf=0, bookDate and handleType. A first answer of 0 sends just the first four. The reply
     * goes to showSaveResult from the base class.
     */
    override fun save() {
        val desc = findViewById<EditText>(R.id.et_remark).text.trim().toString()
        val bookDate = findViewById<TextView>(R.id.tv_date).text.trim().toString()
        if (TextUtils.isEmpty(desc)) {
            ToastUtils.show(getString(R.string.ps_hint))
            return
        }

        val creater = BodyCreater.getInstance()
            .put("bn", getJiePledge()?.bn)
            .put("taskId", getJiePledge()?.flowTask?.id ?: "")
            .put("remark", desc)
            .put("isBookCustomer", findViewById<MyRadioGroup>(R.id.rg_link_customer).getCheckOption())
        if (findViewById<MyRadioGroup>(R.id.rg_link_customer).getCheckOption() != 0) {
            creater.put("isSelf", findViewById<MyRadioGroup>(R.id.rg_is_customer).getCheckOption())
            if (findViewById<MyRadioGroup>(R.id.rg_is_customer).getCheckOption() == 0) {
                creater.put("bookDate", bookDate).put("handleType", mHandleType)
            }

        }

        Requestt.requestHttpResult(Api.getDefaultService().notifySave(creater.create()))
            .subscribe(object : RxObserver<HttpResult<*>>(this) {
                override fun onSuccess(t: HttpResult<*>?) {
                    showSaveResult(t)
                }
            })
    }

    /**
     * Checks run in order and stop at the first toast. The remark is required only when the first
     * answer is 0. The date is required only when the second answer is 0 and its row is shown.
     * Images are required only when both answers are 1.
     */
    private fun book() {
        val desc = findViewById<EditText>(R.id.et_remark).text.trim().toString()
        val bookDate = findViewById<TextView>(R.id.tv_date).text.trim().toString()
        if (findViewById<MyRadioGroup>(R.id.rg_link_customer).getCheckOption() == 0) {
            if (TextUtils.isEmpty(desc)) {
                ToastUtils.show("请输入备注")
                return
            }
        }
        // isShown is false while ll_is_customer is gone. So with a first answer of 0, no date is
        // needed, even though rg_is_customer still reads 0.
        if (findViewById<MyRadioGroup>(R.id.rg_is_customer).getCheckOption() == 0
            && findViewById<LinearLayout>(R.id.ll_link_date).isShown
        ) {
            if (TextUtils.isEmpty(bookDate)) {
                ToastUtils.show("请选择预计办理时间")
                return
            }
        }
        when (findViewById<MyRadioGroup>(R.id.rg_is_customer).getCheckOption()) {
            1 -> {
                if (findViewById<MyRadioGroup>(R.id.rg_link_customer).getCheckOption() != 0 && !linkImageFragment.isComplete()) {
                    ToastUtils.show("请上传自办凭证")
                    return
                }
            }
        }
        if (findViewById<MyRadioGroup>(R.id.rg_link_customer).getCheckOption() != 0
            && findViewById<MyRadioGroup>(R.id.rg_is_customer).getCheckOption() == 1) {
            // Images are uploaded first, and the upload result e becomes annexItem. The booking
            // request runs only after the upload emits, and an upload error reaches the observer
            // without any booking. This body carries no bookDate or handleType.
            PicUp.up(linkImageFragment.annexItem)
                .flatMap { e ->
                    Requestt.requestHttpResult(
                        Api.getDefaultService().jieBook(
                            BodyCreater.getInstance()
                                .put("bn", getJiePledge()?.bn)
                                .put("taskId", getJiePledge()?.flowTask?.id ?: "")
                                .put("remark", desc)
                                .put("isBookCustomer", findViewById<MyRadioGroup>(R.id.rg_link_customer).getCheckOption())
                                .put("isSelf", findViewById<MyRadioGroup>(R.id.rg_is_customer).getCheckOption())
                                .put("annexItem", e)
                                .create()
                        )
                    )
                }
                .subscribe(object : RxObserver<HttpResult<*>>(this) {
                    override fun onSuccess(t: HttpResult<*>?) {
                        // On success, JieOrderStateChange is posted to EventBus subscribers and
                        // the screen closes. A failed result only shows its message and leaves the
                        // form open for another try.
                        if (t!!.isSuccess()) {
                            EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                            ToastUtils.show("预约登记成功")
                            finish()
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }
                })
        } else {
            // Covers every other pair of answers. With 1 then 0, it adds isSelf, bookDate and
            // handleType. With 1 then 1 it is not reached. With a first answer of 0, only the four
            // base fields are sent, whatever rg_is_customer holds.
            val creater = BodyCreater.getInstance()
                .put("bn", getJiePledge()?.bn)
                .put("taskId", getJiePledge()?.flowTask?.id ?: "")
                .put("remark", desc)
                .put("isBookCustomer", findViewById<MyRadioGroup>(R.id.rg_link_customer).getCheckOption())
            if (findViewById<MyRadioGroup>(R.id.rg_link_customer).getCheckOption() != 0) {
                creater.put("isSelf", findViewById<MyRadioGroup>(R.id.rg_is_customer).getCheckOption())
                if (findViewById<MyRadioGroup>(R.id.rg_is_customer).getCheckOption() == 0) {
                    creater.put("bookDate", bookDate).put("handleType", mHandleType)
                }
            }
            Requestt.requestHttpResult(Api.getDefaultService().jieBook(creater.create()))
                .subscribe(object : RxObserver<HttpResult<*>>(this) {
                    override fun onSuccess(t: HttpResult<*>?) {
                        if (t!!.isSuccess()) {
                            EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                            ToastUtils.show("预约登记成功")
                            finish()
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }
                })
        }

    }
}
