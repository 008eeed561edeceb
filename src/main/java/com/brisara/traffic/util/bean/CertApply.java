package com.brisara.traffic.util.bean;

import java.io.Serializable;

public class CertApply implements Serializable {
  /**
   * id
   */
  public String id;
  /**
   * 证件类型
   */
  public int cardType;
  /**
   * 证件编号
   */
  public String cardNo;
  /**
   * gps编号
   */
  public String gpsNo;
  /**
   * 借用类型
   */
  public int borrowType;
  /**
   * 是否签署借条gps
   */
  public String hasSignForGps;
  /**
   * 是否签署借条证件
   */
  public String hasSignForCard;
  /**
   * 是否有车辆档案书
   */
  public String hasVersion;
  /**
   * 版本要求
   */
  public String versionAsk;
  /**
   * 申请书
   */
  public String applyBook;
  /**
   * 经办人
   */
  public String keepUser;
  /**
   * 寄出信息-快递寄出时间
   */
  public String postOffDate;
  /**
   * 寄出人员信息-寄件人
   */
  public String postOffPeople;
  /**
   * 寄出人员信息-电话
   */
  public String postOffMobile;
  /**
   * 寄出人员信息-地址
   */
  public String postOffAddress;
  /**
   * 快递寄出快递公司
   */
  public String trackingCompany;
  /**
   * 快递寄出快递单号
   */
  public String trackingNumber;
  /**
   * 收件人信息-快递收件时间（预计）
   */
  public String betPostOffDate;
  /**
   * 收件人信息-快递用时（预计）
   */
  public String betUseDay;
  /**
   * 收件人信息-快递用时（实际）
   */
  public String betUseDate;
  /**
   * 收件人信息-收件人名称
   */
  public String toPeople;
  /**
   * 收件人信息-电话
   */
  public String toMobile;
  /**
   * 收件人信息-地址
   */
  public String toAddress;
  /**
   * 申请状态（0-待审核，1-已通过，2-已拒绝）
   */
  public int applyStatus;

  /**
   * 寄出状态
   */
  public int postOffStatus;

  /**
   * 申请状态描述
   */
  public String applyStatusStr;
  /**
   * 业务名称
   */
  public String businessName;
  /**
   * 公司名称
   */
  public String companyName;
  /**
   * 开始日期
   */
  public long startPeriod;
  /**
   * 结束日期
   */
  public long endPeriod;
  /**
   * 提交备注
   */
  public String remark;
  /**
   * 拒绝理由
   */
  public String rejectReason;


  /**
   * Maps 0, 1 and 2 to labels; any other cardType gives an empty string.
   */
  public String getCardTypeStr() {
    String ret = "";
    switch (this.cardType) {
      case 0:
        ret = "正本原件";
        break;
      case 1:
        ret = "副本原件";
        break;
      case 2:
        ret = "其他";
        break;
    }
    return ret;
  }

  /**
   * Only 1 and 2 are known borrow types; 0 or others give an empty string.
   */
  public String getBorrowTypeStr() {
    String ret = "";
    switch (this.borrowType) {
      case 1:
        ret = "短期借用";
        break;
      case 2:
        ret = "长期借用";
        break;
    }
    return ret;
  }

  /**
   * The applyStatusStr field when the data or the list set it, else built from applyStatus;
   * unknown codes give an empty string.
   */
  public String getApplyStatusStr() {
    if (applyStatusStr != null) return applyStatusStr;
    String ret = "";
    switch (this.applyStatus) {
      case 0:
        ret = "待审核";
        break;
      case 1:
        ret = "已通过";
        break;
      case 2:
        ret = "已拒绝";
        break;
    }
    return ret;
  }
}
