/*
 * A serializable record of one certificate. It has company registration details behind getters and
 * setters, plus public fields for approval, scan matching, the borrow choice and four image lists.
 * getApprStatusStr turns the apprStatus code into a display label. Defaults are set when the
 * object is built: transFlag starts at 2, the ordinal of BORROW_UNSELECTED, isSelf is true and
 * cardSignType is "0,1". Every other field starts at null or zero.
 */
package com.brisara.traffic.util.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CertInfo implements Serializable {


    private String cardNo;
    private String bossName;
    private String businessEndDate;
    private String businessRange;
    private String businessStartDate;
    private String companyAddress;
    private String companyName;
    private String companyType;
    private String creditCode;
    private String foundTime;
    public int apprStatus;
    public String apprRemark;
    public int cardId;
    /**
     * id and status stay private behind accessors, while cardId, apprStatus and the scan fields
     * are public, so code reaches the two groups in different ways.
     */
    private int id;
    public String gpsId;
    private int status;
    private String registryAmount;
    /**
     * Borrow's ordinal, as the server and CardDetail carry it; starts unselected until the user
     * picks a borrow choice.
     */
    public int transFlag = Borrow.BORROW_UNSELECTED.ordinal();
    public String remark;
    /**
     * true is the same starting value that CertSubmit.Detail gives its own isSelf.
     */
    public boolean isSelf = true;
    public String todayClockCount;
    public String videoTemp;
    /**
     * These carry the same two values that CardScanResBean holds, copied into the certificate
     * record.
     */
    public int matchStatus;
    public int scanHisId;
    public String cardTemp;
    public String matchStatusDesc;
    public String cardSignType = "0,1";
    public List<CardImg> handleImgs;
    public List<CardImg> busiImgs;
    /**
     * selfImgs and confirmImgs are declared as ArrayList, unlike handleImgs and busiImgs. All four
     * stay null until assigned, and Java serialization needs their elements to be serializable as
     * well.
     */
    public ArrayList<CardImg> selfImgs;
    public ArrayList<CardImg> confirmImgs;

    /**
     * The switch has no default, so ret keeps its empty string for any code outside 0 to 3; for
     * example, apprStatus 5 gives "" rather than null.
     */
    public String getApprStatusStr() {
        String ret = "";
        switch (this.apprStatus) {
            case 0:
                ret = "审批中";
                break;
            case 1:
                ret = "合格";
                break;
            case 2:
                ret = "不合格";
                break;
            case 3:
                ret = "未打卡";
                break;
        }
        return ret;
    }

    public String getBossName() {
        return bossName;
    }

    public void setBossName(String bossName) {
        this.bossName = bossName;
    }

    public String getBusinessEndDate() {
        return businessEndDate;
    }

    public void setBusinessEndDate(String businessEndDate) {
        this.businessEndDate = businessEndDate;
    }

    public String getBusinessRange() {
        return businessRange;
    }

    public void setBusinessRange(String businessRange) {
        this.businessRange = businessRange;
    }

    public String getBusinessStartDate() {
        return businessStartDate;
    }

    public void setBusinessStartDate(String businessStartDate) {
        this.businessStartDate = businessStartDate;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyType() {
        return companyType;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public String getCreditCode() {
        return creditCode;
    }

    public void setCreditCode(String creditCode) {
        this.creditCode = creditCode;
    }

    public String getFoundTime() {
        return foundTime;
    }

    public void setFoundTime(String foundTime) {
        this.foundTime = foundTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRegistryAmount() {
        return registryAmount;
    }

    public void setRegistryAmount(String registryAmount) {
        this.registryAmount = registryAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
