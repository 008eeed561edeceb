/*
 * Handles a pledge-release task whose attachments are managed by an UpImageFragment loaded into
 * the container. getNetData fetches an ImageConfig for taskName CW-JDY_TO_DEAL and passes it to
 * the fragment. The state button submits the task through handleResult, together with the county
 * choice. The cancel button calls toSave(), which leads to the save() override and a notifySave
 * request. Both paths upload the fragment's annexItem through PicUp.up before sending the request,
 * then post JieOrderStateChange and finish on success.
 */
package com.brisara.traffic.jiepledge.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.MyRadioGroup
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.OrderStatusUtil
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.ImageConfig
import com.brisara.traffic.main.ui.UpImageFragment
import com.brisara.traffic.main.utils.PicUp
import org.greenrobot.eventbus.EventBus

class JieResultUpActivity2 : JieBaseSaveAct(), View.OnClickListener {
    override fun getLayoutId() = R.layout.activity_result_up2

    /**
     * Override of the base save hook. Unlike submission, it requires a non-empty remark but does
     * not check that the fragment's images are complete.
     */
    override fun save() {
        val ps = findViewById<EditText>(R.id.et_remark).text.toString().trim()
        if (TextUtils.isEmpty(ps)) {
            ToastUtils.show(getString(R.string.ps_hint))
            return
        }
        // Images are uploaded first. notifySave is called only with the list that PicUp.up emits.
        PicUp.up(upImageFragment.annexItem).flatMap { list ->
            Requestt.requestHttpResult(Api.getDefaultService().notifySave(BodyCreater.getInstance()
                    .put("taskId", jiePledge?.flowTask?.id ?: "")
                    .put("remark", ps)
                    .put("bn", jiePledge?.bn ?: "")
                    .put("annexItem", list)
                    .create()))
        }.subscribe(object : RxObserver<HttpResult<*>>(this) {
            override fun onSuccess(t: HttpResult<*>?) {
                // A null result throws here. On failure the server message is shown and the screen
                // stays open.
                if (t!!.isSuccess) {
                    EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                    ToastUtils.show("保存成功！")
                    finish()
                } else {
                    ToastUtils.show(t.message)
                }
            }
        })
    }

    override fun getNetData() {
        Requestt.request(Api.getDefaultService().getImageConfig(BodyCreater.getInstance().put("taskName", "CW-JDY_TO_DEAL").create()))
            .subscribe(object : RxObserver<ImageConfig>(this, -100) {
                override fun onSuccess(t: ImageConfig?) {
                    // Hands the fetched config, which may be null, to the fragment along with the
                    // value 4.
                    upImageFragment.setImageConfig(t, 4)
                }
            })
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        super.onCreatee(savedInstanceState)
        findViewById<Navigation>(R.id.navigation).title("解押").left(true)
        // A hard cast, so a missing or mistyped extra throws here instead of leaving jiePledge
        // null.
        jiePledge = intent.getSerializableExtra("jiePledge") as JiePledge
        // An empty or null payRegionCode reveals the hint text. Otherwise the hint keeps its
        // layout visibility.
        if (TextUtils.isEmpty(jiePledge?.payRegionCode)) {
            findViewById<TextView>(R.id.tvRegionCodeHint).visibility = View.VISIBLE
        }
        // countyType is initialized at construction, so it is already filled when this runs.
        findViewById<MyRadioGroup>(R.id.rg_isCounty).setOptions(countyType, 0)
        upImageFragment = UpImageFragment()
        FragmentManageHelper(this).addFragment(upImageFragment).commit(R.id.container_fragment, 0)
        findViewById<Button>(R.id.state_button).setOnClickListener(this)
        // Only the button label changes here. Its click still goes through toSave() either way.
        if (OrderStatusUtil.sToMultiPs(jiePledge)) {
            findViewById<Button>(R.id.bt_cancel).text = "保存"
        }
        findViewById<Button>(R.id.bt_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_cancel -> {
                toSave()
            }
            R.id.state_button -> {
                // Submission is blocked until the fragment reports that its images are complete.
                // The remark may be empty on this path.
                if (!upImageFragment.isComplete()) {
                    ToastUtils.show("请先上传车辆登记证变更证明")
                    return
                }
                val ps = findViewById<EditText>(R.id.et_remark).text.toString().trim()
                PicUp.up(upImageFragment.annexItem).flatMap { list ->
                    Requestt.requestHttpResult(Api.getDefaultService().handleResult(BodyCreater.getInstance()
                            .put("taskId", jiePledge?.flowTask?.id ?: "")
                            .put("remark", ps)
                            .put("bn", jiePledge?.bn ?: "")
                            .put("isCounty", findViewById<MyRadioGroup>(R.id.rg_isCounty).checkOption)
                            .put("annexItem", list)
                            .create()))
                }.subscribe(object : RxObserver<HttpResult<*>>(this) {
                    override fun onSuccess(t: HttpResult<*>?) {
                        // A null result throws here. Success posts the change event before
                        // finishing.
                        if (t!!.isSuccess) {

                            EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                            ToastUtils.show("已成功办理")
                            finish()
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }
                })
            }
        }
    }

    /**
     * Maps the radio labels to 1 and 0. It is passed to rg_isCounty in onCreatee.
     */
    private val countyType = mapOf("是" to 1, "否" to 0)
    /**
     * Assigned in onCreatee and read by save, getNetData and the click handlers; any read before
     * that assignment throws UninitializedPropertyAccessException.
     */
    lateinit var upImageFragment: UpImageFragment
}
