/*
 * Holds a count and two lists of SignRecBean: signs is private behind accessors, cards is public.
 * It also holds an authCode string.
 */
package com.brisara.traffic.util.bean;

import java.util.List;

public class SignRecsBean {

  private int count;
  private List<SignRecBean> signs;
  public List<SignRecBean> cards;
  public String authCode;


  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public List<SignRecBean> getSigns() {
    return signs;
  }

  public void setSigns(List<SignRecBean> signs) {
    this.signs = signs;
  }

}
