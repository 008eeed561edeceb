/*
 * Screen for sending pledged original documents back, either by courier or by offline handover. It
 * reads a Pledge from the intent, hosts an image-upload fragment for archive proof, and offers a
 * radio group of return types prefilled from the first logistics record. A tap on the submit
 * button is throttled, validated in checkFormat, and then passed to submitDatas. For
 * vehicle-affairs pledges whose material list is not fully checked, a NewSignDialog first collects
 * the material selection. That selection leads through submitInfo to either mall directly or
 * doSign followed by mall. mall sends mortgageSendLogistics and, on success, posts a
 * PledgeOrderStateChange event and closes the screen.
 */
package com.brisara.traffic.pledge.ui

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.DatePicker
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.ui.UpImageFragment
import com.brisara.traffic.main.utils.PicUp
import com.brisara.traffic.pledge.bean.MaterialInfo
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.pledge.view.NewSignDialog
import com.brisara.traffic.util.tools.AssetsConfig
import com.brisara.traffic.util.tools.DateUtils
import com.brisara.traffic.util.tools.gone
import com.brisara.traffic.util.tools.visible
import kotlinx.android.synthetic.main.activity_pledge_mall.*
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * 功能描述：质押物原件-寄出
 *
 */
class PledgeMallActivity : BaseActivity() {

    /**
     * Cast from the "pledge" intent extra in onCreatee; the cast fails if the extra is absent. Its
     * bn is the order key for every request here.
     */
    internal lateinit var pledge: Pledge //质押物原件

    /**
     * Values "2" and "5" switch the title to the return wording and make submitInfo call mall
     * directly instead of doSign; only "2" changes the success toast to the generic text.
     */
    internal var mComeFrom: String? = null

    /**
     * Added into fl_archives in onCreatee. In courier mode mall refuses to submit until
     * isComplete() is true, then uploads its annexItem.
     */
    private lateinit var archievesImageFragment: UpImageFragment

    /**
     * Maps radio labels to the returnType code sent to the server: 1 is courier (time, number and
     * company required), 2 is offline handover (courier fields hidden and not sent).
     */
    private val backType = mapOf<String, Int>(
        "线下转交" to 2,
        "快递邮寄" to 1
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_pledge_mall
    }

    /**
     * Image config is applied 500 ms later on the main thread rather than directly, because the
     * fragment is added by a transaction committed in onCreatee.
     */
    override fun getNetData() {
        Handler().postDelayed({
            archievesImageFragment.setImageConfig(
                AssetsConfig.getImageConfig("archieves_img_format.json"), 4
            )
        }, 500)
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        pledge = intent.getSerializableExtra("pledge") as Pledge
        mComeFrom = pledge.comeFrom

        archievesImageFragment = UpImageFragment()

        FragmentManageHelper(this)
            .addFragment(archievesImageFragment)
            .commit(R.id.fl_archives, 0)

        // comeFrom "2" or "5" is the original-return flow; any other value, including null, gets
        // the mail title.
        if (mComeFrom == "2" || mComeFrom == "5") {
            navigation.title("原件归还").left(true)
        } else {
            navigation.title("邮寄原件").left(true)
        }
        ll_back.visibility = View.VISIBLE
        visible(fl_servicefee)

        express_company.visibility = View.VISIBLE
        // The picker writes its formatted date string into tv_express_time; mall later converts
        // that text back with DateUtils.StringtoLong, so the two formats must match.
        tv_express_time.setOnClickListener {
            DatePicker(this)
                .setOnDateSelectedListener { t -> tv_express_time.text = t }
                .show()
        }

        // Only the first logistics record prefills the form. With no record, the radio group
        // defaults to courier (1) and the fields stay empty.
        val orderLogistic = pledge.orderLogistic
        if (!orderLogistic.isNullOrEmpty()) {
            // 有快递信息
            val logistic = orderLogistic[0]
            // 2 线下转交 1 快递邮寄
            val returnType = pledge.returnType
            // Preselects the stored returnType. The listener toggles the courier fields on every
            // change.
            rg_back
                .setOptions(backType, returnType)
                .setOnCheckedChangeListener { group, i ->
                    if (rg_back.checkOption == 2) {
                        // Switching to offline clears number and company so stale courier data is
                        // not kept. The chosen date text is left, but the offline request does not
                        // send it.
                        gone(express_time)
                        express_no.visibility = View.GONE
                        express_company.visibility = View.GONE
                        et_mall.setText("")
                        et_company.setText("")
                        gone(fl_servicefee)
                    } else {
                        visible(express_time)
                        express_no.visibility = View.VISIBLE
                        express_company.visibility = View.VISIBLE
                        visible(fl_servicefee)
                    }
                    // Remark is cleared on any change of return type, so a prefilled remark is
                    // lost once the user switches.
                    et_remark.setText("")
                }

            // Sets the initial visibility to match the stored type, since the listener only fires
            // on later changes.
            if (returnType == 2) {
                gone(express_time)
                express_no.visibility = View.GONE
                express_company.visibility = View.GONE
                et_mall.setText("")
                et_company.setText("")
            } else {
                visible(express_time)
                express_no.visibility = View.VISIBLE
                express_company.visibility = View.VISIBLE
                // logisticTime is stored as a millisecond string; a non-numeric value becomes null
                // through toLongOrNull before formatting.
                tv_express_time.text =
                    DateUtils.LongToString(logistic.logisticTime?.toLongOrNull())
                et_mall.setText(logistic.logisticNo)
                et_company.setText(logistic.logisticName)
            }
            // The remark is prefilled for both return types.
            et_remark.setText(logistic.remark)
        } else {
            // 无快递信息
            rg_back
                .setOptions(backType, 1)
                .setOnCheckedChangeListener { _, _ ->
                    if (rg_back.checkOption == 2) {
                        gone(express_time)
                        express_no.visibility = View.GONE
                        express_company.visibility = View.GONE
                        et_mall.setText("")
                        et_company.setText("")
                        gone(fl_servicefee)
                    } else {
                        visible(express_time)
                        express_no.visibility = View.VISIBLE
                        express_company.visibility = View.VISIBLE
                        visible(fl_servicefee)
                    }
                    et_remark.setText("")
                }
        }

        bt_cancel.setOnClickListener { finish() }

        // throttleFirst passes the first tap and drops further taps for 3 seconds, limiting
        // duplicate submissions.
        RxView.clicks(state_button).throttleFirst(3, TimeUnit.SECONDS).subscribe { submitDatas() }
    }

    /**
     * Validation runs first, so the material query is never made for an incomplete courier form.
     */
    private fun submitDatas() {
        if (!checkFormat()) return
        if (pledge.isCheWuSys()) {
            // 车务质押才调签收物料信息接口

            val apiService = Api.defaultService
            // Fetches the pledge's material list by bn to decide whether a signing dialog is
            // needed.
            Requestt.requestHttpResult(apiService.queryMaterielInfoList(pledge.bn))
                .subscribe(object : RxObserver<HttpResult<List<MaterialInfo>?>>(this) {
                    override fun onSuccess(t: HttpResult<List<MaterialInfo>?>) {
                        if (t.isSuccess()) {
                            val datas = t.data
                            // A null or empty list, or one where every item is already checked,
                            // goes straight to mall(null). Only a partly checked list opens the
                            // dialog, and the return stops mall from also running.
                            if (!datas.isNullOrEmpty()) {
                                if (!isAllSelected(datas)) {
                                    // 未全部选中时弹窗选择物料
                                    popSignMaterialInfoDialog(pledge.bn, datas)
                                    return
                                }
                            }
                            mall(null)
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }
                })
       } else {
            // 不是车务质押的 不走质押物料接口
           mall(null)
       }
    }

    /**
     * Offline handover (option 2) always passes. In courier mode, fields are checked in the order
     * time, number, company, and only the first missing one is reported. Example: a date set and
     * an empty number gives the courier-number toast and false.
     */
    private fun checkFormat(): Boolean {
        val logisticTime = tv_express_time.text.toString()
        val company = et_company.text.toString().trim()
        val mallNo = et_mall.text.toString().trim()
        if (rg_back.checkOption == 1) {
            if (TextUtils.isEmpty(logisticTime)) {
                ToastUtils.show("请先选择快递时间")
                return false
            } else if (TextUtils.isEmpty(mallNo)) {
                ToastUtils.show("请先填写快递单号")
                return false
            } else if (TextUtils.isEmpty(company)) {
                ToastUtils.show("请先填写快递公司")
                return false
            }
        }
        return true
    }


    /**
     * 邮寄质押物
     */
    internal fun mall(checkedDatas: List<MaterialInfo>?) {
        val logisticTime = tv_express_time.text.toString()
        val company = et_company.text.toString().trim()
        val mallNo = et_mall.text.toString().trim()
        val remark = et_remark.text.toString().trim()
        val checkOption = rg_back.checkOption

        // Repeats checkFormat's checks because mall is also reached later from dialog and doSign
        // callbacks.
        if (checkOption == 1) {
            if (TextUtils.isEmpty(logisticTime)) {
                ToastUtils.show("请先选择快递时间")
                return
            } else if (TextUtils.isEmpty(mallNo)) {
                ToastUtils.show("请先填写快递单号")
                return
            } else if (TextUtils.isEmpty(company)) {
                ToastUtils.show("请先填写快递公司")
                return
            }

            // The archive proof is required only for courier returns.
            if (!archievesImageFragment.isComplete()) {
                ToastUtils.show("请先上传归档凭证")
                return
            }

            // Images are uploaded first. flatMap starts the send request only after the upload
            // emits, so annexItem carries the uploaded list. checkedDatas is null unless the
            // material dialog supplied it.
            PicUp
                .up(archievesImageFragment.annexItem)
                .flatMap { list ->
                    val request = Requestt.requestHttpResult(
                        Api.defaultService.mortgageSendLogistics(
                            BodyCreater
                                .getInstance()
                                .put("bn", pledge.bn)
                                .put("returnType", rg_back.checkOption)
                                .put("taskId", pledge.flowTask?.id.orEmpty())
                                .put("logisticTime", DateUtils.StringtoLong(logisticTime))
                                .put("logisticNo", mallNo)
                                .put("logisticName", company)
                                .put("materielInfoList", checkedDatas)
                                .put("remark", remark)
                                .put("annexItem", list)
                                .create()
                        )
                    )
                    request
                }
                .subscribe(object : RxObserver<HttpResult<*>>(this) {
                    override fun onSuccess(t: HttpResult<*>?) {
                        // On success, EventBus subscribers are notified of the order state change
                        // before the screen finishes. A failed result shows the server message and
                        // keeps the form open.
                        if (t?.isSuccess()!!) {
                            EventBus.getDefault()
                                .post(TrafficEvent.PledgeOrderStateChange())
                            ToastUtils.show(
                                if (TextUtils.equals(
                                        mComeFrom, "2"
                                    )
                                ) "操作成功" else "邮寄成功"
                            )
                            finish()
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }

                })
        } else {
            // The offline path skips image upload and logistics fields and sends an empty
            // annexItem list.
            Requestt.requestHttpResult(
                Api.defaultService.mortgageSendLogistics(
                    BodyCreater
                        .getInstance()
                        .put("bn", pledge.bn)
                        .put("returnType", rg_back.checkOption)
                        .put("taskId", pledge.flowTask?.id.orEmpty())
                        .put("materielInfoList", checkedDatas)
                        .put("remark", remark)
                        .put("annexItem", listOf<String>())
                        .create()
                )
            ).subscribe(object : RxObserver<HttpResult<*>>(this) {
                override fun onSuccess(t: HttpResult<*>?) {
                    if (t?.isSuccess()!!) {
                        EventBus.getDefault()
                            .post(TrafficEvent.PledgeOrderStateChange())
                        ToastUtils.show(
                            if (TextUtils.equals(
                                    mComeFrom, "2"
                                )
                            ) "操作成功" else "邮寄成功"
                        )
                        finish()
                    } else {
                        ToastUtils.show(t.message)
                    }
                }

            })
        }
    }

    /**
     * 判断车务质押物料信息是否全部选中
     */
    internal fun isAllSelected(datas: List<MaterialInfo>): Boolean {

        // Returns false at the first unchecked item, otherwise true. An empty list yields true,
        // but submitDatas never passes one.
        datas.forEach {
            if (!it.checked) {
                return false
            }
        }

        return true
    }

    /**
     * 显示签收物料信息 车务质押独有功能
     */
    internal fun popSignMaterialInfoDialog(bn: String, datas: List<MaterialInfo>) {
        // The dialog is built from the fetched list. Its positive button requires at least one
        // checked item before continuing.
        val dialog = NewSignDialog(this, datas)
        dialog.setPositiveOnClickListener(DialogInterface.OnClickListener { di, i ->

                if (dialog.checkedDatas.isNotEmpty()) {
                    // allDatas, the full list with its check flags, is submitted rather than only
                    // the checked items.
                    submitInfo(bn, dialog.allDatas)
                } else {
                    ToastUtils.show("请选择资方对应影像件")
                }
            })
            .show()
    }

    /**
     * 提交物料信息
     */
    fun submitInfo(bn: String, datas: List<MaterialInfo>) {

        // In the return flow the materials travel inside the mortgageSendLogistics body. Otherwise
        // they are confirmed through doSign with pickStatus 1 and an empty remark.
        if (mComeFrom == "2" || mComeFrom == "5") {
            //如果是原件归还则调取邮寄原件接口
            mall(datas)
        } else {
            doSign(1, bn, "", datas)//如果是邮寄质押物则调取签收接口
        }
    }

    /**
     * 签收
     *
     * @param pickStatus 提车状态，1 为签收
     * @param bn         订单编号
     * @param remark     备注
     */
    fun doSign(pickStatus: Int, bn: String?, remark: String?, datas: List<MaterialInfo>) {

        // pickStatus is sent as a string alongside the material list in appLogisticConfirm3.
        Requestt.requestHttpResult(
            Api.defaultService.appLogisticConfirm3(
                BodyCreater
                    .getInstance()
                    .put("bn", bn)
                    .put("pickStatus", pickStatus.toString())
                    .put("remark", remark)
                    .put("materielInfoList", datas)
                    .create()
            )
        ).subscribe(object : RxObserver<HttpResult<Any>>(this) {
            override fun onSuccess(t: HttpResult<Any>) {
                if (t.isSuccess()) {
                    ToastUtils.show(
                        if (pickStatus == 1) "签收成功！" else "操作成功"
                    )
                    // Runs only after signing succeeds. null is passed because the materials were
                    // already sent with the sign request. A failed sign shows a toast and skips
                    // mall.
                    mall(null)
                } else {
                    ToastUtils.show("签收失败！")
                }
            }
        })
    }

}
