/*
 * A confirm dialog that shows one CommonCheckBox per item of datas and reads their states back on
 * request. The getters pair the n-th child of ll_content with datas[n], so the container must hold
 * only these boxes, in the same order as datas, or the cast or the index fails.
 */
package com.brisara.traffic.pledge.view

import android.content.Context
import android.widget.LinearLayout

import androidx.core.view.children

import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.pledge.bean.MaterialInfo

class NewSignDialog(context: Context,val datas:List<MaterialInfo>) : ConfirmDialog(context, "请选择签收资料") {

    /**
     * Property initializers run before init, so the container is found before any box is added to
     * it.
     */
    private val contentContainer:LinearLayout = findViewById(com.brisara.basic.R.id.ll_content)

    init {
        //generate box
        datas.forEach {
            contentContainer.addView(CommonCheckBox(context,it))
        }
    }

    /**
     * 获取签收的资料（已选）
     */
    val checkedDatas:List<MaterialInfo> get() {
        // Sets checked to true on ticked items only; an item that is unticked now keeps any
        // earlier true flag, whereas allDatas writes both ways.
        val list = mutableListOf<MaterialInfo>()
        contentContainer.children.forEachIndexed lit@{ index, view -> // get checkbox states
            val checked = (view as CommonCheckBox).isChecked
            if (checked) {
                datas[index].checked = true
                list.add(datas[index])
            }
        }
        return list  //返回已选
    }

    /**
     * 获取全部签收资料（已选与待选）
     */
    val allDatas:List<MaterialInfo> get() {
        contentContainer.children.forEachIndexed lit@{ index, view -> // get checkbox states
            val checked = (view as CommonCheckBox).isChecked
            datas[index].checked = checked//将复选框状态写回对应资料
        }
        return datas  //返回全部资料
    }

    /**
     * Stops at the first unticked box; with no boxes it returns true.
     */
    fun isAllSelected() : Boolean{
        contentContainer.children.forEachIndexed lit@{ index, view -> // get checkbox states
            val checked = (view as CommonCheckBox).isChecked
            if(!checked)   return  false  //有一个没选中即返回false
        }
        return true
    }

    override fun getLayoutId() = com.brisara.traffic.R.layout.dialog_sign_new
}
