/*
 * Serializable order record that carries loan, vehicle, dispatch, logistics and flow-task data as
 * mostly public fields, grouped into the nested classes below. The predicate methods read these
 * fields to decide routing and which parts of the order the UI shows. Most of them test the status
 * string against fixed sets of codes, and every code they use also appears in PledgeStatus. Only
 * canOperate depends on state outside the object: it reads the logged-in user stored under the key
 * "USER" through SharePrefUtil.
 */
package com.brisara.traffic.pledge.bean;

import android.text.TextUtils;

import com.brisara.basic.utils.SharePrefUtil;
import com.brisara.traffic.main.bean.Annex;
import com.brisara.traffic.main.bean.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Pledge implements Serializable {

    public LoanInfo loanInfo;
    public String bn;  //编号（业务号）
    public String jksBackReason;  //原因
    public String jksHandleRemark;  //备注
    public long operateTime;  //时间
    public FlowTask flowTask;  //流程任务
    public String status; //状态编码
    public String statusName; //状态名
    public String comeFrom; //来源 order_import
    public String generateContractStatus;  //交易生成合同状态  1-已生成合同 应该是判断有没有合同
    public int isEnterServiceFee;  //服务费录入  0 未录入 1 已录入
    public int reminderCount;  //催单次数
    public boolean isOnline;
    public String isSelf;  //是否自办 1 是
    public int returnType;
    public String dataRecipientsName; //资料收件信息
    public String dataRecipientsPhone; //资料收件信息
    public String dataRecipientsAddress; //资料收件信息
    public OrderDispatch orderDispatch;
    public String orderType;  //代办/自办
    public String orderTypeName;
    public String type;
    public String currentName;
    public String payResult;
    public String signStatus; //签收状态
    public String signStatusName; //签收状态
    public String hopeHandleTime;
    public String expectedHandleTime;
    public String serviceFee;//服务费
    public String payRegionCode;  //地区
    public String serviceFeeApprovalRemark; //服务费审批备注
    public String loanAfterApproveRemark;   //不放款申请
    public String hasSend;  //是否已寄出
    public String sendWay;  //寄回方式 FSJHFS
    public String sendWayName;
    public List<OrderLogistic> orderLogistic;//订单物流信息
    public DealerOrderDetail dealerOrderDetail; //车辆信息
    public String dispatchUserName; //指派人
    public String salerName; //业务员
    public String salerMobile; //业务员电话
    public String authCode; // 创建app类型  APP / APP_YY(网签)
    /**
     * Starts as an empty string so that getHandleTypeStr, whose switch would throw a
     * NullPointerException on a null string, falls through to its default when no value has been
     * assigned.
     */
    public String handleType = ""; // 实际办理人类型 1-车管所办理 2-警邮办理 3-服务站办理 4-云车服办理
    public String fileList; // 附件
    public ArrayList<Annex.Items> orderAnnexs; // 订单附件
    public int toType; // 上门方式
    public String toTypeName; // 上门方式名称
    public String feedBackId;  //反馈ID
    public int serviceFeeApproval; //服务费审批

    public boolean regionFlag; //判断是否是区域经理
    public int partnerApproval; //判断区域经理是否有权限审批 1 没有
    public String partnerApproveRemark; //区域经理审批备注/原因

    /**
     * The default of -1 is outside both result codes, 1 and 2, so an order with no simple-approval
     * result yet can be told apart from either outcome.
     */
    public int jyApprovalRes = -1;  //简易审批 结果  1 审核通过 2不放款 -1过度字段  
    public int dataOfferWay;  // 提供方式 GTFSLX 1 快递 2 自取
    /**
     * The default of -1 is neither a yes nor a no value, so an unset settlement flag is distinct
     * from any value that has been assigned.
     */
    public int isSettleServiceFee = -1;  // 是否结清服务费

    public String modifyServiceFee;  

    public long countDown;  //倒计时
    public long sendOrdersTime;  //物流寄返时间
    public long completeTime;  //完成时间

    public String fsIsOwnChannel;

    /**
     * The boxed fields, transType, expectTime and returnType, can hold null, so a missing value
     * stays distinct from 0; unboxing one of them while it is null throws.
     */
    public static class DealerOrderDetail implements Serializable {
        public String mobile;
        public String cardProvince;
        public String cardCity;
        public String orderType;
        public String orderTypeName; //FRONT 自办 00 节点走单 11集中走单 12临时走单 02代办
        public Integer transType;  //异地转移类型 1 本地 2迁出
        public Long expectTime; //客户期望时间
        public Integer returnType; //返回类型 1 自取 2 邮寄
        public String dataFrom;
        public String dataFromName; //交易员
        public String returnLinkAddress; //收件信息
        public String returnLinkPhone; //收件信息
        public String returnLinkMan; //收件信息
        public String mortgageCode; //登记业务类型
        public String mortgageName; //登记业务类型
        public String transLinkAddress; //迁出地收车信息
        public String transLinkPhone; //迁出地收车信息
        public String transLinkMan; //迁出地收车信息
        public String carPlate; //车牌
        public String logistics; //物流信息
        public String logisticsNo; //物流信息
        public String carRemark; //车辆备注
        public String belong;  //所属人
        public String remark;
    }

    /**
     * Dispatch record for the order. belong, belongName, transfer and knownFlag are public, while
     * the rest are private and reached through the getters and setters below. canOperate reads
     * transfer and belong.
     */
    public static class OrderDispatch implements Serializable {
        public String belong;
        public String belongName;
        private int id;
        private String bn;
        private long createTime;
        private String createBy;
        private String current;
        private String currentName;
        private String currentMobile;
        private long dispatchTime;
        private String remark;
        private String updateBy;
        private long updateTime;
        /**
         * When this is set, canOperate compares the logged-in user's code with belong to decide
         * whether the order can be acted on.
         */
        public boolean transfer;
        public int knownFlag; // 1 已知晓派单

        public String getBn() {
            return bn;
        }

        public void setBn(String bn) {
            this.bn = bn;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getCreateBy() {
            return createBy;
        }

        public void setCreateBy(String createBy) {
            this.createBy = createBy;
        }

        public String getCurrent() {
            return current;
        }

        public void setCurrent(String current) {
            this.current = current;
        }

        public String getCurrentName() {
            return currentName;
        }

        public void setCurrentName(String currentName) {
            this.currentName = currentName;
        }

        public String getCurrentMobile() {
            return currentMobile;
        }

        public void setCurrentMobile(String currentMobile) {
            this.currentMobile = currentMobile;
        }

        public long getDispatchTime() {
            return dispatchTime;
        }

        public void setDispatchTime(long dispatchTime) {
            this.dispatchTime = dispatchTime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getUpdateBy() {
            return updateBy;
        }

        public void setUpdateBy(String updateBy) {
            this.updateBy = updateBy;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }

    /**
     * Current workflow task of the order. Every field, createTime included, is held as a String.
     */
    public static class FlowTask implements Serializable {

        public String createTime;
        public String displayName;
        public String bn;
        public String taskName;
        public String variable;
        public String id;
    }

    /**
     * Loan-side details. isCheWuSys and is_CAXS branch on dataFrom, and isOldCar reads
     * loanVehicle.isOld, so a null instance or a null loanVehicle makes those checks return false.
     */
    public static class LoanInfo implements Serializable {

        public String bn;
        public String dataFrom;
        public String mortgageHolderName;  //抵押权人
        public String affiliatedCompany; //隶属公司  (业务员所在公司)
        public String agentName;
        public String agentMobile;
        public String agentIdCard;
        public String dataFromName;
        public String dealerContactName;
        public String dealerContactMobile;
        public String customerCode; //款户编号
        public String customerName;
        public String customerMobile;
        public String customerIdno; //款户身份证号
        public String funder;  //资金方
        public String fundCode; //资金方编号
        public String appCode; //内部编号
        public LoanVehicle loanVehicle; //车辆抵押信息
        public String loanNo; //抵押流水号
        public String loanType;
        public String agentNameCw;  // 车务 业务员
        public String agentMobileCw;
        public String agentIdCardCw;// 身份证号
        public String stroeName; // 所属门店
        public String isMortgageSy;  //否是双押字段（由1改2）1就是双押  后台返回
        /**
         * Defaults to "0" until a value is assigned.
         */
        public String isOwenrHandle = "0";  //签约方式 0 云车服  1 商家签约 商户是否自己办理
        public String sySignStatus; //手续 签约状态(否则为空)
        public String sySignUrl; //签约地址 sy_sign_url sy_sign_status字段是-1(签约中)和0(未开始)可以取到值，其余为空不用管了
        public String handleRemark; // 商家签约
        public Long settleDate; //正常结清时间
        public String settleTypeName; //还款状态
        public String dealerFetchAddress;  //交易员提供的取件信息
        public String dealerFetchMobile;  //交易员提供的取件信息
        public String dealerFetchName;  //交易员提供的取件信息
        public String owner; //抵押权人（解押单）
    }

    /**
     * Vehicle under the loan. Only isOld is read by Pledge's own methods, and only the value "1"
     * counts as true there.
     */
    public static class LoanVehicle implements Serializable {
        public String id; //车主的ID
        public String vin;//车架号
        public String engineNo;//发动机号码
        public String carBrand;//品牌
        public String carModel;//型号
        public String carType; //车辆类型 BUS/TRU/TAX
        public String carFamily;//车系
        public String carDesc;//车辆描述
        public String plateNumber;//车牌号
        public String ownerName;//车主
        public String gpsSim;//gps sim
        public String guessCity;//预判城市
        public String mortgageeRegion;//抵押权
        public String mortgageeAlias;// 抵押权人简称(没用)
        public String licenseWay; //上牌方式  LPFS 1-上牌 2-非上牌 0-其他
        public String licenseWayName;
        public String mtgCreditNo;//抵押登记证号
        public String mtgContractNo;//抵押合同号
        public String vehicleAdminOffice; //车辆管理所
        public String remark;
        public String isOld; //是否二手车 1 是
        public String cardProvince;  //省编号
        public String cardCity;  //市编号
        public String jdyAgencyFeeClear; //资门服务费结清（OPEN OFF)
        public String jdyAgencyFeeClearName;
    }

    /**
     * One logistics entry in orderLogistic, with its filing images held as a list of FileItem.
     */
    public static class OrderLogistic implements Serializable {
        public String senderName;
        public String logisticName; //快递公司
        public String logisticNo; //快递单号
        public Long appendDate;  //时间戳
        public String logisticTime; //发货时间
        public String receiverName; //收件人
        public String status; // 寄出状态 (0 备案中 1 待寄出 2已寄出)
        public String remark;  //备注原因
        public String sendRemark;
        public List<FileItem> fileItem;  // 备案图片

    }

    public static class FileItem implements Serializable {

        public String itemCode;
        public String itemName;
        public String status;
        public String fileName;
    }

    /**
     * Returns true only for an order that is not online, whose orderType is "02", and whose
     * loanInfo.dataFrom is either "C3000200", or "C3000343" with fsIsOwnChannel equal to "1". For
     * example, isOnline false, orderType "02", dataFrom "C3000343" and fsIsOwnChannel "0" gives
     * false. Any other dataFrom also gives false.
     */
    public boolean isCheWuSys() {
        if (isOnline) {
            return false;
        }
        // The string literal is the receiver, so a null orderType simply fails the test instead of
        // throwing.
        if (!"02".equals(orderType)) {
            return false;
        }

        // An offline "02" order with no loanInfo returns false here.
        if (loanInfo == null) {
            return false;
        }
        if ("C3000200".equals(loanInfo.dataFrom)) {
            //所有的线下单且是车务单就必须走车务系统
            return true;
        } else if ("C3000343".equals(loanInfo.dataFrom)) {
            //公司
            if (fsIsOwnChannel != null && "1".equals(fsIsOwnChannel)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * TextUtils.equals accepts null on either side, so a null comeFrom returns false rather than
     * throwing.
     */
    public boolean isFromFinance() {
        return TextUtils.equals("2", comeFrom);
    }

    public boolean isFromGY() {
        return TextUtils.equals("5", comeFrom);
    }

    /**
     * Narrower than isFromGY: it needs comeFrom "5" and also a non-null loanInfo whose dataFrom is
     * "C3000532". Any other combination returns false.
     */
    public boolean is_CAXS() {
        if ("5".equals(comeFrom)) {
            if (loanInfo != null) {
                if (TextUtils.equals(loanInfo.dataFrom, "C3000532")) {  //长安信商（精卓网签）
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false whenever the loan or its vehicle is absent, so a missing vehicle record is
     * treated the same as a car that is not old.
     */
    public boolean isOldCar() {
        if (loanInfo == null || loanInfo.loanVehicle == null) {
            return false;
        } else {
            return "1".equals(loanInfo.loanVehicle.isOld);
        }
    }

    /**
     * Returns false only for status "220", "241" or "230". A null or empty status, and every other
     * code, returns true; for example, "240" gives true.
     */
    public boolean excludeStatus() {
        boolean result = true;
        if (TextUtils.isEmpty(status)) {
            return result;
        }
        switch (status) {
            case "220":
            case "241": // 送审运营后不能做操作
            case "230":
                result = false;
                break;
        }
        return result;
    }

    /**
     * Returns true only for "240", "07" or "08". A null or empty status returns false before the
     * switch is reached, which also keeps switch from throwing on null.
     */
    public boolean isComplete() {
        boolean result = false;
        if (TextUtils.isEmpty(status)) {
            return result;
        }
        switch (status) {
            case "240":
            case "07":
            case "08":
                result = true;
                break;
        }
        return result;
    }

    /**
     * Grants access when there is no dispatch record. An authCode of "APP_YY" always denies
     * access. Otherwise access is denied only when transfer is set and either no user is stored or
     * the user's code equals belong. For example, transfer true, userCode "A" and belong "B" gives
     * true.
     */
    public boolean canOperate() {
        if (orderDispatch == null) {
            return true;
        }
        boolean transfer = orderDispatch.transfer;
        // The stored user is read on every call that has a dispatch record, even when the APP_YY
        // branch or an unset transfer flag makes it unnecessary.
        User user = (User) SharePrefUtil.getObj("USER");
        boolean result = true; //true - 可操作 false - 不可操作
        if ("APP_YY".equals(authCode)) {
            //网签增加兼容单子
            result = false;
        } else {
            if (transfer) {
                //有标记 再判断当前登录人是否为belong
                if (user == null) {
                    result = false;
                } else {
                    String userCode = user.userCode;
                    if (userCode.equals(orderDispatch.belong)) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Maps the handle type codes "1" to "4" to their display names; any other value, including the
     * empty default, gives an empty string.
     */
    public String getHandleTypeStr() {
        switch (handleType) {
            case "1":
                return "车管所";
            case "2":
                return "警邮";
            case "3":
                return "服务站";
            case "4":
                return "云车服";
            default:
                return "";
        }
    }

    //----------------------------------------返回的订单状态
    /**
     * 寄回页面
     */
    public boolean showOrderBackStatus() {
        // The list is rebuilt on each call. contains matches by equals and returns false for a
        // null status, because the list holds no null.
        List<String> statusList = Arrays.asList("09", "04", "06", "250", "05", "210");
        return statusList.contains(status);
    }

    /**
     * 运营审核中 车务邮寄 运营确认中 已完成
     */
    public boolean showPledgeDate() {
        // True for "220", "230", "240" and "07", which overlaps with isComplete on "240" and "07"
        // but not on "08".
        List<String> statusList = Arrays.asList("220", "230", "240", "07");
        return statusList.contains(status);
    }

    /**
     * 已完成 退回业务方 运营确认中 不显示签收状态
     */
    public boolean notShowSignStatus() {
        // Same codes as isComplete, so for any status this returns the same value as isComplete().
        List<String> statusList = Arrays.asList("07", "08", "240");
        return statusList.contains(status);
    }

    /**
     * 电联结果
     */
    public boolean showResultCheckIn() {
        // True only for the call-wait and call-failed codes, "12" and "13".
        List<String> statusList = Arrays.asList("12", "13");
        return statusList.contains(status);
    }

    /**
     * 服务费
     */
    public boolean notShowServiceFee() {
        // Covers "12", "13" and "14", plus every code in showOrderBackStatus except "06" and
        // "210". For example, "09" hides the fee, while "06" shows it.
        List<String> statusList = Arrays.asList("12", "13", "14", "09", "04", "250", "05");
        return statusList.contains(status);
    }
}
