/*
 * Shows a bottom-anchored dialog with yes, no and cancel choices and reports which one was tapped.
 * show wires all three views to one shared listener. That listener passes the tapped view's id to
 * the callback set by setOnClickListener and then dismisses the dialog.
 */
package com.brisara.traffic.util.view

import android.content.Context
import android.view.View
import android.widget.TextView

import com.brisara.basic.utils.CommonUtils
import com.brisara.basic.view.NDialog
import com.brisara.traffic.R

class RentItemDialog(context: Context) : NDialog(context) {

    init {
        setDialogCornersRadius(6f, 6f)
        // The width is the screen width minus 20dp converted to pixels.
        setDialogWidth(CommonUtils.getScreenWith() - dp2px(context, 20f))
        isFromBottom(true)
    }

    override fun getLayoutId(): Int = R.layout.item_select_cert

    private var mOnClickListener:OnClickListener? = null
    override fun show() {
        super.show()
        mAlertDialog.window?.setBackgroundDrawable(null)
        findViewById<TextView>(R.id.yes).setOnClickListener(listener)
        findViewById<TextView>(R.id.no).setOnClickListener(listener)
        findViewById<TextView>(R.id.cancel).setOnClickListener(listener)
    }

    private var listener = View.OnClickListener {
        // The callback receives R.id.yes, R.id.no or R.id.cancel and runs before dismiss. Without
        // a callback, a tap only closes the dialog.
        mOnClickListener?.onClick(it.id)
        dismiss()
    }

    /**
     * Returns the dialog so the call can be chained before show().
     */
    fun setOnClickListener(onClickListener: OnClickListener): RentItemDialog {
        this.mOnClickListener = onClickListener
        return this
    }

    interface OnClickListener {
        fun onClick(resId:Int)
    }
}
