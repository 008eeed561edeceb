/*
 * Upload target: ossUrl, fileSno and a header map. Gson writes its fields under the header keys,
 * and Content-Type defaults to application/octet-stream.
 */
package com.brisara.traffic.util.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OssFile {

  public String ossUrl;

  public String fileSno;

  public HeaderMapBean headerMap = new HeaderMapBean();



  public static class HeaderMapBean implements Serializable {

    @SerializedName("x-oss-meta-author")
    public String xossmetaauthor = "aliy";
    @SerializedName("Content-Type")
    public String ContentType = "application/octet-stream";
  }

}
