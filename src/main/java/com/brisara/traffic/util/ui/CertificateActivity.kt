/*
 * Shows certificate details and lets the user upload a group photo and a confirmation letter, each
 * of which can be previewed full-screen. getNetData fetches the certificate with loading type 100,
 * which onStartLoading and onEndLoading use to swap between the content and a status text. Tapping
 * an image slot opens a single-image picker with capture enabled, and the pick comes back to
 * onActivityResult under request code 100 or 200. The image is then uploaded through PicUp and
 * registered with upCertificateImage, and the certificate is fetched again so setCertificate
 * redraws from server data. setCertificate stores each file's serial number in the preview view's
 * tag, which the preview taps read.
 */
package com.brisara.traffic.util.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.hjq.toast.ToastUtils
import com.brisara.basic.image.ImageLoader
import com.brisara.basic.imagePicker.NImage
import com.brisara.basic.imagePicker.entity.SelectType
import com.brisara.basic.network.ApiException
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.bean.Certificate
import com.brisara.traffic.main.utils.PicUp
import com.brisara.traffic.main.utils.SignUtil
import com.brisara.traffic.main.utils.UpImage
import kotlinx.android.synthetic.main.activity_certificate.*
import kotlin.collections.listOf
import org.joda.time.LocalDate

class CertificateActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId() = R.layout.activity_certificate

    override fun onCreatee(savedInstanceState: Bundle?) {
        navigation.title("证照使用").left(true)
        iv_prove.setOnClickListener(this)
        iv_letter.setOnClickListener(this)
        iv_prove_preview.setOnClickListener(this)
        iv_letter_preview.setOnClickListener(this)
    }

    override fun getNetData() {
        // Loading type 100 ties this first request to the full-page status handling below. The
        // reload after an upload passes no type, so the content stays visible during it.
        Requestt.request(Api.getDefaultService().getCertificateImage()).subscribe(object : RxObserver<Certificate>(this, 100) {
            override fun onSuccess(t: Certificate?) {
                setCertificate(t)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Request code 200 is for the letter and 100 for the prove image; onActivityResult
            // maps each code to its attribute code.
            R.id.iv_letter -> NImage.from(this).select(SelectType.SINGLE).capture(true).forResult(200)
            R.id.iv_prove -> NImage.from(this).select(SelectType.SINGLE).capture(true).forResult(100)
            // The tag holds the fileSno set in setCertificate; as? String gives null while no tag
            // has been set.
            R.id.iv_letter_preview -> PhotoViewActivity.startActivity(mContext, iv_letter_preview.tag as? String)
            R.id.iv_prove_preview -> PhotoViewActivity.startActivity(mContext, iv_prove_preview.tag as? String)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and missing result intents are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // Code 100 came from iv_prove, so the image is stored under GROUP_PHOTO. Both slots
            // pass "png" as the file type whatever file was picked.
            100 -> upload(NImage.getSingleImage(data), "GROUP_PHOTO", "png")
            200 -> upload(NImage.getSingleImage(data), "CONFIRMATION_LETTER", "png")
        }
    }

    private fun upload(path: String, code: String, fileType: String) {
        PicUp.up(listOf(UpImage(path, code, fileType)))
                .flatMap { Requestt.requestHttpResult(Api.getDefaultService().upCertificateImage(BodyCreater.getInstance().put("business", it).create())) }
                .flatMap {
                    // A failed register response is rethrown as an ApiException, so the chain
                    // stops and the observer's error path runs instead of the reload.
                    if (it.isSuccess()) {
                        ToastUtils.show("上传成功")
                        return@flatMap Requestt.request(Api.getDefaultService().getCertificateImage())
                    } else {
                        throw ApiException(it.code, it.message)
                    }
                }.subscribe(object : RxObserver<Certificate>(this) {
                    override fun onSuccess(t: Certificate?) {
                        setCertificate(t)
                    }
                })
    }

    fun setCertificate(t: Certificate?) {
        // With a null certificate, both ends of the range print as "null".
        tv_date.text = "${t?.beginTime} - ${t?.endTime}"
        tv_remark.text = t?.remark
        if (t?.lastTime == null) {
            tv_last_time.text = ""
        } else {
            tv_last_time.text = LocalDate(t.lastTime).toString("yyyy.MM.dd")
        }
        // The range is shown only when both ends exist; if either is missing the field is cleared.
        if (t?.nextManageDate == null || t.gracePeriodDate == null) {
            tv_nextManageDate.text = ""
        } else {
            tv_nextManageDate.text = "${LocalDate(t.nextManageDate).toString("yyyy.MM.dd")}-${LocalDate(t.gracePeriodDate).toString("yyyy.MM.dd")}"
        }
        tv_certCode.text = "示例集团的营业执照副本(${t?.certCode})"
        // Files with any other attribute code are skipped. If two files share a code, the later
        // one sets the image and tag.
        t?.files?.forEach {
            if (it.fileAttrCode == "GROUP_PHOTO") {
                ImageLoader.with(mContext).load(SignUtil.getImageUrl(it.fileSno)).into(iv_prove)
                // The preview control is made visible once a file exists for that slot.
                iv_prove_preview.visibility = View.VISIBLE
                iv_prove_preview.tag = it.fileSno
            } else if (it.fileAttrCode == "CONFIRMATION_LETTER") {
                ImageLoader.with(mContext).load(SignUtil.getImageUrl(it.fileSno)).into(iv_letter)
                iv_letter_preview.visibility = View.VISIBLE
                iv_letter_preview.tag = it.fileSno
            }
        }
    }

    override fun onStartLoading(loadingType: Int) {
        super.onStartLoading(loadingType)
        // Only type 100 replaces the page with the loading text; other loads leave the current
        // content on screen.
        if (loadingType == 100) {
            ll_content.visibility = View.GONE
            tv_result.visibility = View.VISIBLE
            tv_result.text = "加载中。。。"
        }
    }

    override fun onEndLoading(loadingType: Int, error: String?) {
        super.onEndLoading(loadingType, error)
        if (loadingType == 100) {
            // An empty error means success and shows the content; otherwise the error text
            // replaces the content.
            if (TextUtils.isEmpty(error)) {
                ll_content.visibility = View.VISIBLE
                tv_result.visibility = View.GONE
            } else {
                ll_content.visibility = View.GONE
                tv_result.visibility = View.VISIBLE
                tv_result.text = error
            }
        }
    }
}
