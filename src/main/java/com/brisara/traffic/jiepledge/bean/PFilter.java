/*
 * Serializable set of filter criteria. Apart from mType every field is a String, including each
 * start and end date bound, so the date format rests with the code that fills it.
 */
package com.brisara.traffic.jiepledge.bean;

import java.io.Serializable;

/**
 * 六种订单过滤条件实体类
 */
public class PFilter implements Serializable {
  // 上一个页面的position
  public int mType;

  public String status;
  public String cardProvince;
  public String cardCity;
  public String guessCity;
  public String funder;
  public String sendWay;
  // 跳转页面参数，batchNo：批次号，
  public String current;
  // 资金方绑卡验证提交月供参数。dataFrom Pending pay
  public String dataFrom;
  // 结清类型
  public String settleType;
  // 起止办单时间（JRD领单时间，派单时间）
  public String startDispatchDate;
  /**
   * Upper bound matching startDispatchDate; the completion and settle pairs below follow the same
   * start/end pattern.
   */
  public String endDispatchDate;
  // 起止办单时间（任务完成时间）
  public String startCompleteTime;
  public String endCompleteTime;
  // 起止办单时间（结清日筛选条件）
  public String startSettleDate;
  public String endSettleDate;
  // 附属公司
  public String affiliatedCompany;
  // 车贷与手机号相同判断
  public String modifyMobile;
  // 抵押权人
  public String mortgageHolder;
}
