/*
 * Event carrying an index whose sign picks which list to refresh, plus a tab position and an
 * optional bn; the two-argument constructor leaves bn null.
 */
package com.brisara.traffic.home.eventbus;

/**
 * 小于0：更新未办理
 * 等于0：更新草稿
 * 大于0：更新在办和已结单
 */
public class PledgeOrder {
    public String bn;
    public int index;
    public int tabPosition;//主界面tab

    public PledgeOrder(int index,int tabPosition) {
        this.index = index;
        this.tabPosition=tabPosition;
    }

    public PledgeOrder(int index, int tabPosition, String bn) {
        this.index = index;
        this.tabPosition = tabPosition;
        this.bn = bn;
    }
}
