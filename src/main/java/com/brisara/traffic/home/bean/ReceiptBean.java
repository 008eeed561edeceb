/*
 * Serializable record of one feedback entry with customer and loan details and two millisecond
 * timestamps, each exposed as formatted text through Joda DateTime.
 */
package com.brisara.traffic.home.bean;

import java.io.Serializable;

import org.joda.time.DateTime;

public class ReceiptBean implements Serializable {

    /**
     * feedBackId : 201903291101220001
     * bn : 20193757
     * loanNo : 1111111111
     * dataFromName :
     * remark : 测试给法务审批增加分派接口
     * reminderTime : 1553832000000
     * createTime : 1553829682000
     */
    public String feedBackId;
    public String bn;
    public String customerName;
    public String customerIdno;
    public String customerMobile;
    public String loanNo;
    public String dataFromName;
    public String remark;
    public long reminderTime;
    public long createTime;
    public String currentName;

    /**
     * Zero means unset and yields an empty string; any other value is formatted in the default
     * time zone.
     */
    public String getReminderTimeStr() {
        return reminderTime == 0 ? "" : new DateTime(reminderTime).toString("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Formats createTime with the same zero check.
     */
    public String getOperateTimeStr() {
        return createTime == 0 ? "" : new DateTime(createTime).toString("yyyy-MM-dd HH:mm:ss");
    }
}
