/*
 * Gives each order status a code string and a display label from description(). Codes 00–07, 100,
 * 101 and 110 match StateEnum's codes, but some labels differ: 03 reads as awaiting supplementary
 * documents here.
 */
package com.brisara.traffic.jiepledge.bean

enum class OrderStatus(val status:String){

    send("01"),
    sign("02"),
    partialSign("03"),
    appointment("04"),
    delay("05"),
    pending("06"),
    complete("07"),

    dispatch("10"),

    phoneReview("00"),
    phoneReviewFail("101"),
    doSelf("100"),
    phoneReviewEnd("110"),

    dealt("210"),
    stayAudit("220"),
    stayMailer("230"),
    confirmed("240"),
    material("250"),

    appointmentClosed("111"),
    appointmentFailed("11"),
    backToBusiness("112"),

    dianlian("200"),
    dianlianFail("201");

    /**
     * Found by when over this; dealt through material map explicitly to "", and dianlian and
     * dianlianFail fall to else, so all seven return an empty label.
     */
    fun description(): String {
        return when(this){
            send -> "待寄送"
            sign -> "待签收"
            partialSign -> "待补件"
            appointment -> "待预约"
            delay -> "已延期"
            pending -> "待办理"
            complete -> "已完成"

            dispatch -> "待派单"

            phoneReview -> "待电核"
            phoneReviewFail -> "电核失败"
            doSelf -> "客户自办"
            phoneReviewEnd-> "电核关闭"

            dealt -> ""
            stayAudit -> ""
            stayMailer -> ""
            confirmed -> ""
            material -> ""

            appointmentClosed -> "预约关闭"
            appointmentFailed -> "预约失败"
            backToBusiness-> "退回业务方"
            else-> ""
        }
    }

}
