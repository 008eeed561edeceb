/*
 * Holds one card image reference. id and imgKey sit behind accessors, while fileExt is a public
 * field set directly.
 */
package com.brisara.traffic.util.bean;

import java.io.Serializable;

/**
 * 证照影像：服务端 id、文件编号 imgKey 和文件后缀
 */
public class CardImg implements Serializable {
    private int id;
    private String imgKey;
    public String fileExt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgKey() {
        return imgKey;
    }

    public void setImgKey(String imgKey) {
        this.imgKey = imgKey;
    }
}
