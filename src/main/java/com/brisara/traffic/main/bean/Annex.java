/*
 * Serializable attachment group: a name and a code plus a list of items, each holding five string
 * fields that describe one file.
 */
package com.brisara.traffic.main.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 附件
 */

public class Annex implements Serializable {
    public String name;
    public String code;
    public ArrayList<Items> items;

    public static class Items implements Serializable {
        public String bn;
        public String fileExt;
        public String fileSno;
        public String fileSuffix;
        public String fileType;
    }
}
