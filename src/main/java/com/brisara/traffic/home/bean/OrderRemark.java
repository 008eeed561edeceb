/*
 * One remark on an order: its text and a millisecond creation timestamp.
 */
package com.brisara.traffic.home.bean;

public class OrderRemark {
    public long createTime;
    public String remark;
}
