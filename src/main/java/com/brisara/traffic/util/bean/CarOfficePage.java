/*
 * A serializable page of dealer data: a dealer code and name, one BusinessBase of location fields,
 * and three lists of rule records, BeiAn, DiYa and JieYa. All fields are public and have no
 * checks, so any list stays null when the data leaves it out. Company pairs a type code with its
 * display name. Nearly every value is kept as a String, fees and times included.
 */
package com.brisara.traffic.util.bean;

import java.io.Serializable;
import java.util.List;

public class CarOfficePage implements Serializable {
 public BusinessBase businessBase;
 public String dealerCode;
 public String dealerName;
 /**
  * Each entry in these lists carries its own companyType and companyTypeName, so entries for one
  * dealer can be told apart by company type.
  */
 public List<BeiAn> dealerRuleBeians;
 public List<DiYa> dealerRuleDiyas;
 public List<JieYa> dealerRuleJiediyas;

 public static class BeiAn implements Serializable {
     /**************** 备案基础 *****************/

     public String createBy;
     public Long createTime;
     public String updateBy;
     public Long updateTime;

      // 进户手续费
     public String recordFee;
      // 进户值预计时间
     public String recordEstimateTime;
      // 授权人一电话
     public String recordAuthorizerPhone1;
      // 银行金融专用章姓名
     public String trusteeFinicalRecordsName;
      // 进户值手续佣金
     public String recordAssistCommission;
      // 授权人二姓名
     public String recordAuthorizerName2;
      // 银行金融专用章
     public String trusteeFinicalRecords;
     public String recordDate;
     public String recordCommissionName;
      // 进户值授权人
     public String recordAuthorizer;
      // 进户手续人电话
     public String recordCommissionPhone;
      // 授权人姓名1
     public String recordAuthorizerName1;
      // 授权人二电话
     public String recordAuthorizerPhone2;
      // 公司类型
     public String companyType;
      // 进户手续费佣金姓名
     public String recordAssistCommissionName;
      // 公司类型名字
     public String companyTypeName;
      // 进户值备注
     public String recordRemark;
      // 经销商编码
     public String dealerCode;
      //进户值银行金融账号
     public String recordFinancialNumber;


     // 进户值要求提供的材料
     public String recordMaterial;
 }

 /**
  * Province and city are held both as codes and as display names (provinceName, cityName). These
  * are separate fields, and nothing here keeps them in step.
  */
 public static class BusinessBase implements Serializable {
   /**************** 网点基础 *****************/
    // 省份
     public String province;
    // 城市
     public String city;
    // 网点编码
     public String code;
    // 创建人
     public String createBy;
    // 创建时间
     public Long createTime;
    // 省份名称
     public String provinceName;
     public String cityName;
    // 详细地址
     public String address;
 }


 /**
  * Unlike BeiAn and DiYa, it has no dealerCode and no creator fields, so its entries are tied to a
  * dealer only through the page that holds them.
  */
 public static class JieYa implements Serializable {

   /**************** 解押 *****************/
     public String mortgagerCommission;
     public String mortgagerCommissionName;
     public String mortgagerHandle;
     public String mortgagerHandleName;
     public String mortgagerPresent;
     public String mortgagerPresentName;
     public String originalLicense;
     public String originalLicenseName;
     public String otherRedeemFee;
     public String redeemEstimateTime;
     public String redeemFee;
     public String redeemMaterial;
     public String redeemTime;
     public String redeemRemark;
     public String redeemOtherPolicy; // 其他说明
     public String companyType;
     public String companyTypeName;

 }

 public static class DiYa implements Serializable {

  /**************** 抵押 *****************/
     public String pledgeArchive;
     public String pledgeArchiveName;  // 抵押档案名字
     public String pledgeArchiveTime;
     public String pledgeCommission;
     public String pledgeCommissionName;
     public String pledgeFee;  // 抵押手续费
     /**
      * Materials are a single String here, while CarOfficeUpData sends them as a List of Material.
      */
     public String pledgeMaterial;
     public String pledgeTime;
     public String pledgeTofileTime;
     public String pledgeTransferTime;
     public String pledgeRelocationCommission;  // 抵押过户佣金
     public String pledgeRelocationCommissionName; // 抵押过户佣金姓名
     public String pledgeSelf;  // 抵押自办
     public String pledgeSelfName;
     public String pledgerPresent;  // 抵押人到场
     public String pledgerPresentName;
     public String pledgeOtherFee;
     public String pledgeOtherPolicy;  // 抵押其他政策
     public String pledgeRecordHandleName; // 抵押发送备案人员
     public String companyType;
     public String companyTypeName;
     public String pledgeRemark;
     public String dealerCode;
     public String createBy;
     /**
      * createTime is a String here, while BeiAn and BusinessBase keep it as a Long, so the two
      * forms can't be compared without parsing.
      */
     public String createTime;
 }

  /**
   * Value pair of a type code and its name; companyTypeName is declared after the constructor but
   * is set there too.
   */
  public static class Company implements Serializable {
    public String companyType;

    public Company(String companyType, String companyTypeName) {
      this.companyType = companyType;
      this.companyTypeName = companyTypeName;
    }

    public String companyTypeName;
    /**
     * Returns only the name, so anything that shows the object through toString shows
     * companyTypeName, and null if the name is unset.
     */
    public String toString() {
      return companyTypeName;
    }
  }
}
