/*
 * Shows the progress of one pledge. onCreatee stores the pledge passed as a serializable intent
 * extra. getNetData then requests its progress by bn and fills in the status, elapsed time,
 * customer name, a status icon, a date and one PledgeProgressView per task. Because getNetData
 * reads the pledge field, it needs onCreatee to have run first.
 */
package com.brisara.traffic.pledge.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.pledge.bean.PledgeProgress
import com.brisara.traffic.pledge.view.PledgeProgressView

class PledgeProgressActivity : BaseActivity() {

    private var pledge: Pledge? = null

    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation).title("进度查询").left(true)
        // The safe cast leaves pledge null when the extra is missing or of another type, and
        // getNetData then sends an empty bn instead of failing.
        pledge = intent.getSerializableExtra("pledge") as? Pledge
    }

    override fun getNetData() {
        Requestt.request(Api.getDefaultService().getPledgeProgress(pledge?.bn ?: "")).subscribe(object : RxObserver<PledgeProgress>(this, -100) {
            override fun onSuccess(t: PledgeProgress?) {
                findViewById<TextView>(R.id.tv_status).text = t?.statusName
                findViewById<TextView>(R.id.tv_elapsedTime).text = t?.elapsedTime
                findViewById<TextView>(R.id.tv_customerName).text = t?.customerName
                // Only status "07" gets the complete icon; every other status, including a null
                // response, gets the waiting icon.
                if (t?.status == "07") {
                    findViewById<ImageView>(R.id.iv_).setImageResource(R.mipmap.icon_complete)
                } else {
                    findViewById<ImageView>(R.id.iv_).setImageResource(R.mipmap.icon_waiting)
                }
                // The date is the finishTime of the first task with this name, and it is cleared
                // to an empty string when no such task or task list exists.
                val task = t?.tasks?.find { it.taskName == "CW-JDY_TO_DEAL" }
                if (task == null) {
                    findViewById<TextView>(R.id.tv_date).text = ""
                } else {
                    findViewById<TextView>(R.id.tv_date).text = task?.finishTime
                }
                // Clearing first keeps repeated successes from stacking duplicate rows.
                findViewById<LinearLayout>(R.id.ll_progress).removeAllViews()
                t?.tasks?.forEach { bean ->
                    findViewById<LinearLayout>(R.id.ll_progress).addView(PledgeProgressView(mContext, bean))
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pledge_progress
    }
}
