// Stand-in for OkGo's FileCallback (com.lzy.okgo.callback): saves the downloaded body as a file in
// the app's cache folder "download", named after the URL's last path segment.
package com.lzy.okgo.callback;

import com.brisara.basic.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

public abstract class FileCallback extends AbsCallback<File> {
    @Override
    public File convertResponse(okhttp3.Response response) throws IOException {
        File cache = BaseApplication.application.getExternalCacheDir();
        File dir = new File(cache != null ? cache : BaseApplication.application.getCacheDir(), "download");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        List<String> segments = response.request().url().pathSegments();
        String name = segments.get(segments.size() - 1);
        File file = new File(dir, name.isEmpty() ? "download" : name);
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(response.body().source());
        }
        return file;
    }
}
