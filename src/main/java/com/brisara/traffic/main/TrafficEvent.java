/*
 * Groups three empty nested classes that carry no data, so only each one's type tells one change
 * notification from another.
 */
package com.brisara.traffic.main;

public class TrafficEvent {
    public static class ReceiptOrderChange {
        public ReceiptOrderChange() {
        }
    }

    public static class PledgeOrderStateChange {
        public PledgeOrderStateChange() {
        }
    }

    public static class JieOrderStateChange {
        public JieOrderStateChange() {
        }
    }

}
