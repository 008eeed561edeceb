/*
 * Shows timed-out work orders in two swipeable tabs, one OrderOverTimeFragment per tab, with a
 * sliding tab strip bound to the pager. The fragments are created when the activity is
 * constructed, so they already exist when onCreatee sets the pager adapter. Leaving through either
 * the toolbar arrow or the back key goes through onBackPressed, which first posts HomeFresh on the
 * default EventBus.
 */
package com.brisara.traffic.home.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.brisara.basic.ui.BaseActivity
import com.brisara.traffic.R
import com.brisara.traffic.home.eventbus.HomeFresh

import kotlinx.android.synthetic.main.activity_order_over_time.*

import org.greenrobot.eventbus.EventBus

/**订单超时提醒 列表
 **/
class OrderOverTimeActivity : BaseActivity() {

    override fun onCreatee(savedInstanceState: Bundle?) {
        navigation
                .title("超时工单列表")
                .left(true) {
                    onBackPressed()
                }

        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }
        }
        sliding_tablayout.setViewPager(view_pager, titles)
    }

    /**
     * Titles pair with fragmentList by index: the first tab ("about to time out") holds the
     * fragment created with "1", and the second ("timed out") holds the one created with "2". Both
     * lists must keep the same length.
     */
    private var titles = arrayOf("即将超时", "已超时")

    private val fragmentList = listOf(
            OrderOverTimeFragment.newInstance("1"),
            OrderOverTimeFragment.newInstance("2")
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_order_over_time
    }


    override fun getNetData() {

    }

    override fun onBackPressed() {
        EventBus.getDefault().post(HomeFresh())
        super.onBackPressed()
    }

    companion object {
        fun enter(context: Context) {
            context.startActivity(Intent(context, OrderOverTimeActivity::class.java))
        }
    }
}
