/*
 * Holds one card in the user's keeping, with its company, number, validity range and two image
 * lists.
 */
package com.brisara.traffic.util.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我保管的证照，带自留和确认影像
 */
public class CertUseBean implements Serializable {
    public int id;
    public String companyName;
    public String cardNo;
    public String cardRangeTime;
    public ArrayList<CardImg> selfImgs;
    public ArrayList<CardImg> confirmImgs;
}
