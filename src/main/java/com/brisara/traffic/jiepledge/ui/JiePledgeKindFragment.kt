/*
 * Shows one page-by-page list of orders, loaded either by status tag or by a PFilter, and turns
 * the adapter's row actions into screens, dialogs or server requests. The fields page, status,
 * type, queryStr, jieFilter, mOrderType and mIsOnline together decide each list request body, so
 * any path that changes one of them normally also calls refresh_layout.autoRefresh(). Request
 * results go to observer classes that receive this fragment and call back into its internal
 * members. currentJiePledge carries the tapped row across the service-fee confirmation round trip
 * that ends in onActivityResult. onCreatee must build both adapters and read the arguments before
 * any load runs.
 */
package com.brisara.traffic.jiepledge.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.hjq.toast.ToastUtils
import com.brisara.basic.adapter.NAdapter
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxManager
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.CommonUtils
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.ConfirmDialog
import com.brisara.basic.view.OptionPicker
import com.brisara.basic.view.RefreshLayout
import com.brisara.basic.view.SaveConfirmDialog
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.ui.InputOnlineActivity
import com.brisara.traffic.jiepledge.OrderStatusUtil
import com.brisara.traffic.jiepledge.adapter.DealTagAdapter
import com.brisara.traffic.jiepledge.adapter.JiePledgeKindAdapter
import com.brisara.traffic.jiepledge.bean.AgentBean
import com.brisara.traffic.jiepledge.bean.DealTag
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.jiepledge.bean.PFilter
import com.brisara.traffic.main.bean.Record
import com.brisara.traffic.jiepledge.view.FormItemCell
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.Annex
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.main.ui.MainActivity
import com.brisara.traffic.online.OnlineUploadResultActivity
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.pledge.ui.CarRegisterReplenishUpActivity
import com.brisara.traffic.pledge.ui.ConfirmServiceFeeAct
import com.brisara.traffic.util.tools.DateUtils

import io.reactivex.ObservableSource

import java.io.Serializable
import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_pledge_kind.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts both as the refresh/load listener of refresh_layout and as the option listener of
 * JiePledgeKindAdapter, so every row button ends in one of the override methods below.
 */
class JiePledgeKindFragment : BaseFragment(), RefreshLayout.OnRefreshLoadListener, JiePledgeKindAdapter.OnOptionListener {

    private lateinit var jiePledgeKindAdapter: JiePledgeKindAdapter
    /**
     * Index of the selected status tag; it is kept across refreshes and getNetData selects the
     * same index again after reloading the tags.
     */
    var tabPosition = 0
    /**
     * Page number sent to the server; page 1 marks a first load, and the observers get loadingType
     * 1 for it.
     */
    internal var page = 1
    /**
     * Rows per request.
     */
    private val size = 10
    /**
     * Status code of the selected DealTag, sent as "status" in tag mode; setQueryStr resets it to
     * an empty string.
     */
    private var status: String? = null
    private var type: String? = ""
    internal lateinit var tagAdapter: DealTagAdapter
    /**
     * Search text; only getJieList sends it, so it has no effect while jieFilter is set.
     */
    private var queryStr: String? = null
    /**
     * When non-null, the fragment is in filter mode and every load goes through getFilterJieList
     * instead of the tag-based list.
     */
    private var jieFilter: PFilter? = null
    private var tabType: String? = null
    /**
     * Only getFilterJieList sends this value; the tag-mode requests always send "01".
     */
    var mOrderType = "01" //订单类型默认是解押单
    /**
     * Chooses the online status endpoint and sends isOnlineHandle "1" instead of "0" in every list
     * request.
     */
    private var mIsOnline = false
    /**
     * Row saved by onResultUp or onInput so that onActivityResult can continue with it after
     * ConfirmServiceFeeAct returns.
     */
    private var currentJiePledge: JiePledge? = null

    override fun onCreatee(savedInstanceState: Bundle?) {
        // tabType is only set by the tabType factory, so a fragment built from a PFilter has no
        // tag strip and getNetData does nothing for it.
        tabType = arguments?.getString("tabType")
        mIsOnline = arguments?.getBoolean("isOnline") ?: false
        // Appends tabType to TAG, so each tab's instance uses its own key when getNetData passes
        // TAG to RxManager.clear.
        TAG += tabType
        if (!TextUtils.isEmpty(tabType)) {
            recycle_view_tag.visibility = View.VISIBLE

            // A tag click selects and scrolls to that tag, takes its code and type as the new
            // filter, then asks refresh_layout, whose listener is this fragment, to reload.
            tagAdapter = DealTagAdapter(mContext, R.layout.item_deal_tag, NAdapter.OnItemClickListener { view, item, position ->
                tagAdapter.setCheck(position)
                tabPosition = position
                recycle_view_tag.scrollToPosition(position)
                status = item?.code
                type = item?.type
                refresh_layout.autoRefresh()//初始化数据并自动下拉刷新
                refresh_layout.clear()

            })
            //设置设配器的点击事件，
            val linearLayoutManager = LinearLayoutManager(mContext)
            // Tags are laid out in one horizontal row.
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recycle_view_tag.layoutManager = linearLayoutManager
            recycle_view_tag.adapter = tagAdapter
        } else {
            recycle_view_tag.visibility = View.GONE
        }

        // In online mode a row tap opens InputOnlineActivity read-only (false), with empty strings
        // for missing fields; otherwise the detail screen needs a non-null item because of item!!.
        jiePledgeKindAdapter = JiePledgeKindAdapter(mContext, mIsOnline, NAdapter.OnItemClickListener<JiePledge> { view, item, position ->
            if (mIsOnline) {
                InputOnlineActivity.enter(
                    activity,
                    false,
                    item?.bn ?: "",
                    item?.orderType ?: "",
                    item?.type ?: ""
                )
            } else {
                startActivity(Intent(mContext, JiePledgeDetailActivity::class.java)
                    .putExtra("bn", item!!.bn)
                    .putExtra("type", item.type))
            }
        }, this)
        refresh_layout.adapter = jiePledgeKindAdapter
        refresh_layout.setOnRefreshLoadListener(this)
        // The is-check yields null both when the argument is missing and when it holds another
        // type, which leaves the fragment in tag mode.
        jieFilter = if (arguments?.getSerializable("jieFilter") is PFilter) {
            arguments?.getSerializable("jieFilter") as PFilter
        } else null
        if (jieFilter != null) {
            page = 1
            // Maps the filter's mType to an order type code; for example mType 2 gives "02", 0
            // gives an empty code and any value outside 0..3 falls back to "01".
            mOrderType = when (jieFilter!!.mType) {
                0 -> ""
                1 -> "01"
                2 -> "02"
                3 -> "03"
                else -> "01"
            }
            // Filter mode has no tag request to start it, so the first list load is triggered
            // here.
            refresh_layout.autoRefresh()
        }
    }

    /**
     * Reloads page 1 as a chain: first the tag list, then, inside flatMap, the order list for the
     * tag at tabPosition, so the list never runs with a stale status.
     */
    public override fun getNetData() {
        page = 1
        if (!TextUtils.isEmpty(tabType)) {
            // Passes this fragment's TAG to RxManager.clear before a new chain starts.
            RxManager.getInstance().clear(TAG)
            val request = if (mIsOnline) Requestt.request(Api.getDefaultService().onlineOrderStatus(tabType)) else Requestt.request(Api.getDefaultService().getOrderStatus(tabType))
            request.flatMap(io.reactivex.functions.Function<List<DealTag>, ObservableSource<Record<JiePledge>>> { dealTags ->
                tagAdapter.replaceData(dealTags)
                // tabPosition must be a valid index into the returned tags, otherwise this lookup
                // throws inside the chain.
                status = dealTags[tabPosition].code
                type = dealTags[tabPosition].type
                tagAdapter.setCheck(tabPosition)
                recycle_view_tag.scrollToPosition(tabPosition)
                // Unlike getJieList, this request sends no queryStr.
                Requestt.request(Api.getDefaultService().getJieList(
                    BodyCreater.getInstance()
                        .put("status", status)
                        .put("page", page)
                        .put("type", type)
                        .put("orderType", "01")//默认传一个默认值
                        .put("size", size)
                        .put("isOnlineHandle", if (mIsOnline) "1" else "0")
                        .create()))
            }).subscribe(NetDataObserver(this))
        }
    }

    /**
     * Load-more reuses the request of the current mode with the current page value.
     */
    override fun onLoadMore() {
        if (jieFilter == null) {
            getJieList()
        } else
            getFilterJieList()
    }

    /**
     * A pull-to-refresh in tag mode runs the tag request and the page-1 list request side by side
     * rather than chained as in getNetData.
     */
    override fun onRefresh() {
        page = 1
        if (jieFilter == null) {
            getTagList()
            getJieList()
        } else getFilterJieList()
        (activity as? MainActivity)?.modifyMobileNotice()
    }

    /**
     * Reloads only the tags, choosing the online or offline status endpoint; it does nothing
     * without a tabType.
     */
    private fun getTagList() {
        if (!TextUtils.isEmpty(tabType)) {
            (if (mIsOnline) Requestt.request(Api.getDefaultService().onlineOrderStatus(tabType)) else Requestt.request(
                Api.getDefaultService().getOrderStatus(tabType))).subscribe(DealTagObserver(this))
        }
    }

    /**
     * The observer gets 1 when page is 1 and -1 otherwise, and onEndLoading finishes the refresh
     * animation only for 1.
     */
    private fun getJieList() {
        Requestt.request(Api.getDefaultService().getJieList(
            BodyCreater.getInstance()
                .put("status", status)
                .put("type", type)
                .put("page", page)
                .put("size", size)
                .put("orderType", "01")//默认传一个默认值
                .put("queryStr", queryStr ?: "")
                .put("isOnlineHandle", if (mIsOnline) "1" else "0")
                .create()))
            .subscribe(GetJieListObserver(this, if (page == 1) 1 else -1))
    }

    /**
     * Filter-mode query: every PFilter field is sent, with an empty string for each missing one,
     * plus mOrderType from onCreatee.
     */
    private fun getFilterJieList() {
        Requestt.request(Api.getDefaultService().getJieList(
            BodyCreater.getInstance()
                .put("type", type)
                .put("page", page)
                .put("size", size)
                .put("dataFrom", jieFilter?.dataFrom ?: "")
                .put("mortgageHolder", jieFilter?.mortgageHolder ?: "")
                .put("funder", jieFilter?.funder ?: "")
                .put("affiliatedCompany", jieFilter?.affiliatedCompany ?: "")
                .put("guessCity", jieFilter?.guessCity ?: "")
                .put("startSettleDate", jieFilter?.startSettleDate ?: "")
                .put("endSettleDate", jieFilter?.endSettleDate ?: "")
                .put("settleType", jieFilter?.settleType ?: "")
                .put("orderType", mOrderType)
                .put("status", jieFilter?.status ?: "")
                .put("current", jieFilter?.current ?: "")
                .put("modifyMobile", jieFilter?.modifyMobile ?: "")
                .put("isOnlineHandle", if (mIsOnline) "1" else "0")
                .create()))
            .subscribe(GetFilterJieListObserver(this, if (page == 1) 1 else -1))
    }

    /**
     * Starting a search leaves filter mode for good and clears the status code, so the next loads
     * send the search text with an empty status.
     */
    fun setQueryStr(queryStr: String?) {
        this.queryStr = queryStr
        status = ""
        jieFilter = null
        refresh_layout.autoRefresh()
    }

    //部分签收
    override fun onSigninPart(jiePledge: JiePledge) {
        // OrderStatusUtil.sToMultiPs decides whether the dialog offers its save action and labels
        // the cancel button with the save text.
        val isS = OrderStatusUtil.sToMultiPs(jiePledge)
        // Partial signing passes isMultiSignFor 1; the save action maps to operType 1 (save only)
        // and confirm to operType 0 (submit).
        SaveConfirmDialog(mContext)
            .isMust(false)
            .setDesc("部分签收", "请说明需补件材料，备注原因", "签收备注")
            .setSave(isS)
            .setCancelText(if (isS) "保存" else "取消")
            .setSaveListener { remark: String -> signFor(jiePledge, 1, 1, remark) }
            .setConfirmListener { remark: String -> signFor(jiePledge, 0, 1, remark) }.show()
    }

    /**
     * Replaces the primary clip with an empty plain-text clip; nothing happens if there is no
     * activity.
     */
    internal fun clearClipboard() {
        val cmb = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val cip = ClipData.newPlainText("", "")
        cmb?.primaryClip = cip
    }

    /**
     * The dialog takes five sixths of the screen width, for example 1080 px gives 900 px, and can
     * only be closed by its buttons.
     */
    private fun showServiceFeeDialog(bn: String, feeTitle: String, serviceFee: String, func: () -> Unit) {
        ServiceFeeDialog(feeTitle, serviceFee, this, requireActivity()).run {
            setDialogWidth((CommonUtils.getScreenWith() * 5 / 6f).toInt())
            setCancelable(false)
            // After the fee update succeeds, JieOrderStateChange is posted, which this fragment
            // also receives through refresh(), and then the caller's func runs.
            setPositiveOnClickListener(DialogInterface.OnClickListener { _, which ->
                updateServiceFee(bn, "${getServiceFee()}", getRemarkStr(), func = {
                    EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                    func()
                })
            })
            show()
        }
    }

    /**
     * Sends the fee under the order's bn and the remark as modifyReason; UpdateServiceFeeObserver
     * gets func to call on its result.
     */
    private fun updateServiceFee(ba: String, serviceFee: String, remark: String?, func: () -> Unit) {
        Requestt.requestHttpResult(
            Api.getDefaultService().enterServiceFee(
                BodyCreater.getInstance()
                    .put("bn", ba)
                    .put("serviceFee", serviceFee)
                    .put("modifyReason", remark)
                    .create()
            )
        ).subscribe(UpdateServiceFeeObserver(this, func))
    }

    /**
     * Either opens ConfirmServiceFeeAct for a result, leaving the next step to onActivityResult
     * with requestCode, or runs func at once.
     */
    private fun isNeedConfirmServiceFee(
        bn: String,
        status: String?,
        isShow: Boolean,
        orderTypeName: String,
        serviceFeeApproval: Int,
        serviceFee: String?,
        requestCode: Int,
        func: () -> Unit
    ) {
        // && binds tighter than ||, so this reads ((online and status "200" and approval 0) or
        // (offline and status "06")) and isShow; for example an offline row with status "06" and
        // isEnterServiceFee 0 opens the confirmation.
        if ((mIsOnline && (status == "200") && serviceFeeApproval == 0 || !mIsOnline && (status == "06")) && isShow) {
            ConfirmServiceFeeAct.enter(this, bn, orderTypeName, serviceFee, requestCode)
        } else {
            func()
        }
    }

    //结果上传
    override fun onResultUp(jiePledge: JiePledge) {
        // Saved before the check because a confirmation round trip returns through
        // onActivityResult with request code 10012.
        currentJiePledge = jiePledge
        // A null serviceFeeApproval becomes -1, which never matches the online condition that
        // needs 0.
        isNeedConfirmServiceFee(
            jiePledge?.bn ?: "", jiePledge?.status, jiePledge?.isEnterServiceFee == 0,
            jiePledge?.orderTypeName ?: "解押", jiePledge?.serviceFeeApproval ?: -1, jiePledge?.serviceFee,
            10012
        ) {
            // The same launch is repeated in onActivityResult for 10012, so both places must
            // change together.
            startActivity(
                Intent(mContext, JieResultUpActivity2::class.java)
                    .putExtra(
                        "jiePledge",
                        jiePledge as java.io.Serializable?
                    )
            )
        }
    }


    //打电话
    override fun onCallPhone(jiePledge: JiePledge) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        val uri =
            Uri.parse("tel:" + jiePledge?.loanInfo?.customerMobile)
        // The call record is sent to the server right after the dialer opens, with no observer, so
        // its result is ignored.
        val intent = Intent(Intent.ACTION_DIAL, uri)
        startActivity(intent)
        //拨打时后台都要保存
        Requestt.requestJson(
            Api.getDefaultService().orderCallSave(
                BodyCreater.getInstance()
                    .put("bn", jiePledge?.bn)
                    .put("customerName", jiePledge?.loanInfo?.customerName)
                    .put("customerMobile", jiePledge?.loanInfo?.customerMobile)
                    .create()
            )
        ).subscribe()
    }

    //滞后入库
    override fun onCheckInDelay(jiePledge: JiePledge) {
        // Opens the same screen with the same extra as onCheckIn.
        startActivity(
            Intent(mContext, JieCheckInActivity::class.java)
                .putExtra(
                    "jiePledge",
                    jiePledge as java.io.Serializable?
                )
        )
    }

    //入库
    override fun onCheckIn(jiePledge: JiePledge) {
        startActivity(
            Intent(mContext, JieCheckInActivity::class.java)
                .putExtra(
                    "jiePledge",
                    jiePledge as java.io.Serializable?
                )
        )
    }

    //解除登记
    override fun onCheckRegister(jiePledge: JiePledge) {
        startActivity(
            Intent(mContext, JieCheckRegisterActivity::class.java).putExtra(
                "jiePledge",
                jiePledge as java.io.Serializable?
            )
        )
    }

    //进度查询
    override fun onProgress(jiePledge: JiePledge) {
        startActivity(Intent(mContext, JieProgressActivity::class.java).putExtra("jiePledge", jiePledge as Serializable?))
    }

    //电子签认
    override fun onElectronicSign(jiePledge: JiePledge) {
        // Only the order number is sent; ElectronicSignObserver handles the reply.
        Requestt.requestHttpResult(Api.getDefaultService().electronicSign(jiePledge?.bn)).subscribe(
            ElectronicSignObserver(this)
        )
    }

    //地区代码
    override fun onRegionCode(jiePledge: JiePledge) {
        // The approval dialog is shown only for approval values 2 and 3; any other value makes
        // this action do nothing.
        if (jiePledge?.serviceFeeApproval == 2 || jiePledge?.serviceFeeApproval == 3) {
            ServiceFeeApprovalDialog(jiePledge, requireActivity()).show()
        }
    }

    //入库结果上传
    override fun onCheckInResult(jiePledge: JiePledge) {
        // activity!! requires the fragment to be attached when the row button is tapped.
        JieResultCheckInActivity.enter(activity!!, jiePledge)
    }

    //页面list中的备注
    override fun onRemark(jiePledge: JiePledge) {
        // Requests up to 200 remarks in one page and hands them, with the row, to RemarkObserver.
        Requestt.request(
            Api.getDefaultService().queryOrderRemark(
                BodyCreater.getInstance().put("bn", jiePledge?.bn ?: "").put("size", 200)
                    .create()
            )
        )
            .subscribe(RemarkObserver(this, jiePledge))
    }

    //订单转交
    override fun onTransferOrder(pledge: JiePledge) {
        // The receiver comes from the dialog's userCode and is sent as "to", together with the
        // typed remark.
        val transferDialog = TransferOrderDialog(this, requireActivity())
        transferDialog.setPositiveOnClickListener(DialogInterface.OnClickListener { _, which ->
            val str = transferDialog.getRemarkStr()
            Requestt.requestHttpResult(
                Api.getDefaultService().orderTransfer(
                    BodyCreater.getInstance().put("bn", pledge?.bn).put("to", transferDialog.userCode).put(
                        "remark", str
                    ).create()
                )
            ).subscribe(TransferOrderObserver(this))
        }).show()
    }

    //订单转交记录
    override fun onTransferOrderRcd(pledge: JiePledge) {
        Requestt.request(
            Api.getDefaultService().orderTransferLog(
                pledge?.bn ?: ""
            )
        )
            .subscribe(TransferOrderRcdObserver(this, pledge))
    }

    //订单回退
    override fun onBackOrder(pledge: JiePledge) {
        // Sends the order back with the dialog's remark; BackOrderObserver handles the reply.
        val backDialog = BackOrderDialog(requireActivity())
        backDialog.setPositiveOnClickListener(DialogInterface.OnClickListener { _, which ->
            val str = backDialog.remarkStr
            Requestt.requestHttpResult(
                Api.getDefaultService().orderTransferBack(
                    BodyCreater.getInstance().put("bn", pledge?.bn)
                        .put("remark", str).create()
                )
            ).subscribe(BackOrderObserver(this))
        }).show()
    }

    /**
     * Saves one remark for the order number given in s.
     */
    internal fun saveRemark(s: String, remark: String?) {
        Requestt.requestHttpResult(
            Api.getDefaultService().saveOrderRemark(
                BodyCreater.getInstance().put("bn", s)
                    .put("remark", remark)
                    .create()
            )
        ).subscribe(SaveRemarkObserver(this))
    }

    //全部签收
    override fun onSigninAll(jiePledge: JiePledge) {
        // Same dialog flow as onSigninPart, but with isMultiSignFor 0 and the customer's name in
        // the message.
        val isS = OrderStatusUtil.sToMultiPs(jiePledge)
        SaveConfirmDialog(mContext)
            .isMust(false)
            .setDesc(
                "全部签收",
                "确认全部签收" + jiePledge?.loanInfo?.customerName + "的解押文件？",
                "签收备注"
            )
            .setSave(isS)
            .setCancelText(if (isS) "保存" else "取消")
            .setSaveListener { remark: String -> signFor(jiePledge, 1, 0, remark) }
            .setConfirmListener { remark: String -> signFor(jiePledge, 0, 0, remark) }.show()
    }

    //支付
    override fun onPayGo(jiePledge: JiePledge) {
        // onPayGo and onPayRecord make the same getPayH5 request and differ only in the observer
        // that gets the result.
        Requestt.request(Api.getDefaultService().getPayH5()).subscribe(PayGoObserver(this, jiePledge))
    }

    //补件
    override fun onReplenishUp(jiePledge: JiePledge) {
        // Online orders are copied field by field into a new Pledge for the car-register replenish
        // screen; all other rows go to JieReplenishUpActivity unchanged.
        if (jiePledge != null && jiePledge.isOnline) {
            startActivity(Intent(mContext, CarRegisterReplenishUpActivity::class.java)
                .putExtra("pledge", Pledge().apply {
                    this.isOnline = true
                    this.bn = jiePledge.bn
                    this.orderType = jiePledge.orderType
                    this.jyApprovalRes = jiePledge.jyApprovalRes
                    this.payRegionCode = jiePledge.payRegionCode
                    this.comeFrom = jiePledge.comeFrom
                    this.flowTask = Pledge.FlowTask().apply {
                        // A missing flow task id falls back to "1".
                        this.id = jiePledge.flowTask?.id ?: "1"
                    }
                    this.orderAnnexs = jiePledge.orderAnnexs
                } as java.io.Serializable))
        } else
            startActivity(
                Intent(mContext, JieReplenishUpActivity::class.java)
                    .putExtra("jiePledge", jiePledge as java.io.Serializable?)
            )
    }

    //支付记录
    override fun onPayRecord(jiePledge: JiePledge) {
        Requestt.request(Api.getDefaultService().getPayH5())
            .subscribe(PayRecordObserver(this, jiePledge))
    }

    //isMultiSignFor 是否多次签收 1是 0否

    private fun signFor(jiePledge: JiePledge?, operType: Int, isMultiSignFor: Int, addRemark: String?) {
        // One body serves both endpoints: taskId, bn, signType (the isMultiSignFor value) and the
        // remark.
        val body = BodyCreater.getInstance()
            .put("taskId", jiePledge?.flowTask?.id ?: "")
            .put("bn", jiePledge?.bn ?: "")
            .put("signType", isMultiSignFor)
            .put("remark", addRemark)
            .create()
        //签收
        val signFor = Api.getDefaultService().signFor(body)
        // operType 为 1 时仅保存，否则提交签收
        val observable = Requestt.requestHttpResult(if (operType == 1) Api.getDefaultService().notifySave(body) else signFor)
        // operType 1 sends the body to notifySave; any other value submits it to signFor, and
        // SignForObserver gets both flags to tell the cases apart.
        observable.subscribe(SignForObserver(this, operType, isMultiSignFor))
    }

    //上传图片结果
    override fun onUploadResult(jiePledge: JiePledge) {
        // Keeps only annexes whose fileType is "CLBZZS"; filter returns an ArrayList, so the safe
        // cast holds, and a null orderAnnexs gives an empty list.
        val uploadResultAnnex =
            jiePledge.orderAnnexs?.filter { items ->
                items.fileType == "CLBZZS"
            } as? ArrayList<Annex.Items> ?: arrayListOf()
        OnlineUploadResultActivity.enter(
            activity,
            jiePledge.bn,
            jiePledge.orderType,
            uploadResultAnnex
        )
    }

    //录入
    override fun onInput(jiePledge: JiePledge) {
        // Saved for the 10013 branch of onActivityResult, which repeats the InputOnlineActivity
        // launch below.
        currentJiePledge = jiePledge
        isNeedConfirmServiceFee(
            jiePledge.bn ?: "",
            jiePledge.status, jiePledge.isEnterServiceFee == 0,
            jiePledge.orderTypeName ?: "解押",
            jiePledge.serviceFeeApproval,
            jiePledge.serviceFee,
            10013
        ) {
            // Opens the input screen with editing set to true.
            InputOnlineActivity.enter(
                activity, true, jiePledge.bn, jiePledge.orderType, jiePledge.type
            )
        }
    }

    //编辑
    override fun onEdit(jiePledge: JiePledge) {
        InputOnlineActivity.enter(activity, true, jiePledge.bn, jiePledge.orderType, jiePledge.type)
    }

    //重新录入
    override fun onReInput(jiePledge: JiePledge) {
        InputOnlineActivity.enter(activity, true, jiePledge.bn, jiePledge.orderType, jiePledge.type)
    }

    //在线待寄送
    override fun onWaitSend(jiePledge: JiePledge) {
        // For a row with hasSend "1", only the first logistics entry is shown; a missing list, an
        // empty list or a null loanInfo gives the no-data toast.
        if (jiePledge.hasSend == "1") {
            val item = jiePledge.loanInfo
            if (jiePledge.orderLogistic != null && !jiePledge.orderLogistic.isEmpty() && item != null) {
                val entity = jiePledge.orderLogistic[0]
                // Item names are joined with commas, for example two items A and B give "A,B".
                val allItem = entity.fileItem.joinToString(",") { it.itemName }
                val develInfo =
                    SpannableString(
                        "寄送时间：    " + DateUtils.LongToString(
                            entity.appendDate
                        ) + "\n"
                    )
                develInfo.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.color333)),
                    0,
                    4,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                SpannableStringBuilder().append(develInfo.toString(), 0, 4)
                // Each missing logistics field shows as an empty string in the dialog text.
                val content =
                    "寄送时间：    ${DateUtils.LongToString(entity.appendDate)}\n" + "快递单号：    ${entity.logisticNo ?: ""}\n" +
                            "收件人姓名：${entity.receiverName ?: ""}\n" + "寄出人：        ${entity.senderName ?: ""}\n" +
                            "已寄出材料：$allItem\n" + "寄出备注：    ${entity.sendRemark ?: ""}"

                ConfirmDialog(activity, "寄送信息", content)
                    .setMsgGravity(0)
                    .setCancelText("").show()
            } else {
                ToastUtils.show("暂无数据")
            }
            // The send dialog below is reached only when hasSend is not "1".
            return
        }
        val dialog = WaitSendDialog(jiePledge, this, requireActivity())
        dialog.setPositiveOnClickListener(
            DialogInterface.OnClickListener { _, which ->
                val contents = dialog.getContent()
                // getContent must return at least three entries, read in order as the pickup name,
                // mobile and address; the dialog is passed to WaitSendObserver.
                Requestt.requestHttpResult(
                    Api.getDefaultService().enterSendInfo(
                        BodyCreater.getInstance()
                            .put("bn", jiePledge.bn)
                            .put("dealerFetchName", contents[0])
                            .put("dealerFetchMobile", contents[1])
                            .put("dealerFetchAddress", contents[2])
                            .put("operateType", "submit")
                            .create()
                    )
                ).subscribe(WaitSendObserver(this, dialog))
            }).show()
    }

    //生成签字url
    override fun onGenerateSignature(jiePledge: JiePledge) {
        // Sends the customer's mobile, name and id number from loanInfo, each null when loanInfo
        // is missing.
        Requestt.requestHttpResult(
            Api.getDefaultService().generateSignatureUrl(
                BodyCreater.getInstance()
                    .put("bn", jiePledge.bn)
                    .put("role", "2")
                    .put("mobile", jiePledge.loanInfo?.customerMobile)

                    .put("name", jiePledge.loanInfo?.customerName)
                    .put("idNo", jiePledge.loanInfo?.customerIdno)
                    .create()
            )
        )
            .subscribe(GenerateSignatureObserver(this))
    }

    /**
     * Unlike clearClipboard, this uses mContext and a non-null cast, and confirms the copy with a
     * toast.
     */
    internal fun copyToClipboard(content: String?) {
        val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", content)
        clipboard.primaryClip = clip
        ToastUtils.show("复制成功")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so a cancelled fee confirmation leaves the
        // deferred step undone.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Continues onResultUp after the fee confirmation: reloads the list, then opens
                // the result upload screen for the saved row.
                10012 -> {
                    refresh_layout.autoRefresh()
                    startActivity(Intent(mContext, JieResultUpActivity2::class.java).putExtra("jiePledge", currentJiePledge as java.io.Serializable?))
                }
                10013 -> {
                    refresh_layout.autoRefresh()
                    // currentJiePledge!! assumes onInput stored the row before launching with
                    // 10013.
                    val it = currentJiePledge!!
                    InputOnlineActivity.enter(activity, true, it.bn, it.orderType, it.type)
                }
                100 -> {
                    refresh_layout.autoRefresh()
                }
                else -> {
                }
            }
        }
    }


    /**
     * Agent list that selectAgentFunc checks and that selectAgent offers in its picker.
     */
    internal var agentByUserCode = ArrayList<AgentBean>()

    /**
     * 请求服务网点
     */
    internal fun selectAgentFunc(func: (List<AgentBean>) -> Unit) {
        // The request runs only while the cache is empty; when it already has entries, func is
        // called at once with an empty list.
        if (agentByUserCode.isEmpty()) {
            // Requires a User stored under "USER"; otherwise the cast throws.
            val usercode = (SharePrefUtil.getObj("USER") as User).userCode
            Requestt.request(Api.getDefaultService().agentByUserCode(usercode)).subscribe(
                SelectAgentObserver(this, func)
            )
        } else {
            func(listOf())
        }
    }

    /**
     * 选择服务网点
     */
    internal fun selectAgent(cell_name: FormItemCell, cell_mobile: FormItemCell, cell_addr: FormItemCell) {
        // Picker over the cached agents; the chosen agent fills the three cells, with the address
        // trimmed and a null address shown as an empty string.
        OptionPicker(mContext).setItems(agentByUserCode).setOnOptionSelectListener { item: Any?, position: Int ->
            val item = item as AgentBean
            cell_name.value(item.name)
            cell_mobile.value(item.mobile)
            cell_addr.value(item.address?.trim() ?: "")
        }.show()
    }

    /**
     * onNeedEventbus returns true, and this handler reloads the list on the main thread whenever
     * an order state change is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(e: TrafficEvent.JieOrderStateChange) {
        refresh_layout.autoRefresh()
    }

    /**
     * Only first-page loads (loadingType 1) stop the pull-to-refresh animation; load-more results
     * are left to the base class.
     */
    public override fun onEndLoading(loadingType: Int, error: String?) {
        super.onEndLoading(loadingType, error)
        if (loadingType == 1) {
            refresh_layout.finishRefresh()
        }
    }

    override fun getLayoutId() = R.layout.fragment_pledge_kind

    //是否需要eventbus（是 true ，否 false）
    override fun onNeedEventbus() = true

    companion object {
        @JvmOverloads
        fun newInstance(tabType: String, isOnline: Boolean = false): JiePledgeKindFragment {
            val fragment = JiePledgeKindFragment()
            val bundle = Bundle()
            bundle.putString("tabType", tabType)
            bundle.putBoolean("isOnline", isOnline)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * A fragment made here has no tabType, so its tag strip is hidden and all its loads go
         * through getFilterJieList.
         */
        fun newInstance(jieFilter: PFilter, isOnline: Boolean): JiePledgeKindFragment {
            val fragment = JiePledgeKindFragment()
            val bundle = Bundle()
            bundle.putSerializable("jieFilter", jieFilter)
            bundle.putBoolean("isOnline", isOnline)
            fragment.arguments = bundle
            return fragment
        }
    }
}
