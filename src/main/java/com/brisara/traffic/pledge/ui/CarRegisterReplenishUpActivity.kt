/*
 * Collects a mortgage completion date, registration-certificate images and, when a return section
 * applies, return or express details for one `Pledge`, then uploads the images and reports the
 * result to a mortgage-handling endpoint. The throttled submit button calls `submitDatas`, which
 * validates with `checkFormat`. For records where `isCheWuSys()` is true, it first fetches the
 * material list and may route through `NewSignDialog`, `submitInfo` and `doSign` before `book`.
 * `book` checks the form again, uploads images through `PicUp`, builds the body with `getCreator`
 * and posts to the online or offline endpoint. `pledge` and both image fragments are `lateinit`
 * and assigned in `onCreatee`, so every other method relies on that having run first.
 */
package com.brisara.traffic.pledge.ui

import android.os.Bundle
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
import com.brisara.traffic.main.bean.Annex
import com.brisara.traffic.main.bean.ImageConfig
import com.brisara.traffic.main.ui.UpImageFragment
import com.brisara.traffic.main.utils.PicUp
import com.brisara.traffic.main.utils.UpImage
import com.brisara.traffic.pledge.bean.MaterialInfo
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.pledge.view.NewSignDialog
import com.brisara.traffic.util.tools.AssetsConfig
import com.brisara.traffic.util.tools.DateUtils
import com.brisara.traffic.util.tools.gone
import com.brisara.traffic.util.tools.visible
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_car_resister.*
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * Description:
 * 补传车辆登记证及解押操作
 */
class CarRegisterReplenishUpActivity : BaseActivity() {

    /**
     * Yes/no options for `rg_isCounty`. The selected value (1 or 0) is sent as `isCounty` in
     * `getCreator`.
     */
    private val countyType = mapOf(
        "是" to 1,
        "否" to 0
    )

    /**
     * Return-type options. Value 1 (express mail) shows the express fields, turns on express
     * validation and adds the archive images to the upload. Values 2 and 3 hide and clear those
     * fields.
     */
    private val backType = mapOf(
        "暂未移交" to 3,
        "线下转交" to 2,
        "快递邮寄" to 1
    )

    /**
     * Same options without value 3. Used instead of `backType` when `pledge.isOnline`.
     */
    private val backType2 = mapOf(
        "线下转交" to 2,
        "快递邮寄" to 1
    )

    /**
     * Also forms the success toast in `book`, as the title followed by "成功".
     */
    internal lateinit var mTitle: String

    /**
     * Read from the "pledge" intent extra in `onCreatee`. The hard cast throws if the extra is
     * missing or of another type.
     */
    private lateinit var pledge: Pledge
    /**
     * Holds the registration-certificate images, hosted in `fl_upImage`.
     */
    private lateinit var upImageFragment: UpImageFragment
    /**
     * Holds the archive proof images, hosted in `fl_archives`. They are uploaded only when return
     * type 1 is selected.
     */
    private lateinit var archievesImageFragment: UpImageFragment
    private fun submitDatas() {
        if (!checkFormat()) return

        // Only these records go through the material check. Every other record goes straight to
        // `book(null)`, so no `materielInfoList` is sent.
        if (pledge.isCheWuSys()) {
            val service = Api.getDefaultService()
            Requestt.requestHttpResult(service.queryMaterielInfoList(pledge.bn))
                .subscribe(object : RxObserver<HttpResult<List<MaterialInfo>>>(this) {
                    override fun onSuccess(t: HttpResult<List<MaterialInfo>>) {
                        if (t.isSuccess()) {
                            val dataList = t.data
                            // A null or empty list counts the same as a fully checked one:
                            // `book(null)` runs without the dialog.
                            if (dataList != null && !dataList.isEmpty()) {
                                if (!isAllSelected(dataList)) {
                                    popSignMaterialInfoDialog(pledge.bn, dataList)
                                    return
                                }
                            }
                            book(null)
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
     * Returns true for an empty list, since the loop never runs.
     */
    private fun isAllSelected(dataList: List<MaterialInfo>): Boolean {
        for (materialInfo in dataList) {
            if (!materialInfo.checked) return false
        }
        return true
    }

    private fun popSignMaterialInfoDialog(bn: String, dataList: List<MaterialInfo>) {
        val dialog = NewSignDialog(this, dataList)
        // At least one item must be ticked, but the dialog's full `allDatas` list is passed on,
        // not only `checkedDatas`.
        dialog.setPositiveOnClickListener { di, i ->
            val checkedDatas = dialog.checkedDatas
            if (!checkedDatas.isEmpty()) { // 存在被勾选的资料
                submitInfo(bn, dialog.allDatas)
            } else {
                ToastUtils.show("请选择资方对应影像件")
            }
        }.show()
    }

    /**
     *   提交退回签收和登记证信息
     */
    fun submitInfo(bn: String, allDatas: List<MaterialInfo>) {
        // Origins "2" and "5" skip the sign confirmation and send the materials inside the
        // mortgage request. Any other origin first confirms with `pickStatus` 1 and an empty
        // remark. `doSign` then calls `book(null)`, so in that case the materials go only to the
        // confirm call.
        if (pledge.comeFrom == "2" || pledge.comeFrom == "5") {
            book(allDatas)
        } else {
            doSign(1, bn, "", allDatas)
        }

    }

    /**
     * 签收确认功能
     */
    fun doSign(pickStatus: Int, bn: String, remark:String, allMaterialDatas: List<MaterialInfo>) {
        val service = Api.getDefaultService()
        // The material list is placed in the body as is, under `materielInfoList`, next to `bn`,
        // `pickStatus` and `remark`.
        val body = BodyCreater.getInstance()
            .put("bn", bn)
            .put("pickStatus", pickStatus.toString())
            .put(
                "remark",
                remark
            )
            .put("materielInfoList", allMaterialDatas)
            .create()
        Requestt.requestHttpResult(service.appLogisticConfirm3(body))
            .subscribe(object : RxObserver<HttpResult<Any>>(this) {
                override fun onSuccess(t: HttpResult<Any>) {
                    if (t.isSuccess()) {
                        // Only `pickStatus` 1 produces the sign-success text. After success,
                        // `book(null)` runs, which can still stop on its own validation.
                        ToastUtils.show(if (pickStatus == 1) "签收成功！" else "操作成功")
                        book(null)
                    } else {
                        // Every unsuccessful response shows this fixed text, not the server
                        // message.
                        ToastUtils.show("签收失败！")
                    }
                }
            })
    }

    /**
     * Validates the form before any network call. The express checks here apply only when
     * `comeFrom` is "5". `book` repeats the same checks without that condition, so for other
     * origins missing express data is caught only after the material query or signing.
     */
    private fun checkFormat(): Boolean {
        if (TextUtils.isEmpty(tv_date.text.toString())) {
            ToastUtils.show("请先选择抵押完成日期")
            return false
        }
        if (!upImageFragment.isComplete2()) {
            ToastUtils.show("请先上传抵押后车辆登记证")
            return false
        }
        if (pledge.comeFrom == "5") {
            val expressTime = tv_express_time.text.toString()
            val expressCompany = et_company.text.toString().trim()
            val expressNo = et_mall.text.toString().trim()
            // Option 1 is express mail. It needs time, tracking number, company and complete
            // archive images, checked in that order; the first gap shows its toast.
            if (rg_back.checkOption == 1) {//快递邮寄
                if (TextUtils.isEmpty(expressTime)) {
                    ToastUtils.show("请先选择快递时间")
                    return false
                }

                if (TextUtils.isEmpty(expressNo)) {
                    ToastUtils.show("请先填写快递单号")
                    return false
                }

                if (TextUtils.isEmpty(expressCompany)) {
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

    override fun getLayoutId(): Int {
        return R.layout.activity_car_resister
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        pledge = intent.getSerializableExtra("pledge") as Pledge
        // Online pledges get the "mail originals" title and a relabelled date caption.
        mTitle = if (pledge.isOnline) "邮寄原件" else "车辆登记证上传"
        navigation.title(mTitle).left(true)
        if (pledge.isOnline) {
            tv_finishTitle.text = "完成日期"
        }
        tv_express_time.setOnClickListener {
            DatePicker(this).setOnDateSelectedListener { date -> tv_express_time.text = date }.show()
        }
        // The return section is shown only when `jyApprovalRes` is -1. `getCreator` writes
        // `returnType` and the logistic fields only under the same condition. The initial option
        // is 1, so the express fields start visible.
        if (pledge.jyApprovalRes == -1) {
            ll_back.visibility = View.VISIBLE
            fl_servicefee.visible()  //服务费UI样式
            express_company.visibility = View.VISIBLE
            // Switching to 2 or 3 hides the express widgets and clears the tracking number and
            // company, but not the express time. Any change clears the return remark `et_remark0`.
            rg_back.setOptions(if (pledge.isOnline) backType2 else backType, 1).setOnCheckedChangeListener { _, _ ->
                when (rg_back.checkOption) {
                    1 -> {
                        express_time.visible()
                        express_no.visible()
                        express_company.visible()
                        fl_servicefee.visible()  //服务费UI样式
                    }

                    2, 3 -> {
                        fl_servicefee.gone()  //服务费UI样式
                        express_time.gone()
                        express_no.gone()
                        express_company.gone()
                        et_mall.setText("")
                        et_company.setText("")
                    }
                }
                et_remark0.setText("")
            }
        }
        // Shows a hint when the pledge has no `payRegionCode`.
        if (TextUtils.isEmpty(pledge.payRegionCode)) {
            tvRegionCodeHint.visibility = View.VISIBLE
        }
        rg_isCounty.setOptions(countyType, 0)
        // Both fragments are created and committed here. The validation methods, `book` and the
        // `getNetData` callback read the `lateinit` fields assigned on these lines.
        archievesImageFragment = UpImageFragment()
        FragmentManageHelper(this).addFragment(archievesImageFragment).commit(R.id.fl_archives, 0)
        upImageFragment = UpImageFragment()
        FragmentManageHelper(this).addFragment(upImageFragment).commit(R.id.fl_upImage, 0)
        tv_date.setOnClickListener {
            DatePicker(this).setOnDateSelectedListener { date -> tv_date.text = date }.show()
        }
        // `throttleFirst` ignores further taps for 3 seconds after a tap. This limits duplicate
        // submissions but does not wait for the request to finish.
        RxView.clicks(state_button)
            .throttleFirst(3, TimeUnit.SECONDS)
            .subscribe { submitDatas() }

        bt_cancel.setOnClickListener { finish() }
    }

    /**
     * Loads the upload configuration for task "CW-DY-UPLOAD" into the certificate fragment. The
     * archive fragment is configured from a bundled asset file.
     */
    override fun getNetData() {
        Requestt.request(Api.getDefaultService()
                .getImageConfig(BodyCreater.getInstance()
                        .put("taskName", "CW-DY-UPLOAD")
                        .create()))
                .subscribe(object : RxObserver<ImageConfig>(this@CarRegisterReplenishUpActivity, -100) {
                    override fun onSuccess(t: ImageConfig?) {
                        val files = t?.files
                        // For online pledges, the first file is renamed and the attribute codes
                        // are set by `orderType`. "01" gives `CLBZZS`/`QTZM`; any other value
                        // gives `DY_CLBZZS`/`DY_QTZM`. The second code is set only when a second
                        // file exists.
                        if (pledge.isOnline && t != null && files != null && files.isNotEmpty()) {
                            val image = files[0]
                            image?.attrName = "车辆登记证"
                            if (pledge.orderType == "01") {
                                files[0].attrCode = "CLBZZS"
                                if (files.size > 1) files[1].attrCode = "QTZM"
                            } else {
                                files[0].attrCode = "DY_CLBZZS"
                                if (files.size > 1) files[1].attrCode = "DY_QTZM"
                            }
                        }
                        if (pledge.isOnline) {
                            val size = t?.files?.size ?: 0
                            // Online pledges preload the existing order annexes whose `fileType`
                            // matches the first file's `attrCode`, for example `CLBZZS` when
                            // `orderType` is "01". An empty config, or a filter result that is not
                            // an `ArrayList`, gives an empty list.
                            val itemList = if (size > 0) (pledge.orderAnnexs?.filter { it.fileType == t?.files?.get(0)?.attrCode } as? ArrayList<Annex.Items>) ?: arrayListOf() else arrayListOf<Annex.Items>()
                            //如果是线上,获取线上订单的附件信息
                            upImageFragment.setImageConfig(t, itemList, true, 50, 10)
                        } else {
                            upImageFragment.setImageConfig(t, arrayListOf(), true, 50, 10)
                        }

                        archievesImageFragment.setImageConfig(AssetsConfig.getImageConfig("archieves_img_format.json"), arrayListOf(), true, 50, 10)
                    }
                })
    }


    /**
     * The final step of every submit path. `checkedDatas` is non-null only when `submitInfo`
     * reached it directly.
     */
    internal fun book(checkedDatas: List<MaterialInfo>?) {
        val date = tv_date.text.toString()
        if (TextUtils.isEmpty(date)) {
            ToastUtils.show("请先选择抵押完成日期")
            return
        }
        if (!upImageFragment.isComplete2()) {
            ToastUtils.show("请先上传抵押后车辆登记证")
            return
        }

        val expressTime = tv_express_time.text.toString()
        val expressCompany = et_company.text.toString().trim()
        val expressNo = et_mall.text.toString().trim()
        // These express checks run whenever option 1 is selected, whatever the `comeFrom` value.
        if (rg_back.checkOption == 1) {//快递邮寄
            if (TextUtils.isEmpty(expressTime)) {
                ToastUtils.show("请先选择快递时间")
                return
            }

            if (TextUtils.isEmpty(expressNo)) {
                ToastUtils.show("请先填写快递单号")
                return
            }

            if (TextUtils.isEmpty(expressCompany)) {
                ToastUtils.show("请先填写快递公司")
                return
            }
            if (!archievesImageFragment.isComplete()) {
                ToastUtils.show("请先上传归档凭证")
                return
            }
        }

        val remark = et_remark.text.toString().trim()
        val upItem = upImageFragment.annexItem
        // With express mail, the certificate items are appended to the archive list, so a single
        // `PicUp.up` call uploads both sets.
        val it: Observable<MutableList<UpImage>> = if (rg_back.checkOption == 1) {
            val archievesItem = archievesImageFragment.annexItem
            archievesItem.addAll(upItem)
            PicUp.up(archievesItem)
        } else {
            PicUp.up(upItem)
        }
        // After upload, the fragment's already-present annexes are appended to the uploaded list.
        // The request then goes to the online or offline mortgage endpoint according to
        // `pledge.isOnline`.
        it.flatMap { list ->
            list.addAll(upImageFragment.alreadyAnnexItem)
            if (pledge.isOnline) {
                Requestt.requestHttpResult(Api.getDefaultService().onlineMortgageHandleResult(getCreator(remark, date, list, checkedDatas)))
            } else {
                Requestt.requestHttpResult(Api.getDefaultService().mortgageHandleResult(getCreator(remark, date, list, checkedDatas)))
            }
        }.subscribe(object : RxObserver<HttpResult<*>>(this) {
            override fun onSuccess(t: HttpResult<*>) {
                // On success, both order-state events are posted so that subscribers to either one
                // are notified, and the activity closes.
                if (t.isSuccess) {
                    EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
                    EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                    ToastUtils.show(mTitle + "成功")
                    finish()
                } else {
                    ToastUtils.show(t.message)
                }
            }
        })
    }

    /**
     * Builds the submission body. `taskId` falls back to "1" when `flowTask` is null, and
     * `dealResult` is always 1.
     */
    private fun getCreator(remark: String, completeTime: String, annext: List<UpImage>, checkedDatas: List<MaterialInfo>?): RequestBody {
        val creater = BodyCreater.getInstance()
                .put("bn", pledge.bn)
                .put("taskId", pledge.flowTask?.id ?: "1")
                .put("remark", remark)
                .put("completeTime", completeTime)
                .put("dealResult", 1)
                .put("isCounty", rg_isCounty.checkOption)
        if (pledge.jyApprovalRes == -1) {
            val expressTime = tv_express_time.text.toString()
            val expressCompany = et_company.text.toString().trim()
            val expressNo = et_mall.text.toString().trim()
            val backRemark = et_remark0.text.toString().trim()
            // Only express mail (option 1) sends the logistic fields. The picker text is converted
            // with `DateUtils.StringtoLong` into `logisticTime`.
            if (rg_back.checkOption == 1) {//快递邮寄
                creater.put("returnType", rg_back.checkOption).put("logisticTime", DateUtils.StringtoLong(expressTime))
                        .put("logisticNo", expressNo)
                        .put("logisticName", expressCompany)
                        .put("returnRemark", backRemark)
            } else {
                creater.put("returnType", rg_back.checkOption)
                        .put("returnRemark", backRemark)
            }
        }
        // `materielInfoList` is null whenever `book` was called with null.
        return creater.put("annexItem", annext).put("materielInfoList", checkedDatas).create()
    }
}
