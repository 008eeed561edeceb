package com.brisara.traffic.util.bean;

import java.util.List;

/**
 * One day of sign or card records: the day and its entries in order.
 */
public class SignRecBean {
    public long signDate;
    public List<His> his;

    /**
     * Not Serializable, unlike the certificate beans, so an entry can't be put into an Intent as a
     * Serializable extra.
     */
    public static class His {
        public String signTime;
        public long createTime;
        public int status;
        public String cardNo;
        public int cardSignId;
        public String locAddress;
        public String lng;
        public String lat;
    }
}
