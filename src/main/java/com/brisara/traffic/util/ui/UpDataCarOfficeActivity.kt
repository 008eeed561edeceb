/*
 * An Android screen for editing one dealer's material settings, keyed by a business type and a
 * company type. onCreatee reads the dealer and start index from the intent, fills the header and
 * sets up a horizontal tag list. It adds three fragments and picks the matching typeList entry.
 * getNetData loads the company types, selects the first and calls getCarOffice. getCarOffice
 * merges the dealer's detail with the material dictionary and hands the result to the current
 * fragment. Changing the tag or business type reloads it; tv_sure posts the fragment's parameters
 * plus companyType and finishes with RESULT_OK on success.
 */
package com.brisara.traffic.util.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.toast.ToastUtils
import com.brisara.basic.adapter.NAdapter
import com.brisara.basic.network.ApiException
import com.brisara.basic.network.HttpResult
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.OptionPicker
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.bean.Dictionary
import com.brisara.traffic.util.adapter.TagAdapter
import com.brisara.traffic.util.bean.CarOfficePage
import com.brisara.traffic.util.bean.CarOfficeUpData
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.activity_up_data_car_office.*

class UpDataCarOfficeActivity : BaseActivity(), View.OnClickListener {

    // On a null or empty list nothing is loaded and currCompany stays null, so tv_sure later
    // returns without sending anything.
    override fun getNetData() {
        Requestt.request(Api.getDefaultService().getDictionaryList("CW_COMPANY_TYPE"))
                .subscribe(object : RxObserver<List<Dictionary>>(this@UpDataCarOfficeActivity, -100) {
                    override fun onSuccess(t: List<Dictionary>?) {
                        if (t != null && !t.isEmpty()) {
                            tagAdapter?.replaceData(t)
                            currCompany = t[0]
                            getCarOffice()
                        }
                    }
                })
    }

    // zip waits for both requests and combines them once. Any null field (type, company, dealer)
    // is passed to the API as null.
    fun getCarOffice() {
        Observable.zip<CarOfficeUpData, List<Dictionary>, CarOfficeUpData>(
                Requestt.request(Api.getDefaultService().getOfficeDetail(currTypeYeWu?.typeCode, currCompany?.dicValue, carOfficePage?.dealerCode)),
                Requestt.request(Api.getDefaultService().getDictionaryList(currTypeYeWu?.materialType)),
                BiFunction { carOfficeUpData, materials ->
                    val mutableListOf = mutableListOf<CarOfficeUpData.Material>()

                    // map is used only for its side effect. It builds one unchecked Material per
                    // dictionary entry from its display and dicValue.
                    materials.map {
                        mutableListOf.add(CarOfficeUpData.Material(it.display, it.dicValue, false))
                    }
                    // This picks which saved list in the detail holds the current selection, by
                    // the display text of currTypeYeWu. The first typeList entry maps to
                    // recordMaterial, the second to pledgeMaterial, and anything else, including
                    // null, to redeemMaterial.
                    val task = when (currTypeYeWu?.display) {
                        "备案" -> carOfficeUpData.recordMaterial
                        "抵押" -> carOfficeUpData.pledgeMaterial
                        else -> carOfficeUpData.redeemMaterial
                    }
                    // mark the materials already chosen for the current business type
                    if (task != null) {
                        mutableListOf.map {
                            if (task.contains(it))
                                it.isCheck = true
                        }
                    }
                    // All three fields get the same list instance, so the fragment sees the merged
                    // list whichever field it reads.
                    carOfficeUpData.recordMaterial = mutableListOf
                    carOfficeUpData.pledgeMaterial = mutableListOf
                    carOfficeUpData.redeemMaterial = mutableListOf
                    carOfficeUpData
                })
                .subscribe(object : RxObserver<CarOfficeUpData>(this@UpDataCarOfficeActivity) {
                    override fun onSuccess(t: CarOfficeUpData?) {
                        // The result goes to whichever fragment is current when the response
                        // arrives, not when the request started.
                        currFragment?.setDetail(t)
                    }
                })

    }

    private var carOfficePage: CarOfficePage? = null
    // The index into this list also indexes the fragments added in onCreatee, so both orders must
    // stay aligned.
    private val typeList = listOf<Dictionary>(
            Dictionary("record", "备案", "CW_RECORD_MATERIAL"),
            Dictionary("pledge", "抵押", "CW_PLEDGE_MATERIAL"),
            Dictionary("redeem", "解押", "CW_REDEEM_MATERIAL"))

    // This must be 0 to 2, since it indexes typeList and the fragment list directly; other values
    // throw.
    private var currentIndex = 0
    private var currTypeYeWu: Dictionary? = null
    var currCompany: Dictionary? = null
    var tagAdapter: TagAdapter<Dictionary>? = null
    private var fragmentManageHelper: FragmentManageHelper? = null
    var currFragment: BaseUpDataFragment? = null

    override fun onCreatee(savedInstanceState: Bundle?) {
        navigation.title("政策维护").left(true)
        // as? yields null when the extra is missing or of another type, leaving the header blank
        // and dealerCode null.
        carOfficePage = intent.getSerializableExtra("carOfficePage") as? CarOfficePage
        currentIndex = intent.getIntExtra("currentIndex", 0)
        val businessBase = carOfficePage?.businessBase
        // Missing parts become empty, so a null city with a province "A" shows just "A".
        tv_prov.text = (businessBase?.provinceName ?: "")+(businessBase?.cityName ?: "")
        tv_car_office_name.text = carOfficePage?.dealerName
        tv_address.text = businessBase?.address

        recycle_view_tag.visibility = View.VISIBLE
        // A tag click moves the check mark, switches the company and reloads the details for it.
        tagAdapter = TagAdapter(mContext, NAdapter.OnItemClickListener<Dictionary> { view, data, position ->
            tagAdapter?.setCheck(position)
            currCompany = data
            getCarOffice()
        })
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recycle_view_tag.layoutManager = linearLayoutManager
        recycle_view_tag.adapter = tagAdapter
        currTypeYeWu = typeList[currentIndex]
        tv_yeWuf.text = currTypeYeWu?.display

        fragmentManageHelper = FragmentManageHelper(this)
        // The add order (BeiAn, Di, Jie) must match typeList; commit shows the fragment at
        // currentIndex.
        fragmentManageHelper?.addFragment(BeiAnUpDataFragment())
                ?.addFragment(DiUpDataFragment())
                ?.addFragment(JieUpDataFragment())
                ?.commit(R.id.fragment_container, currentIndex)
        // The cast requires every added fragment to extend BaseUpDataFragment.
        currFragment = fragmentManageHelper?.getFragment(currentIndex) as BaseUpDataFragment

        tv_yeWuf.setOnClickListener(this)
        tv_sure.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_yeWuf -> {
                // The chosen position selects the typeList entry and the fragment together, then
                // reloads the data for that type.
                OptionPicker(this)
                        .setItems(typeList)
                        .setOnOptionSelectListener { any, position ->
                            currTypeYeWu = typeList[position]
                            tv_yeWuf.text = any.toString()
                            fragmentManageHelper?.showFragment(position)
                            currFragment = fragmentManageHelper?.getFragment(position) as BaseUpDataFragment
                            getCarOffice()
                        }
                        .show()
            }
            R.id.tv_sure -> {
                try {
                    // return leaves onClick entirely.
                    val company = currCompany ?: return
                    val parameter = currFragment?.getParameter()
                    // Nothing is sent until a company type has loaded; only
                    // ApiException is caught here.
                    parameter?.put("companyType", company.dicValue)
                    // The body is the fragment's parameter map with companyType added; if
                    // currFragment is null, the body is built from null.
                    Requestt.requestHttpResult(Api.getDefaultService().upCarOffice(currTypeYeWu?.typeCode, carOfficePage?.dealerCode, BodyCreater.getInstance().create(parameter)))
                            .subscribe(object : RxObserver<HttpResult<*>>(this@UpDataCarOfficeActivity) {
                                override fun onSuccess(t: HttpResult<*>?) {
                                    // On success the caller gets RESULT_OK; otherwise the server's
                                    // message is shown and the screen stays open.
                                    if (t!!.isSuccess()) {
                                        ToastUtils.show("更新成功")
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                    } else {
                                        ToastUtils.show(t.message)
                                    }
                                }
                            })
                } catch (e: ApiException) {
                    ToastUtils.show(e.apiMessage)
                }

            }
            R.id.tv_cancel -> finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_up_data_car_office
    }

}
