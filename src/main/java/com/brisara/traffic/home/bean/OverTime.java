/*
 * Holds five integer counters for feedback states, timeouts and a total.
 */
package com.brisara.traffic.home.bean;

public class OverTime{

    public int pendingFeedBack;

    public int endFeedBack;

    public int count;

    public int aboutTimeout;

    public int endTimeout;

}
