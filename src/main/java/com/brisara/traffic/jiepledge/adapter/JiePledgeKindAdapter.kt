/*
 * Binds each JiePledge order into one item_jie_pledge row and sends the row's button clicks to an
 * OnOptionListener. The fixed mIsOnline flag picks one of two layouts. The order's status code,
 * authCode, canOperate() and loan info then decide which labels, icons and action buttons show.
 * Many clicks first call setKnownFlag, which for authCode "APP_CW" sets knownFlag on the item,
 * hides ll_cwly and sends orderDispatchKnown. Several views get their visibility set more than
 * once in onBindViewHolder, and the last write wins, so the order of the blocks there matters.
 */
package com.brisara.traffic.jiepledge.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.hjq.toast.ToastUtils
import com.brisara.basic.adapter.NAdapter
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.MyLog
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.jiepledge.view.CommissionDialog
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.util.tools.gone
import com.brisara.traffic.util.tools.invisible
import com.brisara.traffic.util.tools.visible

/**
 * 解押质押公用的adapter
 */
class JiePledgeKindAdapter(context: Context?, private val mIsOnline: Boolean, onItemClickListener: NAdapter.OnItemClickListener<*>?, private val onOptionListener: OnOptionListener) : NAdapter<JiePledge>(context, onItemClickListener) {
    /**
     * Callbacks the host screen implements. The adapter only calls them, always passing the
     * JiePledge bound to the clicked row, and never reads a result back.
     */
    interface OnOptionListener {
        fun onTransferOrder(jiePledge: JiePledge)

        fun onTransferOrderRcd(jiePledge: JiePledge)

        fun onBackOrder(jiePledge: JiePledge)

        fun onCheckIn(jiePledge: JiePledge)

        fun onCheckRegister(jiePledge: JiePledge)

        fun onProgress(jiePledge: JiePledge)

        fun onCheckInDelay(jiePledge: JiePledge)

        fun onCallPhone(jiePledge: JiePledge)

        fun onSigninAll(jiePledge: JiePledge)

        fun onSigninPart(jiePledge: JiePledge)

        fun onReplenishUp(jiePledge: JiePledge)

        fun onResultUp(jiePledge: JiePledge)

        fun onInput(jiePledge: JiePledge)

        fun onCheckInResult(jiePledge: JiePledge)

        fun onUploadResult(jiePledge: JiePledge)

        fun onRegionCode(jiePledge: JiePledge)

        fun onPayRecord(jiePledge: JiePledge)

        fun onPayGo(jiePledge: JiePledge)

        fun onReInput(jiePledge: JiePledge)

        fun onWaitSend(jiePledge: JiePledge)

        fun onEdit(jiePledge: JiePledge)

        fun onElectronicSign(jiePledge: JiePledge)

        fun onGenerateSignature(jiePledge: JiePledge)

        fun onRemark(jiePledge: JiePledge)
    }

    /**
     * Every row inflates this one layout, whatever the order type or mode.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_jie_pledge
    }

    /**
     * Only acts when authCode is "APP_CW". It sets knownFlag to 1 on the item before the request,
     * so later binds keep ll_cwly hidden whatever the server answers. It does not check knownFlag
     * first, so every qualifying call sends the request again. mContext is cast to BaseActivity
     * for the RxObserver, so the adapter needs such an activity as its context.
     */
    private fun setKnownFlag(holder: NViewHolder?, jiePledge: JiePledge?, position: Int) {
        if (jiePledge != null && "APP_CW" == jiePledge.authCode) {
            jiePledge.orderDispatch.knownFlag = 1
            holder?.setVisibility(R.id.ll_cwly, View.INVISIBLE)

            // A success is only logged. No view or field changes on the response.
            val observable = Requestt.requestHttpResult(Api.getDefaultService().orderDispatchKnown(jiePledge.bn))
            observable.subscribe(object : RxObserver<HttpResult<Any>>(mContext as BaseActivity) {
                override fun onSuccess(value: HttpResult<Any>) {
                    MyLog.d("known success.")
                }

            })
        }
    }

    /**
     * Handles this inner-click hook the same way as the action buttons below, so the row is marked
     * known.
     */
    override fun onItemInnerClick(holder: NViewHolder?, jiePledge: JiePledge?, position: Int) {
        setKnownFlag(holder, jiePledge, position)
    }

    /**
     * Used by the contact number view. The order number view copies inline instead, because it
     * also marks the row known first.
     */
    private fun copyToClipboard(content: String) {
        val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", content))
        ToastUtils.show("复制成功")
    }

    /**
     * Rebuilds every part of the row from the item, because the view holder may still show the
     * previous item's state. This is why so many views are explicitly reset to GONE or empty text.
     */
    override fun onBindViewHolder(holder: NViewHolder, jiePledge: JiePledge?, position: Int) {
        // A null item returns before any view is touched, so the row keeps whatever it last
        // showed.
        jiePledge ?: return

        // The adapter's mode is copied onto the item, so listener callbacks that receive it can
        // read which list it came from.
        jiePledge.isOnline = mIsOnline
        holder.setVisibility(R.id.ll_is_sign, if (mIsOnline) View.VISIBLE else View.GONE)
        // isSign "1" shows 是, "0" shows 否, and any other value, null included, shows an empty
        // string.
        holder.setText(R.id.tv_is_sign, when (jiePledge.isSign) {
            "1" -> "是"
            "0" -> "否"
            else -> ""
        })

        //是否结算服务费
        val status = jiePledge.status
        // The settlement badge only changes for -1, 0 and 1. Any other value leaves the image and
        // visibility from the previous bind.
        val ivSettle = holder.getView(R.id.iv_settle) as ImageView?
        ivSettle?.let {
            when (jiePledge.isSettleServiceFee) {
                -1 -> it.gone()
                0//待结算
                -> {
                    it.visible()
                    it.setImageResource(R.mipmap.icon_pending_settlement)
                }
                1//已结算
                -> {
                    it.visible()
                    it.setImageResource(R.mipmap.icon_already_settled)
                }
            }
        }

        // The transfer flag decides which of the two dispatch buttons below can appear.
        val isTransferOut = jiePledge.orderDispatch.transfer

        holder.setVisibility(R.id.ll_cb, if (isTransferOut) View.VISIBLE else View.GONE)

        // The current user is read from shared preferences under "USER" on every bind, to compare
        // with the dispatch owner.
        val userInfo: User = SharePrefUtil.getObj("USER") as User
        // True only when the order is transferred and the logged-in userCode differs from
        // orderDispatch.belong. For example, transfer true with belong equal to the user's own
        // code gives false.
        var showBackOrder = isTransferOut && userInfo.userCode != jiePledge.orderDispatch.belong
        // back_order needs offline mode, excludeStatus(), an incomplete order and showBackOrder.
        // transform_order below needs the same first three but a non-transferred order, so the two
        // buttons never show together.
        holder.setVisibility(R.id.back_order, if (!mIsOnline
                && jiePledge!!.excludeStatus()
                && !jiePledge.isComplete
                && showBackOrder) View.VISIBLE else View.GONE)

        /**  转单 */
        holder.setVisibility(R.id.transform_order, if (!mIsOnline
                && jiePledge!!.excludeStatus()
                && !jiePledge.isComplete
                && !isTransferOut) View.VISIBLE else View.GONE)

        holder.setText(R.id.tvBelong, jiePledge.orderDispatch.belongName)
        // Computed once and reused for the remark link and the whole options bar.
        val canOperate = jiePledge.canOperate()

        // INVISIBLE rather than GONE keeps the record button's space in online rows.
        if (mIsOnline) {
            holder.setVisibility(R.id.transform_order_rcd, View.INVISIBLE)
        } else {
            holder.setVisibility(R.id.transform_order_rcd, View.VISIBLE)
        }

        //备注
        val tvRemark = holder.getView(R.id.tv_remark) as TextView
        val tvRemark2 = holder.getView(R.id.tv_remark2) as TextView
        // Both remark views open the same callback. The visibility lines below show only one of
        // them per mode.
        tvRemark.setOnClickListener {
            onOptionListener.onRemark(jiePledge)
        }

        tvRemark2.setOnClickListener {
            onOptionListener.onRemark(jiePledge)
        }

        // The ll_cwly marker stays visible until knownFlag becomes 1, either from the server data
        // or from setKnownFlag.
        if (jiePledge.orderDispatch != null) {
            if (jiePledge.orderDispatch.knownFlag == 1) {
                holder.setVisibility(R.id.ll_cwly, View.INVISIBLE)
            } else {
                holder.setVisibility(R.id.ll_cwly, View.VISIBLE)
            }
        }
        // Offline rows show tvRemark only when the order can be operated. Online rows always show
        // tvRemark2 instead.
        tvRemark.visibility = if (!mIsOnline && canOperate) View.VISIBLE else View.INVISIBLE
        tvRemark2.visibility = if (mIsOnline) View.VISIBLE else View.GONE
        //复制电话号
        val tvContactNumber = holder.getView(R.id.tv_contact_number) as TextView
        // Copies whatever text the view holds at click time: the customer mobile, or empty text
        // when loanInfo is null.
        tvContactNumber.setOnClickListener {
            copyToClipboard(tvContactNumber.text.toString())
        }
        holder.setText(R.id.tv_order_name2, jiePledge.orderTypeName)
        //复制单号
        val tvBn2 = holder.getView(R.id.tv_bn2) as TextView
        // Marks the row known, then copies the displayed order number, the bn set just below.
        tvBn2.setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("Label", tvBn2.text.toString())
            clipboard.setPrimaryClip(clip)
            ToastUtils.show("复制成功")
        }

        tvBn2.text = jiePledge.bn
        holder.setText(R.id.tv_jsd_order_status, jiePledge.statusName)
        holder.setText(R.id.tv_order_time, jiePledge.dataTo)

        // 隐藏档案号
        if (mIsOnline) {
            holder.setVisibility(R.id.ll_archieves, View.GONE)
        } else {
            holder.setVisibility(R.id.ll_archieves, View.VISIBLE)
        }

        // 当前单是否有人正在处理,如果有的话，显示该处理人的信息
        if (!mIsOnline && jiePledge?.agentDTO != null && !TextUtils.isEmpty(jiePledge?.agentDTO?.name)) {
            holder.setText(R.id.tv_wide_deal, "代办：" + jiePledge?.agentDTO?.name)
            holder.setVisibility(R.id.tv_wide_deal, View.VISIBLE)
        } else {
            holder.setVisibility(R.id.tv_wide_deal, View.GONE)
        }
        holder.getView<View>(R.id.tv_wide_deal).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            // Opens a CommissionDialog with the agent's name, mobile and address.
            // setCancelText("") is applied before show().
            CommissionDialog(mContext, jiePledge.bn, jiePledge.agentDTO.name, jiePledge.agentDTO.mobile, jiePledge.agentDTO.address)
                    .setCancelText("").show()
        }

        val tvCheckIn = holder.getView(R.id.tv_checkIn) as TextView
        val tvCheckRegister = holder.getView(R.id.tv_check_register) as TextView
        //办理进度
        val llApproveInfo = holder.getView(R.id.ll_approve_info) as LinearLayout
        val tvCheckShortMessageSettlement = holder.getView(R.id.tv_check_short_message_settlement) as TextView
        //办理结果上传
        val tvWorkResult = holder.getView(R.id.tv_work_result) as TextView
        //补件
        val tvWorkReplenish = holder.getView(R.id.tv_work_replenish) as TextView
        //进件结果
        val tvCheckInResult = holder.getView(R.id.tv_check_in_result) as TextView

        val llOptions = holder.getView(R.id.ll_options) as LinearLayout

        //客户签约
        val tvSignClient = holder.getView(R.id.tv_sign) as TextView
        //前往支付
        val tvPayGo = holder.getView(R.id.tv_pay_go) as TextView
        //支付记录
        val tvRecord = holder.getView(R.id.tv_record) as TextView
        val tvRegionCode = holder.getView(R.id.tv_region_code) as TextView
        val tvRegionCode2 = holder.getView(R.id.tv_region_code2) as TextView

        // Online rows use tv_region_code2 and offline rows use tv_region_code. The other one is
        // hidden. The offline view's final visibility is decided again further down.
        if (mIsOnline) {
            tvRegionCode.gone()
            setTvRegionCode2(tvRegionCode2, jiePledge)
        } else {
            tvRegionCode2.gone()
            setTvRegionCode2(tvRegionCode, jiePledge)
        }
        // All status-driven buttons start hidden, so a recycled row never keeps a button from its
        // previous status. The offline chain below turns on at most one of them, plus the check-in
        // result button.
        tvCheckIn.visibility = View.GONE
        tvCheckRegister.visibility = View.GONE
        llApproveInfo.visibility = View.GONE
        tvCheckShortMessageSettlement.visibility = View.GONE
        tvWorkResult.visibility = View.GONE
        tvWorkReplenish.visibility = View.GONE
        tvCheckInResult.visibility = View.GONE

        // Offline lists never show the send button or the back-reason row.
        if (!mIsOnline) {
            holder.setVisibility(R.id.tv_wait_send, View.GONE)
            holder.setVisibility(R.id.ll_jksBackReason, View.GONE)
            // Each status maps to one button. For example, "02" shows the approve info, "04" or
            // "11" shows check-in, and "101" or "00" shows check-register. "01" and unlisted codes
            // leave everything hidden.
            if ("01".equals(status)) {
                // 保持全部隐藏
            } else if ("02".equals(status)) {
                llApproveInfo.visibility = View.VISIBLE
            } else if ("04".equals(status) || "11".equals(status)) {
                tvCheckIn.visibility = View.VISIBLE
            } else if ("05".equals(status)) {
                tvCheckShortMessageSettlement.visibility = View.VISIBLE
            } else if ("07".equals(status)) {
                tvWorkReplenish.visibility = View.VISIBLE
            } else if ("06".equals(status)) {
                tvWorkResult.visibility = View.VISIBLE
            } else if ("101".equals(status)
                    || "00".equals(status)) {
                tvCheckRegister.visibility = View.VISIBLE
            } else {
                tvCheckIn.visibility = View.GONE
                llApproveInfo.visibility = View.GONE
                tvCheckShortMessageSettlement.visibility = View.GONE
                tvWorkResult.visibility = View.GONE
                tvCheckRegister.visibility = View.GONE
                tvWorkReplenish.visibility = View.GONE
            }
            // Check-in result is independent of the chain above, so "200" or "201" can show it
            // alongside nothing else.
            if ("200".equals(status)
                    || "201".equals(status)) {
                tvCheckInResult.visibility = View.VISIBLE
            } else {
                tvCheckInResult.visibility = View.GONE
            }
        } else {
            // Only online status "242" shows the back reason text.
            if (status == "242") {
                holder.setVisibility(R.id.ll_jksBackReason, View.VISIBLE)
                holder.setText(R.id.tv_jksBackReason, jiePledge.jksBackReason)
            } else {
                holder.setVisibility(R.id.ll_jksBackReason, View.GONE)
            }

            // Online status "230" reuses the replenish view with the label 邮寄原件, and its click
            // still calls onReplenishUp. Since mIsOnline is fixed per adapter, offline lists never
            // see this label.
            if (status == "230") {
                holder.setText(R.id.tv_work_replenish, "邮寄原件")
                holder.setVisibility(R.id.tv_work_replenish, View.VISIBLE)
            } else {
                holder.setVisibility(R.id.tv_work_replenish, View.GONE)
            }
        }

        // Shows pay and record for the listed statuses, except "111", which hides them. The later
        // authCode and mode check sets both views again, so that check decides what finally shows.
        if ("02".equals(status)
                || "03".equals(status)
                || "04".equals(status)
                || "05".equals(status)
                || "06".equals(status)
                || "07".equals(status)
                || "11".equals(status)
                || "111".equals(status)
                || "220".equals(status)
                || "200".equals(status)
                || "201".equals(status)) {
            if ("111".equals(status)) {
                tvPayGo.visibility = View.INVISIBLE
                tvRecord.visibility = View.INVISIBLE
            } else {
                tvPayGo.visibility = View.VISIBLE
                tvRecord.visibility = View.VISIBLE
            }
        } else {
            tvPayGo.visibility = View.INVISIBLE
            tvRecord.visibility = View.INVISIBLE
        }
        //隐藏签合同()
        if (!mIsOnline
                && !"110".equals(status)
                && !"100".equals(status)
                && (!"01".equals(status) || ("1" != jiePledge.isSelf && !TextUtils.isEmpty(jiePledge.isSelf)))) {
            tvSignClient.visibility = View.VISIBLE
            // A signStatus of "1" only shows a toast. Any other value starts electronic signing
            // through the listener.
            tvSignClient.setOnClickListener {
                if ("1" == jiePledge!!.signStatus) {
                    ToastUtils.show("签约成功，无需再次签约")
                } else {
                    onOptionListener.onElectronicSign(jiePledge)
                }
            }
            // "111" and "112" keep the button's space but hide it. The options check further down
            // can also make it invisible.
            if (!"111".equals(status) && !"112".equals(status)) {
                tvSignClient.visibility = View.VISIBLE
            } else {
                tvSignClient.visibility = View.INVISIBLE
            }
        } else {
            tvSignClient.visibility = View.GONE
        }
        if (jiePledge.loanInfo != null && jiePledge.loanInfo.loanVehicle != null) {
            // Prefers province plus city. Otherwise it uses guessCity with every "/" turned into a
            // space, so "A/B" shows "A B". With neither, the text is empty.
            if (!TextUtils.isEmpty(jiePledge.loanInfo.loanVehicle.cardProvince)) {
                holder.setText(R.id.tv_city, jiePledge.loanInfo.loanVehicle.cardProvince + " " + jiePledge.loanInfo.loanVehicle.cardCity)
            } else if (!TextUtils.isEmpty(jiePledge.loanInfo.loanVehicle.guessCity)) {
                val guessCity = jiePledge.loanInfo.loanVehicle.guessCity
                holder.setText(R.id.tv_city, guessCity.replace("/", " "))
            } else {
                holder.setText(R.id.tv_city, "")
            }
            val carType = holder.getView(R.id.tv_new_old_car) as TextView
            // An empty isOld hides the tag. "1" shows 二手车 with bg_car2, and any other non-empty
            // value shows 新车 with bg_car1.
            if (TextUtils.isEmpty(jiePledge.loanInfo.loanVehicle.isOld)) {
                carType.visibility = View.GONE
            } else {
                carType.visibility = View.VISIBLE
                if (jiePledge.loanInfo.loanVehicle.isOld == "1") {
                    carType.text = "二手车"
                    carType.setBackgroundResource(R.drawable.bg_car2)
                } else {
                    carType.text = "新车"
                    carType.setBackgroundResource(R.drawable.bg_car1)
                }
            }
            holder.setText(R.id.tv_car_remark, jiePledge.loanInfo.loanVehicle.remark)
        } else {
            // Without vehicle data, every vehicle text is cleared, including the mortgagee field
            // that the loanInfo block may fill again below.
            holder.setText(R.id.tv_new_old_car, "")
            holder.setText(R.id.tv_order_car_color, "")
            holder.setText(R.id.tv_order_car_brand, "")
            holder.setText(R.id.tv_car_remark, "")
            holder.setText(R.id.tv_city, "")
        }
        // A null loanInfo clears the customer fields. Otherwise orderType "01" labels the field as
        // mortgagee and "03" labels it as owner name. Any other orderType leaves tv_tag_name and
        // its value as the recycled row had them.
        if (jiePledge.loanInfo == null) {
            holder.setText(R.id.tv_contact_number, "")
            holder.setText(R.id.tv_customer_name, "")
            holder.setText(R.id.tv_source_channel, "")
            holder.setText(R.id.tv_order_car_color, "")
        } else {
            holder.setText(R.id.tv_contact_number, jiePledge.loanInfo.customerMobile)
            holder.setText(R.id.tv_customer_name, jiePledge.loanInfo.customerName)
            holder.setText(R.id.tv_source_channel, jiePledge.loanInfo.dataFromName)
            if (TextUtils.equals(jiePledge.orderType, "01")) {
                holder.setText(R.id.tv_tag_name, "抵押权人")
                // For isFromGY orders, the value comes from the vehicle's mortgageeAlias, and the
                // pledge remark row shows only offline. Other "01" orders use mortgageHolderName
                // and hide that row.
                if (jiePledge!!.isFromGY) {
                    holder.setText(R.id.tv_order_car_color, jiePledge.loanInfo.loanVehicle?.mortgageeAlias)
                    if (mIsOnline) {
                        holder.setVisibility(R.id.ll_pledge_remark, View.GONE)
                    } else {
                        holder.setVisibility(R.id.ll_pledge_remark, View.VISIBLE)
                    }
                } else {
                    holder.setText(R.id.tv_order_car_color, jiePledge.loanInfo.mortgageHolderName)
                    holder.setVisibility(R.id.ll_pledge_remark, View.GONE)
                }
            } else if (TextUtils.equals(jiePledge.orderType, "03")) {
                holder.setText(R.id.tv_tag_name, "车主姓名")
                holder.setText(R.id.tv_order_car_color, jiePledge.loanInfo.owner)
            }
        }
        // authCode "APP_YY" or a non-operable order hides the whole options bar and makes the sign
        // button invisible. This overrides the sign visibility chosen above.
        if ("APP_YY" == jiePledge.authCode || !canOperate) {
            llOptions.visibility = View.GONE
            tvSignClient.visibility = View.INVISIBLE
        } else {
            llOptions.visibility = View.VISIBLE
        }
        // This is the final word on pay and record. They are visible for every offline order whose
        // authCode is not "APP_YY", and invisible otherwise. Offline region code hides for
        // statuses in isGoneSF, for example "05", and shows for others, for example "06".
        if ("APP_YY" != jiePledge.authCode && !mIsOnline) {
            tvPayGo.visibility = View.VISIBLE
            tvRecord.visibility = View.VISIBLE
            if (isGoneSF(status)) {
                tvRegionCode.invisible()
            } else {
                tvRegionCode.visible()
            }
        } else {
            tvPayGo.visibility = View.INVISIBLE
            tvRecord.visibility = View.INVISIBLE
            tvRegionCode.invisible()
        }

        // Online rows reset their five action views to GONE and restore the send label before the
        // status switch. Only statuses "06", "210", "200" and "242" turn any of them back on.
        if (mIsOnline) {
            holder.setVisibility(R.id.tv_upload_result, View.GONE)
            holder.setVisibility(R.id.tv_input, View.GONE)
            holder.setVisibility(R.id.tv_edit, View.GONE)
            holder.setVisibility(R.id.tv_reInput, View.GONE)
            holder.setVisibility(R.id.tv_wait_send, View.GONE)
            holder.setText(R.id.tv_wait_send, "寄送")
            when (status) {
                "06" -> {
                    // The edit button appears for "06" only when loanInfo exists and its
                    // isMortgageSy is "1".
                    jiePledge.loanInfo?.let {
                        if ("1" == it.isMortgageSy) {
                            holder.setVisibility(R.id.tv_edit, View.VISIBLE)
                        }
                    }
                    holder.setVisibility(R.id.tv_wait_send, View.VISIBLE)
                }

                "210" -> {
                    holder.setVisibility(R.id.tv_upload_result, View.VISIBLE)
                }
                "200" -> {
                    holder.setVisibility(R.id.tv_input, View.VISIBLE)
                    holder.setVisibility(R.id.tv_wait_send, View.VISIBLE)
                }
                "242"->{
                    holder.setVisibility(R.id.tv_reInput, View.VISIBLE)
                    holder.setVisibility(R.id.tv_wait_send, View.GONE)
                }
            }
        }


        // Listeners are replaced on every bind, so each one captures the item currently shown in
        // the row. The handlers from here to the region code ones mark the row known before
        // calling back.
        holder.getView<View>(R.id.tv_check_register).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            onOptionListener.onCheckRegister(jiePledge)
        }

        holder.getView<View>(R.id.tv_checkIn).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            onOptionListener.onCheckIn(jiePledge)
        }

        holder.getView<View>(R.id.tv_check_short_message_settlement).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            onOptionListener.onCheckInDelay(jiePledge)
        }
        holder.getView<View>(R.id.tv_sign_all).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            onOptionListener.onSigninAll(jiePledge)
        }
        holder.getView<View>(R.id.tv_sign_part).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            onOptionListener.onSigninPart(jiePledge)
        }
        // An approval result of 3 relabels the upload button as a returned re-upload. Every other
        // value gets the normal label.
        if (3 == jiePledge.jyApprovalRes) {
            holder.setText(R.id.tv_work_result, "退回，办理结果重新上传")
        } else {
            holder.setText(R.id.tv_work_result, "办理结果上传")
        }
        holder.getView<View>(R.id.tv_work_result).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            onOptionListener.onResultUp(jiePledge)
        }
        holder.getView<View>(R.id.tv_check_in_progress).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            onOptionListener.onProgress(jiePledge)
        }
        holder.getView<View>(R.id.tv_customer_name).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            // The row is marked known on every tap, but the phone callback fires only when a
            // customer mobile exists.
            if (jiePledge != null && jiePledge!!.loanInfo != null && !TextUtils.isEmpty(jiePledge!!.loanInfo.customerMobile)) {
                onOptionListener.onCallPhone(jiePledge)
            }
        }
        holder.getView<View>(R.id.tv_pay_go).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            onOptionListener.onPayGo(jiePledge)
        }
        holder.getView<View>(R.id.tv_record).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            onOptionListener.onPayRecord(jiePledge)
        }
        holder.getView<View>(R.id.tv_work_replenish).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            onOptionListener.onReplenishUp(jiePledge)
        }
        holder.getView<View>(R.id.tv_region_code).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            onOptionListener.onRegionCode(jiePledge)
        }
        holder.getView<View>(R.id.tv_region_code2).setOnClickListener {
            setKnownFlag(holder, jiePledge, position)
            onOptionListener.onRegionCode(jiePledge)
        }
        // From here on, clicks go straight to the listener without calling setKnownFlag.
        holder.getView<View>(R.id.tv_check_in_result).setOnClickListener {
            onOptionListener.onCheckInResult(jiePledge)
        }
        holder.getView<View>(R.id.transform_order).setOnClickListener {
            onOptionListener.onTransferOrder(jiePledge)
        }
        holder.getView<View>(R.id.transform_order_rcd).setOnClickListener {
            onOptionListener.onTransferOrderRcd(jiePledge)
        }
        holder.getView<View>(R.id.back_order).setOnClickListener {
            onOptionListener.onBackOrder(jiePledge)
        }
        holder.getView<View>(R.id.tv_upload_result).setOnClickListener {
            onOptionListener.onUploadResult(jiePledge)
        }
        holder.getView<View>(R.id.tv_input).setOnClickListener {
            onOptionListener.onInput(jiePledge)
        }
        holder.getView<View>(R.id.tv_edit).setOnClickListener {
            onOptionListener.onEdit(jiePledge)
        }
        holder.getView<View>(R.id.tv_reInput).setOnClickListener {
            onOptionListener.onReInput(jiePledge)
        }
        holder.getView<View>(R.id.tv_wait_send).setOnClickListener {
            onOptionListener.onWaitSend(jiePledge)
        }
        holder.getView<View>(R.id.tv_generate_sign).setOnClickListener {
            onOptionListener.onGenerateSignature(jiePledge)
        }

    }

    /**
     * Always makes the view visible, then sets its text from serviceFeeApproval. 0 shows the fee,
     * or 0 when it is empty. 1 shows 审批中. 2 and 3 show the fee with a success or refuse icon. Any
     * other value keeps the previous text and icon.
     */
    private fun setTvRegionCode2(tv: TextView, jiePledge: JiePledge) {
        tv.visible()
        val serviceFee = jiePledge.serviceFee
        when (jiePledge.serviceFeeApproval) {
            0 -> {
                if (!TextUtils.isEmpty(jiePledge.serviceFee)) {
                    // A null serviceFee prints 0 through the elvis operator.
                    tv.text = "服务费：" + (serviceFee ?: 0)
                } else {
                    tv.text = "服务费：0"
                }
                tv.setCompoundDrawables(null, null, null, null)
            }
            1 -> {
                tv.text = "服务费：审批中"
                tv.setCompoundDrawables(null, null, null, null)
            }
            2 -> {
                tv.text = "服务费：" + (serviceFee ?: 0)
                val drawable = mContext.resources.getDrawable(R.mipmap.icon_update_success)
                // setCompoundDrawables draws nothing without bounds, so each icon is sized to 48
                // by 48 pixels and placed at the right end. For example, approval 2 with fee "100"
                // shows 服务费：100 plus the success icon.
                drawable.setBounds(0, 0, 48, 48)
                tv.setCompoundDrawables(null, null, drawable, null)
            }
            3 -> {
                tv.text = "服务费：" + (serviceFee ?: 0)
                val drawable = mContext.resources.getDrawable(R.mipmap.icon_update_refuse)
                drawable.setBounds(0, 0, 48, 48)
                tv.setCompoundDrawables(null, null, drawable, null)
            }
        }
    }

    /**
     * Plain list lookup on the status code. Listed codes, such as "01" or "201", return true and
     * hide the offline region code. Any other code, such as "06", returns false.
     */
    private fun isGoneSF(status: String): Boolean {
        return listOf("200", "201", "01", "02", "03", "04", "11", "05").contains(status)
    }
}
