/*
 * Name and address, with a nested holder for one user mobile number.
 */
package com.brisara.traffic.home.bean;

public class PostOffBean {

    public String name;
    public String address;
    public SysUser sysUser;

    public static class SysUser {

        public String userMobile;
    }
}
