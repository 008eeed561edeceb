/*
 * Empty type with no fields or methods; instances carry no data.
 */
package com.brisara.traffic.pledge.bean;

public class RepushAnnex {
}
