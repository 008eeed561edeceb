/*
 * Serializable record of one voice item's sort, content, answer and duration.
 */
package com.brisara.basic.imagePicker.entity;

import java.io.Serializable;

public class Voice implements Serializable {
    public String sort;
    public String content;
    public String answer;
    public int duration;
}
