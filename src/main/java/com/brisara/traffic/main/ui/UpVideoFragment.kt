/*
 * Hosts a three-column grid of video slots backed by UpVideoAdapter, which calls back into this
 * fragment to preview, delete or add a video. Adding a video first asks for camera and storage
 * permissions, then offers a dialog to record or pick a video through NImage with request code
 * 600. onActivityResult passes the chosen path to CertClockActivity.upVideoResult, not to the
 * adapter, and the host later pushes uploaded entries back in through setPic and reads their keys
 * through getPicTokes or getImageKeys. The adapter field is assigned in onCreatee, so every other
 * method that touches it must run after that.
 */
package com.brisara.traffic.main.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.toast.ToastUtils
import com.brisara.basic.imagePicker.NImage
import com.brisara.basic.imagePicker.entity.SelectType
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.utils.MyLog
import com.brisara.basic.video.VideoPlayActivity2
import com.brisara.traffic.R
import com.brisara.traffic.home.ui.CertClockActivity
import com.brisara.traffic.home.ui.ImageChoiceDialog
import com.brisara.traffic.main.adapter.UpVideoAdapter
import com.brisara.traffic.main.adapter.UpVideoAdapter.Pic
import com.brisara.traffic.main.utils.CommonUtils
import com.brisara.basic.view.GridSpacingItemDecoration2
import com.tbruyelle.rxpermissions2.RxPermissions

class UpVideoFragment : BaseFragment(), UpVideoAdapter.OnVideoListener {

    private var title: String = "视频播放"
    private lateinit var upVideoAdapter: UpVideoAdapter
    private var count = 1

    override fun getNetData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_up_video
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        title = arguments?.getString("title") ?: "视频播放"
        // Bundle.getInt returns 0 when the key is absent, so the fallback of 1 applies only when
        // there are no arguments at all; a fragment from getInstance, which stores only
        // rightPadding, ends up with count 0.
        count = arguments?.getInt("count") ?: 1
        upVideoAdapter = UpVideoAdapter(mContext, count, this)
        // The spacing is given in dp and converted to pixels for the decoration, so
        // getInstance(16f) gives 16dp gaps and any other case gives 10dp.
        var rightPadding = arguments?.getFloat("rightPadding", 10f) ?: 10f
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(mContext, 3)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(GridSpacingItemDecoration2(3, CommonUtils.dp2px(mContext, rightPadding), false))
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = upVideoAdapter
    }

    fun updateAdp() {
        // Builds a fresh adapter from the same count, so every slot added or deleted so far is
        // dropped from the grid.
        upVideoAdapter = UpVideoAdapter(mContext, count, this)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = upVideoAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            // Only results with request code 600, which both branches of selectVideo use, and
            // RESULT_OK are handled; a cancelled pick or null data does nothing.
            if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
                val singleImage = NImage.getSingleImage(data)
                MyLog.d("singleImage::::$singleImage")
                if (!TextUtils.isEmpty(singleImage)) {
                    val list = arrayListOf(singleImage)
                    // The path is wrapped in a one-element list and forwarded only when the host
                    // is CertClockActivity; under any other host the selection is logged and then
                    // dropped.
                    if (activity is CertClockActivity) {
                        (activity as CertClockActivity).upVideoResult(list)
                    }
                }
            }
        }
    }

    fun setPic(urls: MutableList<String?>?, keys: List<String>?, thumbUrls: List<String>?) {
        // The adapter takes keys, urls and thumbUrls in that order, which differs from this
        // method's own parameter order.
        upVideoAdapter.addPic(keys, urls, thumbUrls)
    }

    override fun onPreview(pic: Pic?) {
        // Plays the slot's imageUrl full screen, with the fragment's title as the player heading.
        VideoPlayActivity2.startActivity(mContext, pic?.imageUrl, title)
    }

    override fun onDelVideo(pic: Pic?) {
        upVideoAdapter.delPic(pic)
    }

    override fun onAddVideo(upVideoAdapter: UpVideoAdapter?, max: Int) {
        // RxPermissions emits true only when both camera and storage permissions are granted;
        // otherwise a toast reports the refusal.
        RxPermissions(activity!!)
            .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { b ->
                if (b) {
                    selectVideo()
                } else {
                    ToastUtils.show("您拒绝了拍照和读取内存的权限！")
                }
            }
    }

    private fun selectVideo() {
        val strings = arrayListOf("录制视频", "上传视频")
        ImageChoiceDialog(context!!, strings)
            .setOnClickImageDialogListener {
                // The choice is matched on the label text. Both options send their result to
                // onActivityResult under request code 600, the first through the system camera in
                // VIDEO mode and the other through the SINGLE picker.
                if (it == "录制视频") {
                    NImage.from(this)
                        .select(SelectType.VIDEO)
                        .useSystemCamera(true)
                        .filterFormat("03")
                        .forResult(600)
                } else {
                    NImage.from(this)
                        .select(SelectType.SINGLE)
                        .filterFormat("03")
                        .forResult(600)
                }
            }.show()
    }

    fun getPicTokes(): MutableList<String> {
        return upVideoAdapter.imageKeys
    }

    fun edit(canEdit: Boolean) {
        upVideoAdapter.edit(canEdit)
    }

    fun isComplete(): Boolean {
        // The form counts as complete once the adapter holds at least one key.
        return getImageKeys().isNotEmpty()
    }

    fun getImageKeys(): List<String> {
        return upVideoAdapter.imageKeys
    }

    companion object {
        fun newInstance(title: String, count: Int, type: Int): UpVideoFragment {
            val fragment = UpVideoFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putInt("count", count)
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }

        fun getInstance(rightPadding: Float): UpVideoFragment {
            val fragment = UpVideoFragment()
            val bundle = Bundle()
            bundle.putFloat("rightPadding", rightPadding)
            fragment.arguments = bundle
            return fragment
        }
    }
}
