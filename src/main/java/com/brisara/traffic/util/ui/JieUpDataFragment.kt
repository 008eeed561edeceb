/*
 * Drives a form of three three-way choices, a list of material checkboxes, a day and hour, two fee
 * fields and a remark. setDetail fills the form from a CarOfficeUpData, reset empties it, and
 * getParameter checks it and turns it into a request map. The checkType table links both ends:
 * pickers write its labels into the text views, and getParameter maps those labels back to codes.
 * The checkbox children of ll_redeemMaterial are built by setDetail, and reset and getParameter
 * read them.
 */
package com.brisara.traffic.util.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.brisara.basic.network.ApiException
import com.brisara.basic.utils.CommonUtils
import com.brisara.basic.view.OptionPicker
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.view.TrafficCheckBox
import com.brisara.traffic.util.bean.CarOfficeUpData
import kotlinx.android.synthetic.main.fragment_jie_up_data.*

class JieUpDataFragment : BaseUpDataFragment(), View.OnClickListener {

    // The three picker-backed text views share one click handler, which picks its branch by view
    // id.
    override fun onCreatee(savedInstanceState: Bundle?) {
        tv_mortgagerHandle.setOnClickListener(this)
        tv_mortgagerPresent.setOnClickListener(this)
        tv_mortgagerCommission.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_mortgagerHandle -> {
                // The picker lists checkType's labels and writes the chosen label, not its code,
                // into the text view; getParameter converts it back.
                OptionPicker(mContext)
                        .setItems(checkType.keys.toList())
                        .setOnOptionSelectListener { item, pos -> tv_mortgagerHandle.text = item.toString() }
                        .show()
            }
            R.id.tv_mortgagerPresent -> {
                OptionPicker(mContext)
                        .setItems(checkType.keys.toList())
                        .setOnOptionSelectListener { item, pos -> tv_mortgagerPresent.text = item.toString() }
                        .show()
            }
            R.id.tv_mortgagerCommission -> {
                OptionPicker(mContext)
                        .setItems(checkType.keys.toList())
                        .setOnOptionSelectListener { item, pos -> tv_mortgagerCommission.text = item.toString() }
                        .show()
            }
        }
    }

    // Label-to-code table; mapOf keeps insertion order, so pickers show labels in this order, and
    // choosing the third label later sends "2".
    private val checkType = mapOf("是" to "1", "否" to "0", "不清楚" to "2")

    /**
     * 重置数据
     */
    override fun reset() {
        clearFocus()
        tv_mortgagerHandle.text = ""
        (0 until ll_redeemMaterial.childCount).forEach { (ll_redeemMaterial.getChildAt(it) as TrafficCheckBox).clear() }
        tv_mortgagerPresent.text = ""
        et_redeemTime_day.setText("")
        et_redeemTime_hour.setText("")
        tv_mortgagerCommission.setText("")
        et_redeeFee.setText("")
        et_otherRedeemFee.setText("")
        et_redeemRemark.setText("")
    }

    /**
     * 展示数据
     */
    override fun setDetail(carOfficeUpData: CarOfficeUpData?) {
        clearFocus()
        tv_mortgagerHandle.text = carOfficeUpData?.mortgagerHandleName
        // Old boxes are removed first so repeated setDetail calls do not duplicate them; null data
        // or a null material list leaves the list empty, so getParameter then fails at the
        // material check.
        ll_redeemMaterial.removeAllViews()
        carOfficeUpData?.pledgeMaterial?.forEach { item -> ll_redeemMaterial.addView(TrafficCheckBox(mContext, item)) }
        tv_mortgagerPresent.text = carOfficeUpData?.mortgagerPresentName
        // Day and hour are both derived from the single redeemTime value; getParameter joins them
        // back with CommonUtils.getMillisecond.
        et_redeemTime_day.setText(CommonUtils.formatDay(carOfficeUpData?.redeemTime))
        et_redeemTime_hour.setText(CommonUtils.formatHour(carOfficeUpData?.redeemTime))
        tv_mortgagerCommission.text = carOfficeUpData?.mortgagerCommissionName
        et_redeeFee.setText(carOfficeUpData?.redeemFee)
        et_otherRedeemFee.setText(carOfficeUpData?.otherRedeemFee)
        et_redeemRemark.setText(carOfficeUpData?.redeemRemark)
    }

    override fun getParameter(): HashMap<String, String?> {
        val parameter = HashMap<String, String?>()
        // Fields are checked in screen order and the method throws at the first missing required
        // one, so the ApiException message names only that field.
        if (TextUtils.isEmpty(tv_mortgagerHandle.text.toString())) {
            throw ApiException("", "请选择是否备案受托人本人办理")
        } else {
            // The checkType lookup yields null for text that is not one of its labels.
            parameter["mortgagerHandle"] = checkType[tv_mortgagerHandle.text.toString()]
        }
        val items = ArrayList<String>()
        for (it in 0 until ll_redeemMaterial.childCount) {
            val checkBox = ll_redeemMaterial.getChildAt(it) as TrafficCheckBox
            if (checkBox.isChecked) {
                items.add(checkBox.getCode())
            }
        }
        if (items.size == 0) {
            throw ApiException("", "请选择所需材料")
        } else {
            // Only checked boxes contribute, and their codes are joined into one string.
            parameter["redeemMaterial"] = CommonUtils.getString(items)
        }

        if (TextUtils.isEmpty(tv_mortgagerPresent.text.toString())) {
            throw ApiException("", "请选择是否需要客户本人到场")
        } else {
            parameter["mortgagerPresent"] = checkType[tv_mortgagerPresent.text.toString()]
        }
        val redeemTime_day = et_redeemTime_day.text.toString()
        val redeemTime_hour = et_redeemTime_hour.text.toString()
        // Day and hour are both required; either one being empty fails the time check.
        if (TextUtils.isEmpty(redeemTime_day) || TextUtils.isEmpty(redeemTime_hour)) {
            throw ApiException("", "请输入解押时间")
        } else {
            parameter["redeemTime"] = CommonUtils.getMillisecond(redeemTime_day, redeemTime_hour)
        }
        if (TextUtils.isEmpty(tv_mortgagerCommission.text.toString())) {
            throw ApiException("", "请选择是否必须代办")
        } else {
            parameter["mortgagerCommission"] = checkType[tv_mortgagerCommission.text.toString()]
        }
        if (TextUtils.isEmpty(et_redeeFee.text.toString())) {
            throw ApiException("", "请输入解押成本")
        } else {
            parameter["redeemFee"] = et_redeeFee.text.toString()
        }
        // Optional fields are sent as they are, including empty strings.
        parameter["otherRedeemFee"] = et_otherRedeemFee.text.toString()
        parameter["redeemRemark"] = et_redeemRemark.text.toString()
        return parameter
    }

    override fun getNetData() {

    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_jie_up_data
    }

    /**
     * 清除焦点
     */
    private fun clearFocus() {
        et_redeemTime_day.clearFocus()
        et_redeemTime_hour.clearFocus()
        et_redeeFee.clearFocus()
        et_otherRedeemFee.clearFocus()
        et_redeemRemark.clearFocus()
    }

}
