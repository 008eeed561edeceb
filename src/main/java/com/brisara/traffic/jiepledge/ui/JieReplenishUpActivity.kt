/*
 * Screen for uploading supplementary material for one pledge order taken from the launching
 * intent. It hosts an image-upload fragment, which getNetData fills with an image configuration
 * once the request returns. Submitting checks the fragment, uploads its images through PicUp, then
 * sends the remark, the order's bn and the upload result to the supplement endpoint. Success posts
 * an order-state event and closes the screen.
 */
package com.brisara.traffic.jiepledge.ui

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.ImageConfig
import com.brisara.traffic.main.ui.UpImageFragment
import com.brisara.traffic.main.utils.PicUp
import org.greenrobot.eventbus.EventBus

class JieReplenishUpActivity : BaseActivity() {

    lateinit var upImageFragment: UpImageFragment
    private lateinit var jiePledge: JiePledge

    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation).title("办理结果补传").left(true)
        // The unchecked cast throws if the extra is missing or is not a JiePledge.
        jiePledge = intent.getSerializableExtra("jiePledge") as JiePledge
        upImageFragment = UpImageFragment()
        FragmentManageHelper(this).addFragment(upImageFragment).commit(R.id.container, 0)
        findViewById<Button>(R.id.state_button).setOnClickListener { book() }
        findViewById<Button>(R.id.bt_cancel).setOnClickListener { finish() }
    }

    private fun book() {
        if (!upImageFragment.isComplete()) {
            ToastUtils.show("请先上传车辆登记证变更证明")
            return
        }
        // Trimming makes a whitespace-only remark count as empty for the check below.
        val remark = findViewById<EditText>(R.id.et_remark).text.toString().trim()
        val annexItem = upImageFragment.annexItem
        // A submission needs at least one attachment or a non-blank remark; with neither, nothing
        // is sent.
        if (annexItem.size == 0 && TextUtils.isEmpty(remark)) {
            ToastUtils.show("请补传材料")
            return
        }
        // flatMap makes the supplement request wait for the upload to emit, and passes its result
        // in as annexItem.
        PicUp.up(annexItem).flatMap {
            Requestt.requestHttpResult(Api.getDefaultService().supplement(BodyCreater.getInstance()
                    .put("remark", remark)
                    .put("bn", jiePledge.bn ?: "")
                    .put("annexItem", it).create()))
        }.subscribe(object : RxObserver<HttpResult<*>>(this) {
            override fun onSuccess(t: HttpResult<*>) {
                // On a server-reported failure the screen stays open, so the user can retry.
                if (t.isSuccess) {
                    EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                    ToastUtils.show("已成功补件，请在已完成中查询")
                    finish()
                } else {
                    ToastUtils.show(t.message)
                }
            }
        })
    }

    override fun getNetData() {
        Requestt.request(Api.getDefaultService().getImageConfig(BodyCreater.getInstance()
                .put("orderType", "01")
                .put("status", "07").create())).subscribe(object : RxObserver<ImageConfig>(this, -100) {
            override fun onSuccess(t: ImageConfig) {
                // This callback relies on upImageFragment, which onCreatee assigns before this
                // request can answer.
                upImageFragment.setImageConfig(t, 4)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_jie_replenish
    }
}
