/*
 * Contract for validatable form fields that reset and return string values.
 */
package com.brisara.traffic.jiepledge.view;

public interface FormBase {
    boolean checkValid();

    void error(String error);

    void forceSet();

    void reset();

    String value();
}
