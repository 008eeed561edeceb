/*
 * Shows one tab of mortgage orders with a row of status tags, or a list filtered by a PFilter, and
 * handles the action buttons on each order. The arguments passed to newInstance choose the mode. A
 * non-empty tabType loads the tags first and then the orders for the selected tag's status, while
 * a jieFilter sends all its fields in one list request. mIsOnline picks the status endpoint, the
 * isOnlineHandle flag and where a tapped row leads. Paging state, the selected tag and the current
 * query are shared by every list request. Actions that need a service-fee confirmation first open
 * ConfirmServiceFeeAct, store the order in currentPledge and resume in onActivityResult.
 */
package com.brisara.traffic.pledge.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.toast.ToastUtils
import com.brisara.basic.adapter.NAdapter
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxManager
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.ConfirmDialog
import com.brisara.basic.view.OptionPicker
import com.brisara.basic.view.RefreshLayout
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.ui.InputOnlineActivity
import com.brisara.traffic.home.ui.OnOptionListener
import com.brisara.traffic.jiepledge.adapter.DealTagAdapter
import com.brisara.traffic.jiepledge.bean.AgentBean
import com.brisara.traffic.jiepledge.bean.DealTag
import com.brisara.traffic.jiepledge.bean.PFilter
import com.brisara.traffic.jiepledge.view.FormItemCell
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.Annex
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.online.OnlineUploadResultActivity
import com.brisara.traffic.pledge.adapter.PledgeKindAdapter
import com.brisara.traffic.pledge.bean.MaterialInfo
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.pledge.view.NewSignDialog
import com.brisara.traffic.pledge.view.SignDialog
import com.brisara.traffic.util.tools.DateUtils

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_pledge_kind.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 抵押订单列表页
 */
class PledgeKindFragment : BaseFragment(), RefreshLayout.OnRefreshLoadListener, OnOptionListener {

    /**
     * Order whose action is waiting on a service-fee confirmation. onAcceptUp, onCarRegisterUp and
     * onInput set it, and onActivityResult reads it for request codes 10010, 10011 and 10013.
     */
    private var currentPledge: Pledge? = null

    /**
     * Read from the arguments in onCreatee. When non-empty, the tag row is shown and the tag list
     * is fetched for it. The PFilter variant of newInstance leaves it null.
     */
    private var tabType: String? = null
    /**
     * Status code sent with the plain list request. It comes from the selected tag (the click
     * handler or getNetData), and setQueryStr resets it to "".
     */
    private var status: String? = null
    private var type: String? = ""
    private var queryStr: String? = null

    /**
     * Page sent with every list request. getNetData and onRefresh reset it to 1. The list
     * observers get loading type 1 when it is 1 and -1 otherwise.
     */
    internal var page = 1
    /**
     * Page size sent with every list request.
     */
    private var size = 10

    lateinit var tagAdapter: DealTagAdapter

    private lateinit var pledgeKindAdapter: PledgeKindAdapter

    /**
     * Index of the selected tag. getNetData reads d[tabPosition] from the returned tags, so it
     * must be smaller than the number of tags the server returns.
     */
    private var tabPosition = 0  //选中的标签位置

    /**
     * When non-null, refreshes and load-more go through getMortgageFilterList instead of the tag
     * and status path. setQueryStr clears it.
     */
    private var jieFilter: PFilter? = null

    //是否是在线进件
    private var mIsOnline=false

    /**
     * Lets a parent read the selected tag index, for example to restore it with setTabPosition on
     * a new instance.
     */
    fun getTabPosition(): Int {
        return tabPosition
    }

    fun setTabPosition(tabPosition: Int) {
        this.tabPosition = tabPosition
    }

    /**
     * Each factory stores its inputs in the arguments Bundle, and onCreatee reads them back.
     */
    companion object {

        //isOnline 是否是在线进件
        fun newInstance(tabType: String,isOnline: Boolean): PledgeKindFragment {
            // Tab mode: onCreatee builds the tag row from tabType, and isOnline selects the online
            // or regular endpoints.
            val pledgeProgressFragment = PledgeKindFragment()
            val infoBundle = Bundle()
            infoBundle.putString("tabType", tabType)
            infoBundle.putBoolean("isOnline", isOnline)
            pledgeProgressFragment.arguments = infoBundle
            return pledgeProgressFragment
        }

        /**
         * Same as the two-argument factory with isOnline false.
         */
        fun newInstance(tabType: String): PledgeKindFragment {
            return newInstance(tabType,false)
        }

        /**
         * Filter mode: no tabType is stored, so the tag row stays hidden and every load uses the
         * filter's fields.
         */
        fun newInstance(jieFilter: PFilter,isOnline: Boolean): PledgeKindFragment {
            val pledgeProgressFragment = PledgeKindFragment()
            val infoBundle = Bundle()
            infoBundle.putSerializable("jieFilter", jieFilter)
            infoBundle.putBoolean("isOnline", isOnline)
            pledgeProgressFragment.arguments = infoBundle
            return pledgeProgressFragment
        }

    }

    /**
     * Returning true registers the fragment for EventBus, so refresh receives
     * PledgeOrderStateChange events.
     */
    override fun onNeedEventbus(): Boolean {
        return true
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_pledge_kind
    }

    /**
     * Reads the arguments, sets up the tag row (if any) and the order adapter, then starts loading
     * only in filter mode.
     */
    override fun onCreatee(savedInstanceState: Bundle?) {
        tabType = arguments?.getString("tabType")
        mIsOnline=arguments?.getBoolean("isOnline")?:false

        // Appends tabType to TAG, which getNetData passes to RxManager.getInstance().clear. In
        // Kotlin a null tabType is appended as the text "null".
        TAG += tabType

        // The tag row exists only in tab mode. Otherwise it is hidden and tagAdapter stays
        // uninitialised, so the tag paths below all check tabType first.
        if (!TextUtils.isEmpty(tabType)) {
            recycle_view_tag.visibility = View.VISIBLE
            // A tag tap marks it checked, remembers its index, copies its code and type into
            // status and type, then triggers a refresh that reloads the orders for that status.
            tagAdapter = DealTagAdapter(mContext, R.layout.item_deal_tag, NAdapter.OnItemClickListener { view, item, position ->
                tagAdapter.setCheck(position)
                tabPosition = position
                recycle_view_tag.scrollToPosition(position)

                status = item?.code
                type = item?.type

                refresh_layout.autoRefresh()
                refresh_layout.clear()
            })
            // A horizontal list, so the tags scroll sideways.
            recycle_view_tag.layoutManager = LinearLayoutManager(mContext).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            recycle_view_tag.adapter = tagAdapter

        } else {
            recycle_view_tag.visibility = View.GONE
        }

        // Passes this as the OnOptionListener, so each button on an order row calls one of the
        // overrides below.
        pledgeKindAdapter = PledgeKindAdapter(mContext,mIsOnline ,NAdapter.OnItemClickListener<Pledge> { view, item, position ->
            if(mIsOnline){
                // Online orders reopen the online input screen with false as the first argument.
                // Other orders open PledgeDetailActivity with their bn and type.
                InputOnlineActivity.enter(activity,false, item?.bn?:"",item?.orderType?:"",item?.type?:"")
            }else{
                startActivity(Intent(mContext, PledgeDetailActivity::class.java).putExtra("bn", item.bn).putExtra("type", item.type).putExtra("isOnline", mIsOnline))
            }
        },this)

        refresh_layout.adapter = pledgeKindAdapter
        refresh_layout.setOnRefreshLoadListener(this)

        // The filter is read after the adapter and listener are attached, so autoRefresh reaches
        // onRefresh, which takes the filter branch.
        jieFilter = arguments?.getSerializable("jieFilter") as? PFilter

        if (jieFilter != null) {
            page = 1
            refresh_layout.autoRefresh()
        }
    }

    /**
     * In tab mode, chains the tag request into the list request. The list is fetched only after
     * the tags arrive, and its status is taken from the tag at tabPosition. This request does not
     * send queryStr. Outside tab mode it does nothing.
     */
    public override fun getNetData() {
        page = 1

        //按tabType先获取标签，再获取对应状态的订单列表
        if (!TextUtils.isEmpty(tabType)) {
            // Clears the work held under this fragment's TAG key before a new chain starts.
            RxManager.getInstance().clear(TAG)

            val request =  if(mIsOnline){
                //在线进件类型
                Requestt.request(Api.getDefaultService().onlineMortgageOrderStatus(tabType))
            }else{
                //非在线进件类型
                Requestt.request(Api.getDefaultService().getMortgageOrderStatus(tabType))
            }

            // Inside flatMap, the tags are applied to the adapter, the selected tag's code and
            // type are stored, and the list Observable is returned. PledgeNetDataObserver then
            // receives the list.
            request.flatMap { d ->
                tagAdapter.replaceData(d)

                status = d[tabPosition].code
                type = d[tabPosition].type

                tagAdapter.setCheck(tabPosition)
                recycle_view_tag.scrollToPosition(tabPosition)

                Requestt.request(Api.getDefaultService().getMortgageList(BodyCreater.getInstance()
                        .put("status", status)
                        .put("page", page)
                        .put("size", size)
                        .put("orderType", "02")
                        .put("isOnlineHandle",if(mIsOnline){"1"}else{"0"})
                        .create()))
            }.subscribe(PledgeNetDataObserver(this))
        }
    }

    /**
     * Load-more uses the same request builders as refresh, with whatever page currently holds.
     */
    override fun onLoadMore() {
        if (jieFilter == null) {
            getMortgageList()
        } else {
            getMortgageFilterList()
        }
    }

    /**
     * Restarts at page 1. Tab or search mode reloads both the tags and the list, as two separate
     * requests. Filter mode reloads only the filtered list.
     */
    override fun onRefresh() {
        page = 1

        if (jieFilter == null) {
            getTagList()
            getMortgageList()
        } else {
            getMortgageFilterList()
        }
    }

    /**
     * Same status endpoint choice as getNetData, but the tags go to PledgeTagListObserver instead
     * of being chained.
     */
    private fun getTagList() {
        if (!TextUtils.isEmpty(tabType)) {

            val request =  if(mIsOnline){
                //在线进件类型
                Requestt.request(Api.getDefaultService().onlineMortgageOrderStatus(tabType))
            }else{
                //非在线进件类型
                Requestt.request(Api.getDefaultService().getMortgageOrderStatus(tabType))
            }

            request.subscribe(PledgeTagListObserver(this))
        }
    }

    /**
     * Loading type 1 marks a first page, which onEndLoading uses to finish the pull-to-refresh.
     * Any other page passes -1. For example, page 3 gives -1.
     */
    private fun getMortgageList() {
        Requestt.request(Api.getDefaultService().getMortgageList(BodyCreater.getInstance()
                .put("status", status)
                .put("page", page)
                .put("size", size)
                .put("orderType", "02")
                .put("queryStr", queryStr ?: "")
                .put("isOnlineHandle",if(mIsOnline){"1"}else{"0"})
                .create())).subscribe(PledgeMortgageListObserver(this, if (page == 1) 1 else -1))
    }

    /**
     * Takes status from the filter instead of the selected tag. Every missing filter field is sent
     * as "".
     */
    private fun getMortgageFilterList() {
        Requestt.request(Api.getDefaultService().getMortgageList(BodyCreater.getInstance()
                .put("page", page)
                .put("size", size)
                .put("orderType", "02")
                .put("queryStr", queryStr ?: "")
                .put("dataFrom", jieFilter?.dataFrom ?: "")
                .put("mortgageHolder", jieFilter?.mortgageHolder ?: "")
                .put("funder", jieFilter?.funder ?: "")
                .put("affiliatedCompany", jieFilter?.affiliatedCompany ?: "")
                .put("guessCity", jieFilter?.guessCity ?: "")
                .put("startDispatchDate", jieFilter?.startDispatchDate ?: "")
                .put("endDispatchDate", jieFilter?.endDispatchDate ?: "")
                .put("startCompleteTime", jieFilter?.startCompleteTime ?: "")
                .put("endCompleteTime", jieFilter?.endCompleteTime ?: "")
                .put("sendWay", jieFilter?.sendWay ?: "")
                .put("cardProvince", jieFilter?.cardProvince ?: "")
                .put("cardCity", jieFilter?.cardCity ?: "")
                .put("status", jieFilter?.status ?: "")
                .put("current", jieFilter?.current ?: "")
                .put("isOnlineHandle",if(mIsOnline){"1"}else{"0"})
                .create())).subscribe(PledgeMortgageFilterObserver(this, if (page == 1) 1 else -1))
    }

    /**
     * Starts a search over all statuses. The status is blanked and the filter dropped, so the
     * refresh takes the tag and status path with the new query.
     */
    fun setQueryStr(queryStr: String?) {
        this.queryStr = queryStr

        this.status = ""

        jieFilter = null

        refresh_layout.autoRefresh()
    }

    /**
     * 提交订单
     */
    override fun onCheckIn(item: Pledge) {
        startActivity(Intent(mContext, PledgeCheckInActivity::class.java).putExtra("pledge", item))
    }

    /**
     * Replaces the primary clip with an empty plain-text clip. It does nothing when there is no
     * activity or no clipboard service.
     */
    private fun clearClipboard() {
        val manager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val data = ClipData.newPlainText("", "")
        manager?.setPrimaryClip(data)
    }

    /**
     * 录入服务费，成功后执行回调
     */
    private fun updateServiceFee(bn: String, serviceFee: String, remark: String, func: () -> Unit) {
        // Sends the fee and reason for order bn. func is handed to UpdateServiceFeeObserver, not
        // called here.
        Requestt.requestHttpResult(Api.getDefaultService().enterServiceFee(BodyCreater.getInstance()
                .put("bn", bn)
                .put("serviceFee", serviceFee)
                .put("modifyReason", remark)
                .create()))
                .subscribe(UpdateServiceFeeObserver(this, func))
    }

    /**
     * 受理上传弹窗点击确定
     */
    override fun onAcceptUp(item: Pledge) {
        // Stored so onActivityResult (request code 10010) can open the accept-upload screen after
        // the fee is confirmed.
        currentPledge = item
        // A missing serviceFeeApproval becomes -1, which never equals 0. A null isEnterServiceFee
        // makes isShow false. Either way an online order skips the confirmation.
        isNeedConfirmServiceFee(item?.bn?:"",item?.status,item?.isEnterServiceFee==0,item?.orderTypeName?:"抵押",item?.serviceFeeApproval?:-1,item?.serviceFee,10010){
            startActivity(Intent(mContext, PledgeAcceptUpActivity::class.java).putExtra("pledge", item))
        }
    }

    //判断是否需要确认服务费
    private fun isNeedConfirmServiceFee(bn:String,status:String?,isShow:Boolean,orderTypeName:String,serviceFeeApproval:Int,serviceFee:String?,requestCode:Int,  func: ()->Unit){

        //在线进件 确认受理时且服务费审批结果===待审批之外的状态为不需要  否则多一步需要确认服务费
        //非在线进件状态为  已提交的进件单  确认受理时需要

        if(((mIsOnline&&status == "12"&&serviceFeeApproval == 0)||(!mIsOnline&&status == "06"))&&isShow){
            //需要先确认服务费
            ConfirmServiceFeeAct.enter(this,bn,orderTypeName,serviceFee,requestCode)
        }else{
            func()
        }
    }

    /**
     * 补录车辆上传点击确定
     */
    override fun onCarRegisterReplenishUp(item: Pledge) {
        // Opens the replenish screen directly, with no fee check.
        startActivity(Intent(mContext, CarRegisterReplenishUpActivity::class.java).putExtra("pledge", item))
    }

    /**
     * 车辆机动车登记上传弹窗点击确定
     */
    override fun onCarRegisterUp(item: Pledge) {
        // Kept for onActivityResult, request code 10011.
        currentPledge = item

        // Same fee rule as onAcceptUp, with request code 10011 and the vehicle registration upload
        // screen.
        isNeedConfirmServiceFee(item?.bn?:"",item?.status,item?.isEnterServiceFee==0,item?.orderTypeName?:"抵押",item?.serviceFeeApproval?:-1,item?.serviceFee,10011){
            startActivity(Intent(mContext, CarRegisterUpActivity::class.java).putExtra("pledge", item))
        }
    }

    /**
     * 查看到商城
     */
    override fun onMail(item: Pledge) {
        startActivity(Intent(mContext, PledgeMallActivity::class.java).putExtra("pledge", item))
    }

    /**
     * 查看进度
     */
    override fun onProgress(item: Pledge) {
        startActivity(Intent(mContext, PledgeProgressActivity::class.java).putExtra("pledge", item))
    }

    /**
     * 拨打电话
     */
    override fun onCallPhone(phone: String) {
        // ACTION_DIAL only fills in the dialer. The user still places the call.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    /**
     * 签收
     *
     * 车务系统订单先查询材料信息，否则弹出备注签收弹窗
     */
    override fun onSign(item: Pledge) {
        // Car-service orders need the material list before signing. If the query fails, the server
        // message is shown; an empty list falls back to the remark dialog.
        if (item?.isCheWuSys() == true) {
            // PledgeSignObserver receives the item so it can continue with the material or remark
            // dialog.
            Requestt.requestHttpResult(Api.getDefaultService().queryMaterielInfoList(item?.bn)).subscribe(PledgeSignObserver(this, item))
        } else {
            popSignRemarkDialog(item?.bn ?: "")
        }
    }

    /**
     * Returns false at the first unchecked item. An empty list gives true.
     */
    private fun isAllSelected(datas: List<MaterialInfo>): Boolean {
        datas.forEach {
            if (it.checked.not()) return false
        }
        return true
    }

    //签收的弹窗信息
    internal fun popSignMaterialInfoDialog(bn: String, datas: List<MaterialInfo>) {
        val newSignDialog = NewSignDialog(activity!!, datas)
        newSignDialog.setPositiveOnClickListener { di, i ->

            when {
                newSignDialog.checkedDatas.isNotEmpty() -> doSign(1, bn, "", newSignDialog.allDatas)
                else -> ToastUtils.show("请选择资方对应影像件")
            }

        }.show()
    }

    /**
     * Positive signs with pickStatus 1, even with an empty remark. Negative sends pickStatus -1
     * and requires a remark first.
     */
    internal fun popSignRemarkDialog(bn: String) {
        val signDialog = SignDialog(activity!!)
        signDialog.setSureText("确定")
            .setCancelText("取消")
            .setPositiveOnClickListener { di, i ->
                doSign(1, bn, signDialog.remark)
            }
            .setNegativeOnClickListener { di, i ->
                if (TextUtils.isEmpty(signDialog.remark)) {
                    ToastUtils.show("请输入备注")
                    // Returns before doSign and before dismissing, so nothing is sent.
                    return@setNegativeOnClickListener
                }
                doSign(-1, bn, signDialog.remark)
                di.dismiss()
            }
            .show()
    }

    /**
     * 签收请求
     */
    fun doSign(pickStatus: Int, bn: String, remark: String, datas: List<MaterialInfo>) {
        Requestt.requestHttpResult(Api.getDefaultService().appLogisticConfirm3(BodyCreater.getInstance()
                .put("bn", bn)
                .put("pickStatus", pickStatus.toString())
                .put("remark", remark)
                .put("materielInfoList", datas)
                .create()))
                .subscribe(PledgeDoSignObserver1(this, pickStatus))
    }

    /**
     * 签收请求
     */
    fun doSign(pickStatus: Int, bn: String, remark: String) {
        Requestt.requestHttpResult(Api.getDefaultService().appLogisticConfirm3(BodyCreater.getInstance()
                .put("bn", bn)
                .put("pickStatus", pickStatus.toString())
                .put("remark", remark)
                .create()))
                .subscribe(PledgeDoSignObserver2(this, pickStatus))
    }

    /**
     * 回单
     */
    override fun onOrderBack(item: Pledge) {
        PledgeFinanceMallActivity.enter(activity!!, item)
    }

    /**
     * 订单列表显示的查看服务费
     */
    override fun onRegionCode(item: Pledge) {
        // Only approval values 2 and 3 open the dialog. Any other value, including null, does
        // nothing.
        if (item?.serviceFeeApproval == 2 || item?.serviceFeeApproval == 3)
        //查看已审核的服务费
            PledgeRegionCodeDialog(item, requireActivity()).show()
    }

    /**
     * 去交款
     */
    override fun onPayGo(item: Pledge) {
        // Both payment actions make the same getPayH5 request. Only the observer differs, and it
        // carries the order.
        Requestt.request(Api.getDefaultService().getPayH5())
                .subscribe(PledgePayGoObserver(this, item))
    }

    /**
     * 缴费记录
     */
    override fun onPayRecord(item: Pledge) {
        Requestt.request(Api.getDefaultService().getPayH5())
                .subscribe(PledgePayRecordObserver(this, item))
    }

    /**
     * 电子签
     */
    override fun onElectronicSign(item: Pledge) {
        Requestt.requestHttpResult(Api.getDefaultService().electronicSign(item?.bn))
                .subscribe(PledgeElectronicSignObserver(this))
    }

    /**
     * 备注
     */
    override fun onRemark(item: Pledge) {
        // Requests up to 200 remarks for the order and hands them to PledgeRemarkObserver with the
        // item.
        Requestt.request(Api.getDefaultService().queryOrderRemark(BodyCreater.getInstance()
                .put("bn", item?.bn ?: "")
                .put("size",200)
                .create()))
                .subscribe(PledgeRemarkObserver(this, item))
    }

    /**
     * Saves one remark for bn. The result goes to SaveRemarkObserver.
     */
    internal fun saveRemark(bn: String, remark: String) {
        Requestt.requestHttpResult(Api.getDefaultService().saveOrderRemark(BodyCreater.getInstance()
                .put("bn", bn)
                .put("remark", remark)
                .create()))
                .subscribe(SaveRemarkObserver(this))
    }

    /**
     * 结果录入
     */
    override fun onResultCheckIn(item: Pledge) {
        // Non-null asserts: a detached fragment or a null item throws here. The same holds for
        // onConfirmFiles.
        PledgeResultCheckInActivity.enter(activity!!, item!!)
    }

    /**
     * 确认资料
     */
    override fun onConfirmFiles(item: Pledge) {
        PledgeConfirmFilesActivity.enter(activity!!, item!!)
    }

    /**
     * 转单
     */
    override fun onTransferOrder(item: Pledge) {
        // The target user code and remark are read from the dialog only when positive is tapped.
        val transferDialog = TransferDialog(this, requireActivity())

        transferDialog.setPositiveOnClickListener { di, i ->
            val remarkStr = transferDialog.getRemarkStr()

            Requestt.requestHttpResult(Api.getDefaultService().orderTransfer(BodyCreater.getInstance()
                    .put("bn", item?.bn)
                    .put("to", transferDialog.userCode)
                    .put("remark", remarkStr)
                    .create())).subscribe(TransferOrderSuccessObserver(this@PledgeKindFragment))

        }.show()
    }

    /**
     * 转单记录
     */
    override fun onTransferOrderRcd(item: Pledge) {
        // A null bn is sent as "".
        Requestt.request(Api.getDefaultService().orderTransferLog(item?.bn
                ?: ""))
                .subscribe(TransferOrderRcdObserver(this, item))
    }

    /**
     * 回单
     */
    override fun onBackOrder(item: Pledge) {
        val backDialog = PledgeBackOrderDialog(requireActivity())

        backDialog.setPositiveOnClickListener { di, i ->
            val remarkStr = backDialog.remarkStr

            Requestt.requestHttpResult(Api.getDefaultService().orderTransferBack(BodyCreater.getInstance()
                    .put("bn", item?.bn)
                    .put("remark", remarkStr)
                    .create())).subscribe(PledgeBackOrderObserver(this@PledgeKindFragment))
        }.show()
    }

    /**
     * 机动车登记证书上传结果
     */
    override fun onUploadResult(item: Pledge) {
        // Keeps only annexes whose fileType is "DY_CLBZZS". A null annex list becomes an empty
        // ArrayList, so the upload result screen always receives a list.
        val annexs = (item.orderAnnexs?.filterTo(ArrayList()) {
            return@filterTo it.fileType == "DY_CLBZZS"
        } ?: ArrayList<Annex.Items>())
        OnlineUploadResultActivity.enter(activity, item.bn, item.orderType, annexs)
    }

    /**
     * 继续填写
     */
    override fun onInput(item: Pledge) {
        // Kept for onActivityResult, request code 10013.
        currentPledge = item

        // Unlike the other fee checks, serviceFeeApproval and the other fields are read from item
        // without null defaults.
        isNeedConfirmServiceFee(item.bn?:"",item.status,item.isEnterServiceFee==0,item.orderTypeName?:"抵押",item.serviceFeeApproval,item.serviceFee,10013){
            InputOnlineActivity.enter(activity, true, item.bn, item.orderType, item.type)
        }
    }

    /**
     * 编辑
     */
    override fun onEdit(item: Pledge) {
        // Edit and re-input open the same online input screen in editable mode (true) as onInput,
        // with no fee check.
        InputOnlineActivity.enter(activity, true, item.bn, item.orderType, item.type)
    }

    /**
     * 重新填写
     */
    override fun onReInput(item: Pledge) {
        InputOnlineActivity.enter(activity, true, item.bn, item.orderType, item.type)
    }

    /**
     * 待寄送
     */
    override fun onWaitSend(item: Pledge) {
        // hasSend "1" means the order was already sent, so its first logistics record is shown.
        // Otherwise a dialog asks for pickup details.
        if (item.hasSend=="1") {
            val loanInfo = item.loanInfo
            val logistic = item.orderLogistic

            // Needs at least one logistics record and a non-null loanInfo. Otherwise a "no data"
            // toast is shown.
            if (logistic != null && logistic.isNotEmpty() && loanInfo != null) {
                val firstLogistic = item.orderLogistic[0]
                // Maps each file item code to a material name and joins them with commas. Unknown
                // codes appear as the raw code. For example, codes 11 and 99 give "身份证正反面,99".
                val kinds = firstLogistic.fileItem.joinToString(",") {
                    return@joinToString when (it.itemCode) {
                        "11" -> "身份证正反面"
                        "13" -> "借款合同"
                        "14" -> "户口簿"
                        "15" -> "结婚证"
                        "17" -> "车辆登记证书"
                        "18" -> "委托贷款申请书"
                        "19" -> "信息采集表(微企贷)"
                        "20" -> "合伙企业营业执照等（微企贷）"
                        "34" -> "微企贷公证保函"
                        "35" -> "法院查控状态授权及保证"
                        else -> "${it.itemCode}"
                    }
                }

                // The dialog shows this plain string. A missing send remark is shown as blank.
                val str = "寄送时间：    ${DateUtils.LongToString(firstLogistic.appendDate)}\n" +
                        "快递单号：    ${firstLogistic.logisticNo}\n" +
                        "收件人姓名：${firstLogistic.receiverName}\n" +
                        "寄出人：        ${firstLogistic.senderName}\n" +
                        "已寄出材料：$kinds\n" +
                        "寄出备注：    ${firstLogistic.sendRemark ?: ""}"

                val spannableString = SpannableString("寄送时间：    ${DateUtils.LongToString(firstLogistic.appendDate)}\n")
                val foregroundColorSpan = ForegroundColorSpan(resources.getColor(R.color.color333))
                spannableString.setSpan(foregroundColorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                SpannableStringBuilder().append(spannableString.toString(), 0, 4)

                // An empty cancel text is passed, so the dialog is used as a notice.
                ConfirmDialog(activity, "寄送信息", str).setMsgGravity(Gravity.NO_GRAVITY).setCancelText("").show()
            } else {
                ToastUtils.show("暂无数据")
            }

        } else {
            val waitSendDialog = WaitSendDialog(item, this, requireActivity())

            // getContent is read as name, mobile and address, in that order, for list[0] to
            // list[2].
            waitSendDialog.setPositiveOnClickListener { di, i ->
                val list = waitSendDialog.getContent()

                Requestt.requestHttpResult(Api.getDefaultService().enterSendInfo(BodyCreater.getInstance()
                        .put("bn", item.bn)
                        .put("dealerFetchName", list[0])
                        .put("dealerFetchMobile", list[1])
                        .put("dealerFetchAddress", list[2])
                        .put("operateType","submit")
                        .create())).subscribe(WaitSendObserver(this@PledgeKindFragment, waitSendDialog))

            }.show()

        }

    }

    /**
     * Fills the three form cells from the chosen agent. A null address becomes "", and any other
     * address is trimmed.
     */
    internal fun selectAgent(cell_name: FormItemCell, cell_mobile: FormItemCell, cell_addr: FormItemCell) {
        OptionPicker(mContext)
                .setItems(agentByUserCode)
                .setOnOptionSelectListener { option1, position ->
                    val bean = option1 as AgentBean

                    cell_name.value(bean.name)

                    cell_mobile.value(bean.mobile)

                    cell_addr.value(bean.address?.trim() ?: "")
                }
                .show()
    }

    /**
     * Fetches agents for the logged-in user only when the cache is empty, and SelectAgentObserver
     * receives func. Otherwise func runs at once with an empty list. selectAgent reads
     * agentByUserCode directly.
     */
    internal fun selectAgentFunc( func: (List<AgentBean>) -> Unit){
        if (agentByUserCode.isEmpty()) {
            // Casts the stored "USER" object. A missing or different object throws here.
            val user = SharePrefUtil.getObj("USER") as User
            Requestt.request(Api.getDefaultService().agentByUserCode(user.userCode)).subscribe(SelectAgentObserver(this, func))
        } else {
            func(listOf<AgentBean>())
        }
    }

    /**
     * Agent cache used as the picker items. It starts empty, which triggers the fetch in
     * selectAgentFunc.
     */
    var agentByUserCode = arrayListOf<AgentBean>()

    /**
     * Only RESULT_OK results act. Code 100 just refreshes. Codes 10010, 10011 and 10013 are the
     * fee confirmations started by isNeedConfirmServiceFee: each refreshes the list and then opens
     * the screen that was waiting, using currentPledge.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {

                when (requestCode) {
                    100 -> refresh_layout.autoRefresh()

                    10010->{
                        refresh_layout.autoRefresh()
                        //跳转到受理上传界面
                        startActivity(Intent(mContext, PledgeAcceptUpActivity::class.java).putExtra("pledge", currentPledge))
                    }
                    10011->{
                        refresh_layout.autoRefresh()
                        //跳转到车辆机动车登记上传界面
                        startActivity(Intent(mContext, CarRegisterUpActivity::class.java).putExtra("pledge", currentPledge))
                    }
                    // currentPledge is asserted non-null here. onInput sets it before requesting
                    // this code.
                    10013->{
                        refresh_layout.autoRefresh()
                        //跳转到在线进件录入界面
                        InputOnlineActivity.enter(activity, true, currentPledge!!.bn, currentPledge!!.orderType, currentPledge!!.type)
                    }
                }
            }
        }
    }

    /**
     * Any order state change posted on EventBus reloads the list on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(e: TrafficEvent.PledgeOrderStateChange) {
        refresh_layout.autoRefresh()
    }

    /**
     * Loading type 1 (a first-page load) ends the pull-to-refresh indicator. Other types only run
     * the base handling.
     */
    public override fun onEndLoading(loadingType: Int, error: String?) {
        super.onEndLoading(loadingType, error)

        if (loadingType == 1) {
            refresh_layout.finishRefresh()
        }
    }

}
