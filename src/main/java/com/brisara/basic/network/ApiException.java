package com.brisara.basic.network;

/**
 * A refused call: the server's code and the message to show.
 */
public class ApiException extends RuntimeException {
    private final String code;
    private final String apiMessage;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
        // The same text is also what getMessage() returns; apiMessage exposes it under its own
        // getter.
        this.apiMessage = message;
    }

    public String getCode() {
        return code;
    }

    public String getApiMessage() {
        return apiMessage;
    }
}
