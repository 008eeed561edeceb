/*
 * Holds one tool-button entry from the backend: an icon address, a display name and a function
 * code. Each is a plain string with a getter and setter and no checks.
 */
package com.brisara.traffic.util;

import java.io.Serializable;

/**
 * 工具按钮：图标地址、名称和功能编码
 */
public class UtilItem implements Serializable {
    private String icon;
    private String fieldName;
    private String fieldCode;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    public void setFieldCode(String fieldCode) {
        this.fieldCode = fieldCode;
    }
}
