/*
 * Serializable dealer code and name; toString returns only the name, so printing the object shows
 * that name.
 */
package com.brisara.traffic.jiepledge.bean;

import java.io.Serializable;

public class CarOffice implements Serializable{
    public String dealerCode;
    public String dealerName;

    @Override
    public String toString() {
        return dealerName;
    }
}
