/*
 * Serializable pair of a file key and its URL.
 */
package com.brisara.traffic.main.bean;

import java.io.Serializable;

public class UpPre implements Serializable {
    public String fileKey;
    public String url;
}
