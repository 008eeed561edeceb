/*
 * Response envelope holding a code, a message and typed data; only the codes "00" and "0" count as
 * success, and a null code counts as failure.
 */
package com.brisara.basic.network;

public class HttpResult<T> {
    public String code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return "00".equals(code) || "0".equals(code);
    }
}
