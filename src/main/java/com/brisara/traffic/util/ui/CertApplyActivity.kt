/*
 * Collects a certificate-borrowing application and submits it. getNetData loads the company list
 * for the business-code picker and configures the image fragment. The pickers and the date dialog
 * fill form cells and the fields mBusinessCode, mStartTime and mEndTime. Submitting checks every
 * form cell, the presence of an image and the date order. It then uploads the images with PicUp
 * and, in the same Rx chain, posts the form with the uploaded file numbers joined by commas. A
 * successful response closes the screen.
 */
package com.brisara.traffic.util.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import cn.addapp.pickers.util.DateUtils

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.OptionPicker
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.bean.Company
import com.brisara.traffic.jiepledge.bean.DictData
import com.brisara.traffic.jiepledge.view.FormBase
import com.brisara.traffic.main.ui.UpImageFragment
import com.brisara.traffic.main.utils.PicUp
import com.brisara.traffic.util.tools.AssetsConfig
import com.brisara.traffic.util.view.DateSelectDialog

import kotlinx.android.synthetic.main.activity_cert_apply.*

import java.util.Date

class CertApplyActivity : BaseActivity() {
    /**
     * Assigned in onCreatee; getNetData's success callback and the submit handler both use it, so
     * it must exist before either runs.
     */
    private lateinit var upImageFragment: UpImageFragment
    /**
     * Null until getNetData succeeds, so the company picker has no items before then.
     */
    private var mCompanies: List<Company>? = null
    /**
     * Code of the chosen company, sent as businessCode; stays empty if no company is picked.
     */
    private var mBusinessCode = ""
    /**
     * Start and end dates as text from DateSelectDialog; each stays null until its dialog is
     * confirmed.
     */
    private var mStartTime: String? = null
    private var mEndTime: String? = null
    private var dateSelectDialog: DateSelectDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_cert_apply
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        navigation
            .title("证照申请")
            .left(true)
            .rightText("申请记录") {
                CertApplyRcdActivity.enter(this)
            }

        upImageFragment = UpImageFragment()
        FragmentManageHelper(this)
            .addFragment(upImageFragment)
            .commit(R.id.frame_id, 0)

        // The picker only sets the code and shows the name in this cell; companyName in the
        // request is read from cell_companyName instead.
        cell_businessCode.Click { cell ->
            OptionPicker(this)
                .setItems(mCompanies)
                .setOnOptionSelectListener { options1, position ->
                    if (options1 is Company) {
                        mBusinessCode = options1.companyCode
                        cell.value(options1.companyName)
                    }
                }
                .show()
        }

        cell_utility_duration.setStartClickListener {
            setTimeTxt(1)
        }.setEndClickListener {
            setTimeTxt(2)
        }

        val borrowTypes = ArrayList<DictData>().apply {
            add(DictData("1", "短期借用"))
            add(DictData("2", "长期借用"))
        }

        // setItem gives the cell its option list, so valueItem() can later return the chosen
        // entry; the request sends that entry's code ("1" or "2"), while the picker shows desc.
        cell_borrowType.setItem(borrowTypes).Click { cell ->
            OptionPicker(this)
                .setItems(borrowTypes)
                .setOnOptionSelectListener { options1, position ->
                    if (options1 is DictData) {
                        cell.value(options1.desc)
                    }
                }
                .show()
        }

        val cardTypes = ArrayList<DictData>().apply {
            add(DictData("0", "正本原件"))
            add(DictData("1", "副本原件"))
            add(DictData("2", "其他"))
        }

        // Same pattern as borrow type; one of the codes "0" to "2" is sent as cardType.
        cell_cardType.setItem(cardTypes).Click { cell ->
            OptionPicker(this)
                .setItems(cardTypes)
                .setOnOptionSelectListener { options1, position ->
                    if (options1 is DictData) {
                        cell.value(options1.desc)
                    }
                }
                .show()
        }

        btn_submit.setEnabled(true)
        btn_submit.setOnClickListener {
            // checkForm runs first and marks every invalid cell; the image check and the date
            // order check follow only if the form passed.
            if (checkForm()) {
                var imageValid = true
                if (!upImageFragment.hasImage()) {
                    ToastUtils.show("请选择申请书图片")
                    imageValid = false
                }
                if (imageValid) {
                    // Compares the dates as strings. With the zero-padded yyyy.MM.dd format used
                    // for defaults, this matches calendar order because every field has a fixed
                    // width, e.g. month 09 sorts before 10.
                    if (mStartTime!! > mEndTime!!) {
                        ToastUtils.show("开始时间不能晚于结束时间")
                    } else {
                        PicUp.up(upImageFragment.annexItem)
                            .flatMap {
                                // Joins the uploaded file numbers with commas and no trailing
                                // separator, e.g. three files a, b, c give "a,b,c"; the request
                                // runs only after the upload emits.
                                val stringBuilder = StringBuilder()
                                for (i in it.indices) {
                                    stringBuilder.append(it.get(i).fileSno)
                                    if (i != it.size - 1) {
                                        stringBuilder.append(",")
                                    }
                                }

                                Requestt.requestHttpResult(
                                    Api.getDefaultService().cardApply(
                                        BodyCreater.getInstance()
                                            .put("businessCode", mBusinessCode)
                                            .put("companyName", cell_companyName.value())
                                            .put(
                                                "startPeriod",
                                                cell_utility_duration.startValue()
                                            )
                                            .put("endPeriod", cell_utility_duration.endValue())
                                            .put("borrowType", cell_borrowType.valueItem().code)
                                            .put("cardType", cell_cardType.valueItem().code)
                                            .put("cardNo", cell_cardNo.value())
                                            .put("keepUser", cell_keepUser.value())
                                            .put("applyBook", stringBuilder.toString())
                                            .create()
                                    )
                                )
                            }.subscribe(object : RxObserver<HttpResult<*>>(this) {
                                override fun onSuccess(t: HttpResult<*>?) {
                                    // A response with isSuccess false shows its message and keeps
                                    // the screen open for another try.
                                    if (t != null && t.isSuccess) {
                                        ToastUtils.show("申请成功！")
                                        this@CertApplyActivity.finish()
                                    } else {
                                        ToastUtils.show(t?.message)
                                    }
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * type 1 edits the start date and any other value edits the end date. The dialog opens on the
     * previously chosen date, or on today formatted as yyyy.MM.dd when none is set.
     */
    fun setTimeTxt(type: Int) {
        dateSelectDialog =
            DateSelectDialog(this, if (type == 1) "开始时间" else "结束时间", if (type == 1) {
                if (mStartTime != null) mStartTime else DateUtils.formatDate(
                    Date(),
                    "yyyy.MM.dd"
                )
            } else {
                if (mEndTime != null) mEndTime else DateUtils.formatDate(Date(), "yyyy.MM.dd")
            })

        dateSelectDialog?.setPositiveOnClickListener { dialog, which ->
            if (type == 1) {
                // Writes both the visible text and the backing field, since submit reads the
                // fields for the order check and the cell's start and end values for the request.
                cell_utility_duration.startView.text = dateSelectDialog?.date
                mStartTime = dateSelectDialog?.date
            } else {
                cell_utility_duration.endView.text = dateSelectDialog?.date
                mEndTime = dateSelectDialog?.date
            }
            // forceSet is called only once both dates are non-empty, whichever of the two was
            // chosen last.
            if (!TextUtils.isEmpty(mStartTime) && !TextUtils.isEmpty(mEndTime)) {
                cell_utility_duration.forceSet()
            }
        }
        dateSelectDialog?.show()
    }

    private fun checkForm(): Boolean {
        var valid = true
        val formContainer = form_container
        // Does not stop at the first failure, so every invalid FormBase child shows its error at
        // once; children of other types are skipped.
        for (i in 0..formContainer.childCount) {
            val child = formContainer.getChildAt(i)
            if (child is FormBase) {
                if (!child.checkValid()) {
                    valid = false
                    child.error(null)
                }
            }
        }
        return valid
    }

    /**
     * Fetches the companies for the business-code picker; the image fragment is configured only
     * inside this success callback, so image selection depends on this request succeeding.
     */
    override fun getNetData() {
        Requestt.request(
            Api.getDefaultService().getYeWuF(
                BodyCreater.getInstance().put("companyOperation", "01").create()
            )
        ).subscribe(object : RxObserver<List<Company>>(this) {
            override fun onSuccess(t: List<Company>?) {
                mCompanies = t
                val imageConfig = AssetsConfig.getImageConfig()
                upImageFragment.setImageConfig(imageConfig, 4)
            }
        })
    }

    companion object {
        /**
         * Starts the screen from any Context with no extras.
         */
        fun enter(context: Context) {
            context.startActivity(Intent(context, CertApplyActivity::class.java))
        }
    }

}
