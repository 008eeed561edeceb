/*
 * Serializable holder for two strings, a captcha and a random value.
 */
package com.brisara.traffic.main.bean;

import java.io.Serializable;

public class Captcha implements Serializable {
    public String captcha;
    public String random;
}
