package com.brisara.traffic.util.tools;

import com.brisara.basic.BaseApplication;
import com.brisara.traffic.main.bean.ImageConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Image slot configs kept in src/main/assets: each file holds {"files": [ImageConfig.Image, ...]}.
 */
public class AssetsConfig {

    /** The config of the certificate application (img_format.json). */
    public static ImageConfig getImageConfig() {
        return getImageConfig("img_format.json");
    }

    public static ImageConfig getImageConfig(String asset) {
        // Read as UTF-8 so non-ASCII text in the JSON doesn't depend on the platform charset. The
        // stream is closed either way.
        try (Reader reader = new InputStreamReader(BaseApplication.application.getAssets().open(asset), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, ImageConfig.class);
        } catch (IOException e) {
            // A missing asset is a packaging error, so it is thrown unchecked rather than returned
            // as a null config.
            throw new IllegalStateException("Missing asset " + asset, e);
        }
    }
}
