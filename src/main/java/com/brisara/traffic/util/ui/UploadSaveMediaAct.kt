/*
 * An Android screen showing two image upload grids for one card, built from a server image
 * configuration. getNetData requests the configuration and, once it arrives, reads two image lists
 * from the intent and adds one UpImageGridView per list. Clicking an image in a grid records that
 * grid, so onActivityResult forwards picker results to it. Leaving the screen posts an EventCert.
 * Callers start the screen through startUploadSaveMediaAct, which packs every extra it reads.
 */
package com.brisara.traffic.util.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.bean.ImageConfig
import com.brisara.traffic.main.view.ImageGridView
import com.brisara.traffic.util.bean.CardImg
import com.brisara.traffic.util.bean.EventCert
import com.brisara.traffic.util.view.UpImageGridView
import kotlinx.android.synthetic.main.activity_upload_save_media.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadSaveMediaAct : BaseActivity() ,ImageGridView.OnClickEditListener{

    /**
     * This holds the grid whose image was clicked last; it receives all later activity results.
     */
    private var imageGridView: ImageGridView? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_upload_save_media
    }

    var mImageConfig: ImageConfig? = null

    /**
     * createImageGridView does nothing while mImageConfig is null, so the grids appear only after
     * this request succeeds.
     */
    override fun getNetData() {

        Requestt.request(Api.getDefaultService().getImageConfig(BodyCreater.getInstance().put("taskName", "CW-ID_MANAGER").put("button", "R").create()))
            .subscribe(object :RxObserver<ImageConfig>(this@UploadSaveMediaAct,-100){
                override fun onSuccess(t: ImageConfig?) {
                    mImageConfig = t
                    // Both casts need the extras present as ArrayList<CardImg>; a missing extra
                    // makes the cast throw.
                    val selfImgs = intent.getSerializableExtra("selfImgs") as ArrayList<CardImg>
                    val confirmImgs = intent.getSerializableExtra("confirmImgs") as ArrayList<CardImg>
                    createImageGridView(selfImgs, 0)
                    createImageGridView(confirmImgs, 1)
                }
            })
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        navigation.title(intent.getStringExtra("title")).left(true)
        tv_cname.text = intent.getStringExtra("cname")
    }

    fun createImageGridView(imgs: ArrayList<CardImg>, index: Int) {
        if (mImageConfig != null) {
            // Index 0 is the self images and 1 the confirm images, so files needs at least index +
            // 1 entries.
            val imageConfig = mImageConfig!!.files.get(index)
            val imageGridView_ = UpImageGridView(this@UploadSaveMediaAct, imageConfig, imgs, this)
            // The tag is "0" or "1", matching the config entry used.
            imageGridView_.tag = index.toString()
            imageGridView_.isBind = true
            // This falls back to 0 when no cardNo extra was given.
            imageGridView_.cardNo = intent.getIntExtra("cardNo",0)
            card_container.addView(imageGridView_)
        }


    }

    /**
     * Once any image has been clicked, results go only to that grid and super is never called.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (imageGridView != null)
            imageGridView!!.onActivityResult(requestCode, resultCode, data)
        else
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClickImage(imageGridView: ImageGridView?) {
        this.imageGridView = imageGridView
    }

    /**
     * The event is posted before super.onDestroy, while the activity is still active.
     */
    override fun onDestroy() {
        EventBus.getDefault().post(EventCert())
        super.onDestroy()
    }

    override fun onNeedEventbus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFreshPage(event: EventCert) {

    }


    companion object {
        /**
         * The two lists travel as serialized extras; cname fills tv_cname and title becomes the
         * navigation title.
         */
        fun startUploadSaveMediaAct(actvity: Activity, selfImgs: ArrayList<CardImg>, confirmImgs: ArrayList<CardImg>,cname:String,cardNo:Int,title:String) {
            val intent = Intent(actvity, UploadSaveMediaAct::class.java)
            intent.putExtra("selfImgs", selfImgs)
            intent.putExtra("confirmImgs", confirmImgs)
            intent.putExtra("cname",cname)
            intent.putExtra("cardNo",cardNo)
            intent.putExtra("title",title)
            actvity.startActivity(intent)
        }
    }

}
