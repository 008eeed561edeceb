/*
 * Lets the user pick up to two images, a required proof image and an optional second image, and
 * then submit them with a remark to close a pledge-release task. Clicking an image view opens the
 * single-image picker with request code 100 or 200. onActivityResult stores the returned path in
 * picPath1 or picPath2 and shows it in the same view. On submit, PicUp.up uploads the chosen
 * images first, and only its emitted list is sent as annexItem in the handleResult request.
 * Success posts JieOrderStateChange and closes the screen.
 */
package com.brisara.traffic.jiepledge.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.hjq.toast.ToastUtils
import com.brisara.basic.image.ImageLoader
import com.brisara.basic.imagePicker.NImage
import com.brisara.basic.imagePicker.entity.SelectType
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.utils.PicUp
import com.brisara.traffic.main.utils.UpImage
import org.greenrobot.eventbus.EventBus

class JieResultUpActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the intent in onCreatee. If it is null, taskId and bn are sent as empty strings.
     */
    private var jiePledge: JiePledge? = null
    /**
     * Path of the image picked under request code 100. Submit refuses to proceed while it is null.
     */
    private var picPath1: String? = null
    /**
     * Path of the image picked under request code 200. It is optional and only added to the upload
     * when it is set.
     */
    private var picPath2: String? = null

    override fun onCreatee(savedInstanceState: Bundle?) {
        val navigation = findViewById<Navigation>(R.id.navigation)
        navigation.title("解押").left(true)
        // The safe cast yields null instead of throwing when the extra is missing or of another
        // type.
        jiePledge = intent.getSerializableExtra("jiePledge") as? JiePledge
        findViewById<ImageView>(R.id.iv_prove).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_letter).setOnClickListener(this)
        findViewById<Button>(R.id.state_button).setOnClickListener(this)
        findViewById<Button>(R.id.bt_cancel).setOnClickListener(this)
    }

    override fun getLayoutId() = R.layout.activity_result_up

    override fun getNetData() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.state_button -> {
                // The remark may be empty here; it is sent as whatever the user typed, trimmed.
                val ps = findViewById<EditText>(R.id.et_remark).text.toString().trim()
                if (picPath1 == null) {
                    ToastUtils.show("请上传车辆登记变更证明")
                    return
                }
                val upImages = mutableListOf<UpImage>()
                // The proof image is always first with tag CLBZZS. The second image follows with
                // tag QTZM only when picked, so the list holds one or two entries.
                if (picPath2 != null) {
                    upImages.add(UpImage(picPath1, "CLBZZS", "png"))
                    upImages.add(UpImage(picPath2, "QTZM", "png"))
                } else {
                    upImages.add(UpImage(picPath1, "CLBZZS", "png"))
                }
                // flatMap chains the handleResult call onto the upload, so the task is submitted
                // only after PicUp.up emits, using the emitted list as annexItem.
                PicUp.up(upImages).flatMap { list ->
                    Requestt.requestHttpResult(Api.getDefaultService().handleResult(BodyCreater.getInstance()
                            .put("taskId", jiePledge?.flowTask?.id?:"")
                            .put("remark", ps)
                            .put("bn", jiePledge?.bn?:"")
                            .put("annexItem", list)
                            .create()))
                }.subscribe(object : RxObserver<HttpResult<*>>(this) {
                    override fun onSuccess(t: HttpResult<*>?) {
                        // A null result throws here. A non-success result keeps the screen open
                        // and shows the server message.
                        if (t!!.isSuccess) {
                            EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                            ToastUtils.show("已成功办理，请在已完成中查询")
                            finish()
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }
                })
            }
            R.id.bt_cancel -> {
                finish()
            }
            R.id.iv_letter -> {
                NImage.from(this).select(SelectType.SINGLE).capture(true).forResult(200)
            }
            R.id.iv_prove -> {
                NImage.from(this).select(SelectType.SINGLE).capture(true).forResult(100)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or missing data leaves the earlier path and preview unchanged. A
        // repeated pick replaces them.
        if (resultCode == Activity.RESULT_OK && null != data) {
            when (requestCode) {
                100 -> {
                    picPath1 = NImage.getSingleImage(data)
                    ImageLoader.with(this).load(picPath1).into(findViewById<ImageView>(R.id.iv_prove))
                }
                200 -> {
                    picPath2 = NImage.getSingleImage(data)
                    ImageLoader.with(this).load(picPath2).into(findViewById<ImageView>(R.id.iv_letter))
                }

            }
        }
    }
}
