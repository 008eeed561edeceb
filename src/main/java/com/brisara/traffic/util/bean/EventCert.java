package com.brisara.traffic.util.bean;

/**
 * 证件管理事件传递
 */

public class EventCert{
}
