/*
 * A flat, serializable form of one dealer's rule data that gathers the mortgager and redeem,
 * pledge and record fields of CarOfficePage's nested types into one object. Text values stay
 * Strings. The three material fields become lists of Material, and each Material has a display
 * text, a value and a check flag. Fields are public and have no checks, so unset ones stay null.
 */
package com.brisara.traffic.util.bean;

import java.io.Serializable;
import java.util.List;

public class CarOfficeUpData implements Serializable {

    public String mortgagerCommission;
    public String mortgagerCommissionName;
    public String mortgagerHandle;
    public String mortgagerHandleName;
    public String mortgagerPresent;
    public String mortgagerPresentName;
    public String otherRedeemFee;
    public String redeemFee;
    public List<Material> redeemMaterial;
    public String redeemTime;
    public String redeemRemark;
    public String pledgeArchive;
    public String pledgeArchiveName;
    public String pledgeArchiveTime;
    public String pledgeCommission;
    public String pledgeCommissionName;
    public String pledgeFee;
    public List<Material> pledgeMaterial;
    public String pledgeTime;
    public String pledgeTofileTime;
    public String pledgeTransferTime;
    public String pledgeRelocationCommission;
    public String pledgeRelocationCommissionName;
    public String pledgeSelf;
    public String pledgeSelfName;
    public String pledgerPresent;
    public String pledgerPresentName;
    public String pledgeOtherFee;
    public String pledgeOtherPolicy;
    public String pledgeRemark;
    public String pledgeRecordHandleName;

    public String recordEstimateTime;
    public String recordAuthorizerPhone1;
    public String recordAuthorizerName1;
    public String recordAssistCommissionName;
    public String recordCommissionPhone;
    public String recordAssistCommission;
    public String recordFee;
    public String recordAuthorizerName2;
    public String recordAuthorizerPhone2;
    public String recordDate;
    public String recordCommissionName;
    public String recordFinancialNumber;
    public String recordRemark;
    public List<Material> recordMaterial;
    public String trusteeFinicalRecordsName;
    public String trusteeFinicalRecords;

    /**
     * One material choice. Only value decides whether two entries are equal; display and isCheck
     * play no part.
     */
    public static class Material implements Serializable {
        public String display;
        public String value;
        public boolean isCheck;

        public Material(String display, String value, boolean isCheck) {
            this.display = display;
            this.value = value;
            this.isCheck = isCheck;
        }

        /**
         * Equal when the value strings match, so List.contains, indexOf and remove find an entry
         * by value alone. For example, two entries with value "2" count as the same even if one
         * has isCheck true and the other false.
         */
        public boolean equals(Object o) {
            return ((Material) o).value.equals(this.value);
        }
    }

}
