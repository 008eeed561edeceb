/*
 * Upload body: a list of per-card Detail entries, plus lat, lng, locAddress and signHisId. Only
 * the outer class implements Serializable.
 */
package com.brisara.traffic.util.bean;

import java.io.Serializable;
import java.util.List;

public class CertSubmit implements Serializable {
  public static class Detail {
    public int scanHisId;
    public int cardId;
    public int matchStatus;
    public String remark;
    public List<CardImg> handleImgs;
    public List<CardImg> busiImgs;
    public Integer transFlag;
    public boolean isSelf;

    /**
     * Presets transFlag to 2, the ordinal of BORROW_UNSELECTED, and isSelf to true, the same
     * defaults CertInfo uses.
     */
    public Detail(){
      this.transFlag = Borrow.BORROW_UNSELECTED.ordinal();
      this.isSelf = true;
    }
  }

  public List<Detail> details;
  public String lat;
  public String lng;
  public String locAddress;
  public String signHisId;


}
