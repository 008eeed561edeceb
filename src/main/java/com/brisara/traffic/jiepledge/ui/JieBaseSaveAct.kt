/*
 * Base screen for editing a JiePledge passed in the intent. onCreatee reads the pledge and decides
 * whether it is in multi-ps mode; in that mode the cancel button is relabelled as save. toSave
 * then either calls the subclass's save() or simply closes the screen. Subclasses pass their save
 * response to showSaveResult.
 */
package com.brisara.traffic.jiepledge.ui

import android.os.Bundle
import android.widget.Button

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.ui.BaseActivity
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.OrderStatusUtil
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.main.TrafficEvent

import org.greenrobot.eventbus.EventBus

abstract class JieBaseSaveAct : BaseActivity() {

    /**
     * Stays false until onCreatee runs, so toSave called before that only finishes.
     */
    private var isMultiPs: Boolean = false
    @JvmField
    protected var jiePledge: JiePledge? = null

    protected fun getJiePledge(): JiePledge? = jiePledge

    override fun onCreatee(savedInstanceState: Bundle?) {
        // as? gives null when the extra is missing or of another type, and sToMultiPs then
        // receives null.
        jiePledge = intent.getSerializableExtra("jiePledge") as? JiePledge?
        isMultiPs = OrderStatusUtil.sToMultiPs(jiePledge)
        if (isMultiPs){
            findViewById<Button>(R.id.bt_cancel).text = "保存"
        }
    }

    protected fun toSave(){
        if (isMultiPs){
            save()
        }else{
            finish()
        }
    }

    protected fun showSaveResult(t: HttpResult<*>?) {
        if (t?.isSuccess()!!) {
            // Posted before finish so JieOrderStateChange subscribers learn of the change.
            EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
            ToastUtils.show("保存成功！")
            finish()
        } else {
            ToastUtils.show(t.message)
        }
    }

    protected abstract fun save()

}
