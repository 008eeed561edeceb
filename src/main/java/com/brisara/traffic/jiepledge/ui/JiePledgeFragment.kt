/*
 * Hosts the release screen: two JiePledgeKindFragment pages, for status "00" and "01", in a
 * ViewPager tied to a SlidingTabLayout, plus a filter popup and a search entry. A "type" argument
 * of 1 shows the back button and passes true as a flag to the pages, the filter screen and the
 * search screen. JieOrder events switch the tab, set the page's tabPosition, reload that page, and
 * can open the detail screen for a given bn.
 */
package com.brisara.traffic.jiepledge.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.utils.MyLog
import com.brisara.basic.utils.ViewUtils
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.home.eventbus.JieOrder
import com.brisara.traffic.jiepledge.bean.PFilter
import com.brisara.traffic.jiepledge.view.FilterPopView
import com.brisara.traffic.main.ui.FilterActivity
import com.brisara.traffic.main.ui.SearchActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @ClassName: JiePledgeFragment
 * @Description: 解押主页Fragment
 */
class JiePledgeFragment : BaseFragment() {
    private var filterPopView: FilterPopView? = null
    private var mType = 0
    /**
     * Titles are paired with fragmentList by index: 0 is the "00" page and 1 is the "01" page.
     */
    private var titles = arrayOf("待办单", "已完成")
    /**
     * Always holds exactly two pages, indexed by tab position.
     */
    private val fragmentList = mutableListOf<JiePledgeKindFragment>()

    companion object {
        // With no arguments, the type is read as 0, so the navigation back button stays hidden.
        fun newIntance(): JiePledgeFragment {
            return JiePledgeFragment()
        }

        fun newIntance(type: Int): JiePledgeFragment {
            return JiePledgeFragment().apply {
                val bundle = Bundle()
                bundle.putInt("type", type)
                arguments = bundle
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_jie_pledge
    }

    /**
     * Does nothing here; each child page loads its own data.
     */
    override fun getNetData() {}

    override fun onCreatee(savedInstanceState: Bundle?) {
        requireView().findViewById<Navigation>(R.id.navigation).title("解押").left(false)
        // A missing bundle or key gives 0.
        mType = arguments?.getInt("type",0)?:0
        if(mType == 1){
            requireView().findViewById<Navigation>(R.id.navigation).left(true)
        }
        // Filled only when empty, so running this again on the same instance does not add pages
        // beyond the two tabs.
        if (fragmentList.isEmpty()) {
            fragmentList.add(JiePledgeKindFragment.newInstance("00",mType == 1))
            fragmentList.add(JiePledgeKindFragment.newInstance("01",mType == 1))
        }

        requireView().findViewById<ViewPager>(R.id.view_pager).apply {
            // instantiateItem records the instances the pager actually uses, so fragmentList
            // entries stay the live pages that onFreshPage addresses.
            adapter = object : FragmentPagerAdapter(childFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return fragmentList[position]
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val fragment = super.instantiateItem(container, position) as JiePledgeKindFragment
                    // super can return a fragment already held by childFragmentManager, for
                    // example after restoration, rather than the one from getItem.
                    fragmentList[position] = fragment
                    return fragment
                }

                // Always 2, matching the titles array.
                override fun getCount(): Int {
                    return fragmentList.size
                }
            }
        }
        requireView().findViewById<SlidingTabLayout>(R.id.sliding_tablayout)
            .setViewPager(requireView().findViewById<ViewPager>(R.id.view_pager), titles)
        //筛选
        filterPopView = FilterPopView(mContext, 1)
            .setonFilterListener(object : FilterPopView.OnFilterListener {
                // The shadow view is shown and hidden along with the popup.
                override fun onFilterPopDismiss() {
                    ViewUtils.setShowOrHide(requireView().findViewById<View>(R.id.view_shadow), false)
                }

                override fun onFilterPopShow() {
                    ViewUtils.setShowOrHide(requireView().findViewById<View>(R.id.view_shadow), true)
                }

                // Opens FilterActivity with the chosen filter, its mType, and the same type-1 flag
                // the pages get.
                override fun onFilter(jieFilter: PFilter) {
                    FilterActivity.startActivity(
                        mContext!!,
                        jieFilter, jieFilter.mType,
                        mType == 1
                    )
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_filter).setOnClickListener {
            // The popup is anchored to the filter icon.
            filterPopView?.show(requireView().findViewById<ImageView>(R.id.iv_filter))
        }
        requireView().findViewById<TextView>(R.id.tv_input).setOnClickListener {
            // Opens search with the same type-1 flag and a fade transition.
            SearchActivity.startActivity(mContext!!, 1, mType == 1)
            activity?.overridePendingTransition(R.anim.fade_in_disappear, R.anim.fade_out_disappear)
        }
    }

    override fun onNeedEventbus(): Boolean {
        // Returning true opts into the base class's EventBus handling, which onFreshPage relies
        // on.
        return true
    }

    /**
     * Runs on the main thread because it changes views. event.tabPosition must be 0 or 1, since it
     * indexes both the tab layout and fragmentList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFreshPage(event: JieOrder) {
        requireView().findViewById<SlidingTabLayout>(R.id.sliding_tablayout)
            .currentTab = event.tabPosition
        // event.index is stored as the page's tabPosition before getNetData, so the reload uses
        // it.
        fragmentList[event.tabPosition].tabPosition = event.index
        fragmentList[event.tabPosition].getNetData()
        MyLog.d("jie tab:${event.tabPosition},index:${event.index}")
        // A non-empty bn opens the detail screen with that bn and the fixed type extra.
        if (!TextUtils.isEmpty(event.bn)) {
            startActivity(
                Intent(
                    mContext,
                    JiePledgeDetailActivity::class.java
                ).putExtra("bn", event.bn).putExtra("type","CW-DH")
            )
        }
    }
}
