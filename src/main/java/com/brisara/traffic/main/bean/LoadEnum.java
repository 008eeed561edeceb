/*
 * Display/value pair whose toString returns display, so it can be listed directly by its label.
 */
package com.brisara.traffic.main.bean;

public class LoadEnum {
    public String display;
    public String dicValue;

    public LoadEnum() {
    }

    public LoadEnum(String display, String dicValue) {
        this.display = display;
        this.dicValue = dicValue;
    }

    @Override
    public String toString() {
        return display;
    }
}
