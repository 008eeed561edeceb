/*
 * Serializable holder for one material entry: a checked flag, a count, and an id and name.
 */
package com.brisara.traffic.pledge.bean;

import java.io.Serializable;

public class MaterialInfo implements Serializable {

    public boolean checked;
    public int num;
    public String materialId;
    public String materialName;
}
