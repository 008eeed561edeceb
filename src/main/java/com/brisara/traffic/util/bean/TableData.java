/*
 * heads holds the header strings, and each inner list in list holds one row.
 */
package com.brisara.traffic.util.bean;

import java.util.List;

public class TableData  {

  public List<String> heads;
  public List<List<Object>> list;

}
