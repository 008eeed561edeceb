/*
 * Shows three contract links for an order bn and asks the server to generate the contract. enter
 * starts the screen for a result with request code 10000 and passes bn and isPledge. Each contract
 * row opens WebActivity on Api.getContractsUrl() joined with a fixed suffix. A successful submit
 * sets isGenerated and shows the status layout. That flag decides back navigation: once the
 * contract is generated, back opens the list screen chosen by isPledge; before that, it returns
 * RESULT_CANCELED. Both paths then finish the screen.
 */
package com.brisara.traffic.online

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.ui.WebActivity
import com.brisara.traffic.pledge.ui.JiePledgeListActivity
import com.brisara.traffic.pledge.ui.PledgeListActivity
import com.brisara.traffic.util.tools.visible

/**
 * 线上办理-签署合同
 */
class SignActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_sign

    companion object {
        fun enter(context: Activity, bn: String, isPledge: Boolean) {
            val intent = Intent(context, SignActivity::class.java)
            intent.putExtra("bn", bn)
            intent.putExtra("isPledge", isPledge)
            // The caller has to match request code 10000 in its result handling.
            context.startActivityForResult(
                intent,
                10000
            )
        }
    }

    /**
     * This default matches the default given to getBooleanExtra, so a launch without the extra is
     * treated as pledge.
     */
    private var isPledge = true
    private lateinit var bn: String
    /**
     * Set only after a successful generation request, and read by onBackPressed to choose where
     * back leads.
     */
    var isGenerated = false

    override fun onBackPressed() {
        // This branch sets no result and opens a list screen in place of simply returning to the
        // caller.
        if (isGenerated) {
            if (isPledge) {
                startActivity(Intent(this, PledgeListActivity::class.java))
            } else {
                startActivity(Intent(this, JiePledgeListActivity::class.java))
            }
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        // The navigation back arrow goes through onBackPressed, so it behaves the same as the
        // system back key.
        findViewById<Navigation>(R.id.navigation).title("线上办理").left(true) { onBackPressed() }

        bn = intent.getStringExtra("bn") ?: ""
        isPledge = intent.getBooleanExtra("isPledge", true)

        findViewById<LinearLayout>(R.id.ll_contract1).setOnClickListener {
            // The URL is the contracts base joined with a fixed page name, e.g. base +
            // "signContractOne"; rows two and three differ only in that name.
            val url = Api.getContractsUrl() + "signContractOne"
            WebActivity.startActivity(this@SignActivity, url, 0)
        }

        findViewById<LinearLayout>(R.id.ll_contract2).setOnClickListener {
            val url = Api.getContractsUrl() + "signContractTwo"
            WebActivity.startActivity(this@SignActivity, url, 0)
        }

        findViewById<LinearLayout>(R.id.ll_contract3).setOnClickListener {
            val url = Api.getContractsUrl() + "signContractThree"
            WebActivity.startActivity(this@SignActivity, url, 0)
        }

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            Requestt.requestHttpResult(
                Api.getDefaultService().generateOnlineMortgageContract(
                    BodyCreater.getInstance()
                        .put("bn", bn)
                        .create()
                )
            )
                .subscribe(object : RxObserver<HttpResult<*>>(this@SignActivity) {
                    override fun onSuccess(t: HttpResult<*>) {
                        if (t.isSuccess()) {
                            // The flag is set before the status layout is shown, so any later back
                            // press takes the list-screen path.
                            isGenerated = true
                            findViewById<LinearLayout>(R.id.ll_status).visible()
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }
                })
        }
    }

    /**
     * Left empty: this screen loads nothing when it opens.
     */
    override fun getNetData() {

    }

}
