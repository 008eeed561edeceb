/*
 * Hosts the pledge order screen as two tabs, pending and completed, each a `PledgeKindFragment`
 * held in `fragmentList`. The `type` argument (`mType`) picks a variant: 1 shows a back arrow,
 * hides the filter icon, and passes `true` to both pages, the filter screen and the search screen.
 * A filter popup dims the page through `view_shadow` while it is open and forwards the chosen
 * filter to `FilterActivity`. `PledgeOrder` events from the EventBus switch tabs and reload the
 * matching page through the same `fragmentList`.
 */
package com.brisara.traffic.pledge.ui

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.utils.MyLog
import com.brisara.basic.utils.ViewUtils
import com.brisara.traffic.R
import com.brisara.traffic.home.eventbus.PledgeOrder
import com.brisara.traffic.jiepledge.bean.PFilter
import com.brisara.traffic.jiepledge.view.FilterPopView
import com.brisara.traffic.main.ui.FilterActivity
import com.brisara.traffic.main.ui.SearchActivity
import com.brisara.traffic.util.tools.gone
import kotlinx.android.synthetic.main.fragment_pledge.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

class PledgeFragment : BaseFragment() {

    /**
     * The order must match `fragmentList`: index 0 is the "00" page and index 1 is the "01" page.
     */
    private var titles: Array<String> = arrayOf("待办单", "已完成")
    private val fragmentList = ArrayList<PledgeKindFragment>()

    /**
     * Stays 0 unless the fragment was created by `newIntance(type)`; `arguments` is null for the
     * no-argument factory, so `?: 0` applies.
     */
    private var mType = 0
    private var filterPopView: FilterPopView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_pledge
    }

    override fun onNeedEventbus(): Boolean {
        return true
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        mType = arguments?.getInt("type") ?: 0
        navigation.title("抵押")
        if (mType == 1) {
            navigation.left(true)
        }
        // The guard keeps the list at exactly two pages if `onCreatee` runs again on the same
        // instance.
        if (fragmentList.isEmpty()) {
            fragmentList.add(PledgeKindFragment.newInstance("00", mType == 1))
            fragmentList.add(PledgeKindFragment.newInstance("01", mType == 1))
        }
        view_pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            // Records the instances the pager actually uses, so onFreshPage reaches the live pages.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as PledgeKindFragment
                // When the pager restores existing pages after recreation, `FragmentPagerAdapter`
                // reuses them without calling `getItem`. Without this swap, `fragmentList` would
                // point at instances that are not shown.
                fragmentList[position] = fragment
                return fragment
            }

            override fun getCount(): Int {
                return fragmentList.size
            }
        }
        sliding_tablayout.setViewPager(view_pager, titles)

        // The shadow view is shown only while the popup is open; both callbacks toggle it.
        filterPopView = FilterPopView(mContext, 2).setonFilterListener(object :
            FilterPopView.OnFilterListener {
            override fun onFilterPopDismiss() {
                ViewUtils.setShowOrHide(view_shadow, false)
            }

            override fun onFilterPopShow() {
                ViewUtils.setShowOrHide(view_shadow, true)
            }

            override fun onFilter(jieFilter: PFilter) {
                // The chosen filter and the variant flag are handed to `FilterActivity`, which
                // performs the actual filtering.
                FilterActivity.startActivity(mContext, jieFilter, 2, mType == 1)
            }
        })
        iv_filter.setOnClickListener {
            filterPopView?.show(iv_filter)
        }
        if (mType == 1) {
            iv_filter.gone()
        }
        tv_input.setOnClickListener {
            SearchActivity.startActivity(mContext, 2, mType == 1)
            // Called right after the start so the fade animations replace the default transition
            // for `SearchActivity`.
            activity?.overridePendingTransition(R.anim.fade_in_disappear, R.anim.fade_out_disappear)
        }
    }

    override fun getNetData() {
    }

    /**
     * Runs on the main thread because it changes the tab and triggers a page reload. `tabPosition`
     * must be 0 or 1, or indexing `fragmentList` throws. For example, tabPosition 1 with index 3
     * selects the completed tab, sets that page's position to 3 and reloads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFreshPage(event: PledgeOrder) {
        sliding_tablayout.currentTab = event.tabPosition
        fragmentList[event.tabPosition].setTabPosition(event.index)
        fragmentList[event.tabPosition].getNetData()
        MyLog.d("pledge tab:" + event.tabPosition + ",index:" + event.index)
    }

    companion object {
        fun newIntance(): PledgeFragment {
            val pledgeFragment = PledgeFragment()
            return pledgeFragment
        }

        /**
         * Passing 1 gives the variant with a back arrow and no filter icon; any other value
         * behaves like 0 for the checks in `onCreatee`.
         */
        fun newIntance(type: Int): PledgeFragment {
            val pledgeFragment = PledgeFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            pledgeFragment.arguments = bundle
            return pledgeFragment
        }
    }
}
