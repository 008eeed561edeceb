/*
 * Callback that maps one file path string to a returned string.
 */
package com.brisara.basic.luban;

public interface OnRenameListener {
    String rename(String filePath);
}
