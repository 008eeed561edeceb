/*
 * Serializable user record with code, name, account, access token and a pass tip.
 */
package com.brisara.traffic.main.bean;

import java.io.Serializable;

public class User implements Serializable {
    public String userCode;
    public String userName;
    public String userAccount;
    public String accessToken;
    public String passTip;
}
