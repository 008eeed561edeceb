/*
 * Wraps a DatePicker in a confirm dialog that starts at a given date string or at today, and
 * returns the picked day as a string. The picker reports every change to this dialog, so the date
 * getter formats the current selection.
 */
package com.brisara.traffic.util.view

import android.content.Context
import android.widget.DatePicker

import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R
import com.brisara.traffic.util.tools.TimeTool

import java.util.Calendar

class DateSelectDialog(context: Context, title: String, time: String?) : ConfirmDialog(context, title),
    DatePicker.OnDateChangedListener {
    /**
     * These starting values are always overwritten in init. Properties and init run in source
     * order, so datePicker is already looked up when init uses it.
     */
    private var mYear = 2021
    private var mDay = 1
    private val datePicker = findViewById<DatePicker>(R.id.datePicker)
    private var mMonth = 0

    init {
        val date = time?.let { TimeTool.shortSdf.parse(it) }
        val calendar = Calendar.getInstance()
        if (date != null) calendar.time = date
        mYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH and DatePicker both count months from 0, where January is 0, so the value
        // passes through unchanged.
        mMonth = calendar.get(Calendar.MONTH)
        mDay = calendar.get(Calendar.DAY_OF_MONTH)
        datePicker.init(mYear, mMonth, mDay, this)
    }

    override fun onDateChanged(view: DatePicker?, year: Int, month: Int, day: Int) {
        mYear = year
        mMonth = month
        mDay = day
    }

    val date: String
        get() {
        val calendar = Calendar.getInstance()
        // Only year, month and day are set, so the time of day stays at the current time.
        calendar.set(mYear,mMonth,mDay)
        return TimeTool.shortSdf.format(calendar.time)
    }

    override fun getLayoutId(): Int = R.layout.dialog_date_select
}
