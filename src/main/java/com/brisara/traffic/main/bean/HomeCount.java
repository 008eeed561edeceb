/*
 * Plain holder for two integer counts, each zero until assigned.
 */
package com.brisara.traffic.main.bean;

public class HomeCount {
    // 待邮寄数
    public int waitPostOffCount;
    public int timeOutSubCount;
}
