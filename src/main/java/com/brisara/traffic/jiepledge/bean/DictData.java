package com.brisara.traffic.jiepledge.bean;

import java.io.Serializable;

/**
 * A code with its label; toString is the label, for picker widgets.
 */
public class DictData implements Serializable {
    public String id;
    public String code;
    public String desc;
    public String name;

    public DictData() {
    }

    public DictData(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    @Override
    public String toString() {
        // Falls back to name when desc is null; with both null it returns null.
        return desc != null ? desc : name;
    }
}
