/*
 * Name and value strings; toString returns only the name, never the value.
 */
package com.brisara.traffic.jiepledge.bean;

/**
 * 结清类型
 */
public class SettleType {
    public String name;
    public String value;

    @Override
    public String toString() {
        return name;
    }
}
