/*
 * Status codes for pledge orders, each paired with a display label. Pledge's status field holds
 * these code strings, and its predicate methods compare against them.
 */
package com.brisara.traffic.pledge.bean;

public enum PledgeStatus {

    CALL_WAIT("待电联", "12"),         //待电联
    CALL_FAIL("电联失败", "13"),       //电联失败
    MATERIALS_CONFIRM("确认所需材料", "14"),//确认所需材料
    PICKUP_WAIT("待取件", "09"),        //待取件/
    RESERVATION_WAIT("待预约", "04"),   //待预约
    MATERIALS_LACK("材料缺失", "250"),     //材料缺失
    DELAYED("已延期", "05"),            //已延期/
    TODO("待办理", "06"),               //待办理
    DOING("办理中", "210"),           //办理中
    INREVIEW_YY("运营审核中", "220"),    //运营审核中/
    CONFIRMING_THRD("第三方确认中", "241"), //第三方确认中/
    CW_MAIL("车务邮寄", "230"),         //车务邮寄/
    CONFIRMING_YY("运营确认中", "240"),//运营确认中/
    DONE("已完成", "07"),                //已完成/已放款
    ORDER_BACK("退办", "242"),              //退办
    SERVICE_BACK("退回业务方", "08"), //服务站退回业务方
    ;

    private final String name;

    private final String status;

    /**
     * Returns the display label, not the constant identifier that the built-in Enum.name()
     * returns.
     */
    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    PledgeStatus(String name, String status) {
        this.name = name;
        this.status = status;
    }
}
