/*
 * Shows the feedback work orders in two swipeable tabs, built from two FeedBackListFragment pages,
 * with a SlidingTabLayout as the tab strip. Both fragments are created once, with the activity,
 * and a FragmentPagerAdapter serves them by index. The titles array must stay in the same order as
 * fragmentList. Leaving the screen by the back path posts a HomeFresh event.
 */
package com.brisara.traffic.home.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.home.eventbus.HomeFresh

import org.greenrobot.eventbus.EventBus

/**
 * 反馈工单列表
 */
class FeedBackListActivity : BaseActivity() {
    companion object {
        fun enter(context: Context?) {
            context?.startActivity(Intent(context, FeedBackListActivity::class.java))
        }
    }

    private val titles = arrayOf("待反馈", "已反馈")

    /**
     * The status codes "00" and "01" line up with titles index 0 and 1, so changing one list means
     * changing the other.
     */
    private val fragmentList = listOf(
        FeedBackListFragment.newInstance("00"),
        FeedBackListFragment.newInstance("01")
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back_list
    }

    override fun getNetData() {
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation).title("反馈工单列表").left(true) {
            onBackPressed()
        }
        findViewById<ViewPager>(R.id.view_pager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getCount(): Int = fragmentList.size

                override fun getItem(position: Int): Fragment = fragmentList[position]

            }

        // This runs after the adapter is assigned because the tab strip builds its tabs from the
        // pager's pages and the given titles.
        findViewById<SlidingTabLayout>(R.id.sliding_tablayout).setViewPager(
            findViewById<ViewPager>(
                R.id.view_pager
            ), titles
        )
    }

    /**
     * The navigation back arrow also calls this method, so both ways out post HomeFresh before the
     * activity closes.
     */
    override fun onBackPressed() {
        EventBus.getDefault().post(HomeFresh())
        super.onBackPressed()
    }
}
