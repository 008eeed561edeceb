// Stand-in for MuPDF's MuPDFCore (com.artifex.mupdf.viewer), a renderer the registry doesn't serve:
// it renders nothing, it only reads the file and counts its page objects ("/Type /Page", not
// "/Pages"), so the page count shows. Pages kept in compressed object streams are not seen; a
// readable file counts at least one page.
package com.artifex.mupdf.viewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private final int pages;

    public MuPDFCore(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        Matcher matcher = PAGE.matcher(new String(data, StandardCharsets.ISO_8859_1));
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        pages = Math.max(count, 1);
    }

    public int countPages() {
        return pages;
    }

    /** Holds no document once the file is read, so there is nothing to release. */
    public void onDestroy() {
    }
}
