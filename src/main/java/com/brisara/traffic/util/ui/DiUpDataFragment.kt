/*
 * Shows an editable form of pledge settings and turns it into request parameters. The form holds
 * three-way yes/no/unclear choices set through option pickers, day-and-hour duration fields, a row
 * of material checkboxes, fees and free text. setDetail fills the form from a CarOfficeUpData and
 * reset blanks it. getParameter checks the form from top to bottom, stops at the first missing
 * required value with an ApiException carrying a prompt, and otherwise returns a string map. The
 * archive-duration row is shown only while the archive choice reads "是", and getParameter uses
 * that row's visibility to decide whether an archive duration is required.
 */
package com.brisara.traffic.util.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.brisara.basic.network.ApiException
import com.brisara.basic.utils.CommonUtils
import com.brisara.basic.view.OptionPicker
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.view.TrafficCheckBox
import com.brisara.traffic.util.bean.CarOfficeUpData

/**
 * Implementing View.OnClickListener lets the single onClick below serve every picker-backed field.
 */
class DiUpDataFragment : BaseUpDataFragment(), View.OnClickListener {
    // Picker option labels mapped to the codes sent in the parameters
    private val checkType = mapOf("是" to "1", "否" to "0", "不清楚" to "2")

    /**
     * Registers the fragment as the click listener for the six choice labels, which are the ids
     * onClick handles. requireView throws IllegalStateException if no view exists yet, so this
     * must run after the layout is created.
     */
    override fun onCreatee(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_requiredRecord).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pledgeSelf).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pledgerPresent).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pledgeCommission).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pledgeRelocationCommission).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pledgeArchive).setOnClickListener(this)
    }

    override fun getNetData() {
    }

    /**
     * Returns every field to empty and hides the archive row. The material checkboxes are not
     * removed; clear is called on each one, so the options that setDetail built stay in the row.
     */
    override fun reset() {
        clearFocus()
        requireView().findViewById<TextView>(R.id.tv_requiredRecord).text = ""
        requireView().findViewById<TextView>(R.id.tv_pledgeSelf).text = ""
        requireView().findViewById<TextView>(R.id.tv_pledgeArchive).text = ""
        requireView().findViewById<LinearLayout>(R.id.ll_pledgeArchive).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.et_pledgeArchive_day).setText("")
        requireView().findViewById<EditText>(R.id.et_pledgeArchive_hour).setText("")
        (requireView().findViewById<LinearLayout>(R.id.ll_pledgeMaterial) as ViewGroup).children.forEach {
            (it as TrafficCheckBox).clear()
        }
        requireView().findViewById<TextView>(R.id.tv_pledgerPresent).text = ""
        requireView().findViewById<TextView>(R.id.tv_pledgeCommission).text = ""
        requireView().findViewById<TextView>(R.id.tv_pledgeRelocationCommission).text =""
        requireView().findViewById<EditText>(R.id.et_pledgeTofileTime_day).setText("")
        requireView().findViewById<EditText>(R.id.et_pledgeTofileTime_hour).setText("")
        requireView().findViewById<EditText>(R.id.et_pledgeTransferTime_day).setText("")
        requireView().findViewById<EditText>(R.id.et_pledgeTransferTime_hour).setText("")
        requireView().findViewById<EditText>(R.id.et_pledgeTime_day).setText("")
        requireView().findViewById<EditText>(R.id.et_pledgeTime_hour).setText("")
        requireView().findViewById<EditText>(R.id.et_pledgeFee).setText("")
        requireView().findViewById<EditText>(R.id.et_pledgeOtherFee).setText("")
        requireView().findViewById<EditText>(R.id.et_pledgeOtherPolicy).setText("")
        requireView().findViewById<EditText>(R.id.et_pledgeRemark).setText("")
    }

    /**
     * With a null carOfficeUpData, every ?. chain yields null and the labels and plain text fields
     * show as empty. The material row is emptied and nothing is added back.
     */
    override fun setDetail(carOfficeUpData: CarOfficeUpData?) {
        clearFocus()
        requireView().findViewById<TextView>(R.id.tv_requiredRecord).text = carOfficeUpData?.pledgeRecordHandleName
        requireView().findViewById<TextView>(R.id.tv_pledgeSelf).text = carOfficeUpData?.pledgeSelfName
        requireView().findViewById<TextView>(R.id.tv_pledgeArchive).text = carOfficeUpData?.pledgeArchiveName
        // The rule matches the archive picker: only the exact label "是" shows the row. Any other
        // text, including an empty label, hides it.
        if (requireView().findViewById<TextView>(R.id.tv_pledgeArchive).text.toString() == "是") {
            requireView().findViewById<LinearLayout>(R.id.ll_pledgeArchive).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_pledgeArchive).visibility = View.GONE
        }
        requireView().findViewById<EditText>(R.id.et_pledgeArchive_day).setText(CommonUtils.formatDay(carOfficeUpData?.pledgeArchiveTime))
        requireView().findViewById<EditText>(R.id.et_pledgeArchive_hour).setText(CommonUtils.formatHour(carOfficeUpData?.pledgeArchiveTime))
        // Old boxes are removed before new ones are added, so calling setDetail again does not
        // stack duplicate materials. The boxes start fresh, so earlier checks are lost.
        requireView().findViewById<LinearLayout>(R.id.ll_pledgeMaterial).removeAllViews()
        carOfficeUpData?.pledgeMaterial?.forEach {
            // Each pledgeMaterial entry becomes one TrafficCheckBox built with mContext.
            // getParameter later reads its checked state and code.
            requireView().findViewById<LinearLayout>(R.id.ll_pledgeMaterial).addView(TrafficCheckBox(mContext, it))
        }
        requireView().findViewById<TextView>(R.id.tv_pledgerPresent).text = carOfficeUpData?.pledgerPresentName
        requireView().findViewById<TextView>(R.id.tv_pledgeCommission).text = carOfficeUpData?.pledgeCommissionName
        requireView().findViewById<TextView>(R.id.tv_pledgeRelocationCommission).text = carOfficeUpData?.pledgeRelocationCommissionName
        requireView().findViewById<EditText>(R.id.et_pledgeTofileTime_day).setText(CommonUtils.formatDay(carOfficeUpData?.pledgeTofileTime))
        requireView().findViewById<EditText>(R.id.et_pledgeTofileTime_hour).setText(CommonUtils.formatHour(carOfficeUpData?.pledgeTofileTime))
        requireView().findViewById<EditText>(R.id.et_pledgeTransferTime_day).setText(CommonUtils.formatDay(carOfficeUpData?.pledgeTransferTime))
        requireView().findViewById<EditText>(R.id.et_pledgeTransferTime_hour).setText(CommonUtils.formatHour(carOfficeUpData?.pledgeTransferTime))
        requireView().findViewById<EditText>(R.id.et_pledgeTime_day).setText(CommonUtils.formatDay(carOfficeUpData?.pledgeTime))
        requireView().findViewById<EditText>(R.id.et_pledgeTime_hour).setText(CommonUtils.formatHour(carOfficeUpData?.pledgeTime))
        requireView().findViewById<EditText>(R.id.et_pledgeFee).setText(carOfficeUpData?.pledgeFee)
        requireView().findViewById<EditText>(R.id.et_pledgeOtherFee).setText(carOfficeUpData?.pledgeOtherFee)
        requireView().findViewById<EditText>(R.id.et_pledgeOtherPolicy).setText(carOfficeUpData?.pledgeOtherPolicy)
        requireView().findViewById<EditText>(R.id.et_pledgeRemark).setText(carOfficeUpData?.pledgeRemark)
    }

    /**
     * The map is typed with nullable values because checkType[...] returns null for a label that
     * is not one of its three keys. This can happen when setDetail shows a name from the data that
     * the map does not contain. The checks run in screen order, so the user sees the prompt for
     * the first gap only.
     */
    override fun getParameter(): HashMap<String, String> {
        val stringMap = HashMap<String, String?>()
        // The label is tested for emptiness before being mapped. For example, an unset label
        // throws here, and a label of "否" stores "0".
        if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.tv_requiredRecord).text.toString())) throw ApiException("", "请选择是否必须备案才能办理")
        stringMap["pledgeRecordHandle"] = checkType[requireView().findViewById<TextView>(R.id.tv_requiredRecord).text.toString()]
        if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.tv_pledgeSelf).text.toString())) throw ApiException("", "请选择是否需要备案受托人办理")
        stringMap["pledgeSelf"] = checkType[requireView().findViewById<TextView>(R.id.tv_pledgeSelf).text.toString()]
        if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.tv_pledgeArchive).text.toString())) throw ApiException("", "请选择是否需归档")
        stringMap["pledgeArchive"] = checkType[requireView().findViewById<TextView>(R.id.tv_pledgeArchive).text.toString()]
        // The archive duration is read only while the row is visible, which means the archive
        // choice is "是". Otherwise the pledgeArchiveTime key is left out entirely.
        if (requireView().findViewById<LinearLayout>(R.id.ll_pledgeArchive).visibility == View.VISIBLE) {
            val day = requireView().findViewById<EditText>(R.id.et_pledgeArchive_day).text.toString()
            val hour = requireView().findViewById<EditText>(R.id.et_pledgeArchive_hour).text.toString()
            // Both halves must be non-empty. A day of "2" with an empty hour throws, and so does
            // the reverse.
            if (TextUtils.isEmpty(day) || TextUtils.isEmpty(hour)) throw ApiException("", "请输入归档时效")
            // The day and hour strings are passed to CommonUtils.getMillisecond, and its result is
            // stored as the single value for this key.
            stringMap["pledgeArchiveTime"] = CommonUtils.getMillisecond(day, hour)
        }
        // Only checked boxes contribute their code. If the row has no boxes at all, the list is
        // also empty and the material prompt is thrown.
        val list: MutableList<String> = arrayListOf()
        (requireView().findViewById<LinearLayout>(R.id.ll_pledgeMaterial) as ViewGroup).children.forEach {
            val box = it as TrafficCheckBox
            if (box.isChecked) list.add(box.getCode())
        }
        if (list.size == 0) throw ApiException("", "请选择所需材料")
        // The collected codes are passed to CommonUtils.getString to form the single string value
        // sent for pledgeMaterial.
        stringMap["pledgeMaterial"] = CommonUtils.getString(list)
        if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.tv_pledgerPresent).text.toString())) throw ApiException("", "请选择是否需要客户本人到场")
        stringMap["pledgerPresent"] = checkType[requireView().findViewById<TextView>(R.id.tv_pledgerPresent).text.toString()]
        if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.tv_pledgeCommission).text.toString())) throw ApiException("", "请选择是否必须代办")
        stringMap["pledgeCommission"] = checkType[requireView().findViewById<TextView>(R.id.tv_pledgeCommission).text.toString()]
        if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.tv_pledgeRelocationCommission).text.toString())) throw ApiException("", "请选择外迁是否需要代办")
        stringMap["pledgeRelocationCommission"] = checkType[requireView().findViewById<TextView>(R.id.tv_pledgeRelocationCommission).text.toString()]
        // Unlike the archive duration, the file, transfer and pledge durations are always
        // required, each as a day-and-hour pair.
        val toFileDay = requireView().findViewById<EditText>(R.id.et_pledgeTofileTime_day).text.toString()
        val toFileHour = requireView().findViewById<EditText>(R.id.et_pledgeTofileTime_hour).text.toString()
        if (TextUtils.isEmpty(toFileDay) || TextUtils.isEmpty(toFileHour)) throw ApiException("", "请输入提档时间")
        stringMap["pledgeTofileTime"] = CommonUtils.getMillisecond(toFileDay, toFileHour)
        val transferDay = requireView().findViewById<EditText>(R.id.et_pledgeTransferTime_day).text.toString()
        val transferHour = requireView().findViewById<EditText>(R.id.et_pledgeTransferTime_hour).text.toString()
        if (TextUtils.isEmpty(transferDay) || TextUtils.isEmpty(transferHour)) throw ApiException("", "请输入过户时间")
        stringMap["pledgeTransferTime"] = CommonUtils.getMillisecond(transferDay, transferHour)
        val day = requireView().findViewById<EditText>(R.id.et_pledgeTime_day).text.toString()
        val hour = requireView().findViewById<EditText>(R.id.et_pledgeTime_hour).text.toString()
        if (TextUtils.isEmpty(day) || TextUtils.isEmpty(hour)) throw ApiException("", "请输入抵押时间")
        stringMap["pledgeTime"] = CommonUtils.getMillisecond(day, hour)
        // Only the fee is required. The other fee, other policy and remark are sent as typed and
        // may be empty strings.
        if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_pledgeFee).text.toString())) throw ApiException("", "请输入抵押成本")
        stringMap["pledgeFee"] = requireView().findViewById<EditText>(R.id.et_pledgeFee).text.toString()
        stringMap["pledgeOtherFee"] = requireView().findViewById<EditText>(R.id.et_pledgeOtherFee).text.toString()
        stringMap["pledgeOtherPolicy"] = requireView().findViewById<EditText>(R.id.et_pledgeOtherPolicy).text.toString()
        stringMap["pledgeRemark"] = requireView().findViewById<EditText>(R.id.et_pledgeRemark).text.toString()
        // The cast is not checked at runtime, so a null from a checkType lookup can still be
        // present as a value in the returned map.
        return stringMap as HashMap<String, String>
    }

    /**
     * Each branch opens an OptionPicker that lists checkType's keys in insertion order (是, 否, 不清楚)
     * and writes the chosen label into its TextView. The label is converted to a code later, in
     * getParameter.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_requiredRecord -> {
                OptionPicker(mContext)
                        .setItems(checkType.keys.toList())
                        .setOnOptionSelectListener { item, position ->
                            requireView().findViewById<TextView>(R.id.tv_requiredRecord).text = item.toString()
                        }
                        .show()
            }
            R.id.tv_pledgeSelf -> {
                OptionPicker(mContext)
                        .setItems(checkType.keys.toList())
                        .setOnOptionSelectListener { item, position ->
                            requireView().findViewById<TextView>(R.id.tv_pledgeSelf).text = item.toString()
                        }
                        .show()
            }
            // Besides setting the label, this branch shows or hides the archive row. Choosing 否 or
            // 不清楚 hides the row but leaves any typed day and hour in place, and getParameter then
            // ignores them.
            R.id.tv_pledgeArchive -> {
                OptionPicker(mContext)
                        .setItems(checkType.keys.toList())
                        .setOnOptionSelectListener { item, position ->
                            requireView().findViewById<TextView>(R.id.tv_pledgeArchive).text = item.toString()
                            if (item.toString() == "是") {
                                requireView().findViewById<LinearLayout>(R.id.ll_pledgeArchive).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.ll_pledgeArchive).visibility = View.GONE
                            }
                        }
                        .show()
            }
            R.id.tv_pledgerPresent -> {
                OptionPicker(mContext)
                        .setItems(checkType.keys.toList())
                        .setOnOptionSelectListener { item, position ->
                            requireView().findViewById<TextView>(R.id.tv_pledgerPresent).text = item.toString()
                        }
                        .show()
            }
            R.id.tv_pledgeCommission -> {
                OptionPicker(mContext)
                        .setItems(checkType.keys.toList())
                        .setOnOptionSelectListener { item, position ->
                            requireView().findViewById<TextView>(R.id.tv_pledgeCommission).text = item.toString()
                        }
                        .show()
            }
            R.id.tv_pledgeRelocationCommission -> {
                OptionPicker(mContext)
                        .setItems(checkType.keys.toList())
                        .setOnOptionSelectListener { item, position ->
                            requireView().findViewById<TextView>(R.id.tv_pledgeRelocationCommission).text = item.toString()
                        }
                        .show()
            }
        }
    }

    /**
     * Drops focus from the edit fields listed here. reset and setDetail call it before they
     * rewrite the form.
     */
    private fun clearFocus() {
        requireView().findViewById<EditText>(R.id.et_pledgeArchive_day).clearFocus()
        requireView().findViewById<EditText>(R.id.et_pledgeArchive_hour).clearFocus()
        requireView().findViewById<EditText>(R.id.et_pledgeTofileTime_day).clearFocus()
        requireView().findViewById<EditText>(R.id.et_pledgeTofileTime_hour).clearFocus()
        requireView().findViewById<EditText>(R.id.et_pledgeTransferTime_day).clearFocus()
        requireView().findViewById<EditText>(R.id.et_pledgeTransferTime_hour).clearFocus()
        requireView().findViewById<EditText>(R.id.et_pledgeFee).clearFocus()
        requireView().findViewById<EditText>(R.id.et_pledgeOtherFee).clearFocus()
        requireView().findViewById<EditText>(R.id.et_pledgeOtherPolicy).clearFocus()
        requireView().findViewById<EditText>(R.id.et_pledgeRemark).clearFocus()
    }

    /**
     * Supplies the layout that every findViewById id in this fragment is looked up in.
     */
    override fun getLayoutId(): Int = R.layout.fragment_di_up_data
}
