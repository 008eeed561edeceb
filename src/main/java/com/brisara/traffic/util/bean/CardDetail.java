/*
 * Holds one card record's details, with separate business and handling image lists of CardImg;
 * plain public fields and no logic.
 */
package com.brisara.traffic.util.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一次证照打卡的明细；transFlag 是 Borrow 的 ordinal
 */
public class CardDetail implements Serializable {
    public int id;
    public String companyName;
    public String creditCode;
    public String cardNo;
    public int apprStatus;
    public int transFlag;
    public String remark;
    public List<CardImg> busiImgs;
    public List<CardImg> handleImgs;
}
