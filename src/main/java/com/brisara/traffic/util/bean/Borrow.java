/*
 * Enum of three borrow choices, each built with its own int value.
 */
package com.brisara.traffic.util.bean;

public enum  Borrow {

    BORROW_NO(0), RORROW_ED(1), BORROW_UNSELECTED(-1);

    private int value;

     Borrow(int value) {
        this.value = value;
    }
}
