/*
 * Holds two lists of payment link strings, with no behaviour of its own.
 */
package com.brisara.traffic.jiepledge.bean;

import java.util.List;

public class PayUrl {
    //资金方推荐界面弹出的支付链接
    public List<String> indexUrl;
    //资金方绑卡界面弹出的支付链接
    public List<String> paylistUrl;
}
