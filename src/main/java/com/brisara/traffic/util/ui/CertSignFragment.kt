/*
 * Shows a daily check-in screen with a live clock and date header, a timeline of today's sign-ins,
 * and a sign button that sends a location fix to the server. Tapping sign goes through
 * startLocation, which checks that location services are on and then asks for permission. It then
 * shows a loading dialog and starts the location client. MyBDLocation takes one fix, stops the
 * client and calls doSignWithLocation, whose success reloads the timeline through getNetData. The
 * addr, lng and lat fields carry the fix from the listener to the request, and a Timer refreshes
 * the clock each second until onDestroyView cancels it.
 */
package com.brisara.traffic.util.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.eventbus.HomeFresh
import com.brisara.traffic.util.bean.SignRecsBean
import com.brisara.traffic.util.tools.BDLocationUtil
import com.brisara.traffic.util.tools.LocationUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

class CertSignFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_cert_sign

    private var timer: Timer? = null
    /**
     * Formatted once, when the fragment is created, so a fragment kept open past midnight still
     * queries the earlier day's history.
     */
    private val today = SimpleDateFormat("yyyy/MM/dd").format(Date())

    fun getToday() = today


    /**
     * Start empty, and keep their previous values when a fix has no address.
     */
    private var addr = ""
    private var lng = ""
    private var lat = ""

    /**
     * Built during construction with MyBDLocation as its listener; it is started on each sign tap
     * and stopped in the listener and in onDestroyView.
     */
    var mBDLocationClient: LocationClient = BDLocationUtil.getLocationClient(MyBDLocation())

    inner class MyBDLocation : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            // Stopping first limits each start to one fix and one sign request.
            mBDLocationClient.stop()
            // A fix is used only when its address is present; either way the sign request is sent
            // with the stored fields.
            if (location != null && location.address != null) {//判断专用 address 不为 null
                addr = location.addrStr
                lng = location.longitude.toString()
                lat = location.latitude.toString()
                doSignWithLocation()
            } else {
                doSignWithLocation()
            }

        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun doSignWithLocation() {
        // Posts the stored coordinates and address to dailySign; the returned signId is not used
        // apart from triggering a reload.
        Requestt.request(
            Api.getDefaultService().dailySign(
                BodyCreater.getInstance()
                    .put("lng", lng)
                    .put("lat", lat)
                    .put("locAddress", addr)
                    .create()
            )
        ).subscribe(object : RxObserver<String>(this@CertSignFragment, 0) {
            override fun onSuccess(signId: String?) {
                // Reloads today's history so the new sign appears in the timeline.
                getNetData()
                ToastUtils.show("签到成功")
            }

            override fun onErrorr(e: Throwable?, message: String?) {
                super.onErrorr(e, message)
                ToastUtils.show("签到失败")
            }
        })
    }

    /**
     * Fetches today's history and rebuilds sign_list from scratch; pull-to-refresh and a
     * successful sign both call it.
     */
    override fun getNetData() {
        Requestt.request(Api.getDefaultService().signHis(BodyCreater.getInstance().put("date", today).create()))
            .subscribe(object : RxObserver<SignRecsBean>(this@CertSignFragment, -100) {
                override fun onErrorr(e: Throwable?, message: String?) {
                    super.onErrorr(e, message)
                    // Clearing rows and finishing the refresh on failure stops the spinner and
                    // drops stale entries.
                    requireView().findViewById<LinearLayout>(R.id.sign_list).removeAllViews()
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh()
                }

                override fun onSuccess(t: SignRecsBean?) {
                    EventBus.getDefault().post(HomeFresh())
                    requireView().findViewById<LinearLayout>(R.id.sign_list).removeAllViews()
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh()
                    t?.run {
                        // Only the first group's his entries are drawn, one inflated item_sign row
                        // each, in list order.
                        signs?.get(0)?.his?.run {
                            forEachIndexed { index, sign ->
                                var last = t.signs[0].his.size - 1

                                val view = layoutInflater.inflate(R.layout.item_sign, null)
                                val lineTop = view.findViewById<View>(R.id.line_top)
                                val lineBottom = view.findViewById<View>(R.id.line_bottom)
                                val circle = view.findViewById<View>(R.id.circle)
                                val gpsIcon = view.findViewById<ImageView>(R.id.gps_icon)
                                val addr = view.findViewById<TextView>(R.id.addr)
                                addr.text = sign.locAddress
                                val timeText = view.findViewById<TextView>(R.id.time)
                                // The first row hides its upper line and the last row hides its
                                // lower line, so the timeline starts and ends on a circle. With a
                                // single entry, both lines are hidden and that row is also
                                // highlighted.
                                if (index == 0) {
                                    lineTop.visibility = View.INVISIBLE
                                }
                                if (index == last) {
                                    lineBottom.visibility = View.INVISIBLE
                                    // Marks the latest sign with the current circle style and the
                                    // checked GPS icon.
                                    circle.setBackgroundResource(R.drawable.shape_sign_current_5)
                                    gpsIcon.setImageResource(R.mipmap.gps_checked)
                                }
                                // Cuts at the last colon, so a signTime of 08:30:15 is shown as
                                // 08:30.
                                val time = sign.signTime.substring(0, sign.signTime.lastIndexOf(":"))
                                timeText.text = time
                                requireView().findViewById<LinearLayout>(R.id.sign_list).addView(view)
                            }

                        }
                    }
                    // Runs 500 ms later, on a Handler tied to the calling thread's looper.
                    Handler().postDelayed({
                        // TextUtils.equals gives false for a null bean or authCode, so those cases
                        // also show the no-permission toast and close the activity. A match
                        // scrolls to the newest row.
                        if (TextUtils.equals(t?.authCode, "APP_CW")) {
                            view?.findViewById<NestedScrollView>(R.id.nsv)?.fullScroll(NestedScrollView.FOCUS_DOWN)
                        } else {
                            com.hjq.toast.ToastUtils.show("该用户无权限使用此功能")
                            activity?.finish()
                        }
                    }, 500)

                }
            })
    }

    /**
     * Sets up the header, clock, sign button and refresh listener; it uses requireView, so the
     * view must already exist.
     */
    override fun onCreatee(savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setEnableLoadMore(false)

        // A yyyy-MM-dd string split on dashes gives year, month and day, so index 2 is the day and
        // indexes 0 and 1 form the year/month line.
        val dateArray = getDateInfo().split("-")
        requireView().findViewById<TextView>(R.id.day).text = dateArray[2]
        requireView().findViewById<TextView>(R.id.year_month_week).text = dateArray[0] + "/" + dateArray[1] + "  " + getWeekOfDate()
        requireView().findViewById<TextView>(R.id.sign_recrd).setOnClickListener {
            SignRecrdActivity.newInstance(requireActivity())
        }
        //实时同步当前时间
        timer = Timer()
        // The first tick runs at once and the task then repeats every 1000 ms on the timer's own
        // thread.
        timer?.schedule(timerTask, 0, 1000)

        requireView().findViewById<RelativeLayout>(R.id.sign).setOnClickListener {
            //签到时重新定位
            startLocation {
                showDialogLoading()
                mBDLocationClient.start()
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            getNetData()
        }
        // Asks for permission when the screen opens, without signing, because a null callback does
        // nothing after the grant.
        startLocation(null)
    }

    companion object {
        @JvmStatic
        fun newInstance() = CertSignFragment()
    }

    /**
     * A getter, so each read builds a fresh TimerTask; a TimerTask can be scheduled only once.
     */
    private val timerTask: TimerTask get() = object : TimerTask() {
        override fun run() {
            // The clock text is set on the UI thread; once the fragment is detached, activity is
            // null and the update is skipped.
            activity?.runOnUiThread {
                requireView().findViewById<TextView>(R.id.curr_time)?.let {
                    it.text = getTime()
                }

            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun getTime(): String {
        return SimpleDateFormat("HH:mm").format(Date())
    }


    /**
     * Type 1 shows the success dialog with a title. Type 2 shows the failure text with no divider,
     * an empty cancel text and 我知道了 as the confirm text, and confirming it shows a failure toast.
     */
    private fun showSignResult(type: Int, signId: String?) {
        //type: 1成功 2失败
        SignDialog(requireActivity(), type).let {
            if (type == 2) {
                it.showDivider(false)
                    .setCancelText("")
                    .setSureText("我知道了")
            }
            it.setPositiveOnClickListener { _, _ ->
                if (type == 2) {
                    ToastUtils.show("签到失败！")
                }
            }
            it.show()
        }

    }

    /**
     * The title passed on is 提示 for type 1 and empty for any other type; for type 2, init also
     * hides tv_title.
     */
    class SignDialog(context: Context, type: Int) : ConfirmDialog(context, if (type == 1) "提示" else "") {
        override fun getLayoutId() = R.layout.dialog_confirm_with_title

        private var divider: View? = null

        init {
            val content = if (type == 2) {
                findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                "签到失败，请重新签到！"
            } else {
                "签到成功"
            }
            findViewById<TextView>(R.id.tv_content).text = content
            divider = findViewById(R.id.divider)
        }

        fun showDivider(isShow: Boolean): SignDialog {
            // Needs an R.id.divider view in the layout, or the !! throws; returning this lets the
            // call chain with the dialog setters.
            divider!!.visibility = if (isShow) View.VISIBLE else View.GONE
            return this
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun getDateInfo(): String {
        return SimpleDateFormat("yyyy-MM-dd").format(Date())
    }


    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the
     * array index: Wednesday is 4, which becomes index 3, 星期三.
     */
    fun getWeekOfDate(): String {
        val weekDaysName = arrayOf<String>("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六");
        val calendar = Calendar.getInstance()
        var intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // Clamps any negative index to Sunday.
        if (intWeek < 0) {
            intWeek = 0
        }
        return weekDaysName[intWeek]
    }

    /**
     * 开启定位服务
     */
    fun startLocation(function: (() -> Unit)?) {
        // When location services are off, no permission request is made and the settings hint is
        // shown instead.
        if (LocationUtil.isLocationEnabled(requireActivity())) {
            XXPermissions.with(requireActivity())
                .permission(
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
                )
                .request(object : OnPermission {
                    override fun hasPermission(granted: MutableList<String>?, all: Boolean) {
                        // The callback runs only when every requested permission is granted; a
                        // partial grant gets the same hint as a denial.
                        if (all) {
                            function?.let { it1 -> it1() }
                        } else {
                            hintNoPerm()
                        }
                    }

                    override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
                        hintNoPerm()
                    }
                })
        } else {
            hintOpenService()
        }
    }

    /**
     * 无权限
     */
    fun hintNoPerm() {
        // The confirm button opens the general system settings screen.
        ConfirmDialog(requireActivity(), resources.getString(R.string.location_perms_hint))
            .setSureText("去开启")
            .setPositiveOnClickListener { _, _ -> startActivity(Intent(Settings.ACTION_SETTINGS)) }
            .show()
    }

    /**
     * 没有开启 GPS
     */
    private fun hintOpenService() {
        // Confirm opens the location source settings, and cancel repeats the hint as a toast.
        ConfirmDialog(requireActivity(), resources.getString(R.string.location_service_hint))
            .setNegativeOnClickListener { _, _ -> ToastUtils.show(resources.getString(R.string.location_service_hint)) }
            .setPositiveOnClickListener { _, _ -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
            .show()
    }

    override fun onDestroyView() {
        // Cancelling the timer stops the per-second ticks that would call requireView after the
        // view is gone, and stopping the client ends any pending fix.
        timer?.cancel()
        timer = null
        //停止定位
        mBDLocationClient.stop()
        super.onDestroyView()
    }


}
