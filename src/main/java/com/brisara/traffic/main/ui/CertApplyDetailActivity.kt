/*
 * Shows one certificate application passed in by enter() as a Serializable extra and fills the
 * read-only form cells from it. For status 2 it also offers a sign-off dialog that asks two yes/no
 * questions, one for the card and one for GPS. signForCardApply then posts both answers with the
 * application id; a successful reply closes the screen, and a failed one shows the server message.
 * mCertApply is set once in onCreatee before initDatas runs, and every later step reads it.
 */
package com.brisara.traffic.main.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.basic.network.Requestt
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.ConfirmDialog
import com.brisara.basic.view.MyRadioGroup
import com.brisara.basic.view.Navigation
import com.brisara.basic.view.StateButton
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.view.FormItemCell
import com.brisara.traffic.util.bean.CertApply
import com.brisara.traffic.util.tools.DateUtils

class CertApplyDetailActivity : BaseActivity() {

    /**
     * Assigned in onCreatee before any read; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mCertApply: CertApply

    override fun getLayoutId(): Int {
        return R.layout.activity_cert_apply_detail
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation)
            .title("申请记录")
            .left(true)

        // The "bean" key must match the one used in enter(); if the extra is missing or of another
        // type, the cast throws and the screen cannot open.
        mCertApply = intent.getSerializableExtra("bean") as CertApply
        initDatas()
    }

    private fun initDatas() {
        findViewById<FormItemCell>(R.id.cell_companyName).value(mCertApply.companyName)
        // betUseDate must be present and numeric: a null trips the !!, and a non-numeric string
        // makes toLong throw, so the form is never filled.
        findViewById<FormItemCell>(R.id.cell_betUseDate).value(DateUtils.LongToString(mCertApply.betUseDate?.toLong()!!))
        findViewById<FormItemCell>(R.id.cell_betUseDay).value(mCertApply.betUseDay)
        // Only the exact string "1" counts as yes; any other value, including null, shows 无 and
        // hides the version-request cell.
        val hasVersion = mCertApply.hasVersion == "1"
        findViewById<FormItemCell>(R.id.cell_hasVersion).value(if (hasVersion) "有" else "无")
        if (hasVersion) {
            findViewById<FormItemCell>(R.id.cell_versionAsk).visibility = View.VISIBLE
            findViewById<FormItemCell>(R.id.cell_versionAsk).value(mCertApply.versionAsk)
        } else {
            findViewById<FormItemCell>(R.id.cell_versionAsk).visibility = View.GONE
        }

        findViewById<FormItemCell>(R.id.cell_toPeople).value(mCertApply.toPeople)
        findViewById<FormItemCell>(R.id.cell_toMobile).value(mCertApply.toMobile)
        findViewById<FormItemCell>(R.id.cell_toAddress).value(mCertApply.toAddress)

        //快件信息
        findViewById<FormItemCell>(R.id.cell_postOffPeople).value(mCertApply.postOffPeople)
        findViewById<FormItemCell>(R.id.cell_trackingNumber).value(mCertApply.trackingNumber)
        findViewById<FormItemCell>(R.id.cell_postOffMobile).value(mCertApply.postOffMobile)
        findViewById<FormItemCell>(R.id.cell_postOffAddress).value(mCertApply.postOffAddress)

        findViewById<FormItemCell>(R.id.cell_cardNo).value(mCertApply.cardNo)
        findViewById<FormItemCell>(R.id.cell_gpsNo).value(mCertApply.gpsNo)
        findViewById<FormItemCell>(R.id.cell_currentStatus).value(mCertApply.applyStatusStr)
        // Same rule for both sign flags: only "1" shows 是, and anything else shows 否.
        findViewById<FormItemCell>(R.id.cell_hasSignForGPS).value(if (mCertApply.hasSignForGps == "1") "是" else "否")
        findViewById<FormItemCell>(R.id.cell_hasSignForCard).value(if (mCertApply.hasSignForCard == "1") "是" else "否")
        // Status 2 reveals and enables the sign button, and status 4 reveals the reject reason
        // instead. Any other status leaves both as the layout declares them.
        if (mCertApply.applyStatus == 2) {
            findViewById<StateButton>(R.id.btn_sign).apply {
                isEnabled = true
                visibility = View.VISIBLE
            }.setOnClickListener {
                popSignDialog()
            }
        } else if (mCertApply.applyStatus == 4) {
            findViewById<FormItemCell>(R.id.cell_rejectReason).apply {
                visibility = View.VISIBLE
                value(mCertApply.rejectReason)
            }
        }
    }

    private fun popSignDialog() {
        val signDialog = object : ConfirmDialog(this@CertApplyDetailActivity, "签收") {

            // These are computed getters, so each radio group is read when the confirm button is
            // pressed, not when the dialog is built, and it is read even when its row is hidden
            // below.
            val gps: Int
                get() = findViewById<MyRadioGroup>(R.id.rg_sign_gps).getCheckOption()

            val card: Int
                get() = findViewById<MyRadioGroup>(R.id.rg_sign_card).getCheckOption()

            init {
                setDialogMaxWidth()

                // Maps each label to the integer sent to the server: 是 becomes 1 and 否 becomes 0.
                val map = mapOf("是" to 1, "否" to 0)

                // An item already signed for (flag "1") has its question row hidden, so only the
                // outstanding item is asked about.
                findViewById<LinearLayout>(R.id.ll_sign_gps).visibility =
                    if (mCertApply.hasSignForGps == "1") View.GONE else View.VISIBLE
                findViewById<MyRadioGroup>(R.id.rg_sign_gps).setOptions(map, 1)

                findViewById<LinearLayout>(R.id.ll_sign_card).visibility =
                    if (mCertApply.hasSignForCard == "1") View.GONE else View.VISIBLE
                findViewById<MyRadioGroup>(R.id.rg_sign_card).setOptions(map, 1)
            }

            override fun getLayoutId(): Int {
                return R.layout.dialog_sign_apply
            }
        }
        with(signDialog) {
            // The arguments go in card-then-GPS order to match signForCardApply's parameters;
            // swapping them would record each answer against the other item.
            setPositiveOnClickListener { _, _ ->
                signForCardApply(card, gps)
            }
            show()
        }
    }

    /**
     * 证照领取申请签收
     */
    private fun signForCardApply(hasSignForCard: Int, hasSignForGps: Int) {
        // Sends the id and both flags together as one request body.
        Requestt.requestHttpResult(
            Api.getDefaultService().signForCardApply(
                BodyCreater.getInstance()
                    .put("id", mCertApply.id)
                    .put("hasSignForCard", hasSignForCard)
                    .put("hasSignForGps", hasSignForGps)
                    .create()
            )
        )
            .subscribe(object : RxObserver<HttpResult<*>>(this@CertApplyDetailActivity) {
                override fun onSuccess(result: HttpResult<*>) {
                    when {
                        // On success the activity finishes and returns to the previous screen; on
                        // failure it stays open, so the sign button can be pressed again.
                        result.isSuccess -> {
                            finish()
                        }
                        else -> ToastUtils.show(result.message)
                    }
                }
            })
    }

    override fun getNetData() {

    }

    companion object {
        /**
         * With a null context nothing starts and the call returns null; otherwise the application
         * travels under the same "bean" key that onCreatee reads.
         */
        fun enter(context: Context?, certApply: CertApply) = context?.run {
            Intent(this, CertApplyDetailActivity::class.java).run {
                putExtra("bean", certApply)
                startActivity(this)
            }
        }

    }

}
