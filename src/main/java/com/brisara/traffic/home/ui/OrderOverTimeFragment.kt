/*
 * Shows overdue orders of one timeout type in four paged lists, one per business code, and handles
 * the row actions that the list adapters call back into. The timeout type comes from the fragment
 * arguments. The business code chosen in the picker decides which refresh layout is visible, which
 * endpoint queryData calls and which adapter receives the rows. Paging state is shared: getNetData
 * resets page to 1, each successful response advances it, and load-more reuses it. Row actions
 * open activities, show dialogs or send requests, and requests that change an order post an
 * EventBus event that this fragment handles by refreshing the matching list when its code is
 * current.
 */
package com.brisara.traffic.home.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.hjq.toast.ToastUtils
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.CommonUtils
import com.brisara.basic.view.ConfirmDialog
import com.brisara.basic.view.OptionPicker
import com.brisara.basic.view.RefreshLayout
import com.brisara.basic.view.SaveConfirmDialog
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.adapter.JiePledgeOverTimeAdapter
import com.brisara.traffic.home.adapter.PledgeOverTimeAdapter
import com.brisara.traffic.jiepledge.OrderStatusUtil
import com.brisara.traffic.jiepledge.bean.CheWu
import com.brisara.traffic.jiepledge.bean.DictData
import com.brisara.traffic.jiepledge.bean.JiePledge
import com.brisara.traffic.jiepledge.ui.JieCheckInActivity
import com.brisara.traffic.jiepledge.ui.JieCheckRegisterActivity
import com.brisara.traffic.jiepledge.ui.JieReplenishUpActivity
import com.brisara.traffic.jiepledge.ui.JieResultCheckInActivity
import com.brisara.traffic.jiepledge.ui.JieResultUpActivity2
import com.brisara.traffic.jiepledge.view.BeLongDialog
import com.brisara.traffic.jiepledge.view.FormItemCell
import com.brisara.traffic.main.TrafficEvent
import com.brisara.traffic.main.bean.Record
import com.brisara.traffic.pledge.bean.MaterialInfo
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.pledge.bean.TransferOrder
import com.brisara.traffic.pledge.ui.CarRegisterReplenishUpActivity
import com.brisara.traffic.pledge.ui.CarRegisterUpActivity
import com.brisara.traffic.pledge.ui.PledgeAcceptUpActivity
import com.brisara.traffic.pledge.ui.PledgeCheckInActivity
import com.brisara.traffic.pledge.ui.PledgeMallActivity
import com.brisara.traffic.pledge.view.NewSignDialog
import com.brisara.traffic.pledge.view.SignDialog

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_order_over_time.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements both adapters' OnOptionListener interfaces, so each row button lands in one of the
 * overloads below. Pledge rows pass Pledge and the other lists pass JiePledge, which is how
 * same-named callbacks such as onTransferOrder are told apart. The one RefreshLayout listener
 * serves all four layouts.
 */
class OrderOverTimeFragment : BaseFragment(), PledgeOverTimeAdapter.OnOptionListener,
        RefreshLayout.OnRefreshLoadListener
        , JiePledgeOverTimeAdapter.OnOptionListener {

    // Codes "1" and "2" go to the pledge order list, and "3" and "4" go to the other list. It
    // starts at "1", matching the first picker entry shown in onCreatee. It is read again each
    // time a response or a state event arrives.
    var mCode: String = "1" //业务类型
    // Next page to request. getNetData resets it to 1 and each successful response increments it,
    // so after the first load it is 2 and onLoadMore asks for page 2. A failed request leaves it
    // unchanged, so the same page is asked for again.
    var page: Int = 1
    // Rows per page, sent as size in every list request.
    private var size: Int = 10

    // Sent as timeoutType and handed to all four adapters. It is empty when the arguments carry no
    // "type".
    private lateinit var mType: String //超时类型

    // One adapter per refresh layout, so switching business code never mixes in rows from another
    // code's list.
    private lateinit var pledgeAdapter1: PledgeOverTimeAdapter
    private lateinit var pledgeAdapter2: PledgeOverTimeAdapter

    // Adapters for codes "3" and "4". Both list JiePledge rows from getJieOrderList.
    private lateinit var jiePledgeAdapter1: JiePledgeOverTimeAdapter
    private lateinit var jiePledgeAdapter2: JiePledgeOverTimeAdapter

    companion object {
        /**
         * Stores the timeout type under the "type" key that onCreatee reads back into mType.
         */
        @JvmStatic
        fun newInstance(type: String): OrderOverTimeFragment {
            val fragment = OrderOverTimeFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_order_over_time

    // Sets up the business type picker and binds each refresh layout to its own adapter, with this
    // fragment as the refresh and load-more listener for all four.
    override fun onCreatee(savedInstanceState: Bundle?) {
        mType = arguments?.getString("type") ?: ""
        val types = arrayListOf<DictData>()
        // Each code here must match the branches in queryData, the visibility switch below and the
        // two event handlers at the end.
        types.add(DictData("1", "抵押-车金融订单"))
        types.add(DictData("2", "抵押-非车金融订单"))
        types.add(DictData("3", "解押"))
        types.add(DictData("4", "过户"))
        cell_business_type.setItem(types)
                .Click {
                    // Opens a fresh picker on every click, listing the same entries.
                    OptionPicker(activity).setItems(types)
                            .setOnOptionSelectListener { data, position ->
                                if (data is DictData) {
                                    // Only DictData selections are handled. The new code hides all
                                    // four layouts, shows the one for that code, writes its label
                                    // into the cell and reloads.
                                    mCode = data.code
                                refresh_layout1.visibility = View.GONE
                                refresh_layout2.visibility = View.GONE
                                refresh_layout3.visibility = View.GONE
                                refresh_layout4.visibility = View.GONE
                                when(mCode){
                                    "1"->{
                                        refresh_layout1.visibility = View.VISIBLE
                                    }
                                    "2"->{
                                        refresh_layout2.visibility = View.VISIBLE
                                    }
                                    "3"->{
                                        refresh_layout3.visibility = View.VISIBLE
                                    }
                                    "4"->{
                                        refresh_layout4.visibility = View.VISIBLE
                                    }
                                }
                                it.value(data.desc)
                                // getNetData resets page, so the newly shown list starts again at
                                // page 1 even if it was loaded before.
                                getNetData()
                                }
                            }.show()
                }.value(types[0].desc)

        // activity!! throws when the fragment has no activity at this point.
        pledgeAdapter1 = PledgeOverTimeAdapter(activity!!, mType, null, this)
        pledgeAdapter2 = PledgeOverTimeAdapter(activity!!, mType, null, this)

        jiePledgeAdapter1 = JiePledgeOverTimeAdapter(activity!!, mType, null, this)
        jiePledgeAdapter2 = JiePledgeOverTimeAdapter(activity!!, mType, null, this)

        // Layout 1 lists code "1" and layout 2 lists code "2", each with its own
        // PledgeOverTimeAdapter.
        refresh_layout1.setAdapter(pledgeAdapter1)
        refresh_layout1.setOnRefreshLoadListener(this)

        refresh_layout2.setAdapter(pledgeAdapter2)
        refresh_layout2.setOnRefreshLoadListener(this)

        // Layouts 3 and 4 show codes "3" and "4" through the JiePledge adapters.
        refresh_layout3.setAdapter(jiePledgeAdapter1)
        refresh_layout3.setOnRefreshLoadListener(this)

        refresh_layout4.setAdapter(jiePledgeAdapter2)
        refresh_layout4.setOnRefreshLoadListener(this)
    }

    // Entry point for a full reload: page goes back to 1 before the request, so the response
    // replaces the list instead of appending.
    override fun getNetData() {
        page = 1
        queryData()
    }

    // Builds one request body for the current page, size and timeout type, then adds the fields
    // that depend on mCode.
    private fun queryData() {
        val body = BodyCreater.getInstance()
                .put("page", page)
                .put("size", size)
                .put("timeoutType", mType)

        // For example, mCode "2" sends isCarFinance="2" with orderType "02", and "3" sends
        // orderType "01". "4" or any other value sends "03".
        when {
            mCode == "1" || mCode == "2" -> body.put("isCarFinance", mCode).put("orderType", "02")
            mCode == "3" -> body.put("orderType", "01")
            else -> body.put("orderType", "03")
        }

        // Codes "1" and "2" read Pledge records, and every other code reads JiePledge records.
        // This is the same split as the orderType branch above.
        if (mCode=="1" || mCode=="2"){
            // The observer's second argument differs between page 1 and later pages.
            Requestt.request(Api.getDefaultService().getPledgeOrderList(body.create()))
                    .subscribe(object : RxObserver<Record<Pledge>>(this@OrderOverTimeFragment, if (page == 1) -100 else -1) {
                        override fun onSuccess(t: Record<Pledge>?) {
                            // Page 1 replaces the list and ends the pull-to-refresh, and later
                            // pages append. The target layout is picked from mCode as it stands
                            // when the response arrives.
                            if (page == 1) {
                                when (mCode) {
                                    "1" -> {
                                        refresh_layout1?.replaceData(t?.records)
                                        refresh_layout1.finishRefresh()
                                    }
                                    "2" -> {
                                        refresh_layout2?.replaceData(t?.records)
                                        refresh_layout2.finishRefresh()
                                    }
                                }
                            } else {
                                when (mCode) {
                                    "1" -> refresh_layout1?.addData(t?.records)
                                    "2" -> refresh_layout2?.addData(t?.records)
                                }
                            }
                            // Advanced only on success, so the next onLoadMore asks for the
                            // following page.
                            page++
                        }

                        // After the base handling, marks the current code's layout as failed. page
                        // is not changed.
                        override fun onErrorr(throwable: Throwable?, error: String?) {
                            super.onErrorr(throwable, error)
                            when (mCode) {
                                "1" -> refresh_layout1.error()
                                "2" -> refresh_layout2.error()
                            }
                        }
                    })
        } else {
            Requestt.request(Api.getDefaultService().getJieOrderList(body.create()))
                    .subscribe(object : RxObserver<Record<JiePledge>>(this@OrderOverTimeFragment, if (page == 1) -100 else -1) {
                        // Same page handling as the Pledge branch, routed to layouts 3 and 4.
                        override fun onSuccess(t: Record<JiePledge>?) {
                            if (page == 1) {
                                when (mCode) {
                                    "3" -> {
                                        refresh_layout3?.replaceData(t?.records)
                                        refresh_layout3.finishRefresh()
                                    }
                                    "4" -> {
                                        refresh_layout4?.replaceData(t?.records)
                                        refresh_layout4.finishRefresh()
                                    }
                                }
                            } else {
                                when (mCode) {
                                    "3" -> refresh_layout3?.addData(t?.records)
                                    "4" -> refresh_layout4?.addData(t?.records)
                                }
                            }
                            // Same rule as above: only a successful response moves to the next
                            // page.
                            page++
                        }

                        // Marks layout 3 or 4 as failed. A code outside "3" and "4" marks nothing.
                        override fun onErrorr(throwable: Throwable?, error: String?) {
                            super.onErrorr(throwable, error)
                            when (mCode) {
                                "3" -> refresh_layout3.error()
                                "4" -> refresh_layout4.error()
                            }
                        }
                    })
        }
    }

    // A pull-to-refresh from any of the four layouts reloads from page 1 for the current code.
    override fun onRefresh() {
        getNetData()
    }

    // Asks for the page stored in page without resetting it.
    override fun onLoadMore() {
        queryData()
    }

    // Each of these Pledge row actions opens its screen with the row under the "pledge" extra.
    override fun onCheckIn(pledge: Pledge?) {
        startActivity(
                Intent(mContext, PledgeCheckInActivity::class.java)
                        .putExtra("pledge", pledge)
        )
    }

    override fun onAcceptUp(pledge: Pledge?) {
        startActivity(
                Intent(mContext, PledgeAcceptUpActivity::class.java)
                        .putExtra("pledge", pledge)
        )
    }

    override fun onCarRegisterReplenishUp(pledge: Pledge?) {
        startActivity(
                Intent(mContext, CarRegisterReplenishUpActivity::class.java)
                        .putExtra("pledge", pledge)
        )
    }

    override fun onCarRegisterUp(pledge: Pledge?) {
        startActivity(
                Intent(mContext, CarRegisterUpActivity::class.java)
                        .putExtra("pledge", pledge)
        )
    }

    override fun onMail(pledge: Pledge?) {
        startActivity(
                Intent(mContext, PledgeMallActivity::class.java)
                        .putExtra("pledge", pledge)
        )
    }

    // Builds a tel: URI for ACTION_DIAL, which opens the dialer with the number filled in rather
    // than placing the call.
    override fun onCallPhone(phone: String?) {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)))
    }

    // Orders for which isCheWuSys is true first load their material list by bn to choose the
    // dialog. Other orders go straight to the remark dialog.
    override fun onSign(pledge: Pledge) {
        if (pledge.isCheWuSys()) {
            Requestt.requestHttpResult(Api.getDefaultService().queryMaterielInfoList(pledge.bn))
                    .subscribe(object : RxObserver<HttpResult<List<MaterialInfo>>>(this@OrderOverTimeFragment) {
                        override fun onSuccess(t: HttpResult<List<MaterialInfo>>) {
                            if (t.isSuccess()) {
                                val data: List<MaterialInfo>? = t.data
                                // A null or empty material list falls back to the plain remark
                                // dialog, the same as for orders outside that system.
                                if (data == null || data.isEmpty()) {
                                    popSignRemarkDialog(pledge.bn)
                                } else {
                                    popSignMaterialInfoDialog(pledge.bn, data)
                                }
                            } else {
                                // On a failed result the server message is shown and no dialog
                                // opens.
                                ToastUtils.show(t.message)
                            }
                        }
                    })
        } else {
            popSignRemarkDialog(pledge.bn)
        }
    }

    // Signing needs at least one checked item. It then calls doSign with pickStatus 1 and an empty
    // remark.
    private fun popSignMaterialInfoDialog(bn: String, datas: List<MaterialInfo>) {
        val dialog = NewSignDialog(activity!!, datas)
        dialog.setPositiveOnClickListener { _, _ ->
            if (dialog.checkedDatas.isNotEmpty()) {
                doSign(1, bn, "", dialog.allDatas)
            } else {
                ToastUtils.show("请选择资方对应影像件")
            }
        }.show()
    }

    // The positive button signs with pickStatus 1 and whatever remark was typed, even an empty
    // one. The negative button sends pickStatus -1, but only once a remark is entered, and then
    // dismisses the dialog.
    private fun popSignRemarkDialog(bn: String) {
        val dialog = SignDialog(activity!!)
        dialog.setSureText("确定").setCancelText("取消")
                .setPositiveOnClickListener { _, _ ->
                    doSign(1, bn, dialog.remark)
                }.setNegativeOnClickListener { di, _ ->
                    if (TextUtils.isEmpty(dialog.remark)) {
                        ToastUtils.show("请输入备注")
                        return@setNegativeOnClickListener
                    }
                    doSign(-1, bn, dialog.remark)
                    di.dismiss()
                }.show()
    }

    // Sends bn, pickStatus as a string, remark and the material list to appLogisticConfirm3. On
    // success it posts PledgeOrderStateChange, which makes refresh reload list 1 or 2. pickStatus
    // 1 gets one success text and any other value gets the other.
    fun doSign(pickStatus: Int, bn: String?, remark: String?, datas: List<MaterialInfo>?) {
        Requestt.requestHttpResult(Api.getDefaultService().appLogisticConfirm3(BodyCreater.getInstance()
                .put("bn", bn)
                .put("pickStatus", pickStatus.toString())
                .put("remark", remark)
                .put("materielInfoList", datas)
                .create())).subscribe(object : RxObserver<HttpResult<Any>>(this, 0) {
            override fun onSuccess(t: HttpResult<Any>) {
                if (t.isSuccess()) {
                    ToastUtils.show(if (pickStatus == 1) "签收成功！" else "操作成功")
                    EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
                } else {
                    ToastUtils.show("签收失败！")
                }
            }
        })
    }

    // Same request and result handling, but without materielInfoList. Used by the remark dialog.
    fun doSign(pickStatus: Int, bn: String?, remark: String?) {
        Requestt.requestHttpResult(Api.getDefaultService().appLogisticConfirm3(BodyCreater.getInstance()
                .put("bn", bn)
                .put("pickStatus", pickStatus.toString())
                .put("remark", remark)
                .create())).subscribe(object : RxObserver<HttpResult<Any>>(this, 0) {
            override fun onSuccess(t: HttpResult<Any>) {
                if (t.isSuccess()) {
                    ToastUtils.show(if (pickStatus == 1) "签收成功！" else "操作成功")
                    EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
                } else {
                    ToastUtils.show("签收失败！")
                }
            }
        })
    }

    // Opens a transfer dialog built as an anonymous ConfirmDialog on dialog_transfer_order. The
    // user first picks a target from the list that getCheWu loads. Its userCode is then sent as
    // "to", together with the row's bn and the trimmed remark, to orderTransfer.
    override fun onTransferOrder(pledge: Pledge?) {
        val dialog = object : ConfirmDialog(activity, "转单") {
            var tv_belong: TextView = findViewById(R.id.tv_belong)
            var et_remark: EditText = findViewById(R.id.et_remark)

            // Filled from the picked entry. It stays empty until a pick is made.
            var userCode: String = ""
            // Blocks a second fetch while one is in flight. It is set back to true in onComplete.
            var canGetTraffic: Boolean = true

            init {
                findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
                tv_belong.setOnClickListener {
                    if (canGetTraffic) {
                        canGetTraffic = false
                        getCheWu()
                    }
                }
                // Refuses to confirm until tv_belong has text, which only a pick sets. It then
                // calls the positive listener with which = 1 and closes the alert.
                tv_sure.setOnClickListener {
                    if (TextUtils.isEmpty(tv_belong.text)) {
                        ToastUtils.show("请选择车务")
                        return@setOnClickListener
                    }
                    positiveOnClickListener?.onClick(mAlertDialog, 1)
                    mAlertDialog.dismiss()
                }
            }

            // Read at confirm time, with surrounding whitespace trimmed.
            val remarkStr: String
                get() = et_remark.text.toString().trim()

            override fun getLayoutId(): Int {
                return R.layout.dialog_transfer_order
            }

            // Loads the valid targets on every open and shows them in a BeLongDialog. Picking one
            // writes its toString into tv_belong, keeps its userCode and hides the soft keyboard.
            private fun getCheWu() {

                Requestt.request(Api.getDefaultService().getValidCheWus())
                        .subscribe(object : RxObserver<List<CheWu>>(this@OrderOverTimeFragment, -2) {
                            override fun onSuccess(datas: List<CheWu>?) {
                                val dialog = BeLongDialog(this@OrderOverTimeFragment.context, datas)
                                dialog.setOnCheckCWListerner {
                                    tv_belong.text = it.toString()
                                    userCode = it.userCode
                                    CommonUtils.hideSoftInput(this@OrderOverTimeFragment.activity)
                                }.show()
                            }

                            override fun onComplete() {
                                canGetTraffic = true
                            }

                        })
            }
        }

        // On success it posts PledgeOrderStateChange to reload list 1 or 2. On failure it shows
        // the server message, or a fallback text when the result is null.
        dialog.setPositiveOnClickListener { _, _ ->
            val remarkStr = dialog.remarkStr
            Requestt.requestHttpResult(
                    Api.getDefaultService().orderTransfer(
                            BodyCreater.getInstance()
                                    .put("bn", pledge?.bn)
                                    .put("to", dialog.userCode)
                                    .put("remark", remarkStr)
                                    .create()
                    )
            ).subscribe(object : RxObserver<HttpResult<*>>(this@OrderOverTimeFragment, 0) {
                override fun onSuccess(t: HttpResult<*>?) {
                    if (t?.isSuccess() == true) {
                        ToastUtils.show("操作成功")
                        EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
                    } else {
                        ToastUtils.show(t?.message ?: "操作失败")
                    }
                }
            })
        }.show()
    }

    // Fetches the transfer log for the row's bn, using an empty string when there is none. It
    // shows the log in TransferOrderRcdDialog, or a toast when the log is null or empty.
    override fun onTransferOrderRcd(pledge: Pledge?) {
        Requestt.request(Api.getDefaultService().orderTransferLog(pledge?.bn ?: ""))
                .subscribe(object : RxObserver<List<TransferOrder>>(this@OrderOverTimeFragment, 0) {
                    override fun onSuccess(t: List<TransferOrder>?) {
                        if (t != null && t.isNotEmpty()) {
                            TransferOrderRcdDialog(activity, pledge?.bn ?: "")
                                    .setRemarkList(t).show()
                        } else {
                            ToastUtils.show("暂无转单记录")
                        }
                    }

                })
    }

    // Return dialog on dialog_back_order. It has no required field, so confirm always calls the
    // positive listener, which sends bn and the trimmed remark to orderTransferBack.
    override fun onBackOrder(pledge: Pledge?) {
        val dialog = object : ConfirmDialog(activity, "退回") {
            var et_remark: EditText = findViewById(R.id.et_remark)

            init {
                findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
                tv_sure.setOnClickListener {
                    positiveOnClickListener?.onClick(mAlertDialog, 1)
                    dismiss()
                }
            }

            val remarkStr: String
                get() = et_remark.text.toString().trim()

            override fun getLayoutId(): Int {
                return R.layout.dialog_back_order
            }
        }

        // The result is handled as in the transfer flow and posts the Pledge state event on
        // success.
        dialog.setPositiveOnClickListener { _, _ ->
            val remarkStr = dialog.remarkStr
            Requestt.requestHttpResult(
                    Api.getDefaultService().orderTransferBack(
                            BodyCreater.getInstance()
                                    .put("bn", pledge?.bn)
                                    .put("remark", remarkStr)
                                    .create()
                    )
            ).subscribe(object : RxObserver<HttpResult<*>>(this@OrderOverTimeFragment) {
                override fun onSuccess(t: HttpResult<*>?) {
                    if (t?.isSuccess() == true) {
                        ToastUtils.show("操作成功")
                        EventBus.getDefault().post(TrafficEvent.PledgeOrderStateChange())
                    } else {
                        ToastUtils.show(t?.message ?: "操作失败")
                    }
                }
            })
        }.show()
    }

    // Same flow as the Pledge overload, but it posts JieOrderStateChange, so list 3 or 4 reloads
    // instead.
    override fun onTransferOrder(pledge: JiePledge?) {
        val dialog = object : ConfirmDialog(activity, "转单") {
            var tv_belong: TextView = findViewById(R.id.tv_belong)
            var et_remark: EditText = findViewById(R.id.et_remark)

            var userCode: String = ""
            var canGetTraffic: Boolean = true

            init {
                findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
                tv_belong.setOnClickListener {
                    if (canGetTraffic) {
                        canGetTraffic = false
                        getCheWu()
                    }
                }
                tv_sure.setOnClickListener {
                    if (TextUtils.isEmpty(tv_belong.text)) {
                        ToastUtils.show("请选择车务")
                        return@setOnClickListener
                    }
                    positiveOnClickListener?.onClick(mAlertDialog, 1)
                    dismiss()
                }
            }

            val remarkStr: String
                get() = et_remark.text.toString().trim()

            override fun getLayoutId(): Int {
                return R.layout.dialog_transfer_order
            }

            private fun getCheWu() {

                // Same guarded fetch as in the Pledge transfer dialog. canGetTraffic belongs to
                // this dialog instance only.
                Requestt.request(Api.getDefaultService().getValidCheWus())
                        .subscribe(object : RxObserver<List<CheWu>>(this@OrderOverTimeFragment, -2) {
                            override fun onSuccess(datas: List<CheWu>?) {
                                val dialog = BeLongDialog(this@OrderOverTimeFragment.context, datas)
                                dialog.setOnCheckCWListerner {
                                    tv_belong.text = it.toString()
                                    userCode = it.userCode
                                    CommonUtils.hideSoftInput(this@OrderOverTimeFragment.activity)
                                }.show()
                            }

                            override fun onComplete() {
                                canGetTraffic = true
                            }

                        })
            }
        }

        dialog.setPositiveOnClickListener { _, _ ->
            val remarkStr = dialog.remarkStr
            Requestt.requestHttpResult(
                    Api.getDefaultService().orderTransfer(
                            BodyCreater.getInstance()
                                    .put("bn", pledge?.bn)
                                    .put("to", dialog.userCode)
                                    .put("remark", remarkStr)
                                    .create()
                    )
            ).subscribe(object : RxObserver<HttpResult<*>>(this@OrderOverTimeFragment, 0) {
                override fun onSuccess(t: HttpResult<*>?) {
                    if (t?.isSuccess() == true) {
                        ToastUtils.show("操作成功")
                        EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                    } else {
                        ToastUtils.show(t?.message ?: "操作失败")
                    }
                }
            })
        }.show()
    }

    // Same as the Pledge version. The log is looked up by bn alone.
    override fun onTransferOrderRcd(pledge: JiePledge?) {
        Requestt.request(Api.getDefaultService().orderTransferLog(pledge?.bn ?: ""))
                .subscribe(object : RxObserver<List<TransferOrder>>(this@OrderOverTimeFragment, 0) {
                    override fun onSuccess(t: List<TransferOrder>?) {
                        if (t != null && t.isNotEmpty()) {
                            TransferOrderRcdDialog(activity, pledge?.bn ?: "")
                                    .setRemarkList(t).show()
                        } else {
                            ToastUtils.show("暂无转单记录")
                        }
                    }

                })
    }

    // Same as the Pledge return dialog except for the event posted on success.
    override fun onBackOrder(pledge: JiePledge?) {
        val dialog = object : ConfirmDialog(activity, "退回") {
            var et_remark: EditText = findViewById(R.id.et_remark)

            init {
                findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
                tv_sure.setOnClickListener {
                    positiveOnClickListener?.onClick(mAlertDialog, 1)
                    dismiss()
                }
            }

            val remarkStr: String
                get() = et_remark.text.toString().trim()

            override fun getLayoutId(): Int {
                return R.layout.dialog_back_order
            }
        }

        dialog.setPositiveOnClickListener { _, _ ->
            val remarkStr = dialog.remarkStr
            Requestt.requestHttpResult(
                    Api.getDefaultService().orderTransferBack(
                            BodyCreater.getInstance()
                                    .put("bn", pledge?.bn)
                                    .put("remark", remarkStr)
                                    .create()
                    )
            ).subscribe(object : RxObserver<HttpResult<*>>(this@OrderOverTimeFragment) {
                override fun onSuccess(t: HttpResult<*>?) {
                    if (t?.isSuccess() == true) {
                        ToastUtils.show("操作成功")
                        EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                    } else {
                        ToastUtils.show(t?.message ?: "操作失败")
                    }
                }
            })
        }.show()
    }

    // Partial sign: the dialog's save action calls signFor with operType 1 and its confirm action
    // with operType 0, both with signType 1. isSave from OrderStatusUtil.sToMultiPs turns on the
    // save option and switches the cancel text.
    override fun onSigninPart(jiePledge: JiePledge?) {
        val isSave = OrderStatusUtil.sToMultiPs(jiePledge)
        SaveConfirmDialog(mContext)
                .isMust(false)
                .setDesc("部分签收", "请说明需补件材料，备注原因", "签收备注")
                .setSave(isSave)
                .setCancelText(if (isSave) "保存" else "取消")
                .setSaveListener {
                    signFor(jiePledge, 1, 1, it)
                }
                .setConfirmListener {
                    signFor(jiePledge, 0, 1, it)
                }
                .show()
    }

    // Opens the result upload screen with the row under the "jiePledge" extra, the key all
    // JiePledge screens here use.
    override fun onResultUp(jiePledge: JiePledge?) {
        startActivity(Intent(mContext, JieResultUpActivity2::class.java)
                .putExtra("jiePledge", jiePledge)
        )
    }

    // Opens the dialer for the customer's mobile and, without waiting, records the call through
    // orderCallSave. That subscribe has no handlers, so its result is not used.
    override fun onCallPhone(jiePledge: JiePledge?) {
        val parse = Uri.parse("tel:${jiePledge?.loanInfo?.customerMobile}")
        startActivity(Intent(Intent.ACTION_DIAL, parse))

        Requestt.requestJson(Api.getDefaultService().orderCallSave(
                BodyCreater.getInstance().put("bn", jiePledge?.bn).put("customerName", jiePledge?.loanInfo?.customerName)
                        .put("customerMobile", jiePledge?.loanInfo?.customerMobile).create())).subscribe()
    }

    // onCheckInDelay and onCheckIn both start JieCheckInActivity with the same extra.
    override fun onCheckInDelay(jiePledge: JiePledge?) {
        startActivity(Intent(mContext, JieCheckInActivity::class.java)
                .putExtra("jiePledge", jiePledge)
        )
    }

    override fun onCheckIn(jiePledge: JiePledge?) {
        startActivity(Intent(mContext, JieCheckInActivity::class.java)
                .apply {
                    putExtra("jiePledge", jiePledge)
                }
        )
    }

    override fun onCheckRegister(jiePledge: JiePledge?) {
        startActivity(Intent(mContext, JieCheckRegisterActivity::class.java)
                .apply {
                    putExtra("jiePledge", jiePledge)
                }
        )
    }

    // Uses the activity's own enter helper instead of building an Intent here.
    override fun onCheckInResult(jiePledge: JiePledge?) {
        JieResultCheckInActivity.enter(activity!!, jiePledge)
    }

    // Full sign: works like onSigninPart but with signType 0. The message text names the customer
    // from loanInfo.
    override fun onSigninAll(jiePledge: JiePledge?) {
        val isSave = OrderStatusUtil.sToMultiPs(jiePledge)
        SaveConfirmDialog(mContext)
                .isMust(false)
                .setDesc("全部签收", "确认全部签收${jiePledge?.loanInfo?.customerName}的解押文件？", "签收备注")
                .setSave(isSave)
                .setCancelText(if (isSave) "保存" else "取消")
                .setSaveListener {
                    signFor(jiePledge, 1, 0, it)
                }
                .setConfirmListener {
                    signFor(jiePledge, 0, 0, it)
                }
                .show()
    }

    // Opens the replenish upload screen for the row.
    override fun onReplenishUp(jiePledge: JiePledge?) {
        startActivity(Intent(mContext, JieReplenishUpActivity::class.java)
                .putExtra("jiePledge", jiePledge)
        )
    }

    // operType 为 1 时只保存，否则提交签收
    private fun signFor(jiePledge: JiePledge?, operType: Int, signType: Int, remark: String) {
        // One body serves both endpoints. taskId and bn default to empty strings when missing.
        val body = BodyCreater.getInstance()
                .put("taskId", jiePledge?.flowTask?.id ?: "")
                .put("bn", jiePledge?.bn ?: "")
                .put("signType", signType)
                .put("remark", remark)
                .create()
        // Both observables are built, but only the one chosen below is subscribed: notifySave for
        // operType 1, signFor otherwise.
        val obtDef = Api.getDefaultService().signFor(body)
        val obtProvider = if (operType == 1) {
            Api.getDefaultService().notifySave(body)
        } else {
            obtDef
        }
        Requestt.requestHttpResult(obtProvider)
                .subscribe(object : RxObserver<HttpResult<*>>(this) {
                    override fun onSuccess(t: HttpResult<*>?) {
                        // Toast text by case: operType 0 with signType 1 shows the submit text,
                        // operType 0 with signType 0 shows the sign text, and operType 1 shows the
                        // save text. Any success posts JieOrderStateChange.
                        if (t?.isSuccess()!!) {
                            if (operType == 0) {
                                if (signType == 1) {
                                    ToastUtils.show("提交成功")
                                } else {
                                    ToastUtils.show("签收成功")
                                }
                            } else if (operType == 1) {
                                ToastUtils.show("保存成功")
                            }
                            EventBus.getDefault().post(TrafficEvent.JieOrderStateChange())
                        } else {
                            ToastUtils.show(t?.message)
                        }
                    }
                })
    }

    // Reloads the visible pledge list after a Pledge action succeeds. It does nothing while code
    // "3" or "4" is current.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(e: TrafficEvent.PledgeOrderStateChange) {
        if (mCode == "1") {
            refresh_layout1.autoRefresh()
        } else if (mCode == "2") {
            refresh_layout2.autoRefresh()
        }
    }

    // Returns true to the base class's event bus hook. The two @Subscribe refresh methods are the
    // handlers in this class for the state events posted above.
    override fun onNeedEventbus(): Boolean {
        return true
    }

    // Counterpart for JieOrderStateChange. It reloads list 3 or 4 only when that code is current.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(e: TrafficEvent.JieOrderStateChange) {
        if (mCode == "3") {
            refresh_layout3.autoRefresh()
        } else if (mCode == "4") {
            refresh_layout4.autoRefresh()
        }
    }
}
