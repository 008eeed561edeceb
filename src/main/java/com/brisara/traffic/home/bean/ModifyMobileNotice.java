/*
 * Plain data holder for one notice: customer, mortgage holder, source, plate, mobile and order
 * type, all as strings.
 */
package com.brisara.traffic.home.bean;

public class ModifyMobileNotice {


    /**
     * type : 3
     * bn : 20193757
     */

    public String customerName;
    public String mortgageHolderName;
    public String dataFromName;
    public String type;
    public String bn;
    public String plateNumber;
    public String customerMobile;
    public String orderTypeName;
}
