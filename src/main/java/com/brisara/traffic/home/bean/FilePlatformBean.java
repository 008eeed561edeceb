package com.brisara.traffic.home.bean;

/**
 * url is an external link; realizeUrl needs a token to download.
 */
public class FilePlatformBean{

    public String url;//外链

    public String realizeUrl;//中台下载地址-必须token 等

}
