/*
 * Holds an agent record as the backend sends it. The fields are private, with getters but no
 * setters or constructor, so values arrive only through reflection-based deserialization or Java
 * serialization.
 */
package com.brisara.traffic.jiepledge.bean;

import java.io.Serializable;

/**
 * 代办人（服务网点）; toString is the name, for picker widgets.
 */
public class AgentBean implements Serializable {
    private String id;
    private String name;
    private String mobile;
    private String idno;
    private String address;
    private String idFront; // 身份证正面 文件编号
    private String idBack;  // 身份证反面 文件编号
    private String xcz;     // 行驶证/许可 文件编号

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdno() {
        return idno;
    }

    public String getAddress() {
        return address;
    }

    public String getIdFront() {
        return idFront;
    }

    public String getIdBack() {
        return idBack;
    }

    public String getXcz() {
        return xcz;
    }

    /**
     * Returns null when name is unset, so string concatenation or display of it shows the text
     * "null".
     */
    @Override
    public String toString() {
        return name;
    }
}
