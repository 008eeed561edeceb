/*
 * Computes dates relative to now: a day offset, week Mondays and Sundays, month and quarter
 * bounds, and a "yyyy.MM.dd" to "yyyy/MM/dd" conversion. The week helpers build on
 * getThisWeekMonday. The quarter helpers step a quarter counter, build a "yyyy.MM.dd" string and
 * parse it with shortSdf. Day, week and month results keep the current time of day, while quarter
 * results are parsed at midnight.
 */
package com.brisara.traffic.util.tools

import com.brisara.basic.utils.MyLog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

object TimeTool {

    /**
     * Shared by the quarter helpers and get, so its pattern must match the strings they build.
     */
    val shortSdf = SimpleDateFormat("yyyy.MM.dd")

    /**
     * @param   num 天数
     * @return num 天后的日期
     */
    fun getDate(num: Int): Date {
        // Adds num days through Calendar, so month and year ends roll over; -1 gives this moment
        // yesterday.
        try {
            MyLog.d("n:" + num)
            val cal = Calendar.getInstance()
            cal.time = Date()
            cal.add(Calendar.DATE, num)
            return cal.time
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return Date()
    }

    /**
     * @param n(0 代表本周一  1代表下周一 -1代表上周一)
     * @return 自定义周一的日期
     */
    fun geWeekMonday(n: Int): Date {
        val cal = Calendar.getInstance()
        cal.time = getThisWeekMonday()
        // Shifts this week's Monday by whole weeks; for example, n = -1 goes back 7 days.
        cal.add(Calendar.DATE, n * 7)
        return cal.time
    }

    /**
     * @param n(0 代表本周日  1代表下周日 -1代表上周日)
     * @return 自定义周日的日期
     */
    fun getWeekSunday(n: Int): Date {
        val cal = Calendar.getInstance()
        cal.time = getThisWeekMonday()
        // The +6 moves from that Monday to the Sunday that ends its week; n = 1 lands 13 days
        // after this Monday.
        cal.add(Calendar.DATE, n * 7 + 6)
        return cal.time
    }

    /**
     * @return 获得本周一的日期
     */
    fun getThisWeekMonday(): Date {
        // Example: MONDAY is 2, so a Wednesday (4) moves back 4 - 2 = 2 days. A Sunday first
        // becomes Saturday (7) and then moves back 5 more, 6 days in all.
        val cal = Calendar.getInstance()
        cal.time = Date()
        // 获得当前日期是一个星期的第几天
        val dayWeek = cal.get(GregorianCalendar.DAY_OF_WEEK)
        // DAY_OF_WEEK is 1 on Sunday; stepping back to Saturday makes Sunday the last day of the
        // Monday-based week rather than the start of the next one.
        if (1 == dayWeek) {
            cal.add(Calendar.DAY_OF_MONTH, -1)
        }
        // 设置一个星期的第一天
        cal.firstDayOfWeek = GregorianCalendar.MONDAY
        // 算出本周一
        val day = cal.get(Calendar.DAY_OF_WEEK)
        // 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
        cal.add(Calendar.DATE, cal.firstDayOfWeek - day)
        return cal.time
    }

    /**
     * @param n 相对当前月的月份偏移
     * @return 该月第一天的日期
     */
    fun getCurrentMonthStartTime(n: Int): Date {
        val c = Calendar.getInstance()
        try {
            //设置为1号
            c.set(Calendar.DATE, 1)
            //加上n个月
            c.add(Calendar.MONTH, n)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return c.time
    }

    /**
     * @param n 相对当前月的月份偏移
     * @return 该月最后一天的日期
     */
    fun getCurrentMonthEndTime(n: Int): Date {
        // Going to the first of the month after the target and stepping back one day lets Calendar
        // supply the month length; for example, n = 0 in February gives the 28th or 29th.
        val c = Calendar.getInstance()
        try {
            //设置为1号,当前日期既为本月第一天
            c.set(Calendar.DATE, 1)
            //加上n+1个月，即目标月的下个月1号
            c.add(Calendar.MONTH, n + 1)
            //减去一天，即得到目标月最后一天
            c.add(Calendar.DATE, -1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return c.time
    }


    /**
     * @param x 季度偏移（0 为本季度，正数为之前的季度，负数为之后的季度）
     * @return 该季度第一天，解析失败时为 null
     */
    fun getQuarterStart(x: Int): Date? {
        val a = Calendar.getInstance()//获取当前日期
        a.time = Date()
        val nowYear = a.get(Calendar.YEAR)//获取年份
        // MONTH is zero-based, hence the +1 before mapping to quarters 1 to 4.
        val nowQuarter = getCurrentQuarter(a.get(Calendar.MONTH) + 1)//获取当前日期所在季度

        var startY = nowYear
        var startQ = nowQuarter
        // Each step moves one quarter back and wraps quarter 0 to quarter 4 of the year before.
        // For example, in quarter 2, x = 2 ends on quarter 4 of the previous year, which gives
        // October 1.
        if (x >= 0) {
            for (i in 0 until x) {
                if (i == 0)
                    startQ = nowQuarter - 1
                else
                    startQ -= 1

                if (startQ <= 0) {
                    startY -= 1
                    startQ = 4
                }
            }
        } else {//负数
            // Negative x steps forward the same way and wraps past quarter 4 to quarter 1 of the
            // next year, so startQ always stays between 1 and 4.
            for (i in 0 until -x) {
                if (i == 0)
                    startQ = nowQuarter + 1
                else
                    startQ += 1

                if (startQ > 4) {
                    startY += 1
                    startQ = 1
                }
            }

        }

        val str = startY.toString() + "." + getQuarterStartDate(startQ)
        var startDate: Date? = null
        try {
            startDate = shortSdf.parse(str)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return startDate

    }

    /**
     * @param x 季度偏移（0 为本季度，正数为之前的季度，负数为之后的季度）
     * @return 该季度最后一天，解析失败时为 null
     */
    fun getQuarterEnd(x: Int): Date? {
        // Uses the same stepping as getQuarterStart but picks the quarter's last day; for example,
        // in quarter 1 with x = 1 the result is December 31 of last year.
        val a = Calendar.getInstance()//获取当前日期
        a.time = Date()
        val nowYear = a.get(Calendar.YEAR)//获取年份
        val nowQuarter = getCurrentQuarter(a.get(Calendar.MONTH) + 1)//获取当前日期所在季度

        var endY = nowYear
        var endQ = nowQuarter
        if (x >= 0) {
            for (i in 0 until x) {
                if (i == 0)
                    endQ = nowQuarter - 1
                else
                    endQ -= 1

                if (endQ <= 0) {
                    endY -= 1
                    endQ = 4
                }
            }
        } else {//负数
            for (i in 0 until -x) {
                if (i == 0)
                    endQ = nowQuarter + 1
                else
                    endQ += 1

                if (endQ > 4) {
                    endY += 1
                    endQ = 1
                }
            }

        }

        val str = endY.toString() + "." + getQuarterEndDate(endQ)
        var endDate: Date? = null
        try {
            endDate = shortSdf.parse(str)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return endDate

    }

    /**
     * @param time 时间
     * @return 获取时间的格式转换
     */
    operator fun get(time: String): String {
        // Called as TimeTool[str]. A string that does not parse as "yyyy.MM.dd" yields today in
        // "yyyy/MM/dd" instead of an exception.
        try {
            val date = shortSdf.parse(time)
            return SimpleDateFormat("yyyy/MM/dd").format(date)
        } catch (e: Exception) {
            return SimpleDateFormat("yyyy/MM/dd").format(Date())
        }

    }

    /**
     * 取得季度（1-4）
     */
    fun getCurrentQuarter(m: Int): Int {
        if (m in 1..3) {
            return 1
        } else if (m in 4..6) {
            return 2
        } else if (m in 7..9) {
            return 3
        } else if (m in 10..12) {
            return 4
        }
        return -1
    }

    fun getQuarterEndDate(q: Int): String {
        when (q) {
            1 -> return "03.31"
            2 -> return "06.30"
            3 -> return "09.30"
            4 -> return "12.31"
            else -> return ""
        }
    }

    //获取季度的开始日期
    fun getQuarterStartDate(q: Int): String {
        when (q) {
            1 -> return "01.01"
            2 -> return "04.01"
            3 -> return "07.01"
            4 -> return "10.01"
            else -> return ""
        }
    }
}
