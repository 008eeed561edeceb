/*
 * Shows one month of either sign-in records (type 0) or card check-in records (type 1). The type
 * comes from the "type" Intent extra that newInstance sets. onCreatee reads that type, sets the
 * title and shows the current month. It also wires a year/month picker and pull-to-refresh; the
 * picker stores its choice in mCurMonth, and both call getNetData. getNetData posts mCurMonth to
 * signHis or cardHis and, on success, rebuilds sign_container with one block per date and one row
 * per entry, while errors empty the list.
 */
package com.brisara.traffic.util.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.brisara.basic.network.RxObserver
import com.brisara.basic.network.Requestt
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.DatePicker
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.util.bean.SignRecsBean
import com.brisara.traffic.util.tools.DateUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.text.SimpleDateFormat
import java.util.Date

class SignRecrdActivity : BaseActivity() {

    /**
     * Read once in onCreatee. getNetData checks it again to choose the endpoint, the list in the
     * response and how each row is formatted.
     */
    var mType = 0

    companion object {
        /**
         * Starts the activity with the type in the "type" extra, defaulting to 0 (sign-in
         * records).
         */
        fun newInstance(context: Context, type: Int = 0) {
            val mIntent = Intent(context, SignRecrdActivity::class.java)
            mIntent.putExtra("type", type)
            context.startActivity(mIntent)
        }
    }

    /**
     * Sent as the "date" body field of every request. It holds the year and a two-digit month
     * joined by a slash.
     */
    private var mCurMonth = SimpleDateFormat("yyyy/MM").format(Date())

    protected override fun onCreatee(savedInstanceState: Bundle?) {
        mType = intent.getIntExtra("type", 0)
        findViewById<Navigation>(R.id.navigation).title(if (mType == 0) "签到记录" else "打卡记录").left(true)

        // Only pull-to-refresh is active, because each response replaces the whole month's list.
        findViewById<SmartRefreshLayout>(R.id.srl).setEnableLoadMore(false)
        findViewById<TextView>(R.id.sign_month).text = getMonthInfo()
        findViewById<RelativeLayout>(R.id.sign_month_select).setOnClickListener {
            val datePickerView = DatePicker(this)
            // The day wheel is hidden, so only a year and month are picked and the day argument
            // goes unused.
            datePickerView.setWheel_dayGone()
            datePickerView.setOnDateSelectListener(object : DatePicker.OnYearMonthDaySelectListener {
                override fun onYearMonthDayChange(year: Int, month: Int, day: Int) {
                    // Zero-pads the month to match the yyyy/MM form, so 3 becomes "03" and 11
                    // stays "11".
                    var monthText: String = if (month < 10) "0${month}" else "$month"
                    findViewById<TextView>(R.id.sign_month).text = "$year/$monthText"
                    mCurMonth = "$year/$monthText"
                    getNetData()
                }
            })
            datePickerView.show()
        }
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener{
            getNetData()
        }
    }

    protected override fun getNetData(){

        // The signHis request is built first and replaced by cardHis when mType is 1; both send
        // the same body.
        var observ = Api.getDefaultService().signHis(BodyCreater.getInstance().put("date", mCurMonth).create())
        if (mType == 1){
            observ = Api.getDefaultService().cardHis(BodyCreater.getInstance().put("date", mCurMonth).create())
        }
        val mObserv = Requestt.request(observ)

        mObserv.subscribe(object : RxObserver<SignRecsBean>(this, -100) {

            override fun onErrorr(throwable: Throwable?, error: String?) {
                super.onErrorr(throwable, error)
                findViewById<LinearLayout>(R.id.sign_container).removeAllViews()
                findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh()
            }

            override fun onSuccess(t: SignRecsBean?) {
                // Clearing first means refreshing or changing month replaces the old rows instead
                // of appending to them.
                findViewById<LinearLayout>(R.id.sign_container).removeAllViews()
                findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh()
                findViewById<TextView>(R.id.sign_cnt).text = t?.count.toString()

                findViewById<LinearLayout>(R.id.sign_container).removeAllViews()

                // The list is chosen by type: signs for 0, cards for 1. A null list leaves the
                // container empty.
                var mSigns = t?.signs
                if (mType == 1){
                    mSigns = t?.cards
                }

                mSigns?.let {
                    for (item in mSigns) {
                        // Dates with no entries get no block.
                        if (item.his.size == 0){
                            continue
                        }
                        val mView = layoutInflater.inflate(R.layout.sign_form_item, null) as LinearLayout
                        mView.findViewById<TextView>(R.id.month_day).text = SimpleDateFormat("MM/dd").format(item.signDate)

                        val mSignDayContainer = mView.findViewById<LinearLayout>(R.id.sign_day_container)

                        for ((index, value) in item.his.withIndex()){
                            val itview = layoutInflater.inflate(R.layout.sign_form_item_day, null)
                            if (mType == 0) {
                                // Drops the text after the last colon, so "08:30:15" is shown as
                                // "08:30".
                                itview.findViewById<TextView>(R.id.time).text = value.signTime.substring(0, value.signTime.lastIndexOf(":"))
                                itview.findViewById<TextView>(R.id.tv_status).text = "签到成功"
                            } else {
                                itview.findViewById<TextView>(R.id.time).text = DateUtils.LongToString5(value.createTime)
                                val mTvStatus = itview.findViewById<TextView>(R.id.tv_status)
                                mTvStatus.text = if (value.status == 1) {
                                    // Status 1 means the card was checked in. The card number is
                                    // masked to its last four characters by reversing it, taking
                                    // four and reversing back, so "A1234567" shows "4567". Null or
                                    // shorter numbers show only the status.
                                    if (value.cardNo != null && value.cardNo!!.length >= 4) {
                                        "证照已打卡 证照后四位: " + (value.cardNo?.reversed()?.substring(0, 4))?.reversed()
                                    } else {
                                        "证照已打卡"
                                    }
                                } else {
                                    "证件未打卡"
                                }
                            }
                            val mBottomLine = itview.findViewById<View>(R.id.bottom_line)
                            // The last row of a date hides its divider line.
                            if (index == (item.his.size - 1)) {
                                mBottomLine.visibility = View.GONE
                            }
                            itview.setOnClickListener {
                                // Rows with cardSignId 0 do nothing when tapped. Other rows open
                                // the detail screen with the date, id, address and coordinates.
                                if (value.cardSignId != 0) {
                                    SignRcdDetailActivity.startSignRecDetailActivity(
                                            this@SignRecrdActivity,
                                            item.signDate,
                                            value.cardSignId,
                                            value.locAddress,
                                            value.lng,
                                            value.lat
                                    )
                                }
                            }
                            mSignDayContainer.addView(itview)
                        }
                        findViewById<LinearLayout>(R.id.sign_container).addView(mView)
                    }
                }
            }

        })
    }

    /**
     * Always returns the current month in the same format as mCurMonth's starting value; it does
     * not read mCurMonth.
     */
    private fun getMonthInfo(): String{
        return SimpleDateFormat("yyyy/MM").format(Date())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_recrd
    }

}
