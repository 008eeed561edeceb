/*
 * Shows a three-column grid of PDF entries through UpPdfAdapter, which calls back into this
 * fragment to add, preview or delete an entry. The count from the arguments goes to the adapter
 * when the view is set up, so onCreatee must run before the other methods because the adapter and
 * loading dialog are lateinit fields set there. Adding asks for storage and camera permissions,
 * then offers the in-app local file screen or the system document picker, both started with
 * request code 600. Preview downloads the file with OkGo while a loading dialog shows, then opens
 * it in PDFActivity.
 */
package com.brisara.traffic.main.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.toast.ToastUtils
import com.brisara.basic.imagePicker.NImage
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.view.GridSpacingItemDecoration2
import com.brisara.basic.view.LoadingDialog
import com.brisara.traffic.R
import com.brisara.traffic.home.ui.ImageChoiceDialog
import com.brisara.traffic.home.ui.InputOnlineActivity
import com.brisara.traffic.home.ui.LocalAnnexActivity
import com.brisara.traffic.main.utils.CommonUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import java.io.File

class UpPdfFragment : BaseFragment(), UpPdfAdapter.OnPdfListener {

    private var mType = 0
    private lateinit var upPdfAdapter: UpPdfAdapter
    private var count: Int = 1
    override fun onCreatee(savedInstanceState: Bundle?) {
        if (arguments != null) {
            // Bundle.getInt gives 0 for a missing key, so the ?: fallbacks apply only when
            // arguments is null; a bundle with no "count" gives 0, not 1.
            count = arguments?.getInt("count")?:1
            mType = arguments?.getInt("type")?:0
        }
        upPdfAdapter = UpPdfAdapter(mContext, count, this)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(mContext, 3)
        // Three columns match the span count, with 10dp spacing turned into pixels for the
        // decoration.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(GridSpacingItemDecoration2(3, CommonUtils.dp2px(context, 10f), false))
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = upPdfAdapter
        // The dialog is created here because onPreview's callbacks show and dismiss it.
        loadingDialog= LoadingDialog(mContext)
    }
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Builds a new adapter, so entries held by the previous adapter are not carried over.
     */
    fun updateAdp(){
        upPdfAdapter = UpPdfAdapter(mContext, count, this)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = upPdfAdapter
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data, with another request code or not RESULT_OK are ignored, and the
        // method returns when neither a path nor a uri came back.
        if (data != null) {
            if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
                val uri = data.data
                val realPathFromUri = NImage.getSingleImage(data)
                if (TextUtils.isEmpty(realPathFromUri) && uri == null) {
                    return
                }
                var path: String? = null
                path = if (activity is InputOnlineActivity) {
                    realPathFromUri
                } else {
                    realPathFromUri
                }
            }
        }
    }
    /**
     * The adapter takes keys first and urls second, the reverse of this method's parameter order.
     */
    fun setPdf(urls: List<String>, keys: List<String>) {

        upPdfAdapter?.addPic(keys,urls)
    }
    override fun getLayoutId(): Int =R.layout.fragment_up_pdf
    override fun getNetData() {
    }

    override fun onPreview(pdf: UpPdfAdapter.Pdf?) {
        // Tagging the request with this fragment lets OkGo cancel it by that tag.
        OkGo.get<File>(pdf?.imageUrl)
            .tag(this)
            .execute(object : FileCallback() {
                override fun onStart(request: Request<File, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    loadingDialog.show()
                }

                override fun onSuccess(response: Response<File>) {
                    // The dialog is dismissed in both onSuccess and onError, so it does not stay
                    // open after the download ends.
                    loadingDialog.dismiss()
                    val file = response.body()
                    val intent = Intent(mContext, PDFActivity::class.java)
                    intent.putExtra("title", "pdf预览")
                    // The downloaded file is passed as the intent data together with a fixed
                    // title.
                    intent.data = Uri.fromFile(file)
                    startActivity(intent)
                }

                override fun onError(response: Response<File>) {
                    super.onError(response)
                    loadingDialog.dismiss()
                    ToastUtils.show("合同下载失败")
                }
            })
    }

    override fun onDelPdf(pic: UpPdfAdapter.Pdf?) {
        // Removal is left to the adapter.
        upPdfAdapter?.delPic(pic)
    }

    /**
     * The choice dialog opens only when every requested permission is granted; a partial grant or
     * a refusal shows the same toast.
     */
    override fun onAddPdf(upPdfAdapter: UpPdfAdapter, max: Int) {
        val list = arrayListOf("全部PDF","文件管理选取")
        XXPermissions.with(activity)
            .constantRequest()
            .permission(Permission.WRITE_EXTERNAL_STORAGE,Permission.CAMERA)
            .request(object : OnPermission {
                override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                    if (all) {
                        // The first label opens LocalAnnexActivity for "pdf"; any other label
                        // opens the system picker limited to openable application/pdf content, and
                        // both report back to onActivityResult with code 600.
                        ImageChoiceDialog(context!!,list).setOnClickImageDialogListener { items->
                            when(items){
                                "全部PDF"->{
                                    LocalAnnexActivity.startActivityForResult(this@UpPdfFragment,"pdf",600)
                                }
                                else->{
                                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                                    intent.type = "application/pdf"
                                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                                    startActivityForResult(intent, 600)
                                }
                            }
                        }.show()
                    } else {
                        ToastUtils.show("没有照相机和读取存储空间的权限")
                    }
                }

                override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                    ToastUtils.show("没有照相机和读取存储空间的权限")
                }
            })

    }

    /**
     * 拿到已上传文件的key
     */
    fun getPicTokes(): List<String> {
        // Returns the keys the adapter holds for uploaded files.
        return upPdfAdapter!!.getImageKeys()
    }

    /**
     * 可否删除或者添加
     * @param canEdit true可以删除或者添加
     */
    fun edit(canEdit: Boolean) {
        // Passes the edit flag to the adapter, which controls deleting and adding.
        upPdfAdapter!!.edit(canEdit)
    }



    companion object {
        /**
         * No "type" is stored here, so onCreatee reads mType as 0.
         */
        fun newInstance(count: Int): UpPdfFragment {

            val fragment = UpPdfFragment()
            val bundle = Bundle()
            bundle.putInt("count", count)
            fragment.arguments = bundle
            return fragment
        }
        /**
         * Stores both count and type in the arguments, which onCreatee reads.
         */
        fun newInstance(count: Int,type: Int): UpPdfFragment {

            val fragment = UpPdfFragment()
            val bundle = Bundle()
            bundle.putInt("count", count)
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
