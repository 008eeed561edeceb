/*
 * Screen for re-submitting an order's images: it shows a remark, hosts an UpImageFragment, loads
 * an image configuration for it, and on confirm uploads new pictures and sends them with the
 * earlier ones. The enter helper passes bn, the remark and the earlier annex items as extras.
 * onCreatee reads them, and getNetData hands the configuration plus those items to the fragment.
 * Because upImageFragment is lateinit, getNetData and submitDatas throw if they run before
 * onCreatee sets it.
 */
package com.brisara.traffic.home.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.jakewharton.rxbinding2.view.RxView
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.bean.Annex
import com.brisara.traffic.main.bean.ImageConfig
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.ui.UpImageFragment
import com.brisara.traffic.main.utils.PicUp
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult

import org.greenrobot.eventbus.EventBus

import java.io.Serializable
import java.util.concurrent.TimeUnit

class ImgRePushDetailActivitiy : BaseActivity() {
    companion object {
        fun enter(context: Context, bn: String, loanAfterApproveRemark: String?, annex: ArrayList<Annex.Items>?) {
            val intent = Intent(context, ImgRePushDetailActivitiy::class.java)
            intent.putExtra("bn", bn)
            intent.putExtra("loanAfterApproveRemark", loanAfterApproveRemark)
            // The cast to Serializable? selects the Serializable overload of putExtra and lets a
            // null list pass through.
            intent.putExtra("annex", annex as Serializable?)
            context.startActivity(intent)
        }
    }

    /**
     * Stays null when the extra is missing or is not an ArrayList; the fragment then receives null
     * as its earlier items.
     */
    var imgs:ArrayList<Annex.Items>?=null
    private lateinit var upImageFragment: UpImageFragment
    private lateinit var bn: String
    private var loanAfterApproveRemark = ""
    override fun getLayoutId(): Int = R.layout.activity_img_re_push_detail_activitiy


    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation).title("车辆登记证上传").left(true)
        bn = intent.getStringExtra("bn") ?: ""
        imgs=null
        val annexTmp=intent.getSerializableExtra("annex")
        // Only the container type is checked here; the element type is assumed to be Annex.Items.
        if(annexTmp is ArrayList<*>){
            imgs= annexTmp as ArrayList<Annex.Items>
        }
        loanAfterApproveRemark = intent.getStringExtra("loanAfterApproveRemark") ?: ""
        findViewById<TextView>(R.id.tv_repush_reason).text = loanAfterApproveRemark
        upImageFragment = UpImageFragment()
        FragmentManageHelper(this).addFragment(upImageFragment as Fragment).commit(R.id.fl_fragment_up_image, 0)
        findViewById<Button>(R.id.bt_cancel).setOnClickListener { finish() }

        // throttleFirst keeps the first tap and drops further taps for 3 seconds, so one burst of
        // taps triggers only one submission.
        RxView.clicks(findViewById(R.id.bt_sure)).throttleFirst(3, TimeUnit.SECONDS).subscribe { submitDatas() }

    }


    private fun submitDatas() {
        //加入原来的图片
        val items = upImageFragment.annexItem
        // The new upload results are appended to this list in place, so the request carries the
        // earlier items followed by the new ones.
        val list = upImageFragment.alreadyAnnexItem
        PicUp
            .up(items)
            .flatMap({
                list.addAll(it)
                // flatMap sends the request only after PicUp emits; an upload error reaches the
                // observer and no request is made.
                Requestt.requestHttpResult(
                    Api.getDefaultService()
                        .imgRePush(BodyCreater.getInstance().put("bn", bn).put("annexItem", list).create())
                )
            }).subscribe(object : RxObserver<HttpResult<Any?>>(this) {
                override fun onSuccess(result: HttpResult<Any?>) {
                    if (result.isSuccess) {
                        // Tells EventBus subscribers that the order's state changed before this
                        // screen closes.
                        EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
                        finish()
                    } else {
                        ToastUtils.show(result.message)
                    }
                }
            })
    }

    override fun getNetData() {
        // The fixed taskName and button values choose which image configuration the server
        // returns.
        val body = BodyCreater.getInstance().put("taskName", "CW-DY-DEAL").put("button", "R").create()
        Requestt.request(Api.getDefaultService().getImageConfig(body))
            .subscribe(object : RxObserver<ImageConfig>(this, -100) {
                override fun onSuccess(entity: ImageConfig) {
                    upImageFragment.setImageConfig(entity,imgs)
                }
            })
    }


}
