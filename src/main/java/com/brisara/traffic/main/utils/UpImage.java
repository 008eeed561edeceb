/*
 * Serializable record of one file to upload: its path, type codes and suffix, plus the serial
 * number the upload fills in.
 */
package com.brisara.traffic.main.utils;

import java.io.Serializable;

public class UpImage implements Serializable{
    public String imagePath;
    public String fileType;
    /**
     * 与fileType取值相同
     */
    public String fileAttrCode;
    public String fileSuffix;

    //上传时由平台返回
    public String fileSno;

    public UpImage(String imagePath,String fileType){
        // Defaults the suffix to "png".
        this(imagePath,fileType,"png");
    }
    public UpImage(String imagePath,String fileType,String fileSuffix){
        this.imagePath=imagePath;
        this.fileType=fileType;
        this.fileAttrCode=fileType;
        this.fileSuffix=fileSuffix;
    }

}
