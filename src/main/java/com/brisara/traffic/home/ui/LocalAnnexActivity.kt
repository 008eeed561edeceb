/*
 * Lists files on external storage whose path ends in the suffix given by the launcher, and returns
 * the chosen file's path as an activity result. onCreatee reads the suffix, builds the adapter and
 * starts the first load. get runs the MediaStore query on a background thread, then switches the
 * screen between the list and the no-data view on the main thread. A tap sets RESULT_OK with the
 * file's absolute path under "single" and finishes, so callers should start it through one of the
 * startActivityForResult helpers.
 */
package com.brisara.traffic.home.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.brisara.basic.adapter.NAdapter
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.traffic.R

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_local_annex.*

import java.io.File

class LocalAnnexActivity : BaseActivity(), NAdapter.OnItemClickListener<File> {
    private lateinit var annexAdapter: NAdapter<File>
    override fun getLayoutId(): Int {
        return R.layout.activity_local_annex
    }

    override fun getNetData() {

    }

    /**
     * Set from the intent before the first load, and read by both the query pattern and the icon
     * choice; a launch without the extra leaves it empty.
     */
    private var suffix = ""
    override fun onCreatee(savedInstanceState: Bundle?) {
        suffix = intent.getStringExtra("suffix") ?: ""
        navigation.title("选择$suffix")
                .left(true)
        annexAdapter = object : NAdapter<File>(mContext, R.layout.item_annex, this as NAdapter.OnItemClickListener<File>?) {
            // Each row shows the file name; only the suffix "pdf" gets the PDF icon, and every
            // other suffix gets the archive icon.
            override fun onBindViewHolder(holder: NViewHolder?, t: File?, position: Int) {
                holder?.setText(R.id.tv_name, t?.name)
                val imageView = holder?.getView(R.id.iv_icon) as ImageView?
                if (suffix == "pdf")
                    imageView?.setImageResource(R.drawable.ic_pdf)
                else
                    imageView?.setImageResource(R.drawable.ic_zip)
            }
        }

        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = annexAdapter

        swipe_refresh.setColorSchemeColors(Color.parseColor("#0C54F0"))
        swipe_refresh.setOnRefreshListener { get() }
        // The spinner is turned on here for the first load, because the refresh listener only
        // fires when the user pulls.
        swipe_refresh.isRefreshing = true
        get()
    }

    /**
     * The whole list arrives in a single onNext. The query runs on the io scheduler and the result
     * is applied on the main thread. The 1 passed to RxObserver is the same loading type that
     * onEndLoading checks before it stops the spinner.
     */
    private fun get() {
        Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<ArrayList<File>> ->
            emitter.onNext(getFileList())
            emitter.onComplete()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RxObserver<ArrayList<File>>(this, 1) {
                    override fun onSuccess(fileList: ArrayList<File>) {
                        // An empty list, including one left empty by a failed query, hides the
                        // list and shows the no-data text; the adapter keeps its previous rows in
                        // that case.
                        if (fileList.isNotEmpty()) {
                            recycler_view.visibility = View.VISIBLE
                            tv_no_data.visibility = View.GONE
                            annexAdapter.replaceData(fileList)
                        } else {
                            recycler_view.visibility = View.GONE
                            tv_no_data.visibility = View.VISIBLE
                        }
                    }
                })
    }

    override fun onItemClick(itemView: View?, t: File?, position: Int) {
        val intent = Intent()
        // A null item puts a null path into the result.
        intent.putExtra("single", t?.absolutePath)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onEndLoading(loadingType: Int, error: String?) {
        super.onEndLoading(loadingType, error)
        // Only loads tagged 1 stop the pull-to-refresh spinner.
        if (loadingType == 1)
            swipe_refresh.isRefreshing = false
    }

    private fun getFileList(): ArrayList<File> {
        val fileList: ArrayList<File> = ArrayList()
        // Any exception from the query is swallowed, and the rows gathered before it are returned.
        try {
            val projection = arrayOf(
                    MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DATA)
            // The pattern matches the end of the stored path. With suffix "pdf" the argument is
            // "%.pdf", so "/sdcard/a/b.pdf" matches and "b.pdf.zip" does not.
            val selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE ?)"
            val selectionArgs = arrayOf("%.$suffix")
            val cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, null)
            if (cursor != null) {
                val dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                while (cursor.moveToNext()) {
                    val path = cursor.getString(dataIndex)
                    fileList.add(File(path))
                }
                cursor.close()
            }
        } catch (e: Exception) {
        }
        return fileList
    }

    /**
     * Both launchers store the suffix under "suffix"; a null suffix is read back as empty.
     */
    companion object {
        fun startActivityForResult(fragment: Fragment, suffix: String?, requestCode: Int) {
            val intent = Intent(fragment.context, LocalAnnexActivity::class.java)
            intent.putExtra("suffix", suffix)
            fragment.startActivityForResult(intent, requestCode)
        }

        fun startActivityForResult(activity: Activity, suffix: String?, requestCode: Int) {
            val intent = Intent(activity, LocalAnnexActivity::class.java)
            intent.putExtra("suffix", suffix)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
