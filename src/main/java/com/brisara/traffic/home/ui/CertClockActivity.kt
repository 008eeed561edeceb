/*
 * Shows one certificate's company, card number and GPS id from the CertInfo passed in the "bean"
 * extra, and lets the user submit an image part, a video part or both, depending on which digits
 * cardSignType contains. Template buttons preview the image templates listed in cardTemp, or
 * resolve videoTemp to a URL and play it. Submit checks the two upload fragments, uploads images
 * through PicUp when needed, and posts one CertUpData through cardSignSubmit; success broadcasts
 * HomeFresh and closes the screen. A picked video goes through upVideoResult, which compresses it
 * off the main thread and uploads it to a URL from ossPre, then through getUrlFromKeyForVideo,
 * which hands the result to upVideoFragment. getNetData writes to upImageFragment, so it relies on
 * onCreatee having assigned that field first.
 */
package com.brisara.traffic.home.ui

import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import cc.shinichi.library.ImagePreview
import com.hjq.toast.ToastUtils
import com.hw.videoprocessor.VideoProcessor
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.FileUtils
import com.brisara.basic.utils.MyLog
import com.brisara.basic.video.VideoPlayActivity2
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.bean.CertImgBean
import com.brisara.traffic.home.bean.CertUpData
import com.brisara.traffic.home.bean.FilePlatformBean
import com.brisara.traffic.home.eventbus.HomeFresh
import com.brisara.traffic.main.bean.ImageConfig
import com.brisara.traffic.main.ui.UpImageFragment
import com.brisara.traffic.main.ui.UpVideoFragment
import com.brisara.traffic.main.utils.PicUp
import com.brisara.traffic.main.utils.SignUtil
import com.brisara.traffic.util.bean.CertInfo
import com.brisara.traffic.util.tools.visible
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_cert_clock.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import java.io.File

class CertClockActivity : BaseActivity() {

    /**
     * Set once in onCreatee from the intent extra and read by every click handler afterwards.
     */
    private lateinit var mCertInfo: CertInfo
    /**
     * Both fragments are public lateinit fields because getNetData, upVideoResult and
     * getUrlFromKeyForVideo reach them after onCreatee creates them.
     */
    lateinit var upImageFragment: UpImageFragment
    lateinit var upVideoFragment: UpVideoFragment

    override fun onCreatee(savedInstanceState: Bundle?) {
        navigation.title("证照打卡").left(true)
        // The extra must hold a CertInfo, otherwise this cast throws; enter in the companion is
        // the helper that supplies it.
        mCertInfo = intent.getSerializableExtra("bean") as CertInfo
        cname.text = mCertInfo.companyName
        cert_no_content.text = mCertInfo.cardNo
        tv_gpsId.text = mCertInfo.gpsId
        // cardSignType is tested by substring: "0" turns on the image section and "1" the video
        // section, so a value such as "0,1" shows both.
        if (mCertInfo.cardSignType.contains("0")){
            ll_image.visible()
            fl_.visible()
        }

        if (mCertInfo.cardSignType.contains("1")){
            ll_video.visible()
            ll_video_title.visible()
            fl_video.visible()
        }

        tv_modelScan.setOnClickListener {
            // TextUtils.isEmpty is also true for null, so a missing cardTemp gets the same toast.
            if (TextUtils.isEmpty(mCertInfo.cardTemp)){
                ToastUtils.show("暂无模版可以查看")
            }else{
                val imgList = ArrayList<String>()
                // cardTemp is a comma-separated list of keys, and empty pieces are skipped; for
                // example "a,,b" yields two preview URLs built by SignUtil.getImageUrl.
                for (temp in mCertInfo.cardTemp.split(",").iterator()) {
                    if (!TextUtils.isEmpty(temp)){
                        val sourceImg = SignUtil.getImageUrl(temp)
                        imgList.add(sourceImg)
                    }

                }
                // A value made only of commas, such as ",", gives an empty list, so the same "no
                // template" toast is shown here.
                if (!imgList.isNullOrEmpty()){
                    scanImages(0, imgList)
                }else{
                    ToastUtils.show("暂无模版可以查看")
                }
            }

        }

        tv_video_modelScan.setOnClickListener {
            if (TextUtils.isEmpty(mCertInfo.videoTemp)) {
                ToastUtils.show("暂无模版可以查看")
                return@setOnClickListener
            }

            // The video template key is first turned into a playable URL by filePlatformOssFile;
            // the !! holds because the empty check above has already returned.
            Requestt.request(
                Api.getDefaultService().filePlatformOssFile(
                    mCertInfo.videoTemp!!
                )
            ).subscribe(object : RxObserver<FilePlatformBean>(this) {
                override fun onSuccess(t: FilePlatformBean) {
                    VideoPlayActivity2.startActivity(
                        this@CertClockActivity,
                        t.url,
                        "视频模板"
                    )
                }
            })
        }

        // Both fragments are attached to their containers whatever cardSignType says; only the
        // container visibility above depends on it.
        upImageFragment = UpImageFragment()
        FragmentManageHelper(this).addFragment(upImageFragment).commit(R.id.fl_, 0)

        upVideoFragment = UpVideoFragment()
        FragmentManageHelper(this).addFragment(upVideoFragment).commit(R.id.fl_video, 0)


        btn_submit.isEnabled = true
        btn_submit.setOnClickListener {
            // The image section is checked before the video section, and the first incomplete one
            // stops the submit with its own toast.
            if (mCertInfo.cardSignType.contains("0")){
                if (!upImageFragment.isComplete2()) {
                    ToastUtils.show("请先上传影像件")
                    return@setOnClickListener
                }
            }

            if (mCertInfo.cardSignType.contains("1")){
                if (!upVideoFragment.isComplete()) {
                    ToastUtils.show("请先上传证照打卡视频")
                    return@setOnClickListener
                }
            }

            // Both values are read for every branch; d2 may be null, hence the ?.map calls below.
            val d1 = upImageFragment.annexItem
            val d2 = upVideoFragment.getImageKeys()
            var request: Observable<HttpResult<Any>>?=null
            // With an image part, the images are uploaded first and flatMap starts cardSignSubmit
            // only after PicUp emits the uploaded file records.
            if (mCertInfo.cardSignType.contains("0")){
                request =
                    PicUp.up(d1)
                        .flatMap {
                            val imgs = arrayListOf<CertImgBean>()
                            // Each uploaded record maps fileSno to imgKey and fileAttrCode to
                            // imgCode.
                            it.forEach { i ->
                                imgs.add(
                                    CertImgBean().apply {
                                        imgKey = i.fileSno
                                        imgCode = i.fileAttrCode
                                    }
                                )
                            }

                            val certUpDataList = arrayListOf<CertUpData>()
                            with(CertUpData()) {
                                cardId = mCertInfo.id
                                busiImgs = imgs
                                // Video keys are attached only when the video section is also
                                // required, all with the fixed video code.
                                if (mCertInfo.cardSignType.contains("1")){
                                    handleVideos = d2?.map {
                                        CertImgBean().apply {
                                            imgKey = it
                                            imgCode = "CARD_SIGN_DETAIL_BUSINESS_VIDEO"
                                        }
                                    }
                                }

                                certUpDataList.add(this)
                            }

                            Requestt.requestHttpResult(
                                Api.getDefaultService().cardSignSubmit(
                                    BodyCreater.getInstance().put(
                                        "details",
                                        certUpDataList
                                    ).create()
                                )
                            )
                        }
            }else{
                // Video-only branch: no busiImgs are set and the submit call is made directly,
                // without an upload step.
                val certUpDataList = arrayListOf<CertUpData>()
                with(CertUpData()) {
                    cardId = mCertInfo.id
                    handleVideos = d2?.map {
                        CertImgBean().apply {
                            imgKey = it
                            imgCode = "CARD_SIGN_DETAIL_BUSINESS_VIDEO"
                        }
                    }
                    certUpDataList.add(this)
                }

                request = Requestt.requestHttpResult(
                    Api.getDefaultService().cardSignSubmit(
                        BodyCreater.getInstance().put(
                            "details",
                            certUpDataList
                        ).create()
                    )
                )
            }


            // Each branch above assigns request, so the !! does not fail here.
            request!!.subscribe(object : RxObserver<HttpResult<Any>>(this) {
                override fun onSuccess(t: HttpResult<Any>) {
                    // A reply that is not isSuccess shows the server message and leaves the screen
                    // open so the user can retry.
                    if (t.isSuccess) {
                        ToastUtils.show("证照打卡成功！")
                        // HomeFresh tells EventBus subscribers to reload before this screen
                        // finishes.
                        EventBus.getDefault().post(
                            HomeFresh()
                        )
                        finish()
                    } else {
                        ToastUtils.show(t.message)
                    }
                }

                override fun onErrorr(throwable: Throwable?, error: String?) {
                    super.onErrorr(throwable, error)
                    ToastUtils.show(error)
                }
            })
        }

    }

    /**
     * Fetches the image upload configuration for the "CW-ID_DATA" task and passes it to
     * upImageFragment together with the value 50.
     */
    override fun getNetData() {
        Requestt.request(
            Api.getDefaultService().getImageConfig(
                BodyCreater.getInstance().put(
                    "taskName",
                    "CW-ID_DATA"
                ).create()
            )
        ).subscribe(object : RxObserver<ImageConfig>(this, -100) {
            override fun onSuccess(t: ImageConfig) {
                upImageFragment.setImageConfig(
                    t,
                    50
                )
            }
        })
    }

    /**
     * Only the first path in images is used. The loading dialog opened here is closed in
     * getUrlFromKeyForVideo or in the upload error handler below.
     */
    fun upVideoResult(images: MutableList<String>) {
        showDialogLoading()
        var file = images[0]

        val fileSize1 = FileUtils.getFileOrFilesSize(file, 2)
        MyLog.d("fileSize before:${fileSize1 / 1024}")

        // Every call reuses the same temp file under external storage, so a new compression
        // overwrites the previous one; clearTmpFile deletes exactly this path.
        var outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp"
        val tmpFile = File(outputPath)
        if (!tmpFile.exists()) {
            tmpFile.mkdir()
        }
        outputPath += "/clock_upload_tmp.mp4"
        // A val copy of the finished path, read inside the background lambdas.
        val finalOutputPath = outputPath

        // Reading metadata and re-encoding both block, so they run on a plain background thread.
        Thread {
            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(file)
            // Missing metadata falls back to 0 for width, height and bitrate.
            val width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
            val height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
            val oriBitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toInt() ?: 0
            MyLog.d("fileSize width:$width, height: $height,  bitrate: $oriBitrate")
            val targetBitrate: Int
            // Files whose measured size is at least 51200 in the units FileUtils returns for mode
            // 2 are re-encoded at 40% of the source bitrate, for example 10,000,000 becomes
            // 4,000,000; smaller files keep their source bitrate.
            if (fileSize1 >= 50.0 * 1024) {
                targetBitrate = (oriBitrate * 0.4).toInt()
            } else{
                targetBitrate = oriBitrate
            }
            // The output is written to outputPath, and the upload starts only after process()
            // returns.
            VideoProcessor.processor(this)
                .input(file)
                .output(outputPath)
                .bitrate(targetBitrate)
                .process()

            // Goes back to the main thread to start the upload chain with observers bound to this
            // activity.
            runOnUiThread {
                val fileSize = FileUtils.getFileOrFilesSize(finalOutputPath, 2)
                MyLog.d("fileSize after:${fileSize / 1024}")
                var imgKey: String? = null
                // ossPre returns a file key and an upload URL; the key is kept in imgKey and the
                // compressed file is sent as octet-stream to that URL.
                Requestt.request(Api.getDefaultService().ossPre("mp4", "1"))
                    .flatMap {
                        imgKey = it.fileKey
                        val uploadFile = File(finalOutputPath)
                        val requestBody = RequestBody.create(
                            MediaType.parse("application/octet-stream"), uploadFile
                        )
                        Requestt.requestHttpResult(
                            Api.getDefaultService().uploadAli2(it.url, "lz", requestBody)
                        )
                    }
                    .map {
                        // The upload reply is replaced by the stored key, or "" if ossPre gave
                        // none.
                        imgKey ?: ""
                    }
                    .subscribe(object : RxObserver<String>(this, -1) {
                        override fun onSuccess(t: String) {
                            // The temp file is deleted after both a successful and a failed
                            // upload.
                            clearTmpFile()
                            getUrlFromKeyForVideo(imgKey ?: "")
                        }

                        override fun onErrorr(throwable: Throwable?, error: String?) {
                            super.onErrorr(throwable, error)
                            clearTmpFile()
                            dismissLoading()
                        }
                    })
            }
        }.start()
    }

    /**
     * Resolves an uploaded key to its display URL and realizeUrl, and gives upVideoFragment three
     * single-item lists in the order URL, key, realizeUrl. The loading dialog is dismissed in
     * every outcome, including a reply that is not isSuccess.
     */
    fun getUrlFromKeyForVideo(imgKey: String) {
        Requestt.requestHttpResult(Api.getDefaultService().filePlatformOssFile(imgKey))
            .subscribe(object : RxObserver<HttpResult<FilePlatformBean>>(this, -1) {
                override fun onSuccess(t: HttpResult<FilePlatformBean>) {
                    if (t.isSuccess) {
                        upVideoFragment.setPic(mutableListOf(t.data.url), mutableListOf(imgKey), mutableListOf(t.data.realizeUrl))
                    }
                    dismissLoading()
                }

                override fun onErrorr(throwable: Throwable?, error: String?) {
                    super.onErrorr(throwable, error)
                    dismissLoading()
                }
            })

    }

    /**
     * Must build the same path as upVideoResult, or the temp video is left behind.
     */
    private fun clearTmpFile() {
        val path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp/clock_upload_tmp.mp4"
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Opens a zoomable full-screen preview starting at position, with tap and drag to close and no
     * download button; mDatas must not be null because of the !!.
     */
    fun scanImages(position: Int, mDatas: MutableList<String>?) {
        val imagePreview =
            ImagePreview.getInstance().setContext(this).setIndex(position)
        imagePreview.setImageList(mDatas!!).setEnableClickClose(true)
            .setEnableDragClose(true)
            .setZoomTransitionDuration(300)
            .setShowDownButton(false).start()
    }

    override fun getLayoutId(): Int = R.layout.activity_cert_clock

    companion object {
        /**
         * @param context 环境
         * @param bean 打卡的证照信息
         */
        fun enter(context: Context?, bean: CertInfo) =
            context?.let {
                // Puts the certificate under the "bean" key that onCreatee reads; a null context
                // starts nothing.
                val i = Intent(it, CertClockActivity::class.java).apply {
                    putExtra("bean", bean)
                }
                it.startActivity(i)
            }
    }
}
