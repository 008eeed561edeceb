/*
 * Serializable region entry with code, name and id; toString returns the name.
 */
package com.brisara.traffic.main.bean;

import java.io.Serializable;

/**
 * 省市区
 */

public class PCD implements Serializable {
    public String code;
    public String name;
    public String id;

    @Override
    public String toString() {
        return name;
    }
}
