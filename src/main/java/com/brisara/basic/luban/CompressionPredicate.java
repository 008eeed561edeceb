/*
 * Callback interface that answers true or false for a given path string.
 */
package com.brisara.basic.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
