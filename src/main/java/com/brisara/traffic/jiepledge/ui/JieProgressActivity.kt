/*
 * Shows the progress of one pledge order, taken from the "jiePledge" intent extra, and lets the
 * user ask for its return. getNetData loads progress into JieProgressObserver, which fills the
 * screen and calls showBackButton. BackApplyDialog passes the reason to applyBack, and on success
 * ApplyBackObserver calls getNetData again. Every request is keyed on the order's bn.
 */
package com.brisara.traffic.jiepledge.ui

import android.os.Bundle
import android.widget.TextView

import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.bean.JiePledge

import io.reactivex.Observable

class JieProgressActivity : BaseActivity() {
    private var jiePledge: JiePledge? = null
    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation).title("进度查询").left(true)
        // The safe cast gives null when the extra is missing or of another type; requests then
        // send a null bn, or an empty string in getNetData.
        jiePledge = intent.getSerializableExtra("jiePledge") as? JiePledge
        findViewById<TextView>(R.id.tv_apply_back).setOnClickListener {
            BackApplyDialog(this).show()
        }
    }

    fun applyBack(backReasonText: String) {
        var ob: Observable<HttpResult<*>>? = null
        val body = BodyCreater.getInstance().put("remark", backReasonText).put("bn", jiePledge?.bn).create()
        // Status "200" or "201" goes to phoneContactBack, and any other status, including a null
        // order, goes to backPhoneReview. Both calls get the same remark and bn body.
        if ("200" == jiePledge?.status || "201" == jiePledge?.status)
            ob = Api.getDefaultService().phoneContactBack(body)
        else
            ob = Api.getDefaultService().backPhoneReview(body)
        Requestt.requestHttpResult(ob).subscribe(ApplyBackObserver(this))
    }

    public override fun getNetData() {
        Requestt.request(Api.getDefaultService().getJieProgress(jiePledge?.bn ?: ""))
            .subscribe(JieProgressObserver(this))
    }

    fun showBackButton() {
        // The back-button state is fetched separately and is triggered from JieProgressObserver after
        // each progress load.
        Requestt.request(Api.getDefaultService().getBackStatus(jiePledge?.bn)).subscribe(BackButtonObserver(this))
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_progress
    }
}
