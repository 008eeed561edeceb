/*
 * Holds a current address, name and phone number as plain strings.
 */
package com.brisara.traffic.jiepledge.bean;

public class TrafficBean {
    public String currentAddress;
    public String currentName;
    public String currentPhone;
}
