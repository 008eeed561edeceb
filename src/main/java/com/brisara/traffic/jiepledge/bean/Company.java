/*
 * Serializable store code and name; toString returns only the name.
 */
package com.brisara.traffic.jiepledge.bean;

import java.io.Serializable;

public class Company implements Serializable {
    public String companyCode;//门店编码
    public String companyName;//门店名称

    @Override
    public String toString() {
        return companyName;
    }
}
