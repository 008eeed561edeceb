/*
 * Shows one order's details. getNetData loads them by the "bn" and optional "type" extras and
 * hands the response to JiePledgeDetailObserver. setDetail renders a supplied JiePledge: it fills
 * the fields, picks which action buttons the status allows, and binds their click handlers.
 * Sign-for, result upload and calling the customer each start a request or another screen.
 * Uploading a result for status "06" with no entered service fee first goes to
 * ConfirmServiceFeeAct, and onActivityResult resumes the upload with currentJiePledge. An EventBus
 * JieOrderStateChange event reloads the whole page.
 */
package com.brisara.traffic.jiepledge.ui

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.CommonUtils
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.SaveConfirmDialog
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.jiepledge.OrderStatusUtil
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.jiepledge.bean.OrderStatus
import com.brisara.traffic.jiepledge.view.CommissionDialog
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.pledge.ui.ConfirmServiceFeeAct
import com.brisara.traffic.util.tools.visible

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.actvity_jie_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime

class JiePledgeDetailActivity : BaseActivity() {
    private var bn = ""
    private var type = ""
    internal var currentJiePledge: JiePledge? = null

    override fun getLayoutId(): Int {
        return R.layout.actvity_jie_details
    }

    override fun onNeedEventbus(): Boolean {
        return true
    }


    override fun onCreatee(savedInstanceState: Bundle?) {
        // The title set here is only a default until data arrives; setDetail replaces it with
        // orderTypeName and falls back to the same text when that is null.
        navigation.title("解押").left(true)
        // The "bn" extra is required: the non-null assertion throws if the caller did not supply
        // it. "type" is optional and becomes an empty string.
        bn = intent.getStringExtra("bn")!!
        type = intent.getStringExtra("type") ?: ""
        // Copies the trimmed customer phone text. The view is filled by setDetail, so a tap before
        // data arrives copies whatever the view holds then.
        tv_customer_phone.setOnClickListener {
            copyToClipboard(tv_customer_phone.text.toString().trim())
        }

    }

    /**
     * Posts bn and type as the request body. The response goes to JiePledgeDetailObserver, which
     * is given this activity. refresh calls this again, so it must stay safe to repeat.
     */
    override fun getNetData() {
        Requestt.request(Api.getDefaultService().getJiePledgeDetails(BodyCreater.getInstance().put("bn", bn).put("type", type).create()))
            .subscribe(JiePledgeDetailObserver(this))
    }


    /**
     * 工单是否已结束
     */
    fun isComplete(status: String?): Boolean {
        // Only the four listed codes count as finished; null or any other code returns false.
        // setDetail uses this first when deciding whether the user may act on the order.
        return when (status) {
            "07", "100", "111", "112" -> true
            else -> false
        }
    }

    internal fun setDetail(jiePledge: JiePledge) {
        // TextUtils.isEmpty treats null as empty. Reaching the body therefore means loanInfo was
        // non-null, which is why the next lines read loanInfo without a safe call.
        if (!TextUtils.isEmpty(jiePledge.loanInfo?.dealerContactName)) {
            tv_linkmanname.text = jiePledge.loanInfo.dealerContactName
            ll_linkmanname.visibility = View.VISIBLE
        }

        if (!TextUtils.isEmpty(jiePledge.loanInfo?.dealerContactMobile)) {
            tv_linkmanmobile.apply {
                text = jiePledge.loanInfo.dealerContactMobile
                // The listener copies the value from the jiePledge captured here, not the view
                // text.
                setOnClickListener {
                    copyToClipboard(jiePledge.loanInfo.dealerContactMobile)
                }
            }
            ll_linkmanmobile.visibility = View.VISIBLE
        }

        navigation.title(jiePledge.orderTypeName ?: "解押")
        // A missing orderDispatch counts as not transferred, so tv_transfer is hidden.
        val transfer = jiePledge.orderDispatch?.transfer ?: false
        tv_transfer.visibility = if (transfer) View.VISIBLE else View.GONE
        // Expects a User object stored under "USER"; the non-null cast fails if it is absent or of
        // another type.
        val user = SharePrefUtil.getObj("USER") as User
        // Cases are checked in order. For example, status "100" gives false before transfer is
        // looked at. A transferred order whose belong equals this user's userCode gives false. A
        // transferred order belonging to someone else gives true, and so does any unfinished,
        // non-transferred order. The result later decides whether ll_option is shown.
        val isBelong = when {
            //判断是否是承接方
            isComplete(jiePledge.status) -> false   //关闭或取消
            transfer -> {                   //已转单,则专属人员不是自己的才可接单
                if (user.userCode == jiePledge.orderDispatch?.belong) false else true
            }
            else -> true
        }
        tv_traffic.text = jiePledge.orderDispatch?.belongName
        tv_archives.text = jiePledge.dataTo
        if (jiePledge.orderDispatch != null) {
            // INVISIBLE keeps the view's space in the layout, unlike GONE. When orderDispatch is
            // null the visibility is left as it was.
            if (jiePledge.orderDispatch?.knownFlag == 1) {
                known.visibility = View.INVISIBLE
            } else {
                known.visibility = View.VISIBLE
            }
        }

        if (jiePledge.agentDTO == null || android.text.TextUtils.isEmpty(jiePledge.agentDTO.getName())) {
            agent_man.visibility = View.GONE
        } else {
            // The label is only bound when an agent name exists. The dialog receives the order bn
            // plus the agent's name, mobile and address, and its cancel text is set empty.
            agent_man.text = "代办：" + jiePledge.agentDTO.getName()
            agent_man.visibility = View.VISIBLE
            agent_man.setOnClickListener(View.OnClickListener {
                CommissionDialog(
                    this@JiePledgeDetailActivity,
                    jiePledge.bn,
                    jiePledge.agentDTO.getName(),
                    jiePledge.agentDTO.getMobile(),
                    jiePledge.agentDTO.getAddress()
                ).setCancelText("").show()
            })
        }

        tv_yeWuType.text = jiePledge.orderTypeName

        // Only the value 3 changes the result-upload button's label; any other value keeps the
        // layout's text.
        if (3 == jiePledge.jyApprovalRes) {
            tv_result_up.text = "退回，办理结果重新上传"
        }
        tv_bn.text = jiePledge.bn
        tv_pay.text = jiePledge.payResult
        tv_currentName.text = if (TextUtils.isEmpty(jiePledge.dispatchUserName)) "" else jiePledge.dispatchUserName
        // Only the exact string "1" shows 是; null, empty or any other value shows 否.
        tv_modifyMobile.text = if ("1" == jiePledge.modifyMobile) "是" else "否"
        tv_status.text = jiePledge.statusName
        tv_status2.text = jiePledge.statusName


        // sendOrdersTime is epoch millis. Null and 0 both leave the dispatch time blank instead of
        // formatting.
        if (jiePledge.sendOrdersTime != null && jiePledge.sendOrdersTime != 0L) {
            tv_pai_date.text = DateTime(jiePledge.sendOrdersTime!!).toString("yyyy-MM-dd HH:mm:ss")
        } else {
            tv_pai_date.text = ""
        }

        ll_attendTime.visible()
        tv_attendTime.text = jiePledge.hopeHandleTime
        // Every action view is hidden before the status switch. A second call with a different
        // status therefore cannot leave an earlier status's button showing. The switch then
        // reveals at most one of them.
        tv_checkin.visibility = View.GONE
        ll_sign_for.visibility = View.GONE
        tv_checkin_delay.visibility = View.GONE
        tv_result_up.visibility = View.GONE
        tv_check_register.visibility = View.GONE
        tv_up_replenish.visibility = View.GONE
        // Status "01" and codes not listed keep all six hidden. The else branch repeats the reset
        // above.
        when (jiePledge.status) {
            "01" -> {
            }
            "02" -> {
                ll_sign_for.visibility = View.VISIBLE
            }
            "04", "11" -> {
                tv_checkin.visibility = View.VISIBLE
            }
            "05" -> {//同行报到延期申请
                tv_checkin_delay.visibility = View.VISIBLE
            }
            "06" -> {//办理完成，待上传结果
                tv_result_up.visibility = View.VISIBLE
            }
            "07" -> {//办理结果待补传
                tv_up_replenish.visibility = View.VISIBLE
                tv_up_replenish.text = "办理结果补传"
            }
            "101", "00" -> {
                tv_check_register.visibility = View.VISIBLE
            }
            else -> {
                tv_checkin.visibility = View.GONE
                ll_sign_for.visibility = View.GONE
                tv_checkin_delay.visibility = View.GONE
                tv_result_up.visibility = View.GONE
                tv_check_register.visibility = View.GONE
                tv_up_replenish.visibility = View.GONE
            }
        }
        // This check is separate from the switch above, so statuses "200" and "201" show the
        // result check-in button in addition to whatever the switch revealed.
        if (jiePledge.status == "200" || jiePledge.status == "201") {
            tv_result_check_in.visibility = View.VISIBLE
        } else {
            tv_result_check_in.visibility = View.GONE
        }

        //代办档案
        jiePledge.dealerOrderDetail?.let {
            // Each transType fills rows 1 to 2 or 1 to 3 through setTextContent, which also makes
            // each row visible. A transType outside 1 to 3 sets no label and leaves the rows as
            // they were.
            ll_files_transtype.visibility = View.VISIBLE
            when (it.transType) {
                1 -> {
                    //快递邮寄
                    tv_transType.text = "快递邮寄"
                    setTextContent(
                        ll_transType1,
                        tv_transTitle1,
                        tv_transType1,
                        "邮寄地址",
                        it.transLinkAddress
                    )
                    setTextContent(
                        ll_transType2,
                        tv_transTitle2,
                        tv_transType2,
                        "快递公司名称",
                        it.logistics
                    )

                    setTextContent(
                        ll_transType3,
                        tv_transTitle3,
                        tv_transType3,
                        "快递单号",
                        it.logisticsNo
                    )
                    // Copies the displayed tracking number, which setTextContent set to an empty
                    // string when logisticsNo was null.
                    tv_transType3.setOnClickListener {
                        //获取剪贴板管理器：
                        val cm: ClipboardManager =
                            mContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val mClipData = ClipData.newPlainText("Label", tv_transType3.text.toString())
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData)
                        ToastUtils.show("复制成功")
                    }
                }
                2 -> {
                    //上门取件
                    tv_transType.text = "上门取件"
                    // expectTime is epoch millis. Joda's toString() without a pattern prints the
                    // full ISO-8601 form, unlike the "yyyy-MM-dd" patterns used elsewhere. Null or
                    // 0 still shows the row, with empty content.
                    val time = it.expectTime
                    if (time != null && time != 0L) {
                        setTextContent(
                            ll_transType1,
                            tv_transTitle1,
                            tv_transType1,
                            "希望上门时间",
                            DateTime(time).toString()
                        )

                    } else {
                        setTextContent(
                            ll_transType1,
                            tv_transTitle1,
                            tv_transType1,
                            "希望上门时间",
                            ""
                        )
                    }
                    setTextContent(
                        ll_transType2,
                        tv_transTitle2,
                        tv_transType2,
                        "取件地址",
                        it.logistics
                    )
                }
                3 -> {
                    //车管所会面
                    tv_transType.text = "车管所会面"
                    val time = it.expectTime
                    if (time != null && time != 0L) {
                        setTextContent(
                            ll_transType1,
                            tv_transTitle1,
                            tv_transType1,
                            "希望上门时间",
                            DateTime(time).toString()
                        )

                    } else {
                        setTextContent(
                            ll_transType1,
                            tv_transTitle1,
                            tv_transType1,
                            "希望上门时间",
                            ""
                        )
                    }
                    setTextContent(
                        ll_transType2,
                        tv_transTitle2,
                        tv_transType2,
                        "车管所地址",
                        it.logistics
                    )
                }

            }
            // returnType sets the return-method label independently of transType. Value 3 sets
            // only the label, and values outside 1 to 3 change nothing.
            when (it.returnType) {
                1 -> {
                    //快递邮寄
                    tv_transType_back.text = "快递邮寄"
                    setTextContent(
                        ll_transType_back1,
                        tv_transTitle_back1,
                        tv_transType_back1,
                        "收件人",
                        it.returnLinkMan
                    )

                    setTextContent(
                        tv_transTitle_back2,
                        tv_transTitle_back2,
                        tv_transType_back2,
                        "收件人地址",
                        it.returnLinkAddress
                    )

                }
                2 -> {
                    //上门送件
                    tv_transType_back.text = "上门送件"
                    setTextContent(
                        ll_transType_back1,
                        tv_transTitle_back1,
                        tv_transType_back1,
                        "送件地址",
                        it.returnLinkAddress
                    )

                }
                3 -> {
                    //现场归还
                    tv_transType_back.text = "现场归还"
                }

            }
        }

        // The payment section shows only for the eleven listed status strings; null or any other
        // status hides it.
        if (jiePledge.status == "02" ||
            jiePledge.status == "03" ||
            jiePledge.status == "04" ||
            jiePledge.status == "05" ||
            jiePledge.status == "06" ||
            jiePledge.status == "07" ||
            jiePledge.status == "11" ||
            jiePledge.status == "111" ||
            jiePledge.status == "220" ||
            jiePledge.status == "200" ||
            jiePledge.status == "201"
        ) {
            ll_pay.visibility = View.VISIBLE
        } else {
            ll_pay.visibility = View.GONE
        }

        // && binds tighter than ||, so this reads 110, or 100, or (01 and isSelf is "1" or empty).
        // For example, status "01" with isSelf "0" keeps the sign section visible, while "01" with
        // isSelf null hides it.
        if (jiePledge.status == "110" || jiePledge.status == "100" ||
            jiePledge.status == "01" && ("1" == jiePledge.isSelf || TextUtils.isEmpty(jiePledge.isSelf))
        ) {
            ll_sign.visibility = View.GONE
        } else {
            ll_sign.visibility = View.VISIBLE
            tv_sign_status.text = jiePledge.signStatusName
        }

        // TextUtils.equals is null-safe, so a null status matches none of the OrderStatus codes
        // and falls into the else branch.
        if (TextUtils.equals(jiePledge.status, OrderStatus.phoneReview.status) ||
            TextUtils.equals(jiePledge.status, OrderStatus.phoneReviewFail.status) ||
            TextUtils.equals(jiePledge.status, OrderStatus.send.status) ||
            TextUtils.equals(jiePledge.status, OrderStatus.doSelf.status) ||
            TextUtils.equals(jiePledge.status, OrderStatus.phoneReviewEnd.status) ||
            TextUtils.equals(jiePledge.status, OrderStatus.backToBusiness.status) ||
            TextUtils.equals(jiePledge.status, OrderStatus.dianlian.status) ||
            TextUtils.equals(jiePledge.status, OrderStatus.dianlianFail.status)
        ) {
            // Three assignments share these lines through semicolons. The content2 layout and
            // material list replace content1 for the listed statuses, and the else branch swaps
            // them back.
            ll_content2.visibility =
                View.VISIBLE; ll_content1.visibility = View.GONE;ll_material_list.visibility =
                View.VISIBLE
            material_list.text = getString(jiePledge.orderItems)
        } else {
            ll_content2.visibility = View.GONE;ll_content1.visibility =
                View.VISIBLE;ll_material_list.visibility = View.GONE
        }

        // A missing loanInfo or loanVehicle blanks the vehicle fields. That includes
        // tv_currentName, overriding the dispatcher name set earlier. Without it, views would keep
        // text from a previous call.
        if (jiePledge.loanInfo == null || jiePledge.loanInfo.loanVehicle == null) {
            tv_pron_city.text = ""
            tv_isOld.text = ""
            tv_pledge_region.text = ""
            tv_pledge_region2.text = ""
            tv_pledge_remark.text = ""
            tv_pledge_remark2.text = ""
            tv_mortgageHolder.text = ""
            tv_mortgageHolder2.text = ""
            tv_plateNumber.text = ""
            tv_plateNumber2.text = ""
            tv_vehicleAdminOffice.text = ""
            tv_carBrand.text = ""
            tv_currentName.text = ""
        } else {
            tv_jdyAgencyFeeClearName.text = jiePledge.loanInfo.loanVehicle.jdyAgencyFeeClearName
            // The assignment below overrides this one. cardProvince wins when non-empty: "X" and
            // "Y" become "X Y". Otherwise guessCity has its slashes replaced: "A/B" becomes "A B".
            // With neither, the field is empty.
            tv_pron_city.text = jiePledge.loanInfo.loanVehicle.guessCity?.replace("/", " ")
            if (!TextUtils.isEmpty(jiePledge.loanInfo.loanVehicle.cardProvince)) {
                tv_pron_city.text =
                    jiePledge.loanInfo.loanVehicle.cardProvince + " " + jiePledge.loanInfo.loanVehicle.cardCity
            } else if (!TextUtils.isEmpty(jiePledge.loanInfo.loanVehicle.guessCity)) {
                tv_pron_city.text = jiePledge.loanInfo.loanVehicle.guessCity.replace("/", " ")
            } else {
                tv_pron_city.text = ""
            }
            // The holder chosen here can be overwritten further down for order types "01" and
            // "03", which run whenever loanInfo is present.
            if (jiePledge.isFromGY) {
                tv_mortgageHolder.text = jiePledge.loanInfo.loanVehicle.mortgageeAlias
                tv_mortgageHolder2.text = jiePledge.loanInfo.loanVehicle.mortgageeAlias
            } else {
                tv_mortgageHolder.text = jiePledge.loanInfo.mortgageHolderName
                tv_mortgageHolder2.text = jiePledge.loanInfo.mortgageHolderName
            }

            tv_plateNumber.text = jiePledge.loanInfo.loanVehicle.plateNumber
            tv_plateNumber2.text = jiePledge.loanInfo.loanVehicle.plateNumber
            // 车辆类型
            if (TextUtils.isEmpty(jiePledge.loanInfo.loanVehicle.isOld)) {
                tv_isOld.visibility = View.GONE
            } else {
                tv_isOld.visibility = View.VISIBLE
                // An empty isOld hides the tag. Only "1" means 二手车 with bg_car2, and any other
                // non-empty value shows 新车 with bg_car1.
                if (jiePledge.loanInfo.loanVehicle.isOld == "1") {
                    tv_isOld.text = "二手车"
                    tv_isOld.setBackgroundResource(R.drawable.bg_car2)
                } else {
                    tv_isOld.text = "新车"
                    tv_isOld.setBackgroundResource(R.drawable.bg_car1)
                }
            }
            tv_vin.text = jiePledge.loanInfo.loanVehicle.vin
            tv_engineNo.text = jiePledge.loanInfo.loanVehicle.engineNo
            tv_vehicleAdminOffice.text = jiePledge.loanInfo.loanVehicle.vehicleAdminOffice
            // Null brand or family each contribute an empty string, so only the present part
            // shows.
            tv_carBrand.text =
                (jiePledge.loanInfo.loanVehicle.carBrand ?: "") + (jiePledge.loanInfo.loanVehicle.carFamily
                    ?: "")
            tv_pledge_region.text = jiePledge.loanInfo.loanVehicle.mortgageeRegion
            tv_pledge_region2.text = jiePledge.loanInfo.loanVehicle.mortgageeRegion
            tv_pledge_remark.text = jiePledge.loanInfo.loanVehicle.remark
            tv_pledge_remark2.text = jiePledge.loanInfo.loanVehicle.remark

        }
        // This is checked separately from the vehicle block above, so a loanInfo without
        // loanVehicle still fills the customer and loan fields here.
        if (jiePledge.loanInfo == null) {
            //loan info //jy info
            tv_customerName.text = ""
            tv_dataFrom.text = ""
            tv_funder.text = ""
            tv_affiliatedCompany.text = ""

            tv_settleDate.text = ""
            tv_settleDate2.text = ""

            tv_loanNo.text = ""
            tv_settleType.text = ""
            tv_settleType2.text = ""
            tv_customer_phone.text = ""
        } else {
            tv_customer_phone.text = jiePledge.loanInfo.customerMobile
            tv_customerName.text = jiePledge.loanInfo.customerName
            tv_dataFrom.text = jiePledge.loanInfo.dataFromName
            tv_funder.text = jiePledge.loanInfo.funder
            tv_affiliatedCompany.text = jiePledge.loanInfo.affiliatedCompany
            var settleDate = ""
            // settleDate is epoch millis (Long, as Pledge.LoanInfo holds it); a missing one
            // leaves the field empty.
            if (jiePledge.loanInfo.settleDate != null) {
                // Only the date part is shown; the same string fills both settle-date views.
                val date = jiePledge.loanInfo.settleDate
                settleDate = DateTime(date).toString("yyyy-MM-dd")
            }
            tv_settleDate.text = settleDate
            tv_settleDate2.text = settleDate

            tv_loanNo.text = jiePledge.loanInfo.loanNo
            tv_settleType.text = jiePledge.loanInfo.settleTypeName
            tv_settleType2.text = jiePledge.loanInfo.settleTypeName
            // For order type "01", the holder comes from the mortgagee alias when isFromGY, else
            // from mortgageHolderName. Type "03" relabels the field and shows the owner in its
            // place. The alias is read from loanVehicle only when loanVehicle is present.
            if (TextUtils.equals(jiePledge.orderType, "01")) {
                //解押

                if (jiePledge.isFromGY) {
                    tv_mortgageHolder.text = jiePledge.loanInfo.loanVehicle?.mortgageeAlias
                    tv_mortgageHolder2.text = jiePledge.loanInfo.loanVehicle?.mortgageeAlias
                } else {
                    tv_mortgageHolder.text = jiePledge.loanInfo.mortgageHolderName
                    tv_mortgageHolder2.text = jiePledge.loanInfo.mortgageHolderName
                }

            } else if (TextUtils.equals(jiePledge.orderType, "03")) {
                //交易过户
                tv_mortgageHoldertitle.text = "车主姓名"
                tv_mortgageHolder.text = jiePledge.loanInfo.owner
                tv_mortgageHoldertitle2.text = "车主姓名"
                tv_mortgageHolder2.text = jiePledge.loanInfo.owner

            }
        }

        //logistic info 解押本档案
        if (jiePledge.orderLogistic == null || jiePledge.orderLogistic.size == 0) {
            tv_appendDate.text = ""
            tv_senderName.text = ""
            tv_fileItem.text = ""
        } else {
            // Only the first logistic record is displayed; any others in the list are ignored.
            val orderLogistic = jiePledge.orderLogistic[0]
            var appendDate = ""
            if (orderLogistic.appendDate != null) {
                val date = orderLogistic.appendDate
                // appendDate is formatted with seconds, unlike the date-only settle date.
                appendDate = DateTime(date).toString("yyyy-MM-dd HH:mm:ss")
            }
            tv_appendDate.text = appendDate
            tv_senderName.text = orderLogistic.senderName
            // Joins the record's file item names with 、, using the private getString below, which
            // returns an empty string for a null list.
            tv_fileItem.text = getString(orderLogistic.fileItem)
            tv_logisticNo.text = orderLogistic.logisticNo
        }

        // setDetail sets this listener on every call, and setOnClickListener replaces the previous
        // one, so taps always use the latest render. The copied text is read from the view at tap
        // time.
        tv_bn.setOnClickListener {
            //获取剪贴板管理器：
            val cm: ClipboardManager =
                mContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("Label", tv_bn.text.toString())
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            ToastUtils.show("复制成功")
        }
        tv_loanNo.setOnClickListener {
            //获取剪贴板管理器：
            val cm: ClipboardManager =
                mContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("Label", tv_loanNo.text.toString())
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            ToastUtils.show("复制成功")
        }
        // The option bar is hidden when the user may not act on the order (isBelong false), or
        // when authCode is "APP_YY", whatever the status.
        if (!isBelong || "APP_YY" == jiePledge.authCode) {
            ll_option.visibility = View.GONE
        } else {
            ll_option.visibility = View.VISIBLE
        }

        // Each handler captures the jiePledge passed to this call; a later call rebinds them with
        // the newer object.
        tv_checkin.setOnClickListener {
            onCheckIn(jiePledge)
        }
        tv_checkin_delay.setOnClickListener {
            onCheckInDelay(jiePledge)
        }
        tv_signin_all.setOnClickListener {
            onSigninAll(jiePledge)
        }
        tv_signin_part.setOnClickListener {
            onSigninPart(jiePledge)
        }
        tv_result_up.setOnClickListener {
            onResultUp(jiePledge)
        }
        tv_progress.setOnClickListener {
            onProgress(jiePledge)
        }
        tv_customerName.setOnClickListener {
            // Dialing is only offered when a customer mobile exists; otherwise the tap does
            // nothing.
            if (jiePledge.loanInfo != null && !TextUtils.isEmpty(jiePledge.loanInfo.customerMobile)) {
                onCallPhone(jiePledge)
            }
        }
        tv_check_register.setOnClickListener {
            // The replenish button below follows the same pattern: the whole JiePledge travels as
            // the "jiePledge" extra to the next screen.
            val intent = Intent(mContext, JieCheckRegisterActivity::class.java)
            intent.putExtra("jiePledge", jiePledge)
            startActivity(intent)
        }
        tv_up_replenish.setOnClickListener {
            val intent = Intent(mContext, JieReplenishUpActivity::class.java)
            intent.putExtra("jiePledge", jiePledge)
            startActivity(intent)
        }
        tv_result_check_in.setOnClickListener {
            // Delegates to JieResultCheckInActivity.enter with this activity and the order.
            JieResultCheckInActivity.enter(this, jiePledge)
        }
    }

    /**
     * Replaces the system clipboard's primary clip with a plain-text clip and confirms with a
     * toast. The labels in setDetail repeat these same steps inline.
     */
    private fun copyToClipboard(content: String) {
        val cm: ClipboardManager =
            mContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData = ClipData.newPlainText("Label", content)
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData)
        ToastUtils.show("复制成功")
    }

    /**
     * A null title or content becomes an empty string, and the container is always made visible. A
     * row is shown even when its value is missing.
     */
    private fun setTextContent(
        container: View,
        tvTitle: TextView,
        tvContent: TextView,
        title: String?,
        content: String?
    ) {
        tvTitle.text = title ?: ""
        tvContent.text = content ?: ""
        container.visibility = View.VISIBLE
    }

    /**
     * 部分签收
     */
    private fun onSigninPart(jiePledge: JiePledge) {
        // sToMultiPs decides whether a save button is offered. When it is, the cancel button reads
        // 保存. Save submits with operType 1 and confirm with operType 0, both with signType 1 for a
        // partial signing.
        val isSave = OrderStatusUtil.sToMultiPs(jiePledge)
        SaveConfirmDialog(mContext).isMust(false).setDesc("部分签收", "请说明需补件材料，备注原因", "签收备注")
            .setSave(isSave).setCancelText(if (isSave) "保存" else "取消").setSaveListener {
                signFor(jiePledge, 1, 1, it)
            }.setConfirmListener {
                signFor(jiePledge, 0, 1, it)
            }.show()
    }

    /**
     * 提交办理结果
     */
    private fun onResultUp(jiePledge: JiePledge) {
        // Passes isEnterServiceFee == 0 as isShow. For status "06" with no entered fee, the fee
        // screen opens with request code 10012 and the lambda does not run. For any other status,
        // or once a fee exists, JieResultUpActivity2 starts at once.
        isNeedConfirmServiceFee(
            jiePledge.bn ?: "",
            jiePledge.status,
            jiePledge.isEnterServiceFee == 0,
            jiePledge.orderTypeName ?: "解押",
            jiePledge.serviceFee,
            10012
        ) {
            startActivity(
                Intent(mContext, JieResultUpActivity2::class.java).putExtra(
                    "jiePledge",
                    jiePledge
                )
            )
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     * The call is then logged with bn, name and mobile, with no observer for the result.
     */
    private fun onCallPhone(jiePledge: JiePledge) {
        val mobile = jiePledge.loanInfo?.customerMobile
        val uri = Uri.parse("tel:$mobile")
        val intent = Intent(Intent.ACTION_DIAL, uri)
        startActivity(intent)
        Requestt.requestJson(
            Api.getDefaultService().orderCallSave(
                BodyCreater.getInstance().put("bn", jiePledge.bn)
                    .put("customerName", jiePledge.loanInfo?.customerName).put("customerMobile", mobile).create()
            )
        ).subscribe()
    }

    /**
     * 同行签到延期申请
     */
    private fun onCheckInDelay(jiePledge: JiePledge) {
        // Opens the same activity with the same extra as onCheckIn.
        startActivity(
            Intent(
                mContext,
                JieCheckInActivity::class.java
            ).putExtra("jiePledge", jiePledge)
        )
    }

    /**
     * 同行签到的申请
     */
    private fun onCheckIn(jiePledge: JiePledge) {
        startActivity(Intent(mContext, JieCheckInActivity::class.java).putExtra("jiePledge", jiePledge))
    }

    private fun onProgress(jiePledge: JiePledge) {
        startActivity(Intent(mContext, JieProgressActivity::class.java).putExtra("jiePledge", jiePledge))
    }

    /**
     * Same flow as onSigninPart, with signType 0 for a full signing. A null customer name is
     * concatenated into the prompt as it is.
     */
    private fun onSigninAll(jiePledge: JiePledge) {
        val isSave = OrderStatusUtil.sToMultiPs(jiePledge)
        SaveConfirmDialog(mContext).isMust(false).setDesc(
            "全部签收",
            "确认全部签收" + jiePledge.loanInfo?.customerName + "的解押文件？",
            "签收备注"
        )
            .setSave(isSave).setCancelText(if (isSave) "保存" else "取消").setSaveListener {
                signFor(jiePledge, 1, 0, it)
            }.setConfirmListener {
                signFor(jiePledge, 0, 0, it)
            }.show()
    }

    /**
     * 签收
     * @param operType 0提交,1保存
     * @param signType 0全部领取,1部分领取
     */
    private fun signFor(jiePledge: JiePledge, operType: Int, signType: Int, remark: String) {
        // One body serves both requests. A missing flow task or bn is sent as an empty string.
        val createBody =
            BodyCreater.getInstance().put("taskId", jiePledge.flowTask?.id ?: "").put("bn", jiePledge.bn ?: "")
                .put("signType", signType).put("remark", remark).create()
        val call = Api.getDefaultService().signFor(createBody)
        // Both service calls are built, but only the chosen one is subscribed: operType 1 goes to
        // notifySave and anything else to signFor.
        val request = if (operType == 1) Api.getDefaultService().notifySave(createBody) else call
        // SignForObserver receives the activity plus both flags, so it can tell a save from a
        // submit and a full from a partial signing.
        Requestt.requestHttpResult(request).subscribe(SignForObserver(this, operType, signType))
    }

    /**
     * Replaces the primary clip with an empty plain-text clip; the nullable cast lets a missing
     * clipboard service skip the call.
     */
    internal fun clearClipboard() {
        val clipboard: ClipboardManager?
        clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip =
            ClipData.newPlainText("", "")
        clipboard?.setPrimaryClip(clip)
    }

    private fun showServiceFeeDialog(bn: String, feeTitle: String, serviceFee: String, func: () -> Unit) {
        val dialog = ConfirmServiceFeeDialog(feeTitle, serviceFee, this)
        dialog.setDialogWidth((CommonUtils.getScreenWith() * 5 / 6f).toInt()).setCancelable(false)
            .setPositiveOnClickListener(DialogInterface.OnClickListener { _, _ ->
                updateServiceFee(bn, dialog.getServiceFee().toString(), dialog.getRemarkStr()) {
                    EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                    func()
                }
            }).show()
    }

    @SuppressLint("CheckResult")
    private fun updateServiceFee(bn:String,serviceFee:String,remark:String,func: () -> Unit){
        Requestt.requestHttpResult(Api.getDefaultService().enterServiceFee(
            BodyCreater.getInstance()
                .put("bn",bn)
                .put("serviceFee",serviceFee)
                .put("modifyReason",remark)
                .create()
        )).subscribe(UpdateServiceFeeObserver(this, func))
    }

    private fun isNeedConfirmServiceFee(
        bn: String,
        status: String?,
        isShow: Boolean,
        orderTypeName: String,
        serviceFee: String?,
        requestCode: Int,
        func: () -> Unit
    ) {
        // Both conditions are required. With status "06" and isShow false, func runs directly and
        // the fee screen is skipped.
        if (status == "06" && isShow) {
            ConfirmServiceFeeAct.enter(this, bn, orderTypeName, serviceFee, requestCode)
        } else {
            func()
        }
    }


    /**
     * Runs on the main thread for every JieOrderStateChange posted to the default bus, reloading
     * the details so setDetail redraws with fresh data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(e: TrafficEvent.JieOrderStateChange) {
        getNetData()
    }

    /**
     * Joins item names with 、 and adds no separator after the last one. For example, items A, B
     * and C give "A、B、C"; an empty list gives an empty string. This overloads the Activity's
     * getString by parameter type.
     */
    private fun getString(fileItemList: List<Pledge.FileItem>?): String {
        if (fileItemList == null) return ""
        val str = StringBuffer()
        for (i in fileItemList.indices) {
            if (i == fileItemList.size - 1) {
                str.append(fileItemList[i].itemName)
            } else {
                str.append(fileItemList[i].itemName)
                str.append("、")
            }
        }
        return str.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the 10012 request started by isNeedConfirmServiceFee is handled, and only with
        // RESULT_OK. The upload screen then receives currentJiePledge rather than the object
        // captured when the button was tapped.
        if (resultCode == RESULT_OK && requestCode == 10012) {
            startActivity(
                Intent(mContext, JieResultUpActivity2::class.java)
                    .putExtra("jiePledge", currentJiePledge)
            )
        }
    }
}
