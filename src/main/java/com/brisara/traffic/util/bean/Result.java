/*
 * A response holder with two strings, code and message; both stay null until set.
 */
package com.brisara.traffic.util.bean;

public class Result {
  public String code;
  public String message;
}
