/*
 * Lets the user confirm or change a service fee for the record identified by bn and attach voucher
 * images through an embedded UpImageFragment. Callers open it for a result with enter. onCreatee
 * reads the extras into the fields, prefills the fee and wires the buttons. The confirm button
 * checks the input in a fixed order. updateServiceFee then uploads any images, posts the fee, and
 * on a successful result sets RESULT_OK and finishes.
 */
package com.brisara.traffic.pledge.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.CommonUtils
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.ui.UpImageFragment
import com.brisara.traffic.main.utils.PicUp
import com.brisara.traffic.main.utils.UpImage
import com.brisara.traffic.util.tools.AssetsConfig
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_update_service_fee.*

/**
 * 确认服务费
 */
class ConfirmServiceFeeAct : BaseActivity() {
    private var bn: String = ""
    private var feeTitle: String = ""
    // Fee handed in by the caller. When it is null, the input starts at "0" and an entered fee is
    // compared against 0.0.
    private var serviceFee: String? = null
    // Assigned in onCreatee. The confirm button and getNetData read it, so they must not run
    // before onCreatee.
    private lateinit var serviceFeeImageFragment: UpImageFragment

    companion object {
        /**
         * Both overloads put the same three extras under the keys onCreatee reads. A null fragment
         * or activity makes the call do nothing and return null.
         */
        fun enter(fragment: Fragment?, bn: String, feeTitle: String, serviceFee: String?, requestCode: Int) = fragment?.let {
            val intent = Intent(it.context, ConfirmServiceFeeAct::class.java)
            intent.putExtra("bn", bn)
            intent.putExtra("feeTitle", feeTitle)
            intent.putExtra("serviceFee", serviceFee)
            it.startActivityForResult(intent, requestCode)
        }

        fun enter(act: Activity?, bn: String, feeTitle: String, serviceFee: String?, requestCode: Int) = act?.let {
            val intent = Intent(act, ConfirmServiceFeeAct::class.java)
            intent.putExtra("bn", bn)
            intent.putExtra("feeTitle", feeTitle)
            intent.putExtra("serviceFee", serviceFee)
            act.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_service_fee
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        iv_close.setOnClickListener { finish() }
        serviceFeeImageFragment = UpImageFragment()
        FragmentManageHelper(this).apply {
            addFragment(serviceFeeImageFragment).commit(R.id.fl_container, 0)
        }
        // Missing extras become empty strings, so the title then reads as just the suffix.
        bn = intent.getStringExtra("bn")?.toString() ?: ""
        feeTitle = intent.getStringExtra("feeTitle")?.toString() ?: ""
        serviceFee = intent.getStringExtra("serviceFee")
        tv_fee_title.text = "${feeTitle}服务费"
        et_service_fee.setText(serviceFee ?: "0")
        // Focusing the fee field replaces the clipboard with an empty plain-text clip.
        et_service_fee.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                ToastUtils.show("清空剪贴板")
                clearClipboard()
            }
        }
        tv_cancle.isEnabled = true
        // This button does not close the screen. It moves focus to the fee field and opens the
        // keyboard.
        tv_cancle.setOnClickListener {
            et_service_fee.requestFocus()
            CommonUtils.openKeybord(et_service_fee, this)
        }
        tv_sure.isEnabled = true
        tv_sure.setOnClickListener {
            CommonUtils.hideSoftInput(this)
            val feeStr = et_service_fee.text
            // The checks run in order, and the first failure shows a toast and stops: empty, not
            // numeric, changed without a remark, images incomplete.
            if (TextUtils.isEmpty(feeStr.trim())) {
                ToastUtils.show("${feeTitle}服务费不能为空")
                return@setOnClickListener
            }
            if (feeStr.trim().toString().toDoubleOrNull() == null) {
                ToastUtils.show("${feeTitle}服务费格式不正确")
                return@setOnClickListener
            }
            val fee = getServiceFee()
            // A remark is required only when the fee changes. For example, with "100" passed in,
            // entering "120" and no remark is blocked, while "100.0" equals 100.0 and passes
            // without one.
            if (fee != (serviceFee?.toDouble() ?: 0.0) && TextUtils.isEmpty(getRemarkStr())) {
                ToastUtils.show("请在备注栏输入修改原因")
                return@setOnClickListener
            }
            if (!serviceFeeImageFragment.isComplete2()) {
                ToastUtils.show("请选择上传服务费凭证")
                return@setOnClickListener
            }
            // The fee is sent in Double form, so an input of "50" is posted as "50.0".
            updateServiceFee(bn, getServiceFee().toString(), getRemarkStr()) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun getNetData() {
        Handler().post {
            serviceFeeImageFragment.setImageConfig(AssetsConfig.getImageConfig("servicefee_img_format.json"), 4)
        }
    }

    private fun updateServiceFee(bn: String, serviceFee: String, remark: String, func: () -> Unit) {
        val imgs = serviceFeeImageFragment.annexItem
        Observable.just(imgs).flatMap {
            // With no images the upload is skipped. An empty list is emitted so the fee request
            // still goes out.
            if (it.isEmpty()) {
                Observable.just(listOf<UpImage>())
            } else {
                PicUp.up(imgs)
            }
        }.flatMap {
            val body = BodyCreater.getInstance().put("bn", bn).put("serviceFee", serviceFee).put("modifyReason", remark).apply {
                // The uploaded files' numbers are joined with commas, such as two images giving
                // "a,b". The field is left out entirely when there are no images.
                if (it.isNotEmpty()) {
                    this.put("serviceVoucherFile", it.joinToString(",") { it.fileSno })
                }
            }.create()
            Requestt.requestHttpResult(Api.getDefaultService().enterServiceFee(body))
        }.subscribe(object : RxObserver<HttpResult<*>>(this@ConfirmServiceFeeAct) {
            // Only a successful result runs func. Otherwise the server message is shown and the
            // screen stays open.
            override fun onSuccess(t: HttpResult<*>) {
                if (t.isSuccess()) {
                    func()
                } else {
                    ToastUtils.show(t.message)
                }
            }
        })
    }

    fun getServiceFee(): Double {
        val feeStr = et_service_fee.text.toString().trim()
        return if (TextUtils.isEmpty(feeStr)) {
            0.0
        } else {
            feeStr.toDouble()
        }
    }

    fun getRemarkStr(): String {
        return et_remark.text.toString().trim()
    }

    private fun clearClipboard() {
        // If the clipboard service is unavailable, the cast yields null and nothing is cleared.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clipData = ClipData.newPlainText("", "")
        clipboard?.setPrimaryClip(clipData)
    }
}
