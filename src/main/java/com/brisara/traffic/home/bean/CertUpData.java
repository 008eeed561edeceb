/*
 * Upload payload pairing a card id with lists of image and video entries.
 */
package com.brisara.traffic.home.bean;

import java.util.List;

public class CertUpData {
    public int cardId;

    public List<CertImgBean> busiImgs;

    public List<CertImgBean> handleVideos;

}
