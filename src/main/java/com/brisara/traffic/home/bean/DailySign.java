/*
 * Holds required and actual counts for cards and sign-ins, with an authCode and a text description
 * for each pair of counts.
 */
package com.brisara.traffic.home.bean;

public class DailySign {


    /**
     * actualCardCount : 0
     * shouldSignCount : 1
     * actualSignCount : 0
     * shouldCardCount : 5
     * cardDesc : 当前需要取环保卡数量5，已取0
     * signDesc : 当前需要签到次数1，已签到0
     */

    public int actualCardCount;
    public int shouldSignCount;
    public int actualSignCount;
    public String authCode;
    public int shouldCardCount;
    public String cardDesc;
    public String signDesc;
}
