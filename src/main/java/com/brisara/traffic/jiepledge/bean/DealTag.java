package com.brisara.traffic.jiepledge.bean;

import java.io.Serializable;

/**
 * Serializable tag record with position, type, code, count and a resource id; toString returns the
 * name.
 */
public class DealTag implements Serializable {
    public int index;
    public String name;
    public String type;
    public String code;
    public int resId;
    public int tabPosition;
    public String count;

    public DealTag() {
        // Sets resId to 0, which is the value Java already gives an int field.
        resId = 0;
    }

    @Override
    public String toString() {
        return name;
    }
}
