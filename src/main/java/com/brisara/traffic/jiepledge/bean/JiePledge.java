package com.brisara.traffic.jiepledge.bean;

import android.text.TextUtils;

import com.brisara.basic.utils.SharePrefUtil;
import com.brisara.traffic.main.bean.Annex;
import com.brisara.traffic.main.bean.User;
import com.brisara.traffic.pledge.bean.Pledge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 解押单（结清解押）。Same backend order shape as Pledge, whose nested parts it shares; the status
 * codes are those of OrderStatus.
 */
public class JiePledge implements Serializable {

    public Pledge.LoanInfo loanInfo;
    public String bn;  //编号（业务号）
    public String status; //状态编码 OrderStatus
    public String statusName;
    public String type;
    public String orderType;  //代办/自办
    public String orderTypeName;
    public String expectedHandleTime; //预约/申请时间（线上办理）
    public String jksHandleRemark;  //备注（线上办理）
    public String comeFrom; //来源 5 国银
    public String authCode; // 创建app类型 APP / APP_CW / APP_YY
    public Pledge.FlowTask flowTask;
    public Pledge.OrderDispatch orderDispatch;
    public AgentBean agentDTO; //代办人
    public Pledge.DealerOrderDetail dealerOrderDetail;
    public List<Pledge.OrderLogistic> orderLogistic;
    public List<FileItem> orderItems; //解押材料
    public ArrayList<Annex.Items> orderAnnexs; // 订单附件
    public boolean isOnline;
    public String isSelf;  //是否自办 1 是
    public String isSign;  //是否签约 1 是 0 否
    public String modifyMobile; //是否修改手机号 1 是
    public String dataTo;  //资料去向
    public String dispatchUserName;
    public String jksBackReason;
    public String payResult;
    public String payRegionCode;
    public String signStatus;
    public String signStatusName;
    public String hopeHandleTime;
    public String hasSend;  //是否已寄出 1 是
    /**
     * Boxed, so unlike countDown it can be null; unboxing it unchecked throws.
     */
    public Long sendOrdersTime; //派单时间
    public long countDown;  //倒计时
    public String serviceFee;
    public int isEnterServiceFee;  //服务费录入 0 未录入 1 已录入
    public int serviceFeeApproval; //服务费审批
    public String serviceFeeApprovalRemark; //服务费审批备注
    /**
     * Starts at -1, not 0, so an unset result is told apart from a 0 result.
     */
    public int jyApprovalRes = -1;  //简易审批结果
    public int isSettleServiceFee = -1;  //是否结清服务费 -1 未知 0 待结算 1 已结算
    public String fsIsOwnChannel;
    public String generateContractStatus;  //合同生成状态

    public static class FileItem extends Pledge.FileItem {
    }

    /**
     * TextUtils.equals is null-tolerant, so a null comeFrom gives false.
     */
    public boolean isFromGY() {
        return TextUtils.equals("5", comeFrom);
    }

    /** Same rule as Pledge.isCheWuSys: offline "02" orders of the two car-service channels. */
    public boolean isCheWuSys() {
        // Online orders and orders whose type is not "02" are never car-service orders, whatever
        // dataFrom says.
        if (isOnline || !"02".equals(orderType)) {
            return false;
        }
        if ("C3000200".equals(loanInfo.dataFrom)) {
            return true;
        }
        // "C3000343" counts only together with fsIsOwnChannel "1"; "C3000200" counts on its own.
        return "C3000343".equals(loanInfo.dataFrom) && "1".equals(fsIsOwnChannel);
    }

    /**
     * False while the order waits for audit or mailing (OrderStatus.stayAudit, stayMailer), when
     * no operation may be done on it.
     */
    public boolean excludeStatus() {
        // A null status matches neither code, so it counts as operable.
        return !OrderStatus.stayAudit.getStatus().equals(status)
                && !OrderStatus.stayMailer.getStatus().equals(status);
    }

    /** 已完成、已确认、退回业务方 */
    public boolean isComplete() {
        // A null status matches none of the three, so it is not complete.
        return OrderStatus.complete.getStatus().equals(status)
                || OrderStatus.confirmed.getStatus().equals(status)
                || OrderStatus.backToBusiness.getStatus().equals(status);
    }

    /**
     * As Pledge.canOperate: "APP_YY" orders are never operable once a dispatch exists; a
     * transferred order is not operable for its belong user (or with no stored user).
     */
    public boolean canOperate() {
        // With no dispatch the order is operable even for "APP_YY", so this check must come first.
        if (orderDispatch == null) {
            return true;
        }
        if ("APP_YY".equals(authCode)) {
            return false;
        }
        if (!orderDispatch.transfer) {
            return true;
        }
        // The user is read from preferences under "USER"; with none stored the result is false.
        User user = (User) SharePrefUtil.getObj("USER");
        return user != null && !user.userCode.equals(orderDispatch.belong);
    }
}
