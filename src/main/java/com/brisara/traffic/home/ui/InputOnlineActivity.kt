/*
 * Shows one online order as an editable form, loads it from the server, and saves or submits it
 * back together with its image annexes. The order lives in either mPledge or mJiePledge, chosen by
 * orderType "02". getNetData fetches it so that setPledgeDetail or setJiePledgeDetail can fill the
 * cells and the three UpImageFragment panels. doSave runs the path in reverse: it copies cell
 * values into the loaded order, uploads new images, rebuilds orderAnnexs from the panels and posts
 * the order. Contract generation and the annex refresh after an agent pick call doSave first, so
 * the form is written before the order is reloaded.
 */
package com.brisara.traffic.home.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import com.hjq.toast.ToastUtils
import com.brisara.basic.network.Requestt
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.ConfirmDialog
import com.brisara.basic.view.DatePicker
import com.brisara.basic.view.DateTimePicker
import com.brisara.basic.view.OptionPicker
import com.brisara.traffic.BaseFormActivity
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.bean.AgentBean
import com.brisara.traffic.jiepledge.bean.DictData
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.main.bean.Annex
import com.brisara.traffic.main.bean.ImageConfig
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.main.ui.UpImageFragment
import com.brisara.traffic.main.utils.PicUp
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.util.tools.AssetsConfig
import com.brisara.traffic.util.tools.DisplayUtils
import com.brisara.traffic.util.tools.VerificationUtil
import com.brisara.traffic.util.tools.gone
import com.brisara.traffic.util.tools.visible
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_input_online.*
import org.joda.time.DateTime

/**
 * doSave and the detail setters act only on whichever of mPledge and mJiePledge is non-null, and
 * mPledge wins in doSave when both are set. If both are null, doSave does nothing and its callback
 * never runs.
 */
@SuppressLint("CheckResult")
class InputOnlineActivity : BaseFormActivity() {

    /**
     * Read from the intent with a default of true. When false, onCreatee disables the cells and
     * hides the generate and save/submit rows, and the value is also passed to every
     * setImageConfig call on the image fragments.
     */
    internal var canEdit: Boolean = false
    /**
     * "02" selects the pledge endpoints and the mPledge path (see isPledge). Any other value,
     * including a missing extra, selects the JiePledge path.
     */
    private lateinit var orderType: String
    /**
     * bn and type are sent as the "bn" and "type" body fields of every details request, and a
     * missing extra becomes an empty string.
     */
    private lateinit var bn: String
    private lateinit var type: String
    internal var mPledge: Pledge? = null
    internal var mJiePledge: JiePledge? = null
    /**
     * Code and label pairs used twice: once by cell_carType.setItem, and once by the pickers in
     * the detail setters. Those pickers show the label in the cell and write the code into
     * loanVehicle.carType.
     */
    internal val carTypeDatas = listOf(
        DictData("01", "大型汽车"),
        DictData("02", "小型汽车"),
        DictData("07", "普通摩托车"),
        DictData("08", "轻便摩托车"),
        DictData("15", "挂车"),
        DictData("51", "大型新能源汽车"),
        DictData("52", "小型新能源汽车")
    )

    /**
     * These configs are assigned only in setPledgeDetail or setJiePledgeDetail, so reading them
     * before an order has loaded throws UninitializedPropertyAccessException.
     */
    lateinit var showImageConfig: ImageConfig
    lateinit var idcardImageConfig: ImageConfig
    lateinit var canEditImageConfig: ImageConfig
    /**
     * Created in onCreatee. In doSave, new items are uploaded only from upImageFragment and
     * idCardImageFragment, while showImageFragment contributes only its already uploaded items.
     */
    internal lateinit var upImageFragment: UpImageFragment
    internal lateinit var idCardImageFragment: UpImageFragment
    private lateinit var showImageFragment: UpImageFragment

    /**
     * Reads the intent extras, wires the collapsible sections and image panels, applies read-only
     * mode and attaches every listener. The form is filled later, once the order details arrive.
     */
    override fun onCreatee(savedInstanceState: Bundle?) {
        navigation.title("线上办理").left(true)
        // Converts 55dp to pixels for this screen's density. Each expandable section collapses to
        // that height, and its arrow, title and the two drawables toggle it open and shut.
        val height = DisplayUtils.dip2px(55f, this)
        canEdit = intent.getBooleanExtra("canEdit", true)
        bn = intent.getStringExtra("bn") ?: ""
        orderType = intent.getStringExtra("orderType") ?: ""
        type = intent.getStringExtra("type") ?: ""   //查询接口
        expand_car?.setLimitHeight(height)
        expand_car?.bindExpandButton(iv_car, null, title_car, R.drawable.icon_ys_to_bottom, R.drawable.icon_ys_to_top)
        expand_owner?.setLimitHeight(height)
        expand_owner?.bindExpandButton(iv_owner, null, title_owner, R.drawable.icon_ys_to_bottom, R.drawable.icon_ys_to_top)
        expand_agent?.setLimitHeight(height)
        expand_agent?.bindExpandButton(iv_agent, null, title_agent, R.drawable.icon_ys_to_bottom, R.drawable.icon_ys_to_top)
        expand_mortgage?.setLimitHeight(height)
        expand_mortgage?.bindExpandButton(iv_mortgage, null, title_mortgage, R.drawable.icon_ys_to_bottom, R.drawable.icon_ys_to_top)
        expand_mortage_agent?.setLimitHeight(height)
        expand_mortage_agent?.bindExpandButton(iv_mortgage_agent, null, title_mortgage_agent, R.drawable.icon_ys_to_bottom, R.drawable.icon_ys_to_top)
        expand_other?.setLimitHeight(height)
        expand_other?.bindExpandButton(iv_other, null, title_other, R.drawable.icon_ys_to_bottom, R.drawable.icon_ys_to_top)

        //      身份证
        idCardImageFragment = UpImageFragment()
        // Each panel gets its own FragmentManageHelper and container id, so the three fragments
        // sit in separate parts of the layout.
        FragmentManageHelper(this).addFragment(idCardImageFragment).commit(R.id.idCardFragmentContainer, 0)
        //      订单影像
        showImageFragment = UpImageFragment()
        FragmentManageHelper(this).addFragment(showImageFragment).commit(R.id.showFragmentContainer, 0)
        //      业务材料
        upImageFragment = UpImageFragment()
        FragmentManageHelper(this).addFragment(upImageFragment).commit(R.id.fragmentContainer, 0)

        //      不可编辑
        if (!canEdit) {
            cell_vin.setdisable()
            cell_carType.setdisable()
            cell_plateNumber.setdisable()
            cell_isOwnerHandle.disable()
            cell_customerName.setdisable()
            cell_customerMobile.setdisable()
            cell_customerIdno.setdisable()
            cell_agentName.setdisable()
            cell_agentMobile.setdisable()
            cell_agentIdCard.setdisable()
            cell_agentNameCw.setdisable()
            cell_agentMobileCw.setdisable()
            cell_agentIdCardCw.setdisable()
            iv_select_agent.gone()
            iv_select_agent_cw.gone()
            cell_bookDate.setdisable()
            cell_dealerFetchName.setdisable()
            cell_dealerFetchMobile.setdisable()
            cell_dealerFetchAddress.setdisable()
            cell_jksHandleRemark.setdisable()
            ll_generate.gone()    //      生成合同
            ll_btn.gone()         //      保存,提交
        }
        //      是否以机主身份办理
        cell_isOwnerHandle.setItem(listOf(DictData("1", "是"), DictData("0", "否")))
            .setOnCheckListener {
                // Only code "1" counts as handling in the owner's own name. The code is written
                // into whichever order is loaded, so the next doSave sends it.
                val isSelf = it.code == "1"
                mPledge?.loanInfo?.isOwenrHandle = it.code
                mJiePledge?.loanInfo?.isOwenrHandle = it.code
                checkSome(isSelf)
            }
        //      选中经办人
        iv_select_agent.setOnClickListener {
            // selectAgentFunc fetches the agent list on first use and then passes it to the
            // callback.
            selectAgentFunc(SelectAgentCallback(this))
        }
        //      选面签经办人
        iv_select_agent_cw.setOnClickListener {
            selectAgentFunc(SelectAgentCwCallback(this))
        }
        //      预约时间
        cell_bookDate.Click {
            // The picked value gets ":00" appended before it is shown, and doSave later copies it
            // into expectedHandleTime in that form.
            DateTimePicker(this, 1).setOnDateSelectListener {
                cell_bookDate.value("$it:00")
            }.show()
        }
        //      解押申请日期
        cell_loanSettleTime.Click {
            DatePicker(this)
                .setOnDateSelectedListener {
                    cell_loanSettleTime.value(it)
                }
                .show()
        }
        //车型
        cell_carType.setItem(carTypeDatas)
        //      生成合同
        btn_generate.setOnClickListener {
            // The pledge status is used first. The jie status is read only when mPledge or its
            // status is null. If both are null, "-1" sends control to the full check branch.
            var status = mPledge?.generateContractStatus ?: mJiePledge?.generateContractStatus
            when (status ?: "-1") {
                "1" -> ToastUtils.show("合同已生成， 不可重复生成")
                "0" -> doSave(0, NoOpCallback)
                else -> {
                    // The first completeness check is made with both flags false. The dialog's
                    // positive button repeats it with both flags true, and the click ends without
                    // saving either way.
                    val res = nsv.checkCompleteAllChild(false, false)
                    if (!res) {
                        ConfirmDialog(this, "提示", "存在必填信息没有填写， 是否继续填写").setSureText("继续填写").setPositiveOnClickListener { _, _ ->
                            nsv.checkCompleteAllChild(true, true)
                        }.show()
                        return@setOnClickListener
                    }
                    // Agent name, ID card and mobile are required for every pledge order and for
                    // jie orders whose isMortgageSy is "1"; other jie orders skip this check.
                    if (mJiePledge == null || mJiePledge?.loanInfo?.isMortgageSy == "1") {
                        if (!checkFormatAgent()) {
                            return@setOnClickListener
                        }
                    }
                    // After saving, the order is reloaded so the button text reflects the new
                    // status, and the contract page opens (its OK result comes back as 10000).
                    doSave(0, { getNetData(); EnterSignCallback(this).invoke() })
                }
            }
        }
        //      保存
        btn_save.setOnClickListener {
            // Save and submit differ in the nsv pre-check they use and in the callback passed to
            // it.
            nsv.preSubmit(SaveAfterCheckCallback(this))
        }
        //      提交
        btn_submit.setOnClickListener {
            nsv.preSubmitNoPop(ValidateAndSubmitCallback(this))
        }

    }

    /**
     * Returns true when a new or already uploaded item in upImageFragment carries the given
     * attribute code. For a pledge order with isMortgageSy "1" it is always true. Example: code
     * absent from both lists and isMortgageSy "0" gives false.
     */
    @SuppressLint("CheckResult")
    internal fun hasImage(code: String): Boolean {
        return (upImageFragment.annexItem.find {
            it.fileAttrCode == code
        } != null
                || upImageFragment.alreadyAnnexItem.find {
            it.fileAttrCode == code
        } != null
                || mPledge?.loanInfo?.isMortgageSy == "1")
    }

    /**
     * Agent list cache: selectAgentFunc calls the server only while it is empty, and both agent
     * pickers show its contents.
     */
    internal val agentByUserCode: ArrayList<AgentBean> = arrayListOf()

    private fun setConfigHidden(isSelf: Boolean) {

    }

    /**
     * Both clearing and choosing an agent save first and reload the order's annexes, so they follow
     * the server state before the agent's own annexes are set or cleared.
     */
    internal fun selectAgent() {
        OptionPicker(this).setItems(agentByUserCode)
            .setClearListener {
                // The emptied cells are what the doSave inside updateAnnex writes into the order
                // before the callback clears the agent's annexes.
                cell_agentName.value("")
                cell_agentMobile.value("")
                cell_agentIdCard.value("")
                updateAnnex(ClearAgentAnnexesCallback(this))
            }
            .setOnOptionSelectListener { bean, _ ->
                val data = bean as AgentBean
                cell_agentName.value(data.name)
                cell_agentMobile.value(data.mobile)
                cell_agentIdCard.value(data.idno)
                // For a pledge order with isMortgageSy "1", choosing an agent only fills the three
                // cells, with no save, reload or annex change.
                if (isPledge() && mPledge?.loanInfo?.isMortgageSy == "1") {
                } else {
                    updateAnnex(UpdateAgentAnnexesCallback(data, this))
                }
            }.show()

    }

    /**
     * Fills the three Cw agent cells and always runs the save-and-reload path in updateAnnex.
     * Unlike selectAgent, this picker sets no clear action.
     */
    internal fun selectAgentCw() {
        OptionPicker(this).setItems(agentByUserCode)
            .setOnOptionSelectListener { bean, _ ->
                val res = bean as AgentBean
                cell_agentNameCw.value(res.name)
                cell_agentMobileCw.value(res.mobile)
                cell_agentIdCardCw.value(res.idno)
                updateAnnex(UpdateAgentCwAnnexesCallback(res, this))
            }.show()

    }

    /**
     * Same test that getNetData and the annex helpers use to choose between the pledge and jie
     * objects and endpoints.
     */
    internal fun isPledge(): Boolean {
        return this.orderType == "02"
    }

    /**
     * When the cache is empty, requests the agents for the stored user's code and hands the
     * response and func to AgentListObserver. Otherwise func runs at once on the cached list.
     */
    private fun selectAgentFunc(func: (List<AgentBean>) -> Unit) {
        if (agentByUserCode.isEmpty()) {
            // The cast throws if no User object is stored under "USER".
            val user = SharePrefUtil.getObj("USER") as User
            Requestt.request(Api.getDefaultService().agentByUserCode(user.userCode))
                .subscribe(AgentListObserver(this, func))
        } else {
            func.invoke(agentByUserCode)
        }
    }

    /**
     * Saves the current form (method 0), then refetches the order, takes its annexes and runs func
     * on them before the material fragment is refreshed. func never runs if either request fails.
     */
    private fun updateAnnex(func: () -> Unit) {
        doSave(0, {
            // Compares orderType directly, the same test isPledge makes, to pick the matching
            // details endpoint and observer.
            if (orderType == "02") {
                Requestt.request(
                    Api.getDefaultService().getPledgeDetails(
                        BodyCreater.getInstance()
                            .put("bn", bn)
                            .put("type", type).create()
                    )
                ).subscribe(UpdateAnnexPledgeObserver(this@InputOnlineActivity, func))
            } else {
                Requestt.request(
                    Api.getDefaultService().getJiePledgeDetails(
                        BodyCreater.getInstance()
                            .put("bn", bn)
                            .put("type", type).create()
                    )
                ).subscribe(UpdateAnnexJieObserver(this@InputOnlineActivity, func))
            }
        })
    }

    /**
     * Removes only the first annex whose fileType matches; further matches stay, and nothing
     * happens when there is none or no order is loaded.
     */
    internal fun clearAgentAnnex(filetype: String) {
        if (isPledge()) {
            val annexs = mPledge?.orderAnnexs?.filter {
                it.fileType == filetype
            }
            // A size above zero means the filter ran on a real list, so annexs is non-null at the
            // !!.
            if ((annexs?.size ?: 0) > 0) {
                mPledge?.orderAnnexs?.remove(annexs!![0])
            }
        } else {
            val annexs = mJiePledge?.orderAnnexs?.filter {
                it.fileType == filetype
            }
            if ((annexs?.size ?: 0) > 0) {
                mJiePledge?.orderAnnexs?.remove(annexs!![0])
            }
        }
    }

    /**
     * Creates or overwrites the annex of the given type so that it points at the file sno, marked
     * with the order's bn and the suffix "png".
     */
    internal fun updateAgentAnnex(filetype: String, sno: String?) {
        // A null sno returns at once, leaving any existing annex of that type unchanged; the
        // detail setters rely on this when no agent matches.
        sno ?: return
        if (isPledge()) {
            val annexs = mPledge?.orderAnnexs?.filter {
                it.fileType == filetype
            }
            // With no annex of this type, a new one is appended; otherwise only the first match is
            // overwritten in place. Example: two annexes of the type exist, so the first gets the
            // new sno and the second keeps its old one.
            if ((annexs?.size ?: 0) == 0) {
                mPledge?.orderAnnexs?.add(Annex.Items().apply {
                    bn =mPledge?.bn
                    fileSno = sno
                    fileType = filetype
                    fileSuffix = "png"
                })
            } else {
                annexs!![0].apply {
                    bn =mPledge?.bn
                    fileSno = sno
                    fileType = filetype
                    fileSuffix = "png"
                }
            }
        } else {
            val annexs = mJiePledge?.orderAnnexs?.filter {
                it.fileType == filetype
            }
            if ((annexs?.size ?: 0) == 0) {
                mJiePledge?.orderAnnexs?.add(Annex.Items().apply {
                    bn =mJiePledge?.bn
                    fileSno = sno
                    fileType = filetype
                    fileSuffix = "png"
                })
            } else {
                annexs!![0].apply {
                    bn =mJiePledge?.bn
                    fileSno = sno
                    fileType = filetype
                    fileSuffix = "png"
                }
            }
        }
    }

    /**
     * Requires the agent name, ID card and mobile to be non-empty, marks every empty one and
     * scrolls only to the first. Example: name filled, ID card and mobile empty marks both,
     * scrolls to the ID card and returns false.
     */
    internal fun checkFormatAgent(): Boolean {
        var b = true
        var shouldScroll = true
        if (TextUtils.isEmpty(cell_agentName.value())) {
            cell_agentName.error(null)
            nsv.scroll(cell_agentName)
            shouldScroll = false
            b = false
        }
        if (TextUtils.isEmpty(cell_agentIdCard.value())) {
            cell_agentIdCard.error(null)
            if (shouldScroll) {
                nsv.scroll(cell_agentIdCard)
                shouldScroll = false
            }
            b = false
        }
        if (TextUtils.isEmpty(cell_agentMobile.value())) {
            cell_agentMobile.error(null)
            if (shouldScroll) {
                nsv.scroll(cell_agentMobile)
                shouldScroll = false
            }
            b = false
        }
        return b
    }

    /**
     * Checks the format of filled values only; empty fields pass. The first failing field gets the
     * scroll, every failing field is marked, and the result is false if any fails.
     */
    internal fun checkFormat(): Boolean {
        var b = true
        var shouldScroll = true
        // Agent ID card and mobile formats are checked only while the agent section is visible.
        // The Cw agent and dealer mobile checks below always run.
        if (expand_agent.visibility == View.VISIBLE) {
            if (!TextUtils.isEmpty(cell_agentIdCard.value()) && !VerificationUtil.isIdcard(cell_agentIdCard.value())) {
                cell_agentIdCard.error(null)
                nsv.scroll(cell_agentIdCard)
                shouldScroll = false
                b = false
            }
            if (!TextUtils.isEmpty(cell_agentMobile.value()) && !VerificationUtil.isValidTelNumber(cell_agentMobile.value())) {
                cell_agentMobile.error(null)
                if (shouldScroll) {
                    nsv.scroll(cell_agentMobile)
                    shouldScroll = false
                }
                b = false
            }
        }
        if (!TextUtils.isEmpty(cell_agentIdCardCw.value()) && !VerificationUtil.isIdcard(cell_agentIdCardCw.value())) {
            cell_agentIdCardCw.error(null)
            if (shouldScroll) {
                nsv.scroll(cell_agentIdCardCw)
                shouldScroll = false
            }
            b = false
        }
        if (!TextUtils.isEmpty(cell_agentMobileCw.value()) && !VerificationUtil.isValidTelNumber(cell_agentMobileCw.value())) {
            cell_agentMobileCw.error(null)
            if (shouldScroll) {
                nsv.scroll(cell_agentMobileCw)
                shouldScroll = false
            }
            b = false
        }
        if (!TextUtils.isEmpty(cell_dealerFetchMobile.value()) && !VerificationUtil.isValidTelNumber(cell_dealerFetchMobile.value())) {
            cell_dealerFetchMobile.error(null)
            if (shouldScroll) {
                nsv.scroll(cell_dealerFetchMobile)
                shouldScroll = false
            }
            b = false
        }
        return b
    }

    protected override fun getLayoutId(): Int {
        return R.layout.activity_input_online
    }

    /**
     * method 0 saves; any other value submits. func goes to the result observer together with this
     * activity.
     */
    fun doSave(method: Int, func: (() -> Unit)? = null) {
        when {
            mPledge != null -> mPledge?.run {
                // Cell values are copied into the order first, because the whole order object is
                // the request body built later inside flatMap.
                loanInfo?.loanVehicle?.vin = cell_vin.value()
                loanInfo?.customerName = cell_customerName.value()
                loanInfo?.customerMobile = cell_customerMobile.value()
                loanInfo?.customerIdno = cell_customerIdno.value()
                loanInfo?.loanVehicle?.plateNumber = cell_plateNumber.value()
                expectedHandleTime = cell_bookDate.value()
                loanInfo?.agentName = cell_agentName.value()
                loanInfo?.agentMobile = cell_agentMobile.value()
                loanInfo?.agentIdCard = cell_agentIdCard.value()
                loanInfo?.loanVehicle?.mtgContractNo = cell_mtgContractNo.value()
                loanInfo?.agentNameCw = cell_agentNameCw.value()
                loanInfo?.agentMobileCw = cell_agentMobileCw.value()
                loanInfo?.agentIdCardCw = cell_agentIdCardCw.value()
                loanInfo?.dealerFetchName = cell_dealerFetchName.value()
                loanInfo?.dealerFetchMobile = cell_dealerFetchMobile.value()
                loanInfo?.dealerFetchAddress = cell_dealerFetchAddress.value()
                jksHandleRemark = cell_jksHandleRemark.value()

                // New items from the material and ID card panels are gathered into the list
                // returned by upImageFragment.annexItem, and already uploaded ones into its
                // alreadyAnnexItem.
                val needUpdateImageItem = upImageFragment.annexItem
                needUpdateImageItem.addAll(idCardImageFragment.annexItem)
                val already = upImageFragment.alreadyAnnexItem
                already.addAll( idCardImageFragment.alreadyAnnexItem)
                // With nothing to upload, an empty list is emitted, so the same flatMap still
                // builds the annexes and posts the order.
                val observable = if (needUpdateImageItem.isEmpty()) {
                    Observable.just(listOf())
                } else {
                    PicUp.up(needUpdateImageItem)
                }

                // Uploaded results, then the order-image panel's uploaded items, are appended.
                // Example: 2 already uploaded material items, 1 new upload and 1 order image give
                // 4 annexes, each tagged with the order's bn.
                observable.flatMap {
                    already.addAll(it)
                    already.addAll(showImageFragment.alreadyAnnexItem)
                    val annexes = already.asSequence().map {
                        Annex.Items().apply {
                            fileSno = it.fileSno
                            fileType = it.fileAttrCode
                            fileSuffix = it.fileSuffix
                            bn = mPledge!!.bn
                        }
                    }.toList()

                    // Any earlier contents of orderAnnexs are discarded, so only the items
                    // gathered here are sent.
                    orderAnnexs = arrayListOf()
                    orderAnnexs!!.addAll(annexes)
                    // Save always uses saveOrderDetail. Submit uses submitSyOrderDetail when
                    // isMortgageSy is "1", otherwise submitOrderDetail.
                    Requestt.requestHttpResult(if (method == 0) {
                        Api.getDefaultService().saveOrderDetail(BodyCreater.getInstance().create(mPledge))
                    } else {
                        if (loanInfo?.isMortgageSy == "1") {

                            Api.getDefaultService().submitSyOrderDetail(
                                BodyCreater.getInstance().create(
                                    mPledge
                                )
                            )
                        } else {
                            Api.getDefaultService().submitOrderDetail(
                                BodyCreater.getInstance().create(
                                    mPledge
                                )
                            )
                        }
                    })
                }.subscribe(DoSavePledgeObserver(this@InputOnlineActivity, func))
            }
            // Same steps as the pledge branch, except that it also writes the settle date, passes
            // 500 to PicUp.up and has no separate submit endpoint for isMortgageSy "1".
            mJiePledge != null -> mJiePledge?.run {
                // The settle date is taken from the form only when isMortgageSy is not "1".
                // Otherwise the loaded value is sent back unchanged. The picked day goes back as
                // epoch milliseconds, as the order holds it.
                if(loanInfo?.isMortgageSy != "1"){
                    loanInfo?.settleDate = cell_loanSettleTime.value().let { if (it.isNullOrEmpty()) null else DateTime.parse(it).millis }
                }
                loanInfo?.loanVehicle?.vin = cell_vin.value()
                loanInfo?.customerName = cell_customerName.value()
                loanInfo?.customerMobile = cell_customerMobile.value()
                loanInfo?.customerIdno = cell_customerIdno.value()
                loanInfo?.loanVehicle?.plateNumber = cell_plateNumber.value()
                loanInfo?.agentName = cell_agentName.value()
                loanInfo?.agentMobile = cell_agentMobile.value()
                loanInfo?.agentIdCard = cell_agentIdCard.value()
                loanInfo?.loanVehicle?.mtgContractNo = cell_mtgContractNo.value()
                loanInfo?.agentNameCw = cell_agentNameCw.value()
                loanInfo?.agentMobileCw = cell_agentMobileCw.value()
                loanInfo?.agentIdCardCw = cell_agentIdCardCw.value()
                expectedHandleTime = cell_bookDate.value()
                loanInfo?.dealerFetchName = cell_dealerFetchName.value()
                loanInfo?.dealerFetchMobile = cell_dealerFetchMobile.value()
                loanInfo?.dealerFetchAddress = cell_dealerFetchAddress.value()
                jksHandleRemark = cell_jksHandleRemark.value()

                val needUpdateImageItem = upImageFragment.annexItem
                needUpdateImageItem.addAll(idCardImageFragment.annexItem)
                val already = upImageFragment.alreadyAnnexItem
                already.addAll( idCardImageFragment.alreadyAnnexItem)

                val observable = if (needUpdateImageItem.isEmpty()) {
                    Observable.just(listOf())
                } else {
                    PicUp.up(needUpdateImageItem, 500)
                }
                observable.flatMap {
                    already.addAll(it)
                    already.addAll(showImageFragment.alreadyAnnexItem)
                    orderAnnexs = arrayListOf()
                    orderAnnexs!!.addAll(already.asSequence().map {
                        Annex.Items().apply {
                            fileSno = it.fileSno
                            fileType = it.fileAttrCode
                            fileSuffix = it.fileSuffix
                            bn = mJiePledge!!.bn
                        }
                    }.toList())
                    // Jie orders submit through submitOrderDetail whatever their isMortgageSy
                    // value.
                    Requestt.requestHttpResult(if (method == 0) {
                        Api.getDefaultService().saveOrderDetail(BodyCreater.getInstance().create(mJiePledge))
                    } else {
                        Api.getDefaultService().submitOrderDetail(
                            BodyCreater.getInstance().create(
                                mJiePledge
                            )
                        )
                    })
                }.subscribe(DoSaveJieObserver(this@InputOnlineActivity, func))
            }
        }
    }

    /**
     * Fetches the order for bn and type from the endpoint matching isPledge; the observer receives
     * this activity to store and display the result.
     */
    override fun getNetData() {
        if (isPledge()) {
            Requestt.request(
                Api.getDefaultService().getPledgeDetails(
                    BodyCreater.getInstance()
                        .put("bn", bn)
                        .put("type", type).create()
                )
            )
                .subscribe(PledgeObserver(this))
        } else {
            Requestt.request(
                Api.getDefaultService().getJiePledgeDetails(
                    BodyCreater.getInstance()
                        .put("bn", bn)
                        .put("type", type).create()
                )
            ).subscribe(JiePledgeObserver(this))
        }
    }

    /**
     * Maps "0" to generating and "1" to generated; any other value, including null, means it still
     * needs generating. These are the same codes the generate button checks.
     */
    private fun getGenerateStatus(generateContractStatus: String?): String {
        return when (generateContractStatus) {
            "0" -> "生成中"
            "1" -> "已生成"
            else -> "需生成"
        }
    }

    /**
     * Chooses the image configs by isMortgageSy, fills every cell from mPledge and binds the three
     * image panels to its orderAnnexs.
     */
    internal fun setPledgeDetail() {
        mPledge?.apply {

            // isMortgageSy "1" leaves the ID card and order image panels with empty configs, loads
            // the sy material config and hides the generate row and save button.
            if (loanInfo?.isMortgageSy == "1") {
                showImageConfig = ImageConfig()
                idcardImageConfig = ImageConfig()
                canEditImageConfig = AssetsConfig.getImageConfig("online_img_format_sy.json")
                ll_generate.gone()
                btn_save.gone()
            } else {
                showImageConfig = ImageConfig()
                idcardImageConfig = AssetsConfig.getImageConfig("online_idcard_img_format.json")
                canEditImageConfig = AssetsConfig.getImageConfig("online_img_format.json")
                cell_bookDate.setTvTitle("申请时间")
            }
            btn_generate.text = getGenerateStatus(generateContractStatus)
            cell_type.value(orderTypeName)
            cell_vin.value(loanInfo?.loanVehicle?.vin)
            // Replaces the cell's click with a picker over carTypeDatas whose choice writes the
            // code straight into mPledge.
            cell_carType
                .Click {
                    OptionPicker(this@InputOnlineActivity).setItems(carTypeDatas)
                        .setOnOptionSelectListener { bean, _ ->
                            val data = bean as DictData
                            cell_carType.value(data.desc)
                            mPledge?.loanInfo?.loanVehicle?.carType = data.code
                        }.show()
                }.dictValue(loanInfo?.loanVehicle?.carType)
            cell_plateNumber.value(loanInfo?.loanVehicle?.plateNumber)
            cell_isOwnerHandle.value(loanInfo?.isOwenrHandle).run{
                val isSelf = loanInfo?.isOwenrHandle == "1"
                checkSome(isSelf)
            }
            cell_customerName.value(loanInfo?.customerName)
            cell_customerMobile.value(loanInfo?.customerMobile)
            cell_customerIdno.value(loanInfo?.customerIdno)
            // The agent section is only ever shown here, for any value other than "1"; it is never
            // hidden in this method.
            if (loanInfo?.isOwenrHandle != "1") {
                expand_agent.visible()
            }
            cell_agentName.value(loanInfo?.agentName)
            cell_agentIdCard.value(loanInfo?.agentIdCard)
            cell_agentMobile.value(loanInfo?.agentMobile)
            cell_mtgCreditNo.value(loanInfo?.loanVehicle?.mtgCreditNo)
            cell_mtgContractNo.value(loanInfo?.loanVehicle?.mtgContractNo)
            cell_agentNameCw.value(loanInfo?.agentNameCw)
            cell_agentIdCardCw.value(loanInfo?.agentIdCardCw)
            cell_agentMobileCw.value(loanInfo?.agentMobileCw)
            cell_bookDate.value(expectedHandleTime)
            cell_dealerFetchName.value(loanInfo?.dealerFetchName)
            cell_dealerFetchMobile.value(loanInfo?.dealerFetchMobile)
            cell_dealerFetchAddress.value(loanInfo?.dealerFetchAddress)
            cell_jksHandleRemark.value(jksHandleRemark)

            idCardImageFragment.setImageConfig(idcardImageConfig, orderAnnexs, canEdit)
            showImageFragment.setImageConfig(showImageConfig, orderAnnexs, canEdit)

            // agent data is filled in but its annexes are missing: take them from the matching agent
            if (!loanInfo?.agentNameCw.isNullOrEmpty() && !loanInfo?.agentIdCardCw.isNullOrEmpty() && !loanInfo?.agentMobileCw.isNullOrEmpty() && orderAnnexs?.find { it.fileType == "DYQR_DLR_ID_FRONT" } == null && orderAnnexs?.find { it.fileType == "DYQR_DLR_ID_BACK" } == null && orderAnnexs?.find { it.fileType == "DYQR_DLS_XCZ" } == null) {
                upImageFragment.setImageConfig(canEditImageConfig, orderAnnexs, canEdit)
                // Matches on name and ID number only, without the mobile, and uses the first
                // match. With no match, each updateAgentAnnex call gets null and returns at once.
                selectAgentFunc { agents ->
                    val agentBean = agents.filter {
                        it.name == mPledge?.loanInfo?.agentNameCw && it.idno == mPledge?.loanInfo?.agentIdCardCw
                    }
                    if (agentBean.isNotEmpty()) {
                        updateAgentAnnex("DYQR_DLR_ID_FRONT", agentBean[0].idFront)
                        updateAgentAnnex("DYQR_DLR_ID_BACK", agentBean[0].idBack)
                        updateAgentAnnex("DYQR_DLS_XCZ", agentBean[0].xcz)
                    } else {
                        updateAgentAnnex("DYQR_DLR_ID_FRONT", null)
                        updateAgentAnnex("DYQR_DLR_ID_BACK", null)
                        updateAgentAnnex("DYQR_DLS_XCZ", null)
                    }
                    // Reads mPledge's list again so the panel shows the annexes just added or
                    // overwritten.
                    upImageFragment.setImageConfig(canEditImageConfig, mPledge?.orderAnnexs, canEdit)
                }
                // Returns so the material fragment is filled again only after the agent lookup.
                return
            }
            upImageFragment.setImageConfig(canEditImageConfig, orderAnnexs, canEdit)
        }
    }

    /**
     * Mirrors setPledgeDetail for mJiePledge, with the config choice reversed: isMortgageSy "1"
     * loads the configs, and any other value empties them and hides the owner, customer contact,
     * agent and dealer cells.
     */
    internal fun setJiePledgeDetail() {
        mJiePledge?.apply {
            if (loanInfo?.isMortgageSy == "1") {
                showImageConfig = AssetsConfig.getImageConfig("online_show_img_format.json")
                idcardImageConfig = AssetsConfig.getImageConfig("online_idcard_img_format.json")

                canEditImageConfig = AssetsConfig.getImageConfig("online_img_format_jiepledge.json")
            } else {
                showImageConfig = ImageConfig()
                idcardImageConfig = ImageConfig()
                canEditImageConfig = ImageConfig()
                cell_bookDate.setTvTitle("申请时间")
                cell_isOwnerHandle.gone()
                cell_customerMobile.gone()
                cell_customerIdno.gone()
                expand_agent.gone()
                cell_dealerFetchName.gone()
                cell_dealerFetchMobile.gone()
                cell_dealerFetchAddress.gone()
                // Only orders whose isMortgageSy is not "1" show the settle date cell, matching
                // doSave, which reads that cell only for those orders.
                cell_loanSettleTime.visible()
                tv_archieve_title.gone()
            }
            btn_generate.text = getGenerateStatus(mJiePledge?.generateContractStatus)
            // The generate row is hidden for every jie order, even though the button text is still
            // set.
            ll_generate.gone()
            cell_type.value(orderTypeName)
            cell_vin.value(loanInfo?.loanVehicle?.vin)
            cell_carType
                .Click {
                    OptionPicker(this@InputOnlineActivity).setItems(carTypeDatas)
                        .setOnOptionSelectListener { bean, _ ->
                            val data = bean as DictData
                            cell_carType.value(data.desc)
                            mJiePledge?.loanInfo?.loanVehicle?.carType = data.code
                        }
                        .show()
                }.dictValue(loanInfo?.loanVehicle?.carType)
            cell_plateNumber.value(loanInfo?.loanVehicle?.plateNumber)
            cell_isOwnerHandle.value(loanInfo?.isOwenrHandle).run {
                val isSelf = loanInfo?.isOwenrHandle == "1"
                checkSome(isSelf)
            }
            cell_customerName.value(loanInfo?.customerName)
            cell_customerMobile.value(loanInfo?.customerMobile)
            cell_customerIdno.value(loanInfo?.customerIdno)
            // The agent section appears only when the order is not owner-handled and isMortgageSy
            // is "1".
            if (loanInfo?.isOwenrHandle != "1") {
                if (loanInfo?.isMortgageSy == "1") {
                    expand_agent.visible()
                }
            }
            cell_agentName.value(loanInfo?.agentName)
            cell_agentIdCard.value(loanInfo?.agentIdCard)
            cell_agentMobile.value(loanInfo?.agentMobile)
            cell_mtgCreditNo.value(loanInfo?.loanVehicle?.mtgCreditNo)
            cell_mtgContractNo.value(loanInfo?.loanVehicle?.mtgContractNo)
            cell_agentNameCw.value(loanInfo?.agentNameCw)
            cell_agentIdCardCw.value(loanInfo?.agentIdCardCw)
            cell_agentMobileCw.value(loanInfo?.agentMobileCw)
            cell_bookDate.value(expectedHandleTime)
            // settleDate is epoch milliseconds.
            loanInfo?.settleDate.let {
                if (it == null) {
                    cell_loanSettleTime.value("")
                } else {
                    cell_loanSettleTime.value(DateTime(it).toString("yyyy-MM-dd"))
                }
            }
            cell_dealerFetchName.value(loanInfo?.dealerFetchName)
            cell_dealerFetchMobile.value(loanInfo?.dealerFetchMobile)
            cell_dealerFetchAddress.value(loanInfo?.dealerFetchAddress)
            cell_jksHandleRemark.value(jksHandleRemark)
            // Marks the "DYHT" entries of the order image config hidden before the config reaches
            // showImageFragment.
            setHiddenConfig(showImageConfig, "DYHT", true)
            idCardImageFragment.setImageConfig(idcardImageConfig, orderAnnexs, canEdit)
            showImageFragment.setImageConfig(showImageConfig, orderAnnexs, canEdit)
            // agent data is filled in but its annexes are missing: take them from the matching agent
            if (!loanInfo?.agentNameCw.isNullOrEmpty() && !loanInfo?.agentIdCardCw.isNullOrEmpty() && !loanInfo?.agentMobileCw.isNullOrEmpty() && orderAnnexs?.find { it.fileType == "DYQR_DLR_ID_FRONT" } == null && orderAnnexs?.find { it.fileType == "DYQR_DLR_ID_BACK" } == null && orderAnnexs?.find { it.fileType == "DYQR_DLS_XCZ" } == null) {
                // Unlike setPledgeDetail, the material panel is not bound before the lookup, so it
                // stays unfilled until the agent list arrives.
                selectAgentFunc { agents ->
                    val agentBean = agents.filter {
                        it.name == mJiePledge?.loanInfo?.agentNameCw && it.idno == mJiePledge?.loanInfo?.agentIdCardCw
                    }
                    if (agentBean.isNotEmpty()) {
                        updateAgentAnnex("DYQR_DLR_ID_FRONT", agentBean[0].idFront)
                        updateAgentAnnex("DYQR_DLR_ID_BACK", agentBean[0].idBack)
                        updateAgentAnnex("DYQR_DLS_XCZ", agentBean[0].xcz)
                    } else {
                        updateAgentAnnex("DYQR_DLR_ID_FRONT", null)
                        updateAgentAnnex("DYQR_DLR_ID_BACK", null)
                        updateAgentAnnex("DYQR_DLS_XCZ", null)
                    }
                    upImageFragment.setImageConfig(
                        canEditImageConfig,
                        mJiePledge?.orderAnnexs,
                        canEdit
                    )
                }
                return
            }
            upImageFragment.setImageConfig(canEditImageConfig, orderAnnexs, canEdit)
        }
    }

    /**
     * Sets isHidden on every file entry whose attrCode equals tag; entries with other codes are
     * untouched.
     */
    private fun setHiddenConfig(
        imageConfig: ImageConfig,
        tag: String,
        isHidden: Boolean
    ) {
        imageConfig.files.forEach {
            if (it.attrCode == tag) {
                it.isHidden = isHidden
            }
        }
    }

    private fun setHiddenImage(
        imageConfig: ImageConfig,
        tag: String,
        isHidden: Boolean
    ) {
        // Handler() uses the calling thread's looper, so the panel changes run after the current
        // message finishes.
        Handler()
            .post {
                imageConfig.files.forEach {
                    if (it.attrCode == tag) {
                        if(imageConfig == idcardImageConfig){
                            idCardImageFragment.showOrHiddenImageGridView(
                                tag, isHidden
                            )
                        }
                        if(imageConfig == showImageConfig){
                            showImageFragment.showOrHiddenImageGridView(
                                tag, isHidden
                            )
                        }else {
                            upImageFragment.showOrHiddenImageGridView(
                                tag, isHidden
                            )
                        }
                    }
                }
            }
    }

    /**
     * Only request code 10000 with RESULT_OK changes the button, to the generating label. Other
     * results leave it as the last loaded status set.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            btn_generate.text = "生成中"
        }
    }

    private fun checkSome(isSelf: Boolean) {

    }

    companion object {
        /**
         * Starts this screen with the four extras that onCreatee reads. It returns null without
         * starting anything when context is null, and Unit otherwise.
         */
        fun enter(context: Context?, canEdit: Boolean, bn: String, orderType: String, type: String): Unit? {
            return context?.let {
                val intent = Intent(it, InputOnlineActivity::class.java)
                intent.putExtra("canEdit", canEdit)
                intent.putExtra("bn", bn)
                intent.putExtra("orderType", orderType)
                intent.putExtra("type", type)
                it.startActivity(intent)
            }
        }
    }
}
