package com.brisara.traffic.pledge.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.basic.network.Requestt
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.DatePicker
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.bean.ImageConfig
import com.brisara.traffic.main.ui.UpImageFragment
import com.brisara.traffic.main.utils.PicUp
import com.brisara.traffic.main.utils.UpImage
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.pledge.bean.MaterialInfo
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.pledge.view.NewSignDialog
import com.brisara.traffic.util.tools.AssetsConfig
import com.brisara.traffic.util.tools.DateUtils
import com.brisara.traffic.util.tools.visible
import com.brisara.traffic.util.tools.gone
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_car_resister.*
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus

/**
 * Screen for recording a finished mortgage: it takes the completion date, the registration
 * certificate images and, when shown, the return or courier details, and optionally has the user
 * sign for material images before calling mortgageHandleResult.
 */
class CarRegisterUpActivity : BaseActivity() {

    /**
     * Option label to code for rg_isCounty; the selected code is sent as isCounty in getCreator.
     */
    private val countyType = mapOf("是" to 1, "否" to 0)
    /**
     * Option label to code for rg_back; code 1 is the courier choice, and it is the only one that
     * makes the courier fields and archive images required and sent.
     */
    private val backType = mapOf("暂未移交" to 3, "线下转交" to 2, "快递邮寄" to 1)
    /**
     * Set from the intent extra "pledge" in onCreatee; the non-null cast throws if the extra is
     * missing, so that extra must always be supplied.
     */
    lateinit var pledge: Pledge

    /**
     * Holds the registration certificate images; every submission needs them complete.
     */
    lateinit var upImageFragment: UpImageFragment
    /**
     * Holds the archive voucher images; they are only checked and uploaded when rg_back is on
     * option 1.
     */
    lateinit var archievesImageFragment: UpImageFragment

    override fun getLayoutId(): Int = R.layout.activity_car_resister

    override fun onCreatee(savedInstanceState: Bundle?) {
        navigation.title("车辆登记证上传").left(true)
        pledge = intent.getSerializableExtra("pledge") as Pledge
        tv_express_time.setOnClickListener {
            DatePicker(this).setOnDateSelectedListener { s -> tv_express_time.text = s }.show()
        }
        // The return section and its radio group are only set up when jyApprovalRes is -1, and
        // getCreator sends the return fields under the same condition.
        if (pledge.jyApprovalRes == -1) {
            ll_back.visibility = View.VISIBLE
            express_time.visible()
            express_company.visibility = View.VISIBLE
            fl_servicefee.visible()
            // Switching to option 1 shows the courier fields; switching to 2 or 3 hides them and
            // clears the tracking number and company so stale values cannot be validated or sent
            // later.
            rg_back.setOptions(backType, 1).setOnCheckedChangeListener { _, _ ->
                when (rg_back.checkOption) {
                    1 -> {
                        fl_servicefee.visible()
                        express_time.visible()
                        express_no.visible()
                        express_company.visible()
                    }
                    2, 3 -> {
                        fl_servicefee.gone()
                        express_time.gone()
                        express_no.gone()
                        express_company.gone()
                        et_mall.setText("")
                        et_company.setText("")
                    }
                }
                // The return remark is cleared on every option change, whichever option is picked.
                et_remark0.setText("")
            }
        }
        // TextUtils.isEmpty is true for both null and "", so the hint appears in either case.
        if (TextUtils.isEmpty(pledge.payRegionCode)) {
            tvRegionCodeHint.visibility = View.VISIBLE
        }
        rg_isCounty.setOptions(countyType, 0)

        archievesImageFragment = UpImageFragment()
        FragmentManageHelper(this)
                .addFragment(archievesImageFragment)
                .commit(R.id.fl_archives_certifivate_up, 0)
        upImageFragment = UpImageFragment()
        FragmentManageHelper(this)
                .addFragment(upImageFragment)
                .commit(R.id.fl_archieves_up, 0)
        tv_date.setOnClickListener {
            DatePicker(this).setOnDateSelectedListener { s -> tv_date.text = s }.show()
        }
        // Only the first tap in each 3-second window calls submitDatas; taps at 0s, 1s and 4s give
        // two submissions, at 0s and 4s.
        RxView.clicks(state_button)
                .throttleFirst(3, TimeUnit.SECONDS)
                .subscribe { submitDatas() }

        bt_cancel.setOnClickListener { finish() }
    }

    /**
     * Entry point for submission: validate, then either go straight to book or first ask the user
     * to sign for material images.
     */
    private fun submitDatas() {
        if (!checkFormat()) {
            return
        }
        // Only pledges in this system fetch material info; all others skip signing and book with
        // no material list.
        if (pledge.isCheWuSys) {
            // 判断是否有影像资料
            Requestt.requestHttpResult(Api.getDefaultService().queryMaterielInfoList(pledge.bn))
                    .subscribe(object : RxObserver<HttpResult<List<MaterialInfo>>>(this) {
                        override fun onSuccess(t: HttpResult<List<MaterialInfo>>) {
                            if (t.isSuccess) {
                                // The dialog appears only when the list has items and at least one
                                // is unchecked; an empty or fully checked list books directly with
                                // null.
                                if (t.data?.isNotEmpty() == true && !isAllSelected(t.data!!)) {
                                    // 有影像资料弹窗签收
                                    popSignMaterialInfoDialog(pledge.bn, t.data!!)
                                } else {
                                    // 直接提交信息
                                    book(null)
                                }
                            } else {
                                ToastUtils.show(t.message)
                            }
                        }
                    })
        } else {
            book(null)
        }
    }

    /**
     * Returns false at the first unchecked item; an empty list returns true.
     */
    private fun isAllSelected(datas: List<MaterialInfo>): Boolean {
        datas.forEach {
            if (!it.checked) return false
        }
        return true
    }

    private fun popSignMaterialInfoDialog(bn: String, datas: List<MaterialInfo>) {
        val dialog = NewSignDialog(this, datas)
        // The user must check at least one item to continue, but the full list, checked and
        // unchecked, is passed on.
        dialog.setPositiveOnClickListener { _, _ ->
            if (dialog.checkedDatas.isNotEmpty()) {
                submitInfo(bn, dialog.allDatas)
            } else {
                ToastUtils.show("请选择资方对应影像件")
            }
        }.show()
    }

    /**
     * For comeFrom "2" and "5" the materials go straight into book; for any other source they are
     * signed first through doSign, which calls book itself on success.
     */
    fun submitInfo(bn: String, datas: List<MaterialInfo>) {
        when (pledge.comeFrom) {
            "2",
            "5" -> {
                book(datas)
            } else -> {
                //签收
                doSign(1, bn, "", datas)
            }
        }
    }

    /**
     * 车务系统进行前车方影像件签收
     */
    fun doSign(pickStatus: Int, bn: String, remark: String, datas: List<MaterialInfo>) {
        // Sends the signing request with the materials; book runs only if the server reports
        // success.
        Requestt.requestHttpResult(Api.getDefaultService().appLogisticConfirm3(BodyCreater.getInstance()
                .put("bn", bn)
                .put("pickStatus", pickStatus.toString())
                .put("remark", remark)
                .put("materielInfoList", datas)
                .create()))
                .subscribe(object : RxObserver<HttpResult<Any>>(this) {
                    override fun onSuccess(t: HttpResult<Any>) {
                        if (t.isSuccess) {
                            ToastUtils.show(if (pickStatus == 1) "签收成功！" else "操作成功")
                            book(datas)
                        } else {
                            // A failed signing shows a fixed message and stops, so nothing is
                            // booked.
                            ToastUtils.show("签收失败！")
                        }
                    }
                })
    }

    /**
     * Loads the server image config for the certificate fragment, while the archive fragment
     * always uses the bundled asset archieves_img_format.json.
     */
    override fun getNetData() {
        Requestt.request(Api.getDefaultService().getImageConfig(BodyCreater.getInstance()
                .put("taskName", "CW-DY-DEAL")
                .put("button", "R")
                .create()
        ))
                .subscribe(object : com.brisara.basic.network.RxObserver<ImageConfig>(this, -100) {
                    override fun onSuccess(t: ImageConfig?) {
                        upImageFragment.setImageConfig(t, 4)
                        archievesImageFragment.setImageConfig(AssetsConfig.getImageConfig("archieves_img_format.json"), 4)
                    }
                })
    }

    /**
     * Runs before any network call. The courier checks here apply only to comeFrom "5" with option
     * 1, while book repeats the date and image checks and applies the courier checks for option 1
     * whatever comeFrom is.
     */
    private fun checkFormat(): Boolean {
        if (TextUtils.isEmpty(tv_date.text.toString())) {
            ToastUtils.show("请先选择抵押完成日期")
            return false
        }
        if (!upImageFragment.isComplete()) {
            ToastUtils.show("请先上传抵押后车辆登记证")
            return false
        }
        if (pledge.comeFrom == "5") {
            val expressTime = tv_express_time.text.toString()
            val company = et_company.text.toString().trim()
            val mall = et_mall.text.toString().trim()
            if (rg_back.checkOption == 1) {
                if (TextUtils.isEmpty(expressTime)) {
                    ToastUtils.show("请先选择快递时间")
                    return false
                }
                if (TextUtils.isEmpty(mall)) {
                    ToastUtils.show("请先填写快递单号")
                    return false
                }
                if (TextUtils.isEmpty(company)) {
                    ToastUtils.show("请先填写快递公司")
                    return false
                }
                if (!archievesImageFragment.isComplete()) {
                    ToastUtils.show("请先上传归档凭证")
                    return false
                }
            }
        }
        return true
    }

    /**
     * Validates again because the signing paths reach here after network calls. With the date,
     * images and, on option 1, courier fields present, it uploads the images, then posts the
     * handling result.
     */
    private fun book(checkedDatas: List<MaterialInfo>?) {
        val finishDate = tv_date.text.toString()
        if (TextUtils.isEmpty(finishDate)) {
            ToastUtils.show("请先选择抵押完成日期")
            return
        }
        if (!upImageFragment.isComplete()) {
            ToastUtils.show("请先上传抵押后车辆登记证")
            return
        }
        val remark = et_remark.text.toString().trim()
        val expressTime = tv_express_time.text.toString()
        val company = et_company.text.toString().trim()
        val mall = et_mall.text.toString().trim()
        if (rg_back.checkOption == 1) {
            if (TextUtils.isEmpty(expressTime)) {
                ToastUtils.show("请先选择快递时间")
                return
            }
            if (TextUtils.isEmpty(mall)) {
                ToastUtils.show("请先填写快递单号")
                return
            }
            if (TextUtils.isEmpty(company)) {
                ToastUtils.show("请先填写快递公司")
                return
            }
            if (!archievesImageFragment.isComplete()) {
                ToastUtils.show("请先上传归档凭证")
                return
            }
        }
        // With option 1 the archive images come first and the certificate images are appended
        // after them, so both sets go up in one upload; otherwise only the certificate images are
        // uploaded.
        val annexItem = upImageFragment.annexItem
        (if (rg_back.checkOption == 1) {
            val archivesAnnexItem = archievesImageFragment.annexItem
            archivesAnnexItem.addAll(annexItem)
            PicUp.up(archivesAnnexItem)
        } else {
            PicUp.up(annexItem)
        })
                .flatMap { list ->
                    Requestt.requestHttpResult(Api.getDefaultService().mortgageHandleResult(getCreator(remark, finishDate, list, checkedDatas)))
                }
                .subscribe(object : RxObserver<HttpResult<*>>(this) {
                    override fun onSuccess(t: HttpResult<*>) {
                        // On success it posts PledgeOrderStateChange on EventBus before closing
                        // the screen; on failure the server message is shown and the screen stays
                        // open.
                        if (t.isSuccess) {
                            EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
                            ToastUtils.show("办理成功")
                            finish()
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }

                })
    }

    /**
     * Builds the request body from the pledge and the current form. taskId falls back to "" when
     * flowTask is null, and dealResult is always 1.
     */
    private fun getCreator(remark: String, finishDate: String, aannext: List<UpImage>, checkedDatas: List<MaterialInfo>?): RequestBody {
        val instance = BodyCreater.getInstance()
                .put("bn", pledge.bn)
                .put("taskId", pledge.flowTask?.id ?: "")
                .put("remark", remark)
                .put("isCounty", rg_isCounty.checkOption)
                .put("completeTime", finishDate)
                .put("dealResult", 1)
        // Return fields are added only when jyApprovalRes is -1; option 1 also sends the courier
        // time, converted by DateUtils.StringtoLong, plus the tracking number and company.
        if (pledge.jyApprovalRes == -1) {
            val expressTime = tv_express_time.text.toString()
            val company = et_company.text.toString().trim()
            val mall = et_mall.text.toString().trim()
            val expressRemark0 = et_remark0.text.toString().trim()
            if (rg_back.checkOption == 1) {
                instance.put("returnType", rg_back.checkOption)
                        .put("logisticTime", DateUtils.StringtoLong(expressTime))
                        .put("logisticNo", mall)
                        .put("logisticName", company)
                        .put("returnRemark", expressRemark0)
            } else {
                instance.put("returnType", rg_back.checkOption)
                        .put("returnRemark", expressRemark0)
            }
        }
        // materielInfoList is null when book was called without materials.
        return instance.put("annexItem", aannext)
                .put("materielInfoList", checkedDatas)
                .create()
    }
}
