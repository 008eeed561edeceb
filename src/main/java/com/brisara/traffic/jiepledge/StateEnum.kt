/*
 * Pairs each order state with a code string and a display label; the codes are strings, so "101"
 * and "01" stay distinct.
 */
package com.brisara.traffic.jiepledge

enum class StateEnum(val statusCode:String, val stateName:String){
    STATUS0("00","待电核"),
    STATUS1("101","电核失败"),
    STATUS2("01","待寄送"),
    STATUS3("02","待签收"),
    STATUS4("03","部分签收"),
    STATUS5("04","待预约"),
    STATUS6("05","已延期"),
    STATUS7("06","待办理"),
    STATUS8("07","已办理"),
    STATUS9("100","客户自办"),
    STATUS10("110","电核关闭");


}
