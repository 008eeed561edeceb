// Stand-in for VideoProcessor (com.hw.videoprocessor), which the registry doesn't serve and which
// nothing served can replace (it re-encodes video): process() copies the input file to the output
// file unchanged, so the bitrate asked for is not applied. Runs on the caller's thread.
package com.hw.videoprocessor;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoProcessor {
    public static Processor processor(Context context) {
        return new Processor();
    }

    public static class Processor {
        private String input;
        private String output;

        public Processor input(String path) {
            input = path;
            return this;
        }

        public Processor output(String path) {
            output = path;
            return this;
        }

        public Processor bitrate(int bitrate) {
            return this;
        }

        public void process() throws IOException {
            try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
