/*
 * Plain record of one order transfer from pre to current, with creator details; unlike the Pledge
 * beans, it is not Serializable.
 */
package com.brisara.traffic.pledge.bean;

public class TransferOrder {
    public String bn;
    public String current;
    public String currentName;
    public String pre;
    public String preName; //转出人
    public String type;
    public String typeName;
    public Integer id;
    public String createBy;
    public String createByName; // 操作人
    public Long createTime;
    public String remark;

}
