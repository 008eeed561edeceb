/*
 * Binds one certificate number to a single uploaded image. The image is held as a LinkimgsBean
 * pairing an image code with its file key, both plain strings with setters and no checks.
 */
package com.brisara.traffic.util.bean;

import java.io.Serializable;

/**
 * 证照影像绑定：证照编号 subNo 和上传后的影像
 */
public class CertUploadBean implements Serializable {
    private String subNo;
    private LinkimgsBean linkimgs;

    public String getSubNo() {
        return subNo;
    }

    public void setSubNo(String subNo) {
        this.subNo = subNo;
    }

    public LinkimgsBean getLinkimgs() {
        return linkimgs;
    }

    public void setLinkimgs(LinkimgsBean linkimgs) {
        this.linkimgs = linkimgs;
    }

    /**
     * Holds one image as an imgCode paired with the imgKey returned by an upload.
     */
    public static class LinkimgsBean implements Serializable {
        private String imgCode;
        private String imgKey;

        public String getImgCode() {
            return imgCode;
        }

        public void setImgCode(String imgCode) {
            this.imgCode = imgCode;
        }

        public String getImgKey() {
            return imgKey;
        }

        public void setImgKey(String imgKey) {
            this.imgKey = imgKey;
        }
    }
}
