package com.brisara.stubs.server;

import com.google.gson.JsonObject;

/** Test access to what stubs/server holds: an order as the server now has it. */
public final class ServerData {
    private ServerData() {
    }

    public static JsonObject mortgageOrder(StubServer server, String bn) {
        // Copies under server.data's lock; the deep copy does not follow later server changes.
        synchronized (server.data) {
            return server.order("mortgageOrders", bn).deepCopy();
        }
    }

    public static JsonObject releaseOrder(StubServer server, String bn) {
        synchronized (server.data) {
            return server.order("releaseOrders", bn).deepCopy();
        }
    }
}
