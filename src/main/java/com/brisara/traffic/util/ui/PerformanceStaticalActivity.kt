/*
 * Shows a performance statistics table for a date range and one of two order types, loaded from
 * the kpi endpoint and re-sortable by tapping column headers. onCreatee sets the range to the
 * current month and wires up the date labels, the type picker, the query button and the RankView
 * headers. The query button and the type picker both reset the headers and call getNetData.
 * getNetData keeps the returned rows in data, titles the header for the chosen type and attaches a
 * new JieAdapter or PleAdapter. The shared rank listener sorts a copy of data by the tapped column
 * and passes it to whichever adapter mOrderType selects, so sorts never build on each other.
 */
package com.brisara.traffic.util.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.toast.ToastUtils
import com.brisara.basic.adapter.NAdapter
import com.brisara.basic.network.Requestt
import com.brisara.basic.network.RxObserver
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.view.OptionPicker
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.util.bean.TableData
import com.brisara.traffic.util.tools.TimeTool
import com.brisara.traffic.util.view.DateSelectDialog
import com.brisara.traffic.util.view.RankView
import kotlinx.android.synthetic.main.activity_performance_statical.*

class PerformanceStaticalActivity : BaseActivity() {
    // Rows from the last successful fetch, in server order, and null until one arrives. The rank
    // listener sorts only a copy, so every sort starts again from the server order.
    var data: List<List<Any?>>? = null
    private lateinit var mStartTime: String
    private lateinit var mEndTime: String
    private var dateSelectDialog: DateSelectDialog? = null
    // Picker positions map onto order types in the listener below: position 0 sets "01" and
    // position 1 sets "02".
    private val mStyleSelect = listOf("解押", "抵押")
    // Decides both the orderType sent in the request and which header, adapter and sort target are
    // used.
    private var mOrderType: String = "01" //01解押  02抵押
    // Both adapters are rebuilt on every fetch of their type, and only the one matching mOrderType
    // is attached to rv.
    private var jieAdapter: JieAdapter? = null
    private var pleAdapter: PleAdapter? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_performance_statical
    }

    override fun onCreatee(savedInstanceState: Bundle?) {

        navigation.title("绩效统计").left(true)
        rv.layoutManager = LinearLayoutManager(this)

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = resources.getDrawable(R.drawable.divider)
        dividerItemDecoration.setDrawable(drawable)

        rv.addItemDecoration(dividerItemDecoration)
        // The range starts as the current month. These strings are what the request sends and what
        // the query button's order check compares.
        mStartTime = TimeTool.shortSdf.format(TimeTool.getCurrentMonthStartTime(0))
        mEndTime = TimeTool.shortSdf.format(TimeTool.getCurrentMonthEndTime(0))
        tv_start_time.text = mStartTime
        tv_end_time.text = mEndTime
        // Both labels share setTimeTxt: 1 edits the start date and 2 edits the end date.
        tv_start_time.setOnClickListener {
            setTimeTxt(1)
        }
        tv_end_time.setOnClickListener {
            setTimeTxt(2)
        }
        // Changing the type fetches again at once, without the start-before-end check that the
        // query button makes.
        tv_style_select.setOnClickListener {
            OptionPicker(this).setItems(mStyleSelect)
                .setOnOptionSelectListener({ text, position ->
                    tv_style_select.text = text.toString()
                    when (position) {
                        0 -> {
                            mOrderType = "01"
                        }
                        1 -> {
                            mOrderType = "02"
                        }
                    }
                    resetTableTitle()
                    getNetData()
                }).show()
        }
        tv_query.setOnClickListener {
            // This is a plain string comparison, so it follows date order only when shortSdf
            // produces fixed-width, year-first text.
            if (mStartTime.compareTo(mEndTime) > 0) {
                ToastUtils.show("开始时间不能晚于结束时间")
                return@setOnClickListener
            }

            // Headers are reset before loading, because the new adapter shows the rows in server
            // order.
            resetTableTitle()
            getNetData()
        }
        // One listener serves all five headers. The view id picks which column of each row to
        // compare, and rank picks the direction.
        val rankChangeListener = RankView.StateListener { view, rank ->
            if (data == null) return@StateListener
            // This is a working copy. If rank is neither 1 nor 2 it reaches the adapter unsorted,
            // which restores the server order.
            var sortedWith: List<List<Any?>>? = data!!.toMutableList()
            var index = 1
            // The indexes match the adapters. For "01" rows, column 1 is first, 2 is total and 3
            // is accomplishment; for "02" rows, 1 is total and 2 is accomplishment. The other
            // headers of the same table get reset(). An id that matches nothing leaves index at 1.
            when (view.id) {
                R.id.jie_first -> {
                    index = 1
                    jie_total.reset()
                    jie_finish.reset()
                }
                R.id.jie_total -> {
                    jie_first.reset()
                    jie_finish.reset()
                    index = 2

                }
                R.id.jie_finish -> {
                    jie_first.reset()
                    jie_total.reset()
                    index = 3

                }
                R.id.ple_total -> {
                    ple_finish.reset()
                    index = 1

                }
                R.id.ple_finish -> {
                    ple_total.reset()
                    index = 2

                }

            }
            when (rank) {
                1 -> {
                    //解押第一/解押累计/完成情况 //抵押累计/完成情况//总排名
                    sortedWith = sortedWith?.sortedWith(
                        Comparator { o1, o2 ->
                            val (int, double) =
                                if (o1[index] != null || o2[index] == null) {
                                    // A non-null value always sorts before a null one. Two nulls
                                    // count as equal, and a String paired with a Double is
                                    // compared by numeric value.
                                    if (o1[index] == null || o2[index] != null) {
                                        if (o1[index] is String && o2[index] is String) {
                                            Pair<Int, Double>(
                                                (o1[index] as String).toDouble().toInt(),
                                                (o2[index] as String).toDouble()
                                            )
                                        } else if (o1[index] is Double && o2[index] is Double) {
                                            Pair<Int, Double>(
                                                (o1[index] as Double).toInt(),
                                                o2[index] as Double
                                            )
                                        } else if (o1[index] == null) return@Comparator 0
                                        else Pair<Int, Double>(
                                            o1[index].toString().toDouble().toInt(),
                                            o2[index].toString().toDouble()
                                        )
                                    } else return@Comparator -1
                                } else return@Comparator 1
                            // Negating the result makes rank 1 sort descending. Both sides are
                            // truncated to Int, so 2.9 and 2.1 tie. Example: "3600.5" against
                            // "7200" gives 3600 - 7200 = -3600, negated to 3600, so the 7200 row
                            // comes first. The null cases return earlier without negation, so
                            // nulls stay last.
                            return@Comparator (int - double.toInt()) * -1
                        }
                    )
                }
                // Rank 2 uses the same comparison without negation, so it sorts ascending, while
                // rows with a null in that column still go last.
                2 -> sortedWith?.let {
                    sortedWith = sortedWith?.sortedWith(
                        Comparator { o1, o2 ->
                            val (int, double) =
                                if (o1[index] != null || o2[index] == null) {
                                    if (o1[index] == null || o2[index] != null) {
                                        if (o1[index] is String && o2[index] is String) {
                                            Pair<Int, Double>(
                                                (o1[index] as String).toDouble().toInt(),
                                                (o2[index] as String).toDouble()
                                            )
                                        } else if (o1[index] is Double && o2[index] is Double) {
                                            Pair<Int, Double>(
                                                (o1[index] as Double).toInt(),
                                                o2[index] as Double
                                            )
                                        } else if (o1[index] == null) return@Comparator 0
                                        else Pair<Int, Double>(
                                            o1[index].toString().toDouble().toInt(),
                                            o2[index].toString().toDouble()
                                        )
                                    } else return@Comparator -1
                                } else return@Comparator 1
                            return@Comparator int - double.toInt()
                        }
                    )
                }
            }

            if (sortedWith is MutableList<*>) {
                // The sorted rows go to the adapter of the current type, which is the table
                // getNetData last showed.
                when (mOrderType) {
                    "01" -> jieAdapter?.replaceData(sortedWith as MutableList<List<Any?>>)
                    "02" -> pleAdapter?.replaceData(sortedWith as MutableList<List<Any?>>)
                }
            }
        }
        jie_first.setListener(rankChangeListener)
        jie_total.setListener(rankChangeListener)
        jie_finish.setListener(rankChangeListener)
        ple_total.setListener(rankChangeListener)
        ple_finish.setListener(rankChangeListener)

    }

    private fun resetTableTitle() {
        jie_first.reset()
        jie_total.reset()
        jie_finish.reset()
        ple_total.reset()
        ple_finish.reset()
    }

    // The dialog opens on the current value of the chosen end of the range. Confirming only
    // updates the label and field, and no request is made until the query button or a type change.
    fun setTimeTxt(type: Int) {
        val beginDateDialog = DateSelectDialog(
            this,
            if (type == 1) "开始时间" else "结束时间",
            if (type == 1) mStartTime else mEndTime
        )
        // The listener reads the date through the dateSelectDialog field rather than the local, so
        // it depends on the assignment after show() having stored this dialog before the user
        // confirms.
        beginDateDialog.setPositiveOnClickListener { _, _ ->
            if (type == 1) {
                tv_start_time.text = dateSelectDialog?.date
                mStartTime = tv_start_time.text.toString()
            } else {
                tv_end_time.text = dateSelectDialog?.date
                mEndTime = tv_end_time.text.toString()
            }
        }
        beginDateDialog.show()
        dateSelectDialog = beginDateDialog
    }

    // Binds "01" rows, which need at least five columns: name, two durations in seconds, an
    // accomplishment number and a rank.
    inner class JieAdapter(context: Context, listener: NAdapter.OnItemClickListener<List<Any?>>?) :
        NAdapter<List<Any?>>(context, listener) {

        override fun getLayoutId(): Int {
            return R.layout.table_item_jie
        }

        override fun onBindViewHolder(holder: NAdapter.NViewHolder?, t: List<Any?>, position: Int) {
            // Rows with fewer columns leave the cells' text as it was.
            if (t.size >= 5) {
                holder?.itemView?.findViewById<TextView>(R.id.txt_name)?.text =
                    "${t[0] as? String ?: ""}"
                holder?.itemView?.findViewById<TextView>(R.id.txt_first)?.text =
                    getDateStr(t[1] as String?)
                holder?.itemView?.findViewById<TextView>(R.id.txt_total)?.text =
                    getDateStr(t[2] as String?)
                holder?.itemView?.findViewById<TextView>(R.id.txt_accomplishment)?.text =
                    if (t[3] != null) (t[3] as Double?)?.toInt()?.toString() ?: "" else ""
                holder?.itemView?.findViewById<TextView>(R.id.txt_rank)?.text =
                    ((t[4] as Double?)?.toInt() ?: 0).toString()
            }
            // Both colors are set explicitly on each bind because row views are reused across
            // positions. Odd positions are grey.
            if ((position % 2) == 1) {
                //设置背景为灰色
                holder?.itemView?.setBackgroundColor(Color.parseColor("#efefef"))
            } else {
                //设置背景为白色
                holder?.itemView?.setBackgroundColor(Color.parseColor("#ffffff"))
            }


        }
    }

    // Formats a duration given in seconds as days, hours and minutes
    fun getDateStr(time: String?): String {
        val seconds = (time ?: "0").toDouble().toLong()
        // Example: 93784 seconds gives 1 day, then 93784 / 3600 = 26, and 26 % 24 = 2 hours, then
        // 1563 % 60 = 3 minutes, so "1天2小时3分". The remaining 4 seconds are dropped.
        val day = seconds / 60 / 60 / 24
        val hour = seconds / 60 / 60 % 24
        val min = seconds / 60 % 60
        val sb = StringBuilder()
        // Zero parts are skipped, so anything under 60 seconds, including null, yields an empty
        // string.
        if (day > 0) {
            sb.append("${day}天")
        }
        if (hour > 0) {
            sb.append("${hour}小时")
        }
        if (min > 0) {
            sb.append("${min}分")
        }
        return sb.toString()

    }

    // Binds "02" rows, which need at least three columns: name, a duration in seconds and an
    // accomplishment number.
    inner class PleAdapter(context: Context, listener: NAdapter.OnItemClickListener<List<Any?>>?) :
        NAdapter<List<Any?>>(context, listener) {
        var context = context

        override fun getLayoutId(): Int {
            return R.layout.table_item_ple
        }

        override fun onBindViewHolder(holder: NAdapter.NViewHolder?, t: List<Any?>, position: Int) {

            if ((position % 2) == 1) {
                //设置背景为灰色
                holder?.itemView?.setBackgroundColor(Color.parseColor("#efefef"))
            } else {

                holder?.itemView?.setBackgroundColor(Color.parseColor("#ffffff"))

            }

            // Rows with fewer columns keep only the striped background and leave the cells' text
            // as it was.
            if (t.size >= 3) {
                holder?.itemView?.findViewById<TextView>(R.id.txt_name)?.text =
                    "${t[0] as? String ?: ""}"
                holder?.itemView?.findViewById<TextView>(R.id.txt_total)?.text =
                    getDateStr(t[1] as String?)
                holder?.itemView?.findViewById<TextView>(R.id.txt_accomplishment)?.text =
                    if (t[2] != null) (t[2] as Double?)?.toInt()?.toString() ?: "" else ""

            }

        }
    }


    // Sends the current type and range. The start and end strings go through TimeTool.get before
    // being put into the body.
    override fun getNetData() {
        Requestt.request(
            Api.getDefaultService()
                .kpi(
                    BodyCreater.getInstance()
                        .put("orderType", "$mOrderType")
                        .put("start", TimeTool.get("$mStartTime"))
                        .put("end", TimeTool.get("$mEndTime"))
                        .create()
                )
        ).subscribe(object : RxObserver<TableData>(this@PerformanceStaticalActivity) {
            override fun onSuccess(t: TableData?) {
                // A null body or null list counts as empty and shows the no-data label.
                if ((t?.list?.size ?: 0) > 0) {
                    tv_no_data.visibility = View.GONE
                } else {
                    tv_no_data.visibility = View.VISIBLE
                }
                // Stored for the rank listener, even when null; a null value makes later header
                // taps do nothing.
                data = t?.list
                when (mOrderType) {
                    "01" -> {
                        // Header titles are read from heads by position, matching the row columns.
                        // A null heads gives empty titles.
                        jie_name.text = t?.heads?.get(0) ?: ""
                        jie_first.setTitle(t?.heads?.get(1) ?: "")
                        jie_total.setTitle(t?.heads?.get(2) ?: "")
                        jie_finish.setTitle(t?.heads?.get(3) ?: "")
                        jie_rank.text = t?.heads?.get(4) ?: ""
                        table_header_jie.visibility = View.VISIBLE
                        table_header_ple.visibility = View.GONE
                        // A new adapter is created each time, so the previous rows and any applied
                        // sort are dropped.
                        jieAdapter = JieAdapter(this@PerformanceStaticalActivity, null)
                        rv.adapter = jieAdapter
                        jieAdapter?.replaceData(data as MutableList<List<Any?>>?)
                    }
                    "02" -> {
                        ple_name.text = t?.heads?.get(0) ?: ""
                        ple_total.setTitle(t?.heads?.get(1) ?: "")
                        ple_finish.setTitle(t?.heads?.get(2) ?: "")
                        table_header_jie.visibility = View.GONE
                        table_header_ple.visibility = View.VISIBLE
                        pleAdapter = PleAdapter(this@PerformanceStaticalActivity, null)
                        rv.adapter = pleAdapter
                        pleAdapter?.replaceData(data as MutableList<List<Any?>>?)
                    }
                }


            }
        })
    }

    companion object {

        /**
         * Launch helper; the screen needs no extras and loads its own range.
         */
        fun enter(context: Context) {
            context.startActivity(Intent(context, PerformanceStaticalActivity::class.java))
        }
    }
}
