/*
 * Lets the user upload acceptance images for a pledge and submit the handling result. onCreatee
 * reads the Pledge from the intent, mounts an UpImageFragment in the container and wires the
 * buttons. getNetData fetches an image config for that fragment. book checks that the fragment is
 * complete, uploads its images, then sends their result with the remark in a mortgageHandleResult
 * request. On success it posts a PledgeOrderStateChange event and closes the screen.
 */
package com.brisara.traffic.pledge.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.ImageConfig
import com.brisara.traffic.main.ui.UpImageFragment
import com.brisara.traffic.main.utils.PicUp
import com.brisara.traffic.pledge.bean.Pledge

import org.greenrobot.eventbus.EventBus

import java.util.concurrent.TimeUnit

class PledgeAcceptUpActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_accept_up
    }

    private lateinit var pledge: Pledge
    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation).title("受理凭证上传").left(true)
        // The intent must carry a Pledge under "pledge". A missing or differently typed extra
        // makes this non-null cast throw, and the screen fails to open.
        pledge = intent.getSerializableExtra("pledge") as Pledge
        // This must be assigned before getNetData's callback or book reads the lateinit field,
        // otherwise they throw.
        upImageFragment = UpImageFragment()
        FragmentManageHelper(this).addFragment(upImageFragment)
            .commit(R.id.container, 0)
        // throttleFirst drops any further taps for 3 seconds after an accepted one, so a quick
        // double tap submits only once.
        RxView.clicks(findViewById(R.id.state_button))
            .throttleFirst(3, TimeUnit.SECONDS)
            .subscribe {
                book()
            }
        findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            finish()
        }

    }

    lateinit var upImageFragment: UpImageFragment

    override fun getNetData() {
        Requestt.request(
            Api.getDefaultService()
                .getImageConfig(
                    BodyCreater.getInstance().put("taskName", "CW-DY-DEAL")
                        .put("button", "L").create()
                )
        )
            .subscribe(object : RxObserver<ImageConfig>(this, -100) {
                override fun onSuccess(t: ImageConfig?) {
                    upImageFragment.setImageConfig(t, 4)
                }
            })
    }

    private fun book() {
        // Nothing is uploaded or sent until the fragment reports all required images are present.
        if (!upImageFragment.isComplete()) {
            ToastUtils.show("请先上传受理凭证")
            return
        }
        val remark = findViewById<EditText>(R.id.et_remark).text.toString().trim()
        // The handling request is chained after the upload, so it goes out only once the images
        // are up. The upload's result becomes `it` and is sent under annexItem. A failed upload
        // ends the chain before any request is made.
        PicUp.up(upImageFragment.annexItem)
            .flatMap {
                val creater =
                    BodyCreater.getInstance().put("bn", pledge.bn)
                        .put("taskId", pledge.flowTask?.id ?: "")
                        .put("remark", remark)
                        .put("dealResult", 2)
                        .put("annexItem", it)
                        .create()
                Requestt.requestHttpResult(Api.getDefaultService().mortgageHandleResult(creater))
            }
            .subscribe(object : RxObserver<HttpResult<*>>(this) {
                override fun onSuccess(t: HttpResult<*>?) {
                    // A null result throws here. A non-success result leaves the screen open and
                    // shows the server message.
                    if (t!!.isSuccess()) {
                        EventBus.getDefault()
                            .post(TrafficEvent.PledgeOrderStateChange())
                        ToastUtils.show("办理成功")
                        finish()
                    } else {
                        ToastUtils.show(t.message)
                    }
                }
            })

    }
}
