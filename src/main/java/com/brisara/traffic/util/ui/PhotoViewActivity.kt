/*
 * Shows a single image on its own screen. A caller starts it with startActivity, which passes an
 * image key as an Intent extra. onCreatee reads the key back, builds a URL with
 * SignUtil.getImageUrl and loads it into photo_view, fitted and centred.
 */
package com.brisara.traffic.util.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import com.brisara.basic.image.ImageLoader
import com.brisara.basic.ui.BaseActivity
import com.brisara.traffic.R
import com.brisara.traffic.main.utils.SignUtil
import kotlinx.android.synthetic.main.activity_photo_view.*

class PhotoViewActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context, imageKey: String?) {
            val intent = Intent(context, PhotoViewActivity::class.java)
            // The extra name must match the one read in onCreatee, and a null key is passed on
            // unchanged.
            intent.putExtra("imageKey", imageKey)
            context.startActivity(intent)
        }
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        val imageKey = intent.getStringExtra("imageKey")
        navigation.title("预览").left(true)
        photo_view.enable()
        photo_view.scaleType = ImageView.ScaleType.FIT_CENTER
        ImageLoader.with(mContext).load(SignUtil.getImageUrl(imageKey)).into(photo_view)
    }

    override fun getNetData() {
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_photo_view
    }

}
