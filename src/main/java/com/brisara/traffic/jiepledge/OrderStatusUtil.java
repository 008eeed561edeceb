/*
 * Decides from a pledge's status string whether its order may be submitted again.
 */
package com.brisara.traffic.jiepledge;

import android.text.TextUtils;

import com.brisara.traffic.jiepledge.bean.JiePledge;
import com.brisara.traffic.jiepledge.bean.OrderStatus;

/**
 * 结清订单状态处理
 */
public class OrderStatusUtil {

    /**
     * 判断此订单流程能否再次提交 ps
     */
    public static boolean sToMultiPs(JiePledge pledge) {
        // True only when status equals one of eight OrderStatus codes. TextUtils.equals is
        // null-safe, so a null status matches only a null code, and any other status gives false.
        return TextUtils.equals(pledge.status, OrderStatus.phoneReview.getStatus())
                || TextUtils.equals(pledge.status, OrderStatus.phoneReviewFail.getStatus())
                || TextUtils.equals(pledge.status, OrderStatus.sign.getStatus())
                || TextUtils.equals(pledge.status, OrderStatus.appointment.getStatus())
                || TextUtils.equals(pledge.status, OrderStatus.appointmentFailed.getStatus())
                || TextUtils.equals(pledge.status, OrderStatus.delay.getStatus())
                || TextUtils.equals(pledge.status, OrderStatus.pending.getStatus())
                || TextUtils.equals(pledge.status, OrderStatus.complete.getStatus());
    }
}
