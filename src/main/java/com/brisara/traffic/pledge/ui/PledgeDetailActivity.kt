/*
 * Shows one pledge order, picked by the "bn" and "type" intent extras, and wires the actions its
 * status allows. onCreatee stores the two keys, getNetData posts them to getPledgeDetails and
 * hands the activity to PledgeDetailActivityGetNetData1, and setDetail fills every view from the
 * lateinit pledge field, so pledge must be assigned before setDetail runs. Upload actions go
 * through isNeedConfirmServiceFee: it either runs the given callback at once or opens
 * ConfirmServiceFeeAct with request code 10010 or 10011, and onActivityResult turns a RESULT_OK
 * back into the matching upload screen. Signing runs onSign, then one of two dialogs, then one of
 * the two doSign overloads, and a PledgeOrderStateChange event refetches everything.
 */
package com.brisara.traffic.pledge.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.Requestt
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.pledge.bean.MaterialInfo
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.pledge.bean.PledgeStatus
import com.brisara.traffic.pledge.view.NewSignDialog
import com.brisara.traffic.pledge.view.SignDialog
import com.brisara.traffic.util.tools.gone
import com.brisara.traffic.util.tools.visible

import kotlinx.android.synthetic.main.activity_pledge_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime

class PledgeDetailActivity : BaseActivity() {

    /**
     * 抵押单
     */
    lateinit var pledge: Pledge
    /**
     * Order key read once in onCreatee and sent with every getNetData call; stays "" when the
     * extra is missing, and the request is still sent with that empty value.
     */
    private var bn: String = ""
    /**
     * Second lookup key sent alongside bn to getPledgeDetails; also defaults to "" when the extra
     * is absent.
     */
    private var type: String = ""

    /**
     * Only stores the lookup keys and sets up the title bar; no pledge data is read here, because
     * pledge is filled later from the network.
     */
    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation).title("抵押").left(true)

        bn = intent.getStringExtra("bn") ?: ""
        type = intent.getStringExtra("type") ?: ""
        // Reads the text at click time, so it copies whatever setDetail last wrote into
        // tv_customer_phone, trimmed of surrounding spaces.
        tv_customer_phone.setOnClickListener { copyToClipboard(tv_customer_phone.text.toString().trim()) }
    }

    /**
     * Posts bn and type as the body; the observer gets this activity, and refresh calls this
     * method again to reload the order after a state change.
     */
    override fun getNetData() {
        //抵押单详情
        Requestt.request(
                Api.getDefaultService()
                        .getPledgeDetails(BodyCreater.getInstance()
                                .put("bn", bn)
                                .put("type", type)
                                .create()))
                .subscribe(PledgeDetailActivityGetNetData1(this))
    }

    /**
     * Binds the whole screen from pledge and may run many times, once per load. Each
     * setOnClickListener call replaces the earlier listener, so repeated refreshes do not stack
     * click handlers. Reading pledge before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    fun setDetail() {
        /*联系人*/
        if (!TextUtils.isEmpty(pledge.loanInfo?.dealerContactName)) {
            tv_linkmanname.text = pledge.loanInfo.dealerContactName
            ll_linkmanname.visible()

            //未派单情况
            tv_linkmanname2.text = pledge.loanInfo.dealerContactName
            ll_linkmanname2.visible()
        }
        if (!TextUtils.isEmpty(pledge.loanInfo?.dealerContactMobile)) {
            tv_linkmanmobile.text = pledge.loanInfo.dealerContactMobile
            tv_linkmanmobile.setOnClickListener { copyToClipboard(pledge.loanInfo.dealerContactMobile) }
            ll_linkmanmobile.visible()

            //未派单情况
            tv_linkmanmobile2.text = pledge.loanInfo.dealerContactMobile
            tv_linkmanmobile2.setOnClickListener { copyToClipboard(pledge.loanInfo.dealerContactMobile) }
            ll_linkmanmobile2.visible()

        }
        val transfer = pledge.orderDispatch.transfer//是否转派
        if (transfer) {
            tv_transfer.visible()
        } else {
            tv_transfer.gone()
        }
        // Decides whether this user may act on the order. For example, if transfer is true and
        // user.userCode equals orderDispatch.belong, the value is false and ll_option and
        // order_back are hidden below; every other case gives true.
        val canEditForYY: Boolean//是否有操作权限
        // A User must already be stored under "USER"; the plain as cast throws if the stored
        // object is null or of another type.
        val user = SharePrefUtil.getObj("USER") as User
        if (transfer) {
            if (user.userCode == pledge.orderDispatch.belong) {
                //我转派出去的 无操作权限
                canEditForYY = false
            } else {
                //转派给我 有操作权限
                canEditForYY = true
            }
        } else {
            //未转派 有操作权限
            canEditForYY = true
        }

        /*业务类型*/
        tv_yeWuType.text = pledge.orderTypeName
        /*回款任务*/
        tv_payResult.text = pledge.payResult
        /*BN*/
        tv_bn.text = pledge.bn
        /*状态*/
        tv_status.text = pledge.statusName
        /*配送方式*/
        tv_sendWay.text = pledge.sendWayName
        /*派单日期*/
        tv_paiDate.text = DateTime(pledge.sendOrdersTime).toString("yyyy-MM-dd HH:mm:ss")
        /*抵押日期*/
        if (pledge.completeTime != 0L) {
            val substring = DateTime(pledge.completeTime).toString("yyyy-MM-dd")
            tv_pledge_date.text = substring
            tv_pledge_date2.text = substring
        } else {
            tv_pledge_date.text = ""
            tv_pledge_date2.text = ""
        }
        /*当前处理人*/
        tv_currentName.text = pledge.dispatchUserName ?: ""

        /*报到*/
        tv_checkin.gone()

        /*补件上传*/
        ll_file_up.gone()
        /*交车*/
        tv_mail.gone()
        /*已登记待补件上传*/
        tv_car_register_replenish_up.gone()
        /*签收*/
        tv_sign.gone()

        /*配送方式*/
        ll_sendWay.visible()

        // Branches on the status string against the PledgeStatus constants; a status matching none
        // of them falls to else and shows no action button.
        when (pledge.status) {
            PledgeStatus.RESERVATION_WAIT.status, PledgeStatus.MATERIALS_LACK.status, PledgeStatus.DELAYED.status -> {
                //未报到
                tv_checkin.visible()
            }

            PledgeStatus.TODO.status -> {
                val isJiaoChe = pledge.handleType == "2" || pledge.handleType == "4"
                if (isJiaoChe) {
                    tv_car_register_up.gone()
                } else {
                    tv_car_register_up.visible()
                }
                ll_file_up.visible()
            }

            //状态待补件
            PledgeStatus.DOING.status -> {
                tv_car_register_replenish_up.visible()
            }

            // These statuses deliberately show no action button, so every button stays hidden from
            // the reset above.
            PledgeStatus.INREVIEW_YY.status, PledgeStatus.DONE.status, PledgeStatus.CONFIRMING_YY.status -> {
            }

            PledgeStatus.CW_MAIL.status -> {
                tv_mail.visible()
            }

            PledgeStatus.PICKUP_WAIT.status -> {
                tv_sign.visible()
            }

            else -> {
                //未报到
                tv_checkin.gone()
                /*补件上传*/
                ll_file_up.gone()
                /*交车*/
                tv_mail.gone()
                /*已登记待补件上传*/
                tv_car_register_replenish_up.gone()
            }
        }
        /*签收状态*/
        if (pledge.notShowSignStatus()) {
            ll_sign.gone()
        } else {
            ll_sign.visible()
        }
        tv_sign_status.text = pledge.signStatusName

        /*派单客服*/
        tv_traffic.text = pledge.orderDispatch?.belongName ?: ""
        /*档案存放地*/
        val dizhi = (pledge.loanInfo?.dealerFetchName ?: "") +
                (pledge.loanInfo?.dealerFetchMobile ?: "") +
                (pledge.loanInfo?.dealerFetchAddress ?: "")
        tv_archieve.text = dizhi
        tv_archieve2.text = dizhi
        // Orders from finance hide the send-way and vehicle-office rows (ll_sendWay was just made
        // visible above) and show the transfer style instead.
        if (pledge.isFromFinance) {
            findViewById<LinearLayout>(R.id.ll_sendWay).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_pledge_vehicleAdminOffice).visibility = View.GONE
            tv_transform_style.text = pledge.toTypeName
            tv_metarial_list.text = pledge.fileList
            findViewById<RelativeLayout>(R.id.transform_style).visibility = View.VISIBLE
            // The material-list row is shown only when toType is 1; any other value hides it.
            findViewById<LinearLayout>(R.id.ll_metarial_list).visibility = if (pledge.toType == 1) View.VISIBLE else View.GONE
            // The return button needs both canEditForYY and showOrderBackStatus(); either one
            // false hides it.
            if (canEditForYY) {
                if (pledge.showOrderBackStatus()) {
                    findViewById<TextView>(R.id.order_back).visible()
                } else {
                    findViewById<TextView>(R.id.order_back).gone()
                }
            } else {
                findViewById<TextView>(R.id.order_back).gone()
            }
            ll_cooper_ps.gone()
        } else {
            findViewById<RelativeLayout>(R.id.transform_style).gone()
            findViewById<LinearLayout>(R.id.ll_metarial_list).gone()
            findViewById<TextView>(R.id.order_back).gone()
            // The partner remark is shown only for GY orders whose status is MATERIALS_CONFIRM or
            // DOING and whose partnerApproval is 3; every other combination hides ll_cooper_ps.
            if (pledge.isFromGY) {
                if (PledgeStatus.MATERIALS_CONFIRM.status == pledge.status || PledgeStatus.DOING.status == pledge.status) {
                    if (pledge.partnerApproval == 3) {
                        ll_cooper_ps.visible()
                        tv_cooper_ps.text = pledge.partnerApproveRemark
                    } else {
                        ll_cooper_ps.gone()
                    }
                } else {
                    ll_cooper_ps.gone()
                }
            } else {
                ll_cooper_ps.gone()
            }
        }

        // GY orders swap in the ll_dataFrom_gy block with its own vehicle fields, while other
        // orders keep ll_dataFrom.
        if (pledge.isFromGY) {
            findViewById<LinearLayout>(R.id.ll_dataFrom_gy).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_dataFrom).visibility = View.GONE
            // These five views are filled only when both loanInfo and loanVehicle exist; otherwise
            // they keep their earlier text. The fields after this block fall back to "" through ?.
            // access.
            if (pledge.loanInfo != null && pledge.loanInfo.loanVehicle != null) {
                tv_guessCity.text = "${pledge.loanInfo.loanVehicle.cardProvince} ${pledge.loanInfo.loanVehicle.cardCity}"
                tv_mortgageeRegion.text = pledge.loanInfo.loanVehicle.mortgageeRegion
                tv_mortgageeAlias.text = pledge.loanInfo.loanVehicle.mortgageeAlias
                tv_plateNumber.text = pledge.loanInfo?.loanVehicle?.plateNumber
                tv_mortageeRemark.text = pledge.loanInfo.loanVehicle.remark
            }
            tv_carBrand.text = pledge.loanInfo?.loanVehicle?.carBrand ?: ""
            tv_carModel.text = pledge.loanInfo?.loanVehicle?.carModel ?: ""
            tv_carFamily.text = pledge.loanInfo?.loanVehicle?.carFamily ?: ""
            tv_isOld2.text = if (pledge.isOldCar()) "二手车" else "新车"
            tv_vin2.text = pledge.loanInfo?.loanVehicle?.vin ?: ""
            tv_gpsSim.text = pledge.loanInfo?.loanVehicle?.gpsSim ?: ""
            tv_carDesc.text = pledge.loanInfo?.loanVehicle?.carDesc ?: ""
            tv_ownerName.text = pledge.loanInfo?.loanVehicle?.ownerName ?: ""
        } else {
            findViewById<LinearLayout>(R.id.ll_dataFrom_gy).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_dataFrom).visibility = View.VISIBLE
        }

        if (pledge.showPledgeDate()) {
            findViewById<LinearLayout>(R.id.ll_pledge_date).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_pledge_date).visibility = View.GONE
        }

        // The logistics rows are only ever made visible here, for CONFIRMING_YY or DONE. Nothing
        // in this method hides them for other statuses.
        if (PledgeStatus.CONFIRMING_YY.status == pledge.status) {
            findViewById<LinearLayout>(R.id.ll_logisticNo).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_logisticNo2).visibility = View.VISIBLE
        }
        if (PledgeStatus.DONE.status == pledge.status) {
            findViewById<LinearLayout>(R.id.ll_logisticNo).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_logisticNo2).visibility = View.VISIBLE
        }

        //车辆信息
        if (pledge.loanInfo == null || pledge.loanInfo.loanVehicle == null) {
            tv_pron_city.text = ""
            tv_licenseWayName.text = ""
            tv_vehicleAdminOffice.text = ""
            tv_vin.text = ""
            tv_isOld.text = ""
            ll_company.visibility = View.GONE
        } else {
            tv_pron_city.text = (pledge.loanInfo.loanVehicle.cardProvince ?: "") + " " + (pledge.loanInfo.loanVehicle.cardCity
                    ?: "")
            tv_vehicleAdminOffice.text = pledge.loanInfo.loanVehicle.vehicleAdminOffice

            tv_vin.text = pledge.loanInfo.loanVehicle.vin
            if (pledge.isOldCar) {
                tv_isOld.text = "二手车"
                tv_isOld.setBackgroundResource(R.drawable.bg_car2)
            } else {
                tv_isOld.text = "新车"
                tv_isOld.setBackgroundResource(R.drawable.bg_car1)
            }
            // "" or "0" hides the company row, "1" and "2" show it with a label, and any other
            // value, for example "3", leaves its visibility as it was.
            val licenseWay = pledge.loanInfo.loanVehicle.licenseWay
            if (TextUtils.isEmpty(licenseWay) || licenseWay == "0") {
                ll_company.visibility = View.GONE
            } else {
                if (licenseWay == "1") {
                    ll_company.visibility = View.VISIBLE
                    tv_company.text = "个体公司"
                } else if (licenseWay == "2") {
                    ll_company.visibility = View.VISIBLE
                    tv_company.text = "挂靠公司"
                }
            }

            tv_licenseWayName.text = pledge.loanInfo.loanVehicle.licenseWayName
        }

        //客户信息
        if (pledge.loanInfo == null) {
            //customerMobile,customerName,dataFromName,mortgageHolderName
            tv_customerName.text = ""
            tv_dataFrom.text = ""
            tv_mortgageHolder.text = ""
            tv_plateNumber2.text = ""
            tv_loanNo.text = ""
            tv_funder.text = ""
            tv_affiliatedCompany.text = ""
            ll_customer.visibility = View.GONE
            tv_customer_phone.text = ""

        } else {
            tv_customer_phone.text = pledge.loanInfo.customerMobile
            tv_customerName.text = pledge.loanInfo.customerName
            tv_dataFrom.text = pledge.loanInfo.dataFromName
            tv_mortgageHolder.text = pledge.loanInfo.mortgageHolderName
            // This reads loanVehicle with a safe call, like the vehicle block above, which
            // tests it.
            tv_plateNumber2.text = pledge.loanInfo.loanVehicle?.plateNumber ?: ""
            tv_loanNo.text = pledge.loanInfo.loanNo
            tv_funder.text = pledge.loanInfo.funder
            tv_affiliatedCompany.text = pledge.loanInfo.affiliatedCompany
            ll_customer.visibility = View.VISIBLE
            TextUtils.isEmpty(pledge.orderDispatch.getCurrentMobile())
        }

        //处理方式
        tv_handleType.text = pledge.handleTypeStr
        tv_handleType2.text = pledge.handleTypeStr

        //销售
        if (TextUtils.isEmpty(pledge.salerName)) {
            tv_saleName.text = ""
            ll_sale.visibility = View.GONE
        } else {
            tv_saleName.text = pledge.salerName
            ll_sale.visibility = View.VISIBLE
            // INVISIBLE keeps the phone icon's space in the row, so the layout does not shift when
            // salerMobile is empty.
            saler_phone.visibility = if (TextUtils.isEmpty(pledge.salerMobile)) View.INVISIBLE else View.VISIBLE
        }

        //点击控件复制内容
        findViewById<TextView>(R.id.tv_bn).setOnClickListener {
            val cm: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.primaryClip = ClipData.newPlainText("Label", findViewById<TextView>(R.id.tv_bn).text.toString())
            ToastUtils.show("复制成功")
        }
        findViewById<TextView>(R.id.tv_loanNo).setOnClickListener {
            val cm: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.primaryClip = ClipData.newPlainText("Label", findViewById<TextView>(R.id.tv_loanNo).text.toString())
            ToastUtils.show("复制成功")
        }
        // Only the first orderLogistic entry is shown; a null or empty list clears tv_logisticNo.
        if (pledge.orderLogistic != null) {
            if (pledge.orderLogistic.size > 0) {
                findViewById<TextView>(R.id.tv_logisticNo).text = pledge.orderLogistic[0].logisticNo
                findViewById<TextView>(R.id.tv_logisticNo).setOnClickListener {
                    val cm: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.primaryClip = ClipData.newPlainText("Label", findViewById<TextView>(R.id.tv_logisticNo).text.toString())
                    ToastUtils.show("复制成功")
                }
                findViewById<TextView>(R.id.tv_logisticNo2).text = pledge.orderLogistic[0].logisticNo
                findViewById<TextView>(R.id.tv_logisticNo2).setOnClickListener {
                    val cm: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.primaryClip = ClipData.newPlainText("Label", findViewById<TextView>(R.id.tv_logisticNo).text.toString())
                    ToastUtils.show("复制成功")
                }
            } else {
                findViewById<TextView>(R.id.tv_logisticNo).text = ""
            }
        } else {
            findViewById<TextView>(R.id.tv_logisticNo).text = ""
        }

        /*操作项*/
        if (canEditForYY) {
            if (pledge.authCode == "APP_YY") {
                ll_option.gone()
            } else {
                ll_option.visible()
            }
        } else {
            ll_option.gone()
        }

        /*订单详情*/
        pledge.dealerOrderDetail?.let {
            findViewById<LinearLayout>(R.id.ll_files_transtype).visibility = View.VISIBLE
            when (it.transType) {
                1 -> {
                    findViewById<TextView>(R.id.tv_transType).text = "快递邮寄"
                    findViewById<TextView>(R.id.tv_transType12).text = "快递邮寄"
                    // setTextContent hides a row whenever its content is null or empty, so missing
                    // address or courier fields simply disappear.
                    setTextContent(findViewById<LinearLayout>(R.id.ll_transType1), findViewById<TextView>(R.id.tv_transTitle1),
                            findViewById<TextView>(R.id.tv_transType1), "邮寄地址", it.transLinkAddress)
                    setTextContent(findViewById<LinearLayout>(R.id.ll_transType2), findViewById<TextView>(R.id.tv_transTitle2),
                            findViewById<TextView>(R.id.tv_transType2), "快递公司名称", it.logistics)
                    setTextContent(findViewById<LinearLayout>(R.id.ll_transType3), findViewById<TextView>(R.id.tv_transTitle3),
                            findViewById<TextView>(R.id.tv_transType3), "快递单号", it.logisticsNo)
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_transType).text = "上门取件"
                    findViewById<TextView>(R.id.tv_transType12).text = "上门取件"
                    setTextContent(findViewById<LinearLayout>(R.id.ll_transType1), findViewById<TextView>(R.id.tv_transTitle1),
                            findViewById<TextView>(R.id.tv_transType1), "希望上门时间", DateTime(it.expectTime).toString("yyyy-MM-dd HH:mm:ss"))
                    setTextContent(findViewById<LinearLayout>(R.id.ll_transType2), findViewById<TextView>(R.id.tv_transTitle2),
                            findViewById<TextView>(R.id.tv_transType2), "取件地址", it.transLinkAddress)
                }
                3 -> {
                    findViewById<TextView>(R.id.tv_transType).text = "车管所会面"
                    findViewById<TextView>(R.id.tv_transType12).text = "车管所会面"
                    setTextContent(findViewById<LinearLayout>(R.id.ll_transType1), findViewById<TextView>(R.id.tv_transTitle1),
                            findViewById<TextView>(R.id.tv_transType1), "希望上门时间", "")
                    setTextContent(findViewById<LinearLayout>(R.id.ll_transType2), findViewById<TextView>(R.id.tv_transTitle2),
                            findViewById<TextView>(R.id.tv_transType2), "车管所地址", it.transLinkAddress)
                }
            }
            // Both return rows are hidden first, so returnType 2 shows at most one row and
            // returnType 3 shows none.
            findViewById<LinearLayout>(R.id.ll_transType_back1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_transType_back2).visibility = View.GONE
            when (it.returnType) {
                1 -> {
                    findViewById<TextView>(R.id.tv_transType_back).text = "快递邮寄"
                    setTextContent(findViewById<LinearLayout>(R.id.ll_transType_back1), findViewById<TextView>(R.id.tv_transTitle_back1),
                            findViewById<TextView>(R.id.tv_transType_back1), "收件人", it.returnLinkMan)
                    setTextContent(findViewById<LinearLayout>(R.id.ll_transType_back2), findViewById<TextView>(R.id.tv_transTitle_back2),
                            findViewById<TextView>(R.id.tv_transType_back2), "收件人地址", it.returnLinkAddress)
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_transType_back).text = "上门送件"
                    setTextContent(findViewById<LinearLayout>(R.id.ll_transType_back1), findViewById<TextView>(R.id.tv_transTitle_back1),
                            findViewById<TextView>(R.id.tv_transType_back1), "送件地址", it.returnLinkAddress)
                }
                3 -> {
                    findViewById<TextView>(R.id.tv_transType_back).text = "现场归还"
                }
            }
        }

        /*预计到达*/
        ll_attendTime.visible()
        // Shown as the raw string from the server, with no date formatting.
        tv_attendTime.text = pledge.hopeHandleTime

        /*点击处理*/

        /*报到*/
        tv_checkin.setOnClickListener {
            startActivity(Intent(mContext, PledgeCheckInActivity::class.java).putExtra("pledge", pledge))
        }

        /*补件上传*/
        val onConfirmServiceFee0 = PledgeDetailActivityOpenAcceptUp(this)

        tv_accept_up.setOnClickListener {
            // isShow is true when isEnterServiceFee is 0; a null bn becomes "" and a null
            // orderTypeName becomes "抵押". Request code 10010 pairs with the branch in
            // onActivityResult that opens PledgeAcceptUpActivity.
            isNeedConfirmServiceFee(pledge.bn ?: "", pledge.status, pledge.isEnterServiceFee == 0, pledge.orderTypeName
                    ?: "抵押", pledge.serviceFee, 10010, onConfirmServiceFee0)
        }

        /*登记上传*/
        val onConfirmServiceFee1 = PledgeDetailActivityOpenCarRegisterUp(this)

        tv_car_register_up.setOnClickListener {

            // Same gate as above, but request code 10011 routes a confirmed fee to
            // CarRegisterUpActivity.
            isNeedConfirmServiceFee(pledge.bn ?: "", pledge.status, pledge.isEnterServiceFee == 0, pledge.orderTypeName
                    ?: "抵押", pledge.serviceFee, 10011, onConfirmServiceFee1)
        }


        /*交车*/
        tv_mail.setOnClickListener {
            startActivity(Intent(mContext, PledgeMallActivity::class.java).putExtra("pledge", pledge))
        }

        /*已登记待补件上传*/
        tv_car_register_replenish_up.setOnClickListener {
            startActivity(Intent(mContext, CarRegisterReplenishUpActivity::class.java).putExtra("pledge", pledge))
        }

        //流转进度
        tv_progress.setOnClickListener {
            startActivity(Intent(mContext, PledgeProgressActivity::class.java).putExtra("pledge", pledge))
        }


        // ACTION_DIAL only opens the dialer with the number filled in. The orderCallSave request
        // is then sent with no observer, so its result and errors are not handled here.
        ll_customer.setOnClickListener {
            if (pledge.loanInfo != null) {
                if (!TextUtils.isEmpty(pledge.loanInfo.customerMobile)) {
                    startActivity(Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + pledge.loanInfo.customerMobile)))
                    Requestt.requestJson(
                            Api.getDefaultService()
                                    .orderCallSave(BodyCreater
                                            .getInstance()
                                            .put("bn", pledge.bn)
                                            .put("customerName", pledge.loanInfo.customerName)
                                            .put("customerMobile", pledge.loanInfo.customerMobile)
                                            .create())
                    )
                            .subscribe()
                }
            }
        }

        // Dials the saler only if orderDispatch is non-null and salerMobile is set, and logs the
        // call with the saler's name and number under the customerName and customerMobile keys.
        ll_sale.setOnClickListener {
            if (pledge.orderDispatch != null) {
                if (!TextUtils.isEmpty(pledge.salerMobile)) {
                    startActivity(Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + pledge.salerMobile)))
                    Requestt.requestJson(
                            Api.getDefaultService()
                                    .orderCallSave(BodyCreater
                                            .getInstance()
                                            .put("bn", pledge.bn)
                                            .put("customerName", pledge.salerName)
                                            .put("customerMobile", pledge.salerMobile)
                                            .create())
                    )
                            .subscribe()
                }
            }
        }


        // Hands the current pledge to PledgeFinanceMallActivity.enter; the button itself is only
        // visible on the finance branch above.
        findViewById<TextView>(R.id.order_back).setOnClickListener({
            PledgeFinanceMallActivity.enter(this, pledge)
        })

        findViewById<TextView>(R.id.tv_sign).setOnClickListener {
            onSign(pledge)
        }

    }

    /**
     * Replaces the system clipboard's primary clip with content under the label "Label", then
     * shows a success toast.
     */
    private fun copyToClipboard(content: String) {
        val cm: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.primaryClip = ClipData.newPlainText("Label", content)
        ToastUtils.show("复制成功")
    }

    /**
     * 设置标题和内容，任一为空时隐藏容器
     */
    private fun setTextContent(container: View, tvTitle: TextView, tvContent: TextView, title: String?, content: String?) {
        tvTitle.text = title ?: ""
        tvContent.text = content ?: ""
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            container.visibility = View.GONE
        } else {
            container.visibility = View.VISIBLE
        }
    }

    /**
     * 签收
     *
     */
    fun onSign(pledge: Pledge) {
        //是车务则显示签收资料类型
        if (pledge.isCheWuSys) {
            // Orders from the vehicle-service system first load their material list, and the
            // observer also receives the pledge; other orders go straight to the remark dialog.
            Requestt.requestHttpResult(Api.getDefaultService().queryMaterielInfoList(pledge.bn))
                    .subscribe(PledgeDetailActivityOnSign1(this, pledge))
        } else {
            //非车务显示签收备注信息
            this.popSignRemarkDialog(pledge.bn)
        }
    }

    private fun isAllSelected(datas: List<MaterialInfo>): Boolean {
        for (data in datas) {
            if (!data.checked) {
                return false;
            }
        }
        return true;
    }

    /**
     * 签收：资方资料 签收
     *
     */
    fun popSignMaterialInfoDialog(bn: String, datas: List<MaterialInfo>) {
        NewSignDialog(this, datas).apply {
            // The positive button needs at least one checked item; otherwise it shows a toast and
            // returns without signing.
            setPositiveOnClickListener({ di, i ->
                if (checkedDatas.isEmpty()
                        ) {
                    ToastUtils.show("请选择资方对应影像件")
                    return@setPositiveOnClickListener
                }
                // Sends pickStatus 1 with an empty remark and allDatas, meaning the full list with
                // each item's checked flag, not just the checked items.
                doSign(1, bn, "", allDatas)
            })
        }.show()
    }

    /**
     * 签收：填写备注
     *
     */
    fun popSignRemarkDialog(bn: String) {
        // The remark is read when a button is tapped, so it holds whatever the user typed at that
        // moment.
        val dialog = SignDialog(this)
        // Positive signs with pickStatus 1 and allows an empty remark; negative signs with -1 and
        // requires a remark.
        dialog.setSureText("确定").setCancelText("取消")
                .setPositiveOnClickListener({ di: DialogInterface, btn: Int ->
                    doSign(1, bn, dialog.remark)
                })
                .setNegativeOnClickListener({ di: DialogInterface, btn: Int ->
                    if (TextUtils.isEmpty(dialog.remark)) {
                        ToastUtils.show("请输入备注")
                        return@setNegativeOnClickListener
                    }
                    // The dialog is dismissed only after the request is sent, and only from this
                    // negative path.
                    doSign(-1, bn, dialog.remark)
                    di.dismiss()
                })
                .show()
    }

    /**
     * This is the material-list variant, sent as materielInfoList. DoSignObserver handles the
     * result, while the remark-only overload reports to PledgeDetailActivityDoSign2.
     */
    fun doSign(pickStatus: Int, bn: String?, remark: String?, datas: List<MaterialInfo>) {
        // Sends the material list under materielInfoList; the result goes to
        // PledgeDetailActivityDoSign1 together with pickStatus.
        Requestt.requestHttpResult(Api.getDefaultService().appLogisticConfirm3(BodyCreater.getInstance()
                .put("bn", bn)
                .put("pickStatus", pickStatus.toString())
                .put("remark", remark)
                .put("materielInfoList", datas)
                .create()))
                .subscribe(PledgeDetailActivityDoSign1(this, pickStatus))
    }

    private fun doSign(pickStatus: Int, bn: String, remark: String) {
        // Remark-only request to the same appLogisticConfirm3 endpoint, with no material list in
        // the body.
        Requestt.requestHttpResult(Api.getDefaultService().appLogisticConfirm3(BodyCreater.getInstance()
                .put("bn", bn)
                .put("pickStatus", pickStatus.toString())
                .put("remark", remark)
                .create()))
                .subscribe(PledgeDetailActivityDoSign2(this, pickStatus))
    }

    private fun clearClipboard() {
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val tempLabel = ClipData.newPlainText("", "")
        clipboardManager?.setPrimaryClip(tempLabel)
    }

    /**
     * 更新集客
     *
     */
    private fun updateServiceFee(bn: String, serviceFee: String, remark: String, func: () -> Unit) {
        Requestt.requestHttpResult(Api.getDefaultService()
                .enterServiceFee(BodyCreater.getInstance()
                        .put("bn", bn)
                        .put("serviceFee", serviceFee)
                        .put("modifyReason", remark)
                        .create()))
                .subscribe(PledgeDetailActivityUpdateServiceFee1(this, func))
    }

    /**
     * The fee screen opens only when status is exactly "06" and isShow is true; in every other
     * case func runs at once, so the upload screen opens without going through onActivityResult.
     */
    private fun isNeedConfirmServiceFee(bn: String, status: String, isShow: Boolean, orderTypeName: String, serviceFee: String?, requestCode: Int, func: () -> Unit) {
        if (status == "06" && isShow) {
            ConfirmServiceFeeAct.enter(this, bn, orderTypeName, serviceFee, requestCode)
        } else {
            func()
        }
    }


    /**
     * A cancelled or failed result does nothing, so the user stays on this screen without opening
     * an upload page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {

                10010 -> {
                    startActivity(Intent(mContext, PledgeAcceptUpActivity::class.java).putExtra("pledge", pledge))
                }
                // Opens the registration upload for the current pledge, once the fee screen
                // started with 10011 returns RESULT_OK.
                10011 -> {
                    startActivity(Intent(mContext, CarRegisterUpActivity::class.java).putExtra("pledge", pledge))
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so getNetData and the view updates that follow it run on the
     * UI thread. It only fires while the activity is registered with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(e: TrafficEvent.PledgeOrderStateChange) {
        getNetData()
    }

    /**
     * Returning true requests event-bus registration from the base activity, which refresh needs
     * in order to receive events.
     */
    override fun onNeedEventbus(): Boolean {
        return true
    }

    /**
     * Supplies the layout whose synthetic view properties, such as tv_bn, are used throughout this
     * class.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_pledge_detail
    }


}
