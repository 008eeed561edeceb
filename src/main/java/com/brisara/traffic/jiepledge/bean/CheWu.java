/*
 * Plain, non-serializable record of string fields; BeLongDialog shows and searches its name field,
 * and toString returns name alone.
 */
package com.brisara.traffic.jiepledge.bean;

/**
 * 车务
 */
public class CheWu {
    public String bocFlag;
    public String busCode;
    public String createBy;
    public String createTime;
    public String hasSubmissionAuthority;
    public String name;
    public String status;
    public String userCode;

    @Override
    public String toString() {
        return name;
    }
}
