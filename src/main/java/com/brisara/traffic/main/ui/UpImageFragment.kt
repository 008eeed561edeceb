/*
 * Builds a vertical stack of ImageGridView rows inside the ll_image LinearLayout, one row per
 * entry of an ImageConfig's files list, and then asks those rows about completeness and upload
 * lists. Every setImageConfig overload first empties the container, so calling one again replaces
 * all rows instead of adding more. The grid that last reported a click through onClickImage is
 * stored, and activity results are forwarded to it, so a picker result reaches the grid that
 * started it. The query methods cast every child of ll_image to ImageGridView, so the container
 * must hold only views added here.
 */
package com.brisara.traffic.main.ui

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.children
import androidx.core.view.forEach

import com.brisara.basic.ui.BaseFragment
import com.brisara.traffic.R
import com.brisara.traffic.main.bean.Annex
import com.brisara.traffic.main.bean.ImageConfig
import com.brisara.traffic.main.utils.UpImage
import com.brisara.traffic.main.view.ImageGridView
import com.brisara.traffic.util.bean.CardImg
import com.brisara.traffic.util.tools.gone
import com.brisara.traffic.util.tools.visible

open class UpImageFragment : BaseFragment(), ImageGridView.OnClickEditListener  {
    protected lateinit var imageGridView: ImageGridView
    override fun onCreatee(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int = R.layout.fragment_up_image

    /**
     * Each row gets the entry's num as its limit when positive and 50 otherwise; for example num 3
     * gives 3, and num 0 or -1 gives 50.
     */
    fun setImageConfig(imageConfig: ImageConfig?,   maxCount: Int) {
        requireView().findViewById<LinearLayout>(R.id.ll_image).removeAllViews()
        imageConfig?.let {
            it.files?.let {
                it.forEach {
                    requireView().findViewById<LinearLayout>(R.id.ll_image).addView(ImageGridView(this, it, this@UpImageFragment, if (it.num > 0) it.num else 50))
                }
            }
        }
    }
    @JvmOverloads
    fun setImageConfig(imageConfig: ImageConfig?, initDatas: ArrayList<Annex.Items>?,canEdit:Boolean=true) {
        requireView().findViewById<LinearLayout>(R.id.ll_image).removeAllViews()
        imageConfig?.let {
            it.files?.let {
                it.forEach {
                    val imageGridView: ImageGridView
                    val initImageDatas = ArrayList<CardImg>()
                    // Only items whose fileType equals this entry's attrCode are kept, and id is
                    // the index in the whole initDatas list; for types [A, B, A] the entry A gets
                    // ids 0 and 2.
                    if (initDatas != null) {
                        for ((i,item) in initDatas.withIndex()) {
                            if (it.attrCode == item.fileType) {
                                val cardImg = CardImg()
                                cardImg.id = i
                                cardImg.imgKey = item.fileSno
                                // A null or empty suffix falls back to the entry's first fileExt,
                                // which needs that list to be non-empty.
                                cardImg.fileExt = if (item.fileSuffix.isNullOrEmpty()) it.fileExt[0] else item.fileSuffix
                                initImageDatas.add(cardImg)
                            }
                        }
                    }
                    imageGridView = ImageGridView(this, it, initImageDatas,canEdit, this@UpImageFragment)
                    requireView().findViewById<LinearLayout>(R.id.ll_image).addView(imageGridView)
                    // Hidden rows are still added to the container, so isComplete, hasImage and
                    // the upload lists still visit them.
                    imageGridView.setHidden(it.isHidden)
                }
            }
        }
    }

    /**
     * 是否可以编辑  true可以 false不可以
     */
    fun setImageConfig(imageConfig: ImageConfig?, initDatas: ArrayList<Annex.Items>?,canEdit:Boolean,maxCount:Int,canSelectSingle:Int) {
        // Same matching as the overload above, but maxCount and canSelectSingle are also passed to
        // each row.
        requireView().findViewById<LinearLayout>(R.id.ll_image).removeAllViews()
        imageConfig?.let {
            it.files?.let {
                it.forEach {
                    val imageGridView: ImageGridView
                    val initImageDatas = ArrayList<CardImg>()
                    if (initDatas != null) {
                        for ((i,item) in initDatas.withIndex()) {
                            if (it.attrCode == item.fileType) {
                                val cardImg = CardImg()
                                cardImg.id = i
                                cardImg.imgKey = item.fileSno
                                cardImg.fileExt = if (item.fileSuffix.isNullOrEmpty()) it.fileExt[0] else item.fileSuffix
                                initImageDatas.add(cardImg)
                            }
                        }
                    }
                    imageGridView = ImageGridView(this, it, initImageDatas,canEdit, this@UpImageFragment,maxCount,canSelectSingle)
                    requireView().findViewById<LinearLayout>(R.id.ll_image).addView(imageGridView)
                    imageGridView.setHidden(it.isHidden)


                }
            }
        }
    }

    /**
     * Every child whose tag equals the given string is toggled; with no match nothing changes.
     */
    fun showOrHiddenImageGridView(tag: String,isHidden: Boolean){
        val t=requireView().findViewById<LinearLayout>(R.id.ll_image)
        t.children.forEach {
            if (tag == it.tag){
                if(isHidden) it.gone() else it.visible()
            }
        }
    }
    override fun getNetData() {
    }
    /**
     * Stores the clicked grid so that onActivityResult can forward the picker result to it.
     */
    override fun onClickImage(imageGridView: ImageGridView) {
        this.imageGridView = imageGridView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Skipped if no grid has been clicked yet, because imageGridView is lateinit and is
        // set only in onClickImage.
        if (::imageGridView.isInitialized) {
            imageGridView.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * True only when every row reports isComplete; an empty container gives true, and the loop
     * checks all rows without stopping early.
     */
    fun isComplete(): Boolean {
        var isTrue = true
        (requireView().findViewById<LinearLayout>(R.id.ll_image) as ViewGroup).forEach {
            if (!(it as ImageGridView).isComplete()){
                isTrue = false
            }
        }
        return isTrue
    }

    /**
     * Same as isComplete but uses each row's isComplete2.
     */
    fun isComplete2(): Boolean {
        var isTrue = true
        (requireView().findViewById<LinearLayout>(R.id.ll_image) as ViewGroup).forEach {
            if (!(it as ImageGridView).isComplete2()){
                isTrue = false
            }
        }
        return isTrue
    }
    //不通过的材料名称
    fun isComplete3(): String {
        // Because forEach is inline, the return inside it leaves this method, giving the attrName
        // of the first visible row that fails isComplete2; hidden rows are skipped and an empty
        // string means all passed.
        var fileName = ""
        (requireView().findViewById<LinearLayout>(R.id.ll_image) as ViewGroup).forEach {
            if (!(it as ImageGridView).imageConfig.isHidden) {
                if (!(it).isComplete2()) {
                    fileName = it.imageConfig.attrName
                    return fileName
                }
            }
        }
        return fileName
    }

    /**
     * True only when every row reports hasImage; an empty container gives true.
     */
    fun hasImage(): Boolean {
        var isTrue = true
        (requireView().findViewById<LinearLayout>(R.id.ll_image) as ViewGroup).forEach {
            if (!(it as ImageGridView).hasImage()){
                isTrue = false
            }
        }
        return isTrue
    }


    /**
     * Joins each row's upload list in child order, so rows appear in the order of the config's
     * files.
     */
    val annexItem: ArrayList<UpImage> get() {
        val list = ArrayList<UpImage>()
        (requireView().findViewById<LinearLayout>(R.id.ll_image) as ViewGroup).forEach {
            list.addAll((it as ImageGridView).getUpImageList())
        }
        return list
    }

    /**
     * Same joining as annexItem, using each row's already-uploaded list.
     */
    val alreadyAnnexItem: ArrayList<UpImage> get() {
        val list = ArrayList<UpImage>()
        (requireView().findViewById<LinearLayout>(R.id.ll_image) as ViewGroup).forEach {
            list.addAll((it as ImageGridView).getAlreadyUpImageList())
        }
        return list
    }
}
