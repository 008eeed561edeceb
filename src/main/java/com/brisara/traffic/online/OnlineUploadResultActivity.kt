/*
 * Collects images for the order identified by bn and submits them to the server. enter passes bn,
 * orderType and the existing annex items, and onCreatee reads them and embeds an UpImageFragment.
 * getNetData fetches an image configuration, trims it and hands it to that fragment together with
 * annex, so it relies on onCreatee having already set annex, orderType and upImageFragment. On
 * submit, any new images are uploaded through PicUp first. Their results are put ahead of the
 * images the fragment already holds, and the merged list is posted with bn. A successful reply
 * posts two EventBus events and closes the screen.
 */
package com.brisara.traffic.online

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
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
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.Annex
import com.brisara.traffic.main.bean.ImageConfig
import com.brisara.traffic.main.ui.UpImageFragment
import com.brisara.traffic.main.utils.PicUp
import com.brisara.traffic.main.utils.UpImage
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

class OnlineUploadResultActivity : BaseActivity() {

    companion object {
        /**
         * Returns null and starts nothing when context is null; annex travels as a Serializable
         * extra and is read back with getSerializableExtra in onCreatee.
         */
        fun enter(context: Context?, bn: String, orderType: String, annex: ArrayList<Annex.Items>) = context?.run {
            startActivity(Intent(context, OnlineUploadResultActivity::class.java).apply {
                putExtra("bn", bn)
                putExtra("orderType", orderType)
                putExtra("annex", annex)
            })
        }
    }

    private lateinit var bn: String
    lateinit var orderType: String
    lateinit var annex: ArrayList<Annex.Items>

    override fun getLayoutId() = R.layout.activity_online_upload_result

    /**
     * 当前界面fragment
     */
    lateinit var upImageFragment: UpImageFragment

    override fun onCreatee(savedInstanceState: Bundle?) {
        val title = "登记证上传"
        findViewById<Navigation>(R.id.navigation).title(title).left(true)

        bn = intent.getStringExtra("bn") ?: ""
        orderType = intent.getStringExtra("orderType") ?: ""
        // The unchecked cast expects the annex extra that enter always supplies, so the screen is
        // meant to be started through enter.
        annex = intent.getSerializableExtra("annex") as ArrayList<Annex.Items>
        //图片控件加载
        upImageFragment = UpImageFragment()
        // The fragment goes into the upImage_fragment container here and is configured later by
        // getNetData.
        FragmentManageHelper(this).addFragment(upImageFragment).commit(R.id.upImage_fragment, 0)

        //取消
        findViewById<Button>(R.id.bt_cancel).setOnClickListener { finish() }

        //上传
        findViewById<Button>(R.id.state_button).setOnClickListener {
            // Submission stops here before any network call while the fragment reports its images
            // as incomplete.
            if (!upImageFragment.isComplete2()) {
                ToastUtils.show("请先上传抵押后车辆登记证")
                return@setOnClickListener
            }
            //原有图片
            val alreadyAnnexItem: ArrayList<UpImage> = upImageFragment.alreadyAnnexItem
            //新增图片
            val annexItem = upImageFragment.annexItem
            //添加请求
            (if (annexItem.isNotEmpty()) PicUp.up(annexItem) else Observable.just(emptyList()))
                    //原有图片与新增
                    .flatMap { t ->
                        alreadyAnnexItem.addAll(0, t)

                        // The uploaded results t are inserted at index 0 of alreadyAnnexItem, so
                        // new images come first in the body; for example, two existing images plus
                        // one new one give three items with the new one at the front. When nothing
                        // new was picked, Observable.just(emptyList()) keeps the chain going so
                        // the existing images are still submitted.
                        Requestt.requestHttpResult(
                            Api.getDefaultService().onlineMortgageImgUpd(
                                BodyCreater.getInstance().put("bn", bn)
                                    .put("annexItem", alreadyAnnexItem).create()
                            )
                        )
                    }
                    .subscribe(object : RxObserver<HttpResult<*>>(this@OnlineUploadResultActivity) {
                        // t is asserted non-null before its result flag is read.
                        override fun onSuccess(t: HttpResult<*>?) {
                            if (t!!.isSuccess()) {
                                // Both state-change events are posted whatever orderType is.
                                EventBus.getDefault()
                                    .post(TrafficEvent.JieOrderStateChange())
                                EventBus.getDefault()
                                    .post(TrafficEvent.PledgeOrderStateChange())
                                ToastUtils.show("办理成功")
                                finish()
                            } else {
                                // On a failed result the server message is shown and the screen
                                // stays open, so the user can submit again.
                                ToastUtils.show(t.message)
                            }
                        }
                    })
        }
    }

    override fun getNetData() {
        Requestt.request(
            Api.getDefaultService().getImageConfig(
                BodyCreater.getInstance()
                    .put("taskName", "CW-DY-UPLOAD")
                    .create()
            )
        )
            .subscribe(object : RxObserver<ImageConfig>(this@OnlineUploadResultActivity, -100) {
                override fun onSuccess(t: ImageConfig?) {
                    //取消不需要的加载
                    if (t != null && !t.files.isNullOrEmpty()) {
                        // Keeps and renames the first configured file and drops the second; with
                        // three entries, the first is renamed, the second removed and the third
                        // kept.
                        t.files?.get(0)?.attrName = "车辆登记证"
                        t.files?.removeAt(1)
                        // An orderType of "01" selects the CLBZZS code; any other value, including
                        // the empty default, selects DY_CLBZZS.
                        if (orderType == "01") {
                            t.files[0].attrCode = "CLBZZS"
                        } else {
                            t.files[0].attrCode = "DY_CLBZZS"
                        }

                    }
                    // Runs even when t is null or has no files, in which case the configuration
                    // reaches the fragment unchanged.
                    upImageFragment.setImageConfig(t, annex, true, 50, 10)
                }
            })
    }
}
