/*
 * Event object carrying an index, a main-screen tab position and an optional bn; the two-argument
 * constructor leaves bn null.
 */
package com.brisara.traffic.home.eventbus;

public class JieOrder {
    public String bn;
    public int index;
    public int tabPosition;//主界面tab
    public JieOrder(int index,int tabPosition) {
        this.index = index;
        this.tabPosition=tabPosition;
    }

    public JieOrder(int index, int tabPosition, String bn) {
        this.index = index;
        this.tabPosition = tabPosition;
        this.bn = bn;
    }
}
