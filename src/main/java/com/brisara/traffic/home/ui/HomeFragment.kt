/*
 * Shows the home dashboard: the user's name and today's date, counter tiles, a sign-in and
 * clock-in summary, a grid of tool buttons loaded from the server, and a tabbed grid of order
 * shortcuts. The first load goes through getNetData and a pull-to-refresh goes through the refresh
 * listener; both fetch HomeCount into homeCount and then call updatePage. updatePage starts
 * several independent requests that write straight into the views. The zipped order requests fill
 * jieDatas and pledgeDatas, and onTabSelected and the order adapter's click callback later read
 * those lists. A HomeFresh event on the main thread starts the same refresh path as a pull.
 */
package com.brisara.traffic.home.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.brisara.basic.adapter.NAdapter
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.ConfirmDialog
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.adapter.OrderAdapter
import com.brisara.traffic.home.bean.DailySign
import com.brisara.traffic.home.bean.ModifyMobileNotice
import com.brisara.traffic.home.bean.OverTime
import com.brisara.traffic.home.eventbus.HomeFresh
import com.brisara.traffic.jiepledge.bean.DealTag
import com.brisara.traffic.jiepledge.ui.JiePledgeDetailActivity
import com.brisara.traffic.pledge.ui.JiePledgeListActivity
import com.brisara.traffic.main.bean.HomeCount
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.main.ui.CertApplyActivity
import com.brisara.traffic.main.ui.CertManageMainActivity
import com.brisara.traffic.main.ui.MainActivity
import com.brisara.traffic.main.ui.WebActivity
import com.brisara.traffic.pledge.ui.PledgeListActivity
import com.brisara.traffic.util.UtilItem
import com.brisara.traffic.util.ui.CarOfficeActivity
import com.brisara.traffic.util.ui.CertApplyRcdActivity
import com.brisara.traffic.util.ui.CertScanAct
import com.brisara.traffic.util.ui.CertificateManagerActivity
import com.brisara.traffic.util.ui.PerformanceStaticalActivity
import com.brisara.traffic.util.ui.SignRecrdActivity
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment(), NAdapter.OnItemClickListener<UtilItem>, TabLayout.OnTabSelectedListener {

    /**
     * Assigned only inside the first successful tool-list callback, in the same step that fills
     * list, so a non-empty list means this adapter already exists.
     */
    lateinit var adapter: NAdapter<UtilItem>

    override fun getLayoutId(): Int {
        return R.layout.fragment_home;
    }

    /**
     * Tool buttons from the server; it is filled once and kept across refreshes.
     */
    val list = mutableListOf<UtilItem>();

    private lateinit var orderAdapter: OrderAdapter
    /**
     * Banner text for the first order tab, taken from element 0 of the zipped results.
     */
    internal var jieMessageStr: String? = null
    internal var pledgeMessageStr: String? = null
    /**
     * Order shortcuts for the first tab, rebuilt on each successful zip; each tag carries its
     * index and tabPosition for the click callback.
     */
    internal val jieDatas: MutableList<DealTag> = mutableListOf<DealTag>()
    internal val pledgeDatas: MutableList<DealTag> = mutableListOf<DealTag>()
    /**
     * Set once the user taps the contact button in the feedback hint; after that the hint only
     * comes back when the pending count reaches 3.
     */
    private var isLinkedHint = false
    /**
     * Read by the tool grid's binder for the badge count, so it must be set before updatePage
     * rebinds the grid.
     */
    internal var homeCount: HomeCount? = null


    override fun onCreatee(savedInstanceState: Bundle?) {
        rl_cs.setOnClickListener {
            OrderOverTimeActivity.enter(activity!!)

        }
        rl_fk.setOnClickListener {
            FeedBackListActivity.enter(activity!!)

        }
        rl_bt.setOnClickListener {
            ImgRePushActivtiy.enter(activity!!)

        }
        // Only pull-to-refresh is used; a pull fetches fresh counts and then rebuilds the page.
        srl.setEnableLoadMore(false)
       srl.setOnRefreshListener {
           getHomeCount {
               homeCount = it
               updatePage()
           }
       }
        // The user object comes from shared preferences; if it is missing or of another type, name
        // shows null text instead of failing.
        var user: User? = SharePrefUtil.getObj("USER") as? User
        name.text = user?.userName
        date.text = getDateInfo()
        week.text = getWeekOfDate()

        // canScrollVertically returns false, so the order grid never scrolls by itself and shows
        // four columns.
        order_list.layoutManager = object : GridLayoutManager(mContext, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // A click routes by the currently selected tab: tabs 0 and 1 ask MainActivity to show page
        // 2 or 1 at the tag's tabPosition and index; tab 2 opens one of two list screens by tag
        // index, and any other index does nothing.
        orderAdapter = OrderAdapter(activity) { view, tag, position ->
            var mMainActivity = activity as MainActivity;
            when (tabLayout.selectedTabPosition) {
                0 -> mMainActivity?.showTab(2, tag.tabPosition, tag.index)
                1 -> mMainActivity?.showTab(1, tag.tabPosition, tag.index)
                2 -> {
                    when (tag.index) {
                        0 -> {
                            JiePledgeListActivity.enter(activity)
                        }
                        1 -> {
                            PledgeListActivity.enter(activity)
                        }
                    }
                }
            }
        }
        order_list.adapter = orderAdapter
        var tab: TabLayout.Tab = tabLayout.newTab()
        val tab1 = tabLayout.newTab()
        val tab2 = tabLayout.newTab()
        // The first tab is added already selected before the listener is registered at the end, so
        // no onTabSelected fires for it; its styling is applied by hand below.
        tabLayout.addTab(tab,0,true)
        tabLayout.addTab(tab1)
        tabLayout.addTab(tab2)
        // Each custom view is set after addTab, and the label is written into the tab_text view
        // inside it.
        tab.setCustomView(R.layout.custom_tab_item_order)
        tab.customView?.findViewById<TextView>(R.id.tab_text)?.text="解押"
        tab1.setCustomView(R.layout.custom_tab_item_order)
        tab1.customView?.findViewById<TextView>(R.id.tab_text)?.text="抵押"
        tab2.setCustomView(R.layout.custom_tab_item_order)
        tab2.customView?.findViewById<TextView>(R.id.tab_text)?.text="线上"

        // Font size 16 in the TextView's default unit (sp); only the initially selected tab gets
        // the bold black style.
        setTabItemTextStyle(tab,16,true);
        setTabItemTextStyle(tab1,16,false);
        setTabItemTextStyle(tab2,16,false);

        tabLayout.addOnTabSelectedListener(this)
    }

    override fun onNeedEventbus() = true
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun autoRefresh(event: HomeFresh) {
        // Triggers the refresh listener, which fetches counts and then calls updatePage.
        srl.autoRefresh()
    }

    private fun showFeedBackHint(canOperate: Boolean) {
        // Blocking hint dialog about pending feedback: it is not cancelable, and when canOperate
        // is true the close icon is hidden, leaving the contact button as the way forward.
        object : ConfirmDialog(activity, "提示") {
            init {
                // The close icon dismisses the dialog without setting isLinkedHint, so the hint
                // returns on the next refresh while feedback is still pending.
                val colseTv = findViewById<ImageView>(R.id.close)
                colseTv.setOnClickListener { dismiss() }
                if (canOperate) {
                    colseTv.visibility = View.INVISIBLE
                }
            }

            override fun getLayoutId(): Int {
                return R.layout.dialog_feedback_hint
            }
        }.setCancelText(null)
                .setSureText("联系客户")
                .setPositiveOnClickListener { di, i ->
                    isLinkedHint = true
                    // Contacting marks the hint as handled for this fragment instance (see
                    // isLinkedHint).
                    FeedBackListActivity.enter(activity)
                }
                .setCancelable(false)
                .show()

    }

    internal fun updatePage() {
        // Ends any running pull-to-refresh animation first; the requests below finish later on
        // their own.
        srl.finishRefresh()
        date.text = getDateInfo()
        week.text = getWeekOfDate()
        // Three calls run one after another through flatMap: the top message, then the timeout and
        // feedback counts, then the image re-push count. An error at any step skips the later
        // steps and goes to the observer.
        Requestt.requestHttpResult(Api.getDefaultService().topMessage())
                .flatMap {
                    top_message.text = it.data
                    Requestt.request(Api.getDefaultService().queryOrderTimeoutInfo())
                }.flatMap {
                    tv_cs_cnt.text = String.format(resources.getString(R.string.cs_cnt), it.aboutTimeout, it.endTimeout)
                    tv_fk_cnt.text = String.format(resources.getString(R.string.fk_cnt), it.endFeedBack, it.pendingFeedBack)
                    // Example: pending 1 and not yet linked shows a closable hint; pending 3 or
                    // more always shows it with the close icon hidden; pending 0 shows nothing.
                    if ((!isLinkedHint && it.pendingFeedBack > 0) || it.pendingFeedBack >= 3) {
                        showFeedBackHint(it.pendingFeedBack >= 3)
                    }
                    Requestt.requestHttpResult(Api.getDefaultService().getImgRePushCount())
                }
                .subscribe(object : RxObserver<HttpResult<OverTime>>(this@HomeFragment, 2) {

                    override fun onSuccess(t: HttpResult<OverTime>) {
                        if (t.isSuccess) {
                            // Only a successful HttpResult updates the re-push tile; a null count
                            // is passed to format as is.
                            tv_bt_cnt.text = String.format(resources.getString(R.string.img_repush_cnt), t.data?.count)
                        }
                    }
                })

        Requestt.request(Api.getDefaultService().dailySignPersonal())
                .subscribe(object : RxObserver<DailySign>(this@HomeFragment, 2) {
                    override fun onSuccess(t: DailySign) {
                        // The authCode decides the layout: one code shows the timeout, sign and
                        // clock tiles and hides ll_yy; any other code does the reverse.
                        if ("APP_CW" == t.authCode) {
                            ll_yy.visibility = View.GONE
                            rl_cs.visibility = View.VISIBLE
                            rl_sign.visibility = View.VISIBLE
                            rl_clock.visibility = View.VISIBLE
                        } else {
                            ll_yy.visibility = View.VISIBLE
                            rl_cs.visibility = View.GONE
                            rl_sign.visibility = View.GONE
                            rl_clock.visibility = View.GONE
                        }
                        sign_cnt.text = ""
                        sign_state.text = ""
                        clock_cnt.text = "${t.actualCardCount}/${t.shouldCardCount}"
                        clock_state.text = t.cardDesc
                        // Click listeners are set again on every refresh, so they always use the
                        // latest DailySign t.
                        rl_sign.setOnClickListener {
                            CertificateManagerActivity.newInstance(activity!!)
                        }
                        rl_clock.setOnClickListener {
                            when {
                                // While fewer clock-ins are done than required, the tile opens
                                // scanning; otherwise it opens the sign record screen with mode 1.
                                t.actualCardCount < t.shouldCardCount -> {
                                    CertScanAct.newInstance(activity!!)
                                }
                                else -> {
                                    SignRecrdActivity.newInstance(activity!!, 1)
                                }
                            }
                        }
                    }

                })


        // The tool list is requested only while empty; after that a refresh just rebinds it so
        // badges pick up the new homeCount.
        if (list.isEmpty()) {//获取工具列表
            Requestt.request(Api.getDefaultService().getUtilToolButton())
                    .subscribe(object : RxObserver<List<UtilItem>>(this@HomeFragment, 2) {
                        override fun onSuccess(t: List<UtilItem>) {
                            list.addAll(t)
                            recycle_view.layoutManager = GridLayoutManager(mContext, 4);
                            adapter = object : NAdapter<UtilItem>(mContext, list, R.layout.item_util, this@HomeFragment) {
                                override fun onBindViewHolder(holder: NViewHolder?, t: UtilItem?, position: Int) {
                                    var manager = Glide.with(mContext)
                                    var builder = manager.load(t?.icon)
                                    builder.into(holder!!.getView(R.id.iv_icon) as ImageView)
                                    holder?.setText(R.id.tv_name, t?.fieldName)
                                    var count = homeCount?.waitPostOffCount ?: 0
                                    // Only the tile whose fieldName matches that label shows a
                                    // badge. Example: count 7 shows "7", count 99 shows "99",
                                    // count 100 or more shows "99+", and 0 hides the badge.
                                    if (TextUtils.equals(t?.fieldName, "证照管理") && count > 0) {
                                        holder?.setVisibility(R.id.tv_count, View.VISIBLE)
                                        holder?.setText(R.id.tv_count, if (count < 100) {
                                            count.toString()
                                        } else {
                                            "99+"
                                        })
                                    } else {
                                        holder?.setVisibility(R.id.tv_count, View.GONE)
                                    }
                                }
                            }
                            recycle_view.adapter = adapter;
                        }

                        override fun onErrorr(throwable: Throwable?, error: String?) {
                            super.onErrorr(throwable, error)
                        }

                    })
        } else {
            // Safe to call here because a non-empty list means adapter was already assigned.
            adapter.notifyDataSetChanged()
        }
        // Shows a notice dialog for each item returned, so several items stack several dialogs.
        modifyMobileNotice()

        val jiedyOnlining = Requestt.request(Api.getDefaultService().getOrderStatus("00"))
        val diyaOnlining = Requestt.request(Api.getDefaultService().getOrderStatus("01"))

        val jieDykehaoheOnlining = Requestt.request(Api.getDefaultService().todoOrderType("01"))
        val jieDyShengheOnlining = Requestt.request(Api.getDefaultService().todoOrderType("02"))

        val dykehaoheOnlining = Requestt.request(Api.getDefaultService().getMortgageOrderStatus("00"))
        val diyashenheOnlining = Requestt.request(Api.getDefaultService().getMortgageOrderStatus("01"))

        // zip waits for all six requests and combines one emission from each, in list order; if
        // any one fails, the observer's onErrorr runs and the old tag lists stay.
        Observable.zip(listOf(jieDykehaoheOnlining,jiedyOnlining, diyaOnlining,jieDyShengheOnlining, dykehaoheOnlining, diyashenheOnlining))
        { t ->
            jieDatas.clear()
            pledgeDatas.clear()

            // Element 0 is the first tab's banner text and element 3 the second's; elements 1, 2,
            // 4 and 5 are tag lists.
            jieMessageStr = (t[0] as String)

            // Indexes restart at 0 for each list, and tabPosition marks which sub-page the tag
            // belongs to: 0 for the first list and 1 for the second.
            val jieOnliningTags = (t[1] as MutableList<DealTag>).apply {
                this.forEachIndexed{index, dealTag -> dealTag.index = index
                dealTag.tabPosition=0}
            }

            val jieShenheOnlingTags = (t[2] as MutableList<DealTag>).apply {
                this.forEachIndexed{index, dealTag -> dealTag.index = index
                dealTag.tabPosition=1}
            }
            pledgeMessageStr=(t[3] as String)
            val pledgeOnliningTags = (t[4] as MutableList<DealTag>).apply {
                this.forEachIndexed{index, dealTag -> dealTag.index = index
                dealTag.tabPosition=0}
            }
            val pledgeShenheOnlingTags = (t[5] as MutableList<DealTag>).apply {
                this.forEachIndexed{index, dealTag -> dealTag.index = index
                dealTag.tabPosition=1}
            }
            jieDatas.addAll(jieOnliningTags)
            jieDatas.addAll(jieShenheOnlingTags)
            pledgeDatas.addAll(pledgeOnliningTags)
            pledgeDatas.addAll(pledgeShenheOnlingTags)
            // A dummy value; the real results live in the fields filled above.
            1
        }.subscribe(object:RxObserver<Int>(this,  -100){
            override fun onSuccess(t: Int?) {
                ll_order.visibility = View.VISIBLE
                // Only tabs 0 and 1 are refreshed; on tab 2 the fixed list set by onTabSelected
                // stays.
                when(tabLayout.selectedTabPosition){
                    0->{
                        setOrderData(jieDatas,jieMessageStr)
                    }
                    1->{
                        setOrderData(pledgeDatas,pledgeMessageStr)
                    }
                }

            }

            // On failure the whole order section is hidden until a later successful load.
            override fun onErrorr(throwable: Throwable?, error: String?) {
                super.onErrorr(throwable, error)
                dismissLoading()
                ll_order.visibility = View.GONE
            }
        })
    }

    fun modifyMobileNotice(){
        Requestt.request(Api.getDefaultService().getModifyMobileNotice())
                .subscribe(object : RxObserver<List<ModifyMobileNotice>>(this@HomeFragment, 2) {
                    override fun onSuccess(t: List<ModifyMobileNotice>?) {
                        // A null or empty list shows nothing.
                        if(t!=null&&!t.isEmpty())
                        {
                            for (item in t)
                            {
                                modifyMobileNotice(item)
                            }
                        }
                    }

                })
    }


    internal fun modifyMobileNotice(t: ModifyMobileNotice) {
        object : ConfirmDialog(activity, "提醒") {
            init {
                // For one order type the mortgage-holder line is left out; every other type
                // includes it.
                findViewById<TextView>(R.id.tv_content).text = if(t.orderTypeName=="过户") "客户手机号已更新， 请及时联系\n业务类型：${t.orderTypeName}\n客户姓名：${t.customerName}\n客户手机号：${t.customerMobile}\n车牌号：${t.plateNumber}\n业务方：${t.dataFromName}" else "客户手机号已更新， 请及时联系\n业务类型：${t.orderTypeName}\n客户姓名：${t.customerName}\n客户手机号：${t.customerMobile}\n车牌号：${t.plateNumber}\n业务方：${t.dataFromName}\n抵押主体：${t.mortgageHolderName}"
            }
            override fun getLayoutId(): Int {
                return R.layout.dialog_modify_mobile_notice
            }
        }
                .setPositiveOnClickListener {
                    // Opens the detail screen with the notice's bn and type as extras.
                    dialog,which->startActivity(Intent(mContext,JiePledgeDetailActivity::class.java).putExtra("bn",t.bn)
                        .putExtra("type",t.type)) }
                .show()

    }


    /**
     * First load: like a pull-to-refresh, but it also warns about unsubmitted mailing info when
     * timeOutSubCount is positive.
     */
    override fun getNetData() {
        getHomeCount {
            homeCount = it
            if (it.timeOutSubCount > 0) {
                val dialog = ConfirmDialog(activity, "存在证照邮寄信息未提交！").setSureText("去提交")
                dialog.setPositiveOnClickListener { di, i ->
                    CertApplyRcdActivity.enter(activity,1)
                }.show()
            }
            updatePage()
        }
    }

    /**
     * func runs only when the count request succeeds, so a failed count also skips updatePage and
     * leaves the refresh running.
     */
    private fun getHomeCount(func: (HomeCount) -> Unit) {
        Requestt.request(Api.getDefaultService().getWaitPostOffCount())
                .subscribe(object : RxObserver<HomeCount>(this@HomeFragment) {
                    override fun onSuccess(t: HomeCount) {
                        func(t)
                    }
                })
    }

    internal fun setOrderData(datas: List<DealTag?>?, msg: String?) {

        // The message row is hidden for a null or empty msg and shown with msg otherwise.
        orderAdapter.replaceData(datas)
        if (TextUtils.isEmpty(msg)) {
            ll_message.visibility = View.GONE
        } else {
            ll_message.visibility = View.VISIBLE
            message.text = msg
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = HomeFragment()
    }

    override fun onItemClick(itemView: View?, t: UtilItem?, position: Int) {

        // Dispatches on the server-given fieldCode; a null item or any unlisted code does nothing.
        when (t?.fieldCode) {
            //电子证照管理
            "CW_INDEX_TOOLS_3_1" -> {
                CertManageMainActivity.enter(activity)
            }
            //车务指南
            "CW_INDEX_TOOLS_3_2"->{
                startActivity(Intent(mContext,CarOfficeActivity::class.java))
            }

            //业绩统计
            "CW_INDEX_TOOLS_3_3"->{
                PerformanceStaticalActivity.enter(activity!!)
            }
            "CW_INDEX_TOOLS_3_4"->{
                var user: User? = SharePrefUtil.getObj("USER") as? User
                // The stored user's access token is appended as a query parameter, and the web
                // page is opened with request code 100.
                val url ="https://h5-collection.example/"+"filterPayList?access_token=${user?.accessToken}"
                WebActivity.startActivity(this, url, 100)
            }

            "CW_INDEX_TOOLS_3_5"->{
                CertApplyActivity.enter(activity!!)
            }
        }
    }


    private fun getDateInfo(): String {
        // Uses the default locale and time zone; for example 5 March formats as "03月05日".
        val format = SimpleDateFormat("MM月dd日")
        return format.format(Date())
    }

    fun getWeekOfDate(): String {
        val weekDays = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
        var cal = Calendar.getInstance()
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 gives indexes 0 to 6 into
        // weekDays; for example Monday (2) maps to index 1.
        var w = cal.get(Calendar.DAY_OF_WEEK) - 1
        if (w < 0)
            w = 0
        return weekDays[w]
    }




    //TabLayout的OnTabSelectedListener回调
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The adapter is told the tab index before new data arrives; a null tab counts as 0.
        orderAdapter.setType(tab?.position ?:0)
        when(tab?.position){
            0->{

                setOrderData(jieDatas,jieMessageStr)
            }
            1->{
                setOrderData(pledgeDatas,pledgeMessageStr)
            }
            else->{
                // The third tab shows two fixed shortcuts with indexes 0 and 1, which the click
                // callback maps to the two list screens; the empty message hides the banner.
                setOrderData(
                        mutableListOf<DealTag>().apply {
                            this.add(DealTag().apply {
                                this.index=0
                                this.name="解押办单"
                                this.resId=R.mipmap.jieduya_checked
                            })

                            this.add(DealTag().apply {
                                this.index=1
                                this.name="抵押办单"
                                this.resId=R.mipmap.diya_checked
                            })

                        },"")

            }
        }
        // A null tab or a tab without a custom view throws here; every tab added in onCreatee has
        // one.
        tab!!.customView!!.findViewById<View>(R.id.tab_text).isSelected=true;
        setTabItemTextStyle(tab,16,true);

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab!!.customView!!.findViewById<View>(R.id.tab_text).isSelected=false;
        setTabItemTextStyle(tab,16,false);

    }

    /**
     * Reselecting does nothing, so tapping the current tab does not reload data.
     */
    override fun onTabReselected(p0: TabLayout.Tab?) {
    }



    //自定义Tab文字样式
    private fun setTabItemTextStyle(tab: TabLayout.Tab,fontSize: Int, isSelected: Boolean) {
        // Sets the selected state, the size, and then the color and fake bold, so selected and
        // unselected tabs differ in weight and color.
        tab.customView!!.findViewById<View>(R.id.tab_text).isSelected = isSelected//选择状态
        tab.customView!!.findViewById<TextView>(R.id.tab_text).textSize = fontSize.toFloat()//设置字体大小
        val textview = tab.customView!!.findViewById<TextView>(R.id.tab_text)
        if (isSelected) {
            textview.setTextColor(resources.getColor(R.color.black)) // 选择状态的字体颜色
        } else {
            textview.setTextColor(resources.getColor(R.color.color444))  // default 状态的字体颜色
        }
        textview.paint.isFakeBoldText = isSelected
        textview.invalidate()
    }
}
