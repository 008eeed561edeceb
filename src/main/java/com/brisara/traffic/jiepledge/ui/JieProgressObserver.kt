/*
 * Puts a loaded progress record on the activity: status texts, a complete or waiting icon, the
 * finish time of one named task, and one JieProgressView row per task. Each load also starts the
 * back-status request.
 */
package com.brisara.traffic.jiepledge.ui

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brisara.basic.network.RxObserver
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.bean.JieProgress
import com.brisara.traffic.jiepledge.view.JieProgressView

class JieProgressObserver(private val activity: JieProgressActivity) :
    RxObserver<JieProgress>(activity, -100) {
    override fun onSuccess(t: JieProgress?) {
        activity.findViewById<TextView>(R.id.tv_status).text = t?.statusName
        activity.findViewById<TextView>(R.id.tv_elapsedTime).text = t?.elapsedTime
        activity.findViewById<TextView>(R.id.tv_customerName).text = t?.customerName
        activity.showBackButton()
        // Only status "07" shows the complete icon, so a null record shows waiting.
        if (t?.status == "07") {
            activity.findViewById<ImageView>(R.id.iv_).setImageResource(R.mipmap.icon_complete)
        } else {
            activity.findViewById<ImageView>(R.id.iv_).setImageResource(R.mipmap.icon_waiting)
        }
        // The first task named "CW-JDY_TO_DEAL" supplies the date. Without it the date is cleared,
        // so a value from an earlier load does not stay.
        val task: JieProgress.Task? = t?.tasks?.firstOrNull { it.taskName == "CW-JDY_TO_DEAL" }
        if (task == null) {
            activity.findViewById<TextView>(R.id.tv_date).text = ""
        } else {
            activity.findViewById<TextView>(R.id.tv_date).text = task.finishTime
        }

        // Clearing before adding stops repeated loads from stacking duplicate rows; a null task
        // list leaves the container empty.
        activity.findViewById<LinearLayout>(R.id.ll_progress).removeAllViews()
        t?.tasks?.let {
            it.forEach {
                activity.findViewById<LinearLayout>(R.id.ll_progress).addView(JieProgressView(activity, it))
            }
        }
    }
}
