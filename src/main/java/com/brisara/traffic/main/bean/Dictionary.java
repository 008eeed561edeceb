/*
 * Serializable dictionary entry that can nest child entries in childs. toString returns display,
 * so lists of entries render by their label.
 */
package com.brisara.traffic.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 字典表
 */

public class Dictionary implements Serializable {
    public String dicCode;
    public String display;
    public String dicValue;
    public String typeCode;
    public List<Dictionary> childs;
    public String materialType;

    @Override
    public String toString() {
        return display;
    }

    /**
     * Sets only typeCode, display and materialType, so dicCode, dicValue and childs stay null.
     */
    public Dictionary(String typeCode, String display, String materialType) {
        this.typeCode = typeCode;
        this.display = display;
        this.materialType = materialType;
    }
}
