/*
 * Builds the certificate clock-in screen. The header shows today's date and weekday, and the body
 * has one inflated card for each certificate the server returns for the stored user's code. Each
 * card shows its approval status. The remark lines appear only for status 2, and a check entry
 * opens CertClockActivity for the statuses other than 0 and 1. getNetData rebuilds the whole card
 * list on each response and runs again whenever the activity restarts.
 */
package com.brisara.traffic.util.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.brisara.basic.network.RxObserver
import com.brisara.basic.network.Requestt
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.ui.CertClockActivity
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.util.bean.CertInfo
import kotlinx.android.synthetic.main.activity_cert_scan.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class CertScanAct : BaseActivity() {

    /**
     * Holds the latest response only. It is cleared before each rebuild.
     */
    val saveDatas = mutableListOf<CertInfo>()

    override fun onCreatee(savedInstanceState: Bundle?) {
        navigation.let {
            it.title("证照打卡").left(true)
        }

        // The "yyyy-MM-dd" text splits into year, month and day parts, so index 2 is the day shown
        // on its own.
        val str = getDateInfo().split("-")
        day.text = str[2]
        year_month_week.text = "${str[0]}/${str[1]}  ${getWeekOfDate()}"

        sign_recrd.setOnClickListener {
            SignRecrdActivity.newInstance(this, 1)
        }
    }

    override fun getNetData() {
        // Reads the object stored under "USER" and casts it to User. Its userCode selects whose
        // certificates are requested.
        val userInfo = SharePrefUtil.getObj("USER") as User
        val userCode = userInfo.userCode
        Requestt.request(Api.getDefaultService().cardShowMy(userCode))
                .subscribe(object : RxObserver<List<CertInfo>>(this, -100) {
                    override fun onSuccess(t: List<CertInfo>?) {
                        // Clearing views and data first keeps reloads from stacking duplicate
                        // cards. A null or empty result leaves the container empty without
                        // changing its visibility.
                        cert_scan_container.removeAllViews()
                        saveDatas.clear()
                        if (t.isNullOrEmpty()) return
                        saveDatas.addAll(t)
                        cert_scan_container.visibility = View.VISIBLE
                        for (certInfo in saveDatas) {
                            // Inflated without a parent, so each card is added to the container
                            // explicitly at the end of the loop.
                            val saveDataView = layoutInflater.inflate(R.layout.cert_scan_save, null)
                            val name = saveDataView.findViewById<TextView>(R.id.tv_companyName)
                            name.text = certInfo.companyName
                            val id_card = saveDataView.findViewById<TextView>(R.id.tv_code)
                            id_card.text = certInfo.cardNo
                            val cert_nember = saveDataView.findViewById<TextView>(R.id.tv_cert_nember)
                            cert_nember.text = certInfo.gpsId
                            val cert_type = saveDataView.findViewById<TextView>(R.id.tv_todayClockCount)
                            cert_type.text = certInfo.apprStatusStr
                            val apprRemarkTile = saveDataView.findViewById<TextView>(R.id.apprRemarkTitle)
                            // The remark title and remark text share one rule: visible only when
                            // apprStatus is 2.
                            if (certInfo.apprStatus == 2) {
                                apprRemarkTile.visibility = View.VISIBLE
                            } else {
                                apprRemarkTile.visibility = View.GONE
                            }
                            val apprRemark = saveDataView.findViewById<TextView>(R.id.apprRemark)
                            if (certInfo.apprStatus == 2) {
                                apprRemark.visibility = View.VISIBLE
                            } else {
                                apprRemark.visibility = View.GONE
                            }
                            apprRemark.text = certInfo.apprRemark

                            val rl_scan_check = saveDataView.findViewById<View>(R.id.rl_scan_check)
                            rl_scan_check.setOnClickListener {
                                CertClockActivity.enter(this@CertScanAct, certInfo)
                            }
                            // The check entry shows for every status except 0 and 1; its click
                            // handler captures this card's certInfo.
                            if (certInfo.apprStatus != 0 && certInfo.apprStatus != 1) {
                                rl_scan_check.visibility = View.VISIBLE
                            } else {
                                rl_scan_check.visibility = View.GONE
                            }
                            cert_scan_container.addView(saveDataView)

                        }

                    }
                })
    }

    override fun onRestart() {
        super.onRestart()
        // Refreshes the cards after returning, for example from the clock-in screen.
        getNetData()
    }
    /**
     * 获得当前日期
     */
    private fun getDateInfo(): String {
        // Formats with the device's default locale and time zone.
        val format = SimpleDateFormat("yyyy-MM-dd")
        val date = Date()
        return format.format(date)
    }
    /**
     * 获得当前星期
     */
    private fun getWeekOfDate(): String {
        val weekOfDates = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an array
        // index. For example, Wednesday is 4, which gives index 3, the fourth name.
        var w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1

        // Clamps any negative index to 0 so the array access cannot go below range.
        if (w < 0) {
            w = 0
        }
        return weekOfDates[w]
    }

    protected override fun getLayoutId(): Int {
        return R.layout.activity_cert_scan
    }
    companion object {
        fun newInstance(context: Context) {
            // Starts the screen with no extras.
            context.startActivity(Intent(context, CertScanAct::class.java))
        }
    }
}
