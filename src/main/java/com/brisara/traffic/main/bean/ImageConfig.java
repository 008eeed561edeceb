/*
 * Holds a list of Image entries, empty after construction. Each entry describes one image slot:
 * its file location, attachment code and name, count and required flag.
 */
package com.brisara.traffic.main.bean;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用多图配置类
 */

public class ImageConfig {

    public List<Image> files;

    public ImageConfig() {
        files = new ArrayList<>();
    }

    /**
     * 图片配置类
     */
    public static class Image {
        public int id;
        public Uri fileUri;
        public String filePath;
        public String cardNo;
        public boolean isHidden = false;
        public String format = "png";
        public String attrCode;         // 附件code
        public String attrName;         // 附件名称
        public int num;                 // 提交图片数量
        public int required;            // 是否必传
        public String fileKey;
        public List<String> fileExt;

        /**
         * Copies only the attachment settings and fileKey. Here id, fileUri, filePath, cardNo and
         * isHidden keep their defaults, and format resets to png. fileExt refers to the same list
         * as the source.
         */
        public Image(Image image) {
            this.attrCode = image.attrCode;
            this.attrName = image.attrName;
            this.num = image.num;
            this.required = image.required;
            this.fileKey = image.fileKey;
            this.fileExt = image.fileExt;
        }
    }
}
