package com.brisara.traffic.home.bean;

/**
 * Image entry pairing a key with a code, as in the sample values above.
 */
public class CertImgBean{
    /**
     * imgKey : ASFASDF
     * imgCode : CL0011
     */

    public String imgKey;
    public String imgCode;
}
