/*
 * Checks the FormBase fields inside a NestedScrollView before a submit action runs.
 * checkCompleteAllChild gathers the visible fields through getAllChildViews and calls checkValid
 * on each, and it can mark the invalid ones and scroll to the first. preSubmit asks the user
 * before submitting an incomplete form, while preSubmitNoPop marks the gaps and blocks submission.
 */
package com.brisara.traffic

import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.MyLog
import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.jiepledge.view.FormBase
import com.brisara.traffic.util.tools.ViewUtils

abstract class BaseFormActivity : BaseActivity() {


    /**
     * When fields are missing, the save button still runs func, while the continue button only
     * marks errors and scrolls to the first gap.
     */
    fun NestedScrollView.preSubmit(func: () -> Unit) {
        if (!checkCompleteAllChild(false, false)) {
            ConfirmDialog(this@BaseFormActivity, "存在必填信息没有填写，是否继续填写？")
                    .setSureText("保存").setCancelText("继续填写")
                    .setPositiveOnClickListener { _, _ -> func() }
                    .setNegativeOnClickListener { _, _ ->
                        checkCompleteAllChild(true,true)
                    }.show()
        } else {
            func()
        }
    }

    fun NestedScrollView.preSubmitNoPop(func: () -> Unit) {
        if (checkCompleteAllChild(true, true))
            func()
    }

    /**
     * @param setError 是否使有错误的必填字段显示错误样式
     * @param scroll 是否滚动到第一个未填写的位置
     */
    protected fun NestedScrollView.checkCompleteAllChild(setError: Boolean, scroll: Boolean): Boolean {
        var canSubmit = true
        // True means no scroll has happened yet; it is cleared after the first invalid field, so
        // only that one is scrolled to while every field is still checked and marked.
        var isScrolled = true
        for (child in getAllChildViews(this)) {
            if (child is FormBase) {
                if (!child.checkValid()) {
                    canSubmit = false
                    if (setError) child.error(null)
                    if (scroll && isScrolled) {
                        scrollToErr(this,child)
                        isScrolled = false
                    }

                }
            }
        }
        return canSubmit
    }


    /**
     * Walks the tree depth-first, so fields come back in layout order; subtrees that are not
     * VISIBLE are skipped, and recursion stops at a FormBase.
     */
    private fun getAllChildViews(view: View): List<View> {
        val allchildren = ArrayList<View>()
        if (view.visibility == View.VISIBLE) {
            if (view is FormBase) {
                allchildren.add(view)
            } else if (view is ViewGroup) {
                if (view.childCount > 0) {
                    for (i in 0 until view.childCount) {
                        allchildren.addAll(getAllChildViews(view.getChildAt(i)))
                    }
                }
            }
        }

        return allchildren
    }

    private fun scrollToErr(nsv:NestedScrollView,view: View?) {
        try {
            val location = IntArray(2)
            view?.getLocationInWindow(location)
            // 第一个是X坐标，第二个是Y坐标
            nsv.scrollTo(0,location[1]-(ViewUtils.getStatusBarHeight(this)+ViewUtils.getPixels(45f)))
        } catch (e: Exception) {
            e.printStackTrace(System.err)
            MyLog.d("eeeeeeeeeeeeeee:::$e")
        }
    }

    protected fun NestedScrollView.scroll(view: View) {
        try {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            // 第一个是X坐标，第二个是Y坐标
            scrollBy(0,location[1]-(ViewUtils.getStatusBarHeight(this@BaseFormActivity)+ViewUtils.getPixels(45f)))
        } catch (e: Exception) {
        }
    }
}
