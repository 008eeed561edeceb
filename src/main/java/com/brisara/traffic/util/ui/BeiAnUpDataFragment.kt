/*
 * Builds the filing-details form and turns it into request parameters, checking the input as it
 * goes. Picker dialogs fill the yes/no/unclear text fields, and each choice shows or hides a
 * dependent section. setDetail fills every field from a CarOfficeUpData, and reset blanks them.
 * getParameter reads the fields back and sends each yes/no/unclear choice as a code. Section
 * visibility is the state these methods share: getParameter only demands the financial-number and
 * commission fields when their sections are visible. The material checkboxes exist only after
 * setDetail has created them.
 */
package com.brisara.traffic.util.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.brisara.basic.network.ApiException
import com.brisara.basic.utils.CommonUtils
import com.brisara.basic.view.DatePicker
import com.brisara.basic.view.OptionPicker
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.view.TrafficCheckBox
import com.brisara.traffic.util.bean.CarOfficeUpData

class BeiAnUpDataFragment : BaseUpDataFragment(), View.OnClickListener {

    /**
     * Maps each picker label to the code that is sent. mapOf keeps insertion order, so pickers
     * list "是", "否", "不清楚" in that order. A displayed label that is not a key makes get return
     * null, and that null is what goes into the map.
     */
    private val checkType = mapOf("是" to "1", "否" to "0", "不清楚" to "2")

    /**
     * Wires the three tappable fields to onClick. It uses view!!, so it must run after the
     * fragment's view exists.
     */
    override fun onCreatee(savedInstanceState: Bundle?) {
        view!!.findViewById<LinearLayout>(R.id.ll_trusteeFinicalRecords).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_recordAssistCommission).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_recordDate).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_trusteeFinicalRecords -> {
                // Choosing "是" shows the financial-number input, and any other choice hides it.
                // getParameter later reads this visibility to decide whether that input is
                // required.
                OptionPicker(mContext).setItems(checkType?.keys?.toList()).setOnOptionSelectListener { text, _ ->
                    view!!.findViewById<TextView>(R.id.tv_trusteeFinicalRecords).text = text.toString()
                    if (text.toString() == "是") {
                        view!!.findViewById<LinearLayout>(R.id.ll_recordFinancialNumber).visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<LinearLayout>(R.id.ll_recordFinancialNumber).visibility = View.GONE
                    }
                }.show()
            }
            R.id.tv_recordAssistCommission -> {
                // Works the same way as the trustee picker. "是" shows the commission name and
                // phone section, and the label is written back into the tapped TextView itself.
                OptionPicker(mContext).setItems(checkType?.keys?.toList()).setOnOptionSelectListener { text, _ ->
                    view!!.findViewById<TextView>(R.id.tv_recordAssistCommission).text = text.toString()
                    if (text.toString() == "是") {
                        view!!.findViewById<LinearLayout>(R.id.ll_recordAssistCommission).visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<LinearLayout>(R.id.ll_recordAssistCommission).visibility = View.GONE
                    }
                }.show()
            }
            R.id.tv_recordDate -> {
                DatePicker(mContext).setOnDateSelectListener { year, month, day ->
                    val date = "$year-${if (month < 10) "0$month" else month}-${if (day < 10) "0$day" else day}"
                    view!!.findViewById<TextView>(R.id.tv_recordDate).text = date
                }.show()
            }
        }
    }

    /**
     * Hides both dependent sections as well as blanking the text. Without this, getParameter would
     * still require their fields after a reset.
     */
    override fun reset() {
        clearFocus()
        view!!.findViewById<TextView>(R.id.tv_trusteeFinicalRecords).text = ""
        view!!.findViewById<LinearLayout>(R.id.ll_recordFinancialNumber).visibility = View.GONE
        view!!.findViewById<EditText>(R.id.et_recordFinancialNumber).setText("")
        // Unchecks the existing material boxes instead of removing them, so the material list from
        // the last setDetail stays in place. Every child of ll_recordMaterial must be a
        // TrafficCheckBox, or the cast throws.
        for (index in 0 until view!!.findViewById<LinearLayout>(R.id.ll_recordMaterial).childCount) {
            (view!!.findViewById<LinearLayout>(R.id.ll_recordMaterial).getChildAt(index) as TrafficCheckBox).clear()
        }
        view!!.findViewById<EditText>(R.id.et_recordEstimateTime_day).setText("")
        view!!.findViewById<EditText>(R.id.et_recordEstimateTime_hour).setText("")
        view!!.findViewById<TextView>(R.id.tv_recordAssistCommission).text = ""
        view!!.findViewById<LinearLayout>(R.id.ll_recordAssistCommission).visibility = View.GONE
        view!!.findViewById<EditText>(R.id.et_recordCommissionName).setText("")
        view!!.findViewById<EditText>(R.id.et_recordCommissionPhone).setText("")
        view!!.findViewById<TextView>(R.id.tv_recordDate).text = ""
        view!!.findViewById<EditText>(R.id.et_recordFee).setText("")
        view!!.findViewById<EditText>(R.id.et_recordAuthorizerName1).setText("")
        view!!.findViewById<EditText>(R.id.et_recordAuthorizerPhone1).setText("")
        view!!.findViewById<EditText>(R.id.et_recordAuthorizerName2).setText("")
        view!!.findViewById<EditText>(R.id.et_recordAuthorizerPhone2).setText("")
        view!!.findViewById<EditText>(R.id.et_recordRemark).setText("")
    }

    /**
     * Applies the same "是" rule as the pickers to the loaded names. A null or unmatched name
     * therefore leaves the dependent section hidden.
     */
    override fun setDetail(upCarOfficeUpData: CarOfficeUpData) {
        clearFocus()
        view!!.findViewById<TextView>(R.id.tv_trusteeFinicalRecords).text = upCarOfficeUpData.trusteeFinicalRecordsName
        if (view!!.findViewById<TextView>(R.id.tv_trusteeFinicalRecords).text.toString() == "是") {
            view!!.findViewById<LinearLayout>(R.id.ll_recordFinancialNumber).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_recordFinancialNumber).visibility = View.GONE
        }
        view!!.findViewById<EditText>(R.id.et_recordFinancialNumber).setText(upCarOfficeUpData.recordFinancialNumber)
        // Clears the old boxes first so that calling setDetail again does not duplicate materials.
        // A null recordMaterial leaves the list empty, and getParameter will then reject the form.
        view!!.findViewById<LinearLayout>(R.id.ll_recordMaterial).removeAllViews()
        upCarOfficeUpData.recordMaterial?.forEach {
            view!!.findViewById<LinearLayout>(R.id.ll_recordMaterial).addView(TrafficCheckBox(mContext, it))
        }
        // Splits the single stored estimate into day and hour fields. getParameter joins them
        // again through CommonUtils.getMillisecond.
        view!!.findViewById<EditText>(R.id.et_recordEstimateTime_day).setText(CommonUtils.formatDay(upCarOfficeUpData.recordEstimateTime))
        view!!.findViewById<EditText>(R.id.et_recordEstimateTime_hour).setText(CommonUtils.formatHour(upCarOfficeUpData.recordEstimateTime))
        view!!.findViewById<TextView>(R.id.tv_recordAssistCommission).text = upCarOfficeUpData.recordAssistCommissionName
        if (view!!.findViewById<TextView>(R.id.tv_recordAssistCommission).text.toString() == "是") {
            view!!.findViewById<LinearLayout>(R.id.ll_recordAssistCommission).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_recordAssistCommission).visibility = View.GONE
        }
        view!!.findViewById<EditText>(R.id.et_recordCommissionName).setText(upCarOfficeUpData.recordCommissionName)
        view!!.findViewById<EditText>(R.id.et_recordCommissionPhone).setText(upCarOfficeUpData.recordCommissionPhone)
        view!!.findViewById<TextView>(R.id.tv_recordDate).text = upCarOfficeUpData.recordDate
        view!!.findViewById<EditText>(R.id.et_recordFee).setText(upCarOfficeUpData.recordFee)
        view!!.findViewById<EditText>(R.id.et_recordAuthorizerName1).setText(upCarOfficeUpData.recordAuthorizerName1)
        view!!.findViewById<EditText>(R.id.et_recordAuthorizerName2).setText(upCarOfficeUpData.recordAuthorizerName2)
        view!!.findViewById<EditText>(R.id.et_recordAuthorizerPhone1).setText(upCarOfficeUpData.recordAuthorizerPhone1)
        view!!.findViewById<EditText>(R.id.et_recordAuthorizerPhone2).setText(upCarOfficeUpData.recordAuthorizerPhone2)
        view!!.findViewById<EditText>(R.id.et_recordRemark).setText(upCarOfficeUpData.recordRemark)
    }

    /**
     * Checks fields in on-screen order and throws an ApiException with an empty code at the first
     * missing required value. The caller therefore sees one message at a time. Optional fields are
     * always put in the map, even when they are empty strings.
     */
    override fun getParameter(): MutableMap<String, String?> {
        val map = HashMap<String, String?>()

        if (TextUtils.isEmpty(view!!.findViewById<TextView>(R.id.tv_trusteeFinicalRecords).text.toString())) {
            throw ApiException("", "请选择同一受托人是否可以为多个金融机构办理")
        }
        // Stores the code ("1", "0" or "2"), not the visible label.
        map["trusteeFinicalRecords"] = checkType?.get(view!!.findViewById<TextView>(R.id.tv_trusteeFinicalRecords).text.toString())


        // The number of institutions is required and sent only while its section is visible, which
        // is after "是" was chosen or loaded.
        if (view!!.findViewById<LinearLayout>(R.id.ll_recordFinancialNumber).visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_recordFinancialNumber).text.toString())) {
                throw ApiException("", "请输入可办理机构数量")
            }
            map["recordFinancialNumber"] = view!!.findViewById<EditText>(R.id.et_recordFinancialNumber).text.toString()
        }

        // Collects the code of every checked material box. At least one must be checked.
        val ids = ArrayList<String>()
        for (index in 0 until view!!.findViewById<LinearLayout>(R.id.ll_recordMaterial).childCount) {
            if ((view!!.findViewById<LinearLayout>(R.id.ll_recordMaterial).getChildAt(index) as TrafficCheckBox).isChecked) {
                ids.add((view!!.findViewById<LinearLayout>(R.id.ll_recordMaterial).getChildAt(index) as TrafficCheckBox).code)
            }
        }
        if (ids.size == 0) {
            throw ApiException("", "请选择所需材料")
        }
        map["recordMaterial"] = CommonUtils.getString(ids)

        val day = view!!.findViewById<EditText>(R.id.et_recordEstimateTime_day).text.toString()
        val hour = view!!.findViewById<EditText>(R.id.et_recordEstimateTime_hour).text.toString()
        // Uses the non-short-circuit `or`. An empty day or an empty hour alone is enough to reject
        // the estimate.
        if (TextUtils.isEmpty(day) or TextUtils.isEmpty(hour)) {
            throw ApiException("", "请输入预计完成时间")
        }
        map["recordEstimateTime"] = CommonUtils.getMillisecond(day, hour)


        if (TextUtils.isEmpty(view!!.findViewById<TextView>(R.id.tv_recordAssistCommission).text.toString())) {
            throw ApiException("", "是否必须代办协助办理备案")
        }
        map["recordAssistCommission"] = checkType?.get(view!!.findViewById<TextView>(R.id.tv_recordAssistCommission).text.toString())

        // The commission name is checked before the phone, and both are required only while the
        // section is visible.
        if (view!!.findViewById<LinearLayout>(R.id.ll_recordAssistCommission).visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_recordCommissionName).text.toString())) {
                throw ApiException("", "请输入代办人姓名")
            }
            map["recordCommissionName"] = view!!.findViewById<EditText>(R.id.et_recordCommissionName).text.toString()

            if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_recordCommissionPhone).text.toString())) {
                throw ApiException("", "请输入代办人手机号码")
            }
            map["recordCommissionPhone"] = view!!.findViewById<EditText>(R.id.et_recordCommissionPhone).text.toString()
        }

        if (TextUtils.isEmpty(view!!.findViewById<TextView>(R.id.tv_recordDate).text.toString())) {
            throw ApiException("", "请选择最近一次备案完成日期")
        }
        map["recordDate"] = view!!.findViewById<TextView>(R.id.tv_recordDate).text.toString()


        if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_recordFee).text.toString())) {
            throw ApiException("", "请输入所需费用")
        }
        map["recordFee"] = view!!.findViewById<EditText>(R.id.et_recordFee).text.toString()

        // The authorizer and remark fields are never validated and are always sent.
        map["recordAuthorizerName1"] = view!!.findViewById<EditText>(R.id.et_recordAuthorizerName1).text.toString()
        map["recordAuthorizerPhone1"] = view!!.findViewById<EditText>(R.id.et_recordAuthorizerPhone1).text.toString()
        map["recordAuthorizerName2"] = view!!.findViewById<EditText>(R.id.et_recordAuthorizerName2).text.toString()
        map["recordAuthorizerPhone2"] = view!!.findViewById<EditText>(R.id.et_recordAuthorizerPhone2).text.toString()

        map["recordRemark"] = view!!.findViewById<EditText>(R.id.et_recordRemark).text.toString()
        return map
    }


    /**
     * Runs at the start of reset and setDetail, so the listed inputs lose focus before their text
     * is replaced.
     */
    private fun clearFocus() {
        view!!.findViewById<EditText>(R.id.et_recordFinancialNumber).clearFocus()
        view!!.findViewById<EditText>(R.id.et_recordEstimateTime_day).clearFocus()
        view!!.findViewById<EditText>(R.id.et_recordEstimateTime_hour).clearFocus()
        view!!.findViewById<EditText>(R.id.et_recordCommissionName).clearFocus()
        view!!.findViewById<EditText>(R.id.et_recordFee).clearFocus()
        view!!.findViewById<EditText>(R.id.et_recordAuthorizerName1).clearFocus()
        view!!.findViewById<EditText>(R.id.et_recordAuthorizerPhone1).clearFocus()
        view!!.findViewById<EditText>(R.id.et_recordAuthorizerName2).clearFocus()
        view!!.findViewById<EditText>(R.id.et_recordAuthorizerPhone2).clearFocus()
        view!!.findViewById<EditText>(R.id.et_recordRemark).clearFocus()
    }

    override fun getNetData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_beian_up_data
    }
}
