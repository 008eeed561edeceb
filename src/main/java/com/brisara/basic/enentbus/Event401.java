/*
 * Carries one text message as an event object for an event bus.
 */
package com.brisara.basic.enentbus;

/**
 * @Description event事件总线
 **/
public class Event401 {
    public String msg;
    public Event401(String msg) {
        this.msg = msg;
    }
}
