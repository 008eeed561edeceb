/*
 * Supplies an input stream on demand, along with a close hook and a path string.
 */
package com.brisara.basic.luban;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {
    InputStream open() throws IOException;

    void close();

    String getPath();
}
