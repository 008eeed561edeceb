/*
 * Shows one form in two modes, picked by the "type" extra. Mode 0 collects a new certificate
 * application, prefills the recipient from the stored user's profile, and posts it through
 * cardApply. Mode 1 shows an existing CertApply read-only and lets the user enter the mailing date
 * and tracking number, which go to submitPostOffInfo. onCreatee reads the mode first and sets up
 * the cells to match, and doSubmit and getNetData branch on the same mType again. A submit
 * validates one of two form containers, builds a body from the cell values, and closes the screen
 * on success.
 */
package com.brisara.traffic.main.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.Navigation
import com.brisara.basic.view.OptionPicker
import com.brisara.basic.view.StateButton
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.bean.PostOffBean
import com.brisara.traffic.jiepledge.bean.DictData
import com.brisara.traffic.jiepledge.view.FormBase
import com.brisara.traffic.jiepledge.view.FormItemCell
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.util.bean.CertApply
import com.brisara.traffic.util.tools.DateUtils
import com.brisara.traffic.util.ui.CertApplyRcdActivity
import com.brisara.traffic.util.view.DateSelectDialog
import java.util.Date

/**
 * @Description: 证照申请
 */
class CertApplyActivity : BaseActivity() {
    /**
     * Single entry point. Both extras are always put, so in mode 0 the "bean" extra is simply
     * null.
     */
    companion object {
        /**
         * @param type: 0-申请 1-完善邮寄信息
         */
        fun enter(context: Context, type: Int = 0, certApply: CertApply? = null){
            Intent(context, CertApplyActivity::class.java).apply {
                putExtra("type", type)
                putExtra("bean", certApply)
            }.run { context.startActivity(this) }
        }
    }
    /**
     * Holds 0 or 1, as documented on enter. Every mode-dependent branch in this class compares
     * against this field.
     */
    private var mType = 0
    /**
     * Set only in mode 1 and then dereferenced with !!, so mode 1 expects enter to have been given
     * a CertApply.
     */
    private var mCertApply:CertApply?=null
    private var dateSelectDialog: DateSelectDialog?= null
    /**
     * Code "1" means a version is present. That code decides whether cell_versionAsk is shown, and
     * it is what gets submitted as hasVersion.
     */
    private val hasVersionData = listOf(DictData("1", "有"), DictData("0", "无"))

    override fun onCreatee(savedInstanceState: Bundle?) {
        mType = intent.getIntExtra("type", 0)
        // Mode 0 gets the application title and any other value gets the mailing title, though
        // only mode 1 gets the mailing setup below.
        val navTitle = if (mType == 0) "证照申请" else "证照邮寄"
        findViewById<Navigation>(R.id.navigation)
            .statusbarGone()
            .title(navTitle).left(true)

        // The link to application records appears only in apply mode.
        if (mType == 0)findViewById<Navigation>(R.id.navigation)
            .rightText("申请记录"){ CertApplyRcdActivity.enter(this) }

        findViewById<FormItemCell>(R.id.cell_hasVersion)
            .setItem(hasVersionData)
            .Click {
                // Picking code "1" shows the version request cell and any other choice hides it,
                // so the cell stays in step with the answer.
                OptionPicker(this)
                    .setItems(hasVersionData)
                    .setOnOptionSelectListener { option, position ->
                        if (option is DictData){
                            findViewById<FormItemCell>(R.id.cell_hasVersion).value(option.desc)
                            if (option.code == "1"){
                                findViewById<FormItemCell>(R.id.cell_versionAsk).setVisibility(View.VISIBLE)
                            }else{
                                findViewById<FormItemCell>(R.id.cell_versionAsk).setVisibility(View.GONE)
                            }
                        }
                    }.show()
            }

        if (mType == 0){
            // Only in mode 0 does this cell pick a date. In mode 1 the same cell is reused,
            // through setType(3) and a new title, to show the certificate number.
            findViewById<FormItemCell>(R.id.cell_betUseDate).Click {
               selectTime(it)
            }
        }else if (mType == 1){
            // The safe cast yields null if the extra is missing or of another type.
            mCertApply = intent.getSerializableExtra("bean") as? CertApply
            findViewById<FormItemCell>(R.id.cell_companyName).value(mCertApply!!.companyName)
            findViewById<FormItemCell>(R.id.cell_betUseDate).apply {
                setType(3)
                setTvTitle("证照编号")
                value(mCertApply!!.cardNo)
            }
            // cell_betUseDay is swapped for cell_betUseDay2, which shows the GPS number instead.
            findViewById<FormItemCell>(R.id.cell_betUseDay).setVisibility(View.GONE)
            findViewById<FormItemCell>(R.id.cell_betUseDay2).apply {
                setVisibility(View.VISIBLE)
                setType(3)
                setTvTitle("GPS编号")
                value(mCertApply!!.gpsNo)
            }
            findViewById<FormItemCell>(R.id.cell_hasVersion).apply {
                // Only hasVersion "1" shows "有". Any other value, null included, shows "无".
                value(if(mCertApply!!.hasVersion =="1")"有" else "无")
            }
            findViewById<FormItemCell>(R.id.cell_versionAsk).apply {
                if(mCertApply!!.hasVersion =="1"){
                    setVisibility(View.VISIBLE)
                    value(mCertApply!!.versionAsk)
                }else{
                    setVisibility(View.GONE)
                }
            }
            findViewById<FormItemCell>(R.id.cell_toPeople).value(mCertApply!!.toPeople)
            findViewById<FormItemCell>(R.id.cell_toMobile).value(mCertApply!!.toMobile)
            findViewById<FormItemCell>(R.id.cell_toAddress).value(mCertApply!!.toAddress)

            findViewById<FormItemCell>(R.id.cell_postOffDate).apply{
                setVisibility(View.VISIBLE)
                // postOffDate is held as a string of a long value and formatted through
                // DateUtils.LongToString. An empty value leaves the cell blank.
                if (!TextUtils.isEmpty(mCertApply!!.postOffDate))
                    value(DateUtils.LongToString(mCertApply!!.postOffDate.toLong()))
                // The mailing date stays pickable even though disable() below locks the applicant
                // fields.
                Click{ selectTime(it) }
            }
            findViewById<FormItemCell>(R.id.cell_trackingNumber).apply {
                setVisibility(View.VISIBLE)
                value(mCertApply!!.trackingNumber)
            }
            // Any status other than 0 hides submit and also locks the two mailing fields, which
            // makes the screen view-only. With status 0, only these two fields stay editable.
            if (mCertApply!!.postOffStatus != 0){
                findViewById<StateButton>(R.id.btn_submit).visibility = View.GONE
                findViewById<FormItemCell>(R.id.cell_postOffDate).setRequire(false)
                findViewById<FormItemCell>(R.id.cell_trackingNumber).setRequire(false)
                findViewById<FormItemCell>(R.id.cell_postOffDate).setdisable()
                findViewById<FormItemCell>(R.id.cell_trackingNumber).setdisable()
            }
            // Runs in mode 1 whatever the status, so the applicant's original answers can never be
            // edited here.
            disable()
        }

        // The button is forced enabled, and all checks happen inside doSubmit.
        findViewById<StateButton>(R.id.btn_submit).apply {
            isEnabled=true
            setOnClickListener {
                doSubmit()
            }
        }
    }

    /**
     * Each applicant cell loses its required flag before it is disabled.
     */
    private fun disable() {
        findViewById<FormItemCell>(R.id.cell_companyName).setRequire(false)
        findViewById<FormItemCell>(R.id.cell_betUseDate).setRequire(false)
        findViewById<FormItemCell>(R.id.cell_betUseDay).setRequire(false)
        findViewById<FormItemCell>(R.id.cell_betUseDay2).setRequire(false)
        findViewById<FormItemCell>(R.id.cell_hasVersion).setRequire(false)
        findViewById<FormItemCell>(R.id.cell_versionAsk).setRequire(false)
        findViewById<FormItemCell>(R.id.cell_toPeople).setRequire(false)
        findViewById<FormItemCell>(R.id.cell_toMobile).setRequire(false)
        findViewById<FormItemCell>(R.id.cell_toAddress).setRequire(false)
        findViewById<FormItemCell>(R.id.cell_companyName).setdisable()
        findViewById<FormItemCell>(R.id.cell_betUseDate).setdisable()
        findViewById<FormItemCell>(R.id.cell_betUseDay).setdisable()
        findViewById<FormItemCell>(R.id.cell_betUseDay2).setdisable()
        findViewById<FormItemCell>(R.id.cell_hasVersion).setdisable()
        findViewById<FormItemCell>(R.id.cell_versionAsk).setdisable()
        findViewById<FormItemCell>(R.id.cell_toPeople).setdisable()
        findViewById<FormItemCell>(R.id.cell_toMobile).setdisable()
        findViewById<FormItemCell>(R.id.cell_toAddress).setdisable()
    }

    /**
     * In mode 0, checkForm runs first, then the mobile number must be exactly 11 characters. A
     * 10-character entry gets an inline error and nothing is sent. Mode 1 only validates the
     * mailing container.
     */
    private fun doSubmit(){
        if (mType == 0){
            if (!checkForm()) return
            if (findViewById<FormItemCell>(R.id.cell_toMobile).value().length != 11){
                findViewById<FormItemCell>(R.id.cell_toMobile).error("请输入正确的手机号")
                return
            }
        }else{
            if (!checkExpressForm()) return
        }
        // hasVersion is sent as the selected item's code (such as "1"), not as the displayed
        // "有"/"无" text.
        val rBody = if (mType == 0){
                BodyCreater.getInstance()
                    .put("companyName", findViewById<FormItemCell>(R.id.cell_companyName).value())
                    .put("betUseDate", findViewById<FormItemCell>(R.id.cell_betUseDate).value())
                    .put("betUseDay", findViewById<FormItemCell>(R.id.cell_betUseDay).value())
                    .put("hasVersion", findViewById<FormItemCell>(R.id.cell_hasVersion).valueItem()?.code)
                    .put("versionAsk", findViewById<FormItemCell>(R.id.cell_versionAsk).value())
                    .put("toPeople", findViewById<FormItemCell>(R.id.cell_toPeople).value())
                    .put("toMobile", findViewById<FormItemCell>(R.id.cell_toMobile).value())
                    .put("toAddress", findViewById<FormItemCell>(R.id.cell_toAddress).value())
                    .create()

            }else{
                // The mailing update sends only the record id and the two mailing fields. The
                // applicant data is not resent.
                BodyCreater.getInstance()
                    .put("id", mCertApply!!.id)
                    .put("postOffDate", findViewById<FormItemCell>(R.id.cell_postOffDate).value())
                    .put("trackingNumber", findViewById<FormItemCell>(R.id.cell_trackingNumber).value())
                    .create()
            }
        // The endpoint is chosen by the same mType test as the body, so each body goes to its
        // matching service call.
        Requestt.requestHttpResult(if (mType ==0) Api.getDefaultService().cardApply(rBody) else Api.getDefaultService().submitPostOffInfo(rBody))
            .subscribe(object : RxObserver<HttpResult<*>>(this) {
                override fun onSuccess(t: HttpResult<*>) {
                    // A successful result closes the screen. Otherwise the server message is
                    // shown, or "申请失败" when it is null.
                    if (t.isSuccess()){
                        finish()
                    }else{
                        ToastUtils.show(t.message ?: "申请失败")
                    }
                }
            })
    }

    /**
     * Marks every invalid FormBase child with error(null) instead of stopping at the first one, so
     * the user sees all problems at once. Children that are not FormBase are skipped by the safe
     * cast.
     */
    private fun checkForm(): Boolean {
        var checkOk = true
        findViewById<LinearLayout>(R.id.form_container).apply {
            for (i in 0..childCount){
                (getChildAt(i) as? FormBase?)?.apply {
                    if (!checkValid()){
                        error(null)
                        checkOk = false
                    }
                }
            }
        }
        return checkOk
    }

    /**
     * Same pass as checkForm, but over the mailing container used in mode 1.
     */
    private fun checkExpressForm(): Boolean {
        var checkOk = true
        findViewById<LinearLayout>(R.id.form_express_container).apply {
            for (i in 0..childCount){
                (getChildAt(i) as? FormBase?)?.apply {
                    if (!checkValid()){
                        error(null)
                        checkOk = false
                    }
                }
            }
        }
        return checkOk
    }

    override fun getNetData() {
        if (mType == 0) {
            // Reads the user code from the object stored under "USER". If nothing is stored or it
            // is not a User, null is passed to the request.
            val userCode = (SharePrefUtil.getObj("USER") as? User)?.userCode
            Requestt.requestHttpResult(Api.getDefaultService().infoByUserCode(userCode))
                .subscribe(object : RxObserver<HttpResult<PostOffBean>>(this) {
                    override fun onSuccess(t: HttpResult<PostOffBean>) {
                        // The recipient fields are filled only on success with data. Otherwise
                        // they stay empty and no message is shown.
                        if (t.isSuccess() && t.data != null) {
                            findViewById<FormItemCell>(R.id.cell_toPeople).value(t.data?.name)
                            findViewById<FormItemCell>(R.id.cell_toAddress).value(t.data?.address)
                            findViewById<FormItemCell>(R.id.cell_toMobile).value(t.data?.sysUser?.userMobile)
                        }
                    }
                })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cert_apply2
    }

    private fun selectTime(cell: FormItemCell) {
        // The dialog starts at today's date in "yyyy.MM.dd" form. On confirm, the dots are
        // replaced with hyphens, so the cell receives "yyyy-MM-dd".
        dateSelectDialog = DateSelectDialog(this, "时间选择", cn.addapp.pickers.util.DateUtils.formatDate(Date(), "yyyy.MM.dd"))
            .apply {
            // The listener reads the date back through the dateSelectDialog field. Each call
            // replaces that field, so it always refers to the dialog just shown.
            setPositiveOnClickListener { _, _ ->
                cell.value(dateSelectDialog?.date?.replace(".","-"))
            }
            show()
        }
    }
}
