/*
 * Hosts the app's four bottom tabs, each index pairing a title and two icons with one fragment
 * from FragmentManageHelper, so tab position and fragment index line up. Setup in onCreatee must
 * run before any tab callback, showTab or onNewIntent, because each of these dereferences
 * fragmentManageHelper with !!. Tab selection shows the fragment and, for positions 0 and 2,
 * refreshes home data or calls into the home fragment. Other screens and new intents use showTab
 * to switch tabs and then post an order event 100 ms later. Every onStart checks the server
 * version, and an Event401 wipes stored prefs and returns to login.
 */
package com.brisara.traffic.main.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.brisara.basic.enentbus.Event401
import com.brisara.basic.entity.TabEntity
import com.brisara.basic.network.RxObserver
import com.brisara.basic.network.Requestt
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.eventbus.HomeFresh
import com.brisara.traffic.home.eventbus.JieOrder
import com.brisara.traffic.home.eventbus.PledgeOrder
import com.brisara.traffic.home.ui.HomeFragment
import com.brisara.traffic.jiepledge.ui.JiePledgeFragment
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.pledge.ui.PledgeFragment
import com.brisara.traffic.update.CheckUpdateModel
import com.brisara.traffic.update.DownloadDialog
import com.brisara.traffic.main.utils.CommonUtils
import com.brisara.traffic.util.tools.Util
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Stays null until onCreatee runs; fragments are added at indices 0 to 3 in the same order as
     * the tabs.
     */
    var fragmentManageHelper: FragmentManageHelper? = null

    private val titles = arrayOf("首页", "抵押", "解押", "我的")
    /**
     * The tab loop runs over this array's indices, so titles and iconCheckIds must have at least
     * as many entries.
     */
    private val iconUnChenkIds = intArrayOf(R.mipmap.home_unchecked, R.mipmap.diya_unchecked,
            R.mipmap.jiediya_unchenked, R.mipmap.mine_uncheck)
    private val iconCheckIds = intArrayOf(R.mipmap.home_checked, R.mipmap.diya_checked,
            R.mipmap.jieduya_checked, R.mipmap.mine_check)

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back to the activity repeats the version request.
        Requestt.request(Api.getNoTokenService().version).subscribe(object : RxObserver<CheckUpdateModel>(this@MainActivity, -2) {
            override fun onSuccess(t: CheckUpdateModel) {
                // The dialog appears only when the server version is strictly greater than the
                // installed version code; an equal version shows nothing.
                if (t.version > CommonUtils.getAppVersionCode(this@MainActivity)) {
                    val dialog = DownloadDialog(
                            this@MainActivity, t.url, t.content ?: "")
                    dialog.show()
                }
            }
        })
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        if (!Util.hasNotifyPerm(this)) {
            ConfirmDialog(this, "通知权限未开启，是否去开启")
                    .setSureText("去开启")
                    .setPositiveOnClickListener { _, _ ->
                        Util.goToSetting(this)
                    }.show()
        }

        // The cast gives null when nothing is stored or the object is not a User, and the push
        // alias is then not set; 1 is the call's sequence argument.
        val user = SharePrefUtil.getObj("USER") as? User
        if (user != null) {
            JPushInterface.setAlias(applicationContext, 1, user.userCode)
        }

        val mTabEntities = ArrayList<CustomTabEntity>()
        for (i in iconUnChenkIds.indices) {
            mTabEntities.add(TabEntity(titles[i], iconCheckIds[i], iconUnChenkIds[i]))
        }
        findViewById<CommonTabLayout>(R.id.tab_layout).setTabData(mTabEntities)
        fragmentManageHelper = FragmentManageHelper(this)
        // Index 0 is committed as the visible fragment, so the home tab shows first.
        fragmentManageHelper!!.addFragment(HomeFragment.newInstance())
                .addFragment(PledgeFragment.newIntance())
                .addFragment(JiePledgeFragment.newIntance())
                .addFragment(MineFragment.newIntance())
                .commit(R.id.container, 0)

        findViewById<CommonTabLayout>(R.id.tab_layout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                fragmentManageHelper!!.showFragment(position)
                // Tab 0 posts HomeFresh, and tab 2 calls modifyMobileNotice on the home fragment;
                // tabs 1 and 3 only switch.
                when (position) {
                    0 -> EventBus.getDefault().post(HomeFresh())
                    2 -> {
                        modifyMobileNotice()
                    }
                }
            }

            // Reselecting a tab repeats the same side effects without calling showFragment again.
            override fun onTabReselect(position: Int) {
                when (position) {
                    0 -> EventBus.getDefault().post(HomeFresh())
                    2 -> {
                        modifyMobileNotice()
                    }
                }
            }
        })
    }

    fun modifyMobileNotice(){
        // If index 0 is not a HomeFragment, the cast yields null and nothing is called.
        val fragment = fragmentManageHelper!!.getFragment(0) as? HomeFragment
        if (fragment != null) {
            fragment.modifyMobileNotice()
        }
    }

    fun showTab(position: Int, tabPosition: Int, index: Int) {
        fragmentManageHelper!!.showFragment(position)
        // The event is posted 100 ms after the fragment is shown; positions other than 1 and 2
        // only switch tabs.
        Handler().postDelayed({
            when(position){
                1 -> EventBus.getDefault().post(PledgeOrder(index, tabPosition))
                2 -> EventBus.getDefault().post(JieOrder(index, tabPosition))
            }
        }, 100)
        // Updates the tab bar so its selection matches the fragment shown above.
        findViewById<CommonTabLayout>(R.id.tab_layout).currentTab = position
    }

    fun showTab(position: Int, tabPosition: Int, index: Int,bn: String) {
        fragmentManageHelper!!.showFragment(position)
        Handler().postDelayed({
            when(position){
                1 -> EventBus.getDefault().post(PledgeOrder(index, tabPosition))
                // For position 2, an empty bn posts the two-argument JieOrder, and any other value
                // adds bn as a third argument.
                2 -> if(TextUtils.isEmpty(bn)){
                        EventBus.getDefault().post(JieOrder(index, tabPosition))
                     }else{
                        EventBus.getDefault().post(JieOrder(index, tabPosition,bn))
                     }
            }
        }, 100)
        findViewById<CommonTabLayout>(R.id.tab_layout).currentTab = position
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(e: Event401) {
        // Clears every stored pref, including USER, so the next launch from SplashActivity goes to
        // login.
        SharePrefUtil.clear()
        val intent = Intent(mContext, LoginActivity::class.java)
        // The new task replaces the whole back stack, so back cannot return to this screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent or missing extra becomes "", which calls showTab(2, 0, 3); a value such as
        // "A1" calls showTab(2, 0, 0, "A1").
        val bn = intent?.getStringExtra("bn") ?: ""
        if(TextUtils.isEmpty(bn)){
            showTab(2,0,3)
        }else{
            showTab(2,0,0,bn)
        }
    }

    override fun onNeedEventbus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun getNetData() {

    }
}
