/*
 * Shows the detail page for one card check-in record, using the date, card id and address passed
 * in the launching Intent. On creation it fills the date, weekday and address header from those
 * extras. When network data is requested, it first loads an image configuration and then the card
 * details for the stored cardId. For each returned card it inflates a read-only row, and for some
 * transfer states it adds image grids built from that configuration. A clicked grid is remembered
 * so that later activity results are routed to it.
 */
package com.brisara.traffic.util.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.main.bean.ImageConfig
import com.brisara.traffic.main.view.ImageGridView
import com.brisara.traffic.util.bean.Borrow
import com.brisara.traffic.util.bean.CardDetail
import com.brisara.traffic.util.bean.CardImg
import com.brisara.traffic.util.view.UpImageGridView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Also acts as the click listener for the image grids it creates, which is how onActivityResult
 * knows which grid to forward results to.
 */
class SignRcdDetailActivity : BaseActivity(), ImageGridView.OnClickEditListener {

    /**
     * Set inside the request chain before the card details are fetched, so it is already filled
     * when createImageGridView runs; it stays null if that step never runs.
     */
    private var mImageConfig: ImageConfig? = null
    /**
     * The last grid reported through onClickImage; once set, it is never cleared.
     */
    private var mImageGridView: UpImageGridView? = null
    private var cardId: Int = 0
    private var addr: String? = null
    private var lng: String? = null
    private var lat: String? = null

    companion object {
        /**
         * Every value travels as an Intent extra and is read back in onCreatee under the same
         * keys, so the keys must match on both sides.
         */
        fun startSignRecDetailActivity(activity: Activity, signDate: Long, cardId: Int, addr: String?, lng: String?, lat: String?) {
            val intent = Intent(activity, SignRcdDetailActivity::class.java).apply {
                putExtra("signDate", signDate)
                putExtra("cardId", cardId)
                putExtra("addr", addr)
                putExtra("lng", lng)
                putExtra("lat", lat)
            }
            activity.startActivity(intent)
        }
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation).also {
            it.title("证照打卡详情").left(true)
        }


        // A missing extra defaults to 0, which formats as the epoch day rather than failing.
        val signDate = intent.getLongExtra("signDate", 0)
        findViewById<TextView>(R.id.day).also {
            it.text = SimpleDateFormat("dd").format(signDate)
        }
        findViewById<TextView>(R.id.year_month_week).also {
            it.text = "${SimpleDateFormat("yyyy/MM").format(signDate)}    ${getWeekOfDate(signDate)}"
        }

        // getNetData reads this field, so it relies on onCreatee having run first.
        cardId = intent.getIntExtra("cardId", 0)


        addr = intent.getStringExtra("addr")
        lng = intent.getStringExtra("lng")
        lat = intent.getStringExtra("lat")

        // An empty or null address hides the GPS row with INVISIBLE, which keeps its space in the
        // layout, rather than GONE.
        if (!TextUtils.isEmpty(addr)) {
            findViewById<TextView>(R.id.gps_addr).also {
                it.text = addr
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_gps).visibility = View.INVISIBLE
        }
    }

    /**
     * Returns the weekday label for a millisecond timestamp in the device's default calendar and
     * time zone.
     */
    private fun getWeekOfDate(time: Long): String {
        var weekDays = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
        var cal = Calendar.getInstance();
        cal.setTime(Date(time));

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the label array starts on
        // Sunday. A Tuesday therefore gives 3 - 1 = 2, the third label.
        var w = cal.get(Calendar.DAY_OF_WEEK) - 1
        if (w < 0) {
            w = 0;
        }


        return weekDays.get(w);
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_sign_rcd_detail
    }


    /**
     * The two requests are chained with flatMap, so the card-detail request starts only after the
     * configuration has arrived and been stored.
     */
    override fun getNetData() {
        Requestt.request(Api.getDefaultService()
                .getImageConfig(BodyCreater.getInstance().put("taskName", "CW-ID_QIANDAO").put("button", "R").create()))
                .flatMap {
                    this@SignRcdDetailActivity.mImageConfig = it
                    // images are only shown here, so none of them is mandatory
                    if (it != null && it.files != null) {
                        var files = it.files
                        var iterator = files.iterator()
                        while (iterator.hasNext()) {
                            iterator.next().required = 0
                        }
                    }
                    // The result of this inner request is what the observer below receives.
                    Requestt.request(Api.getDefaultService().signCardDetail(cardId))
                }
                .subscribe(object : RxObserver<List<CardDetail>>(this) {
                    // Rows are appended one per card in list order; an empty list adds nothing.
                    override fun onSuccess(t: List<CardDetail>) {
                        t.forEach {


                            var signCardDetailView = layoutInflater.inflate(R.layout.cert_scan_save_noedit, null)
                            signCardDetailView.apply {

                                findViewById<ImageView>(R.id.scan_check).visibility = View.GONE
                                findViewById<TextView>(R.id.attach_isMust).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_isMust).visibility = View.GONE
                                findViewById<ImageView>(R.id.next).visibility = View.GONE
                                // transFlag is an Int matched against Borrow enum ordinals, so
                                // reordering that enum would change which branch runs. Both
                                // non-else branches add business and handle image grids, and only
                                // the first hides the rent fields. Every other value shows the
                                // remark text with the card's remark instead of images.
                                when (it.transFlag) {
                                    Borrow.BORROW_UNSELECTED.ordinal -> {
                                        findViewById<TextView>(R.id.rent).visibility = View.GONE
                                        findViewById<TextView>(R.id.rent_content).visibility = View.GONE

                                        findViewById<TextView>(R.id.attach).visibility = View.VISIBLE
                                        findViewById<FrameLayout>(R.id.attach_container).visibility = View.VISIBLE


                                        // Both grids go into the same container, with the business
                                        // grid first.
                                        var llImage =
                                                findViewById<LinearLayout>(R.id.llImage)

                                        createImageGridView(llImage, it.busiImgs, it.id, it.apprStatus, "CARD_SIGN_DETAIL_BUSINESS")

                                        createImageGridView(llImage, it.handleImgs, it.id, it.apprStatus, "CARD_SIGN_DETAIL_HANDLE")
                                    }
                                    Borrow.BORROW_NO.ordinal -> {
                                        findViewById<TextView>(R.id.rent_content).text = "否"

                                        findViewById<TextView>(R.id.attach).visibility = View.VISIBLE
                                        findViewById<FrameLayout>(R.id.attach_container).visibility = View.VISIBLE


                                        var llImage =
                                                findViewById<LinearLayout>(R.id.llImage)

                                        createImageGridView(llImage, it.busiImgs, it.id, it.apprStatus, "CARD_SIGN_DETAIL_BUSINESS")

                                        createImageGridView(llImage, it.handleImgs, it.id, it.apprStatus, "CARD_SIGN_DETAIL_HANDLE")

                                    }
                                    else -> {
                                        findViewById<TextView>(R.id.rent_content).text = "是"
                                        findViewById<TextView>(R.id.remark_isMust).visibility = View.GONE
                                        findViewById<TextView>(R.id.remark).visibility = View.VISIBLE


                                        findViewById<EditText>(R.id.remark_content).apply {
                                            visibility = View.VISIBLE
                                            setText(it.remark)
                                        }
                                    }
                                }
                                findViewById<TextView>(R.id.company_name).text = it.companyName

                                findViewById<TextView>(R.id.credit_code_tv).text = it.creditCode

                                findViewById<TextView>(R.id.card_no).text = it.cardNo
                            }

                            // Looks up card_container on the activity, because this call sits
                            // outside the apply block that is bound to the inflated row.
                            findViewById<LinearLayout>(R.id.card_container).addView(signCardDetailView)

                        }
                    }
                })
    }


    /**
     * Picks the configured file whose attrCode equals flag, builds a detail-mode grid for it with
     * the given images and approval status, and appends it to llImage. It does nothing when no
     * configuration is loaded or the file list is null or empty.
     */
    fun createImageGridView(llImage: LinearLayout, imgs: List<CardImg>, cardId: Int, appStatus: Int, flag: String) {
        mImageConfig?.run {
            var index = 0
            // If several files match, the last one wins. If none match, index stays 0 and the
            // first file is used.
            files?.forEachIndexed { i, imageInfo ->
                if (TextUtils.equals(imageInfo.attrCode, flag)) {
                    index = i
                }
            }
            if (files != null && files.isNotEmpty()) {

                // Overrides the layout with the no-padding variant, and passes this activity as
                // the click listener.
                var imageGridView = object : UpImageGridView(this@SignRcdDetailActivity, files[index], imgs, true, appStatus, this@SignRcdDetailActivity) {
                    override fun getLayoutId(): Int {
                        return com.brisara.traffic.R.layout.view_grid_image_nopadding
                    }
                }

                // The tag stores the chosen file index as text.
                imageGridView.tag = index.toString()
                imageGridView.isBind = true
                // The cardId argument here is the card's own id, not the activity's cardId field,
                // which it shadows.
                imageGridView.cardNo = cardId
                imageGridView.isDetail = true
                llImage.addView(imageGridView)
            }
        }
    }


    override fun onClickImage(view: ImageGridView) {
        // A view that is not an UpImageGridView sets the field to null, so later results fall back
        // to super.
        mImageGridView = view as? UpImageGridView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Once a grid has been clicked, all later results go only to that grid, and super is
        // skipped.
        mImageGridView?.run {
            onActivityResult(requestCode, resultCode, intent)
        } ?: run {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }
}
