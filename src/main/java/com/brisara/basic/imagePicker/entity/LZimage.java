/*
 * Serializable picker data model: a top-level group lists Imagekind entries, and each Imagekind
 * lists Image requirement entries. IamgeFile describes one picked or uploaded file, and fuzhi
 * fills it from an Image. Image keeps its Uri in a transient field, and its writeObject/readObject
 * pair carries that Uri as a string so it survives serialization.
 */
package com.brisara.basic.imagePicker.entity;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Root of the tree: code and name, plus items holding each Imagekind, whose own items hold Image
 * entries.
 */
public class LZimage implements Serializable {
    public String code;
    public String name;
    public List<Imagekind> items;

    public static class Imagekind implements Serializable {
        public String code;
        public String name;
        public List<Image> items;
    }

    public static class Image implements Serializable {
        public String sortNo;
        public String name;
        public String code;
        public int count;
        public String type;
        public int isNeed;
        public int maxSize;
        public String format;
        public List<String> fileKey;  //服务器图片路径
        //自定义字段
        public transient Uri fileUri;
        public String imageKey;

        /**
         * Returns a fresh Image that copies sortNo, code, isNeed, fileKey, type, name and count
         * from this one and takes the given uri and imageKey. maxSize and format are not copied.
         * fileKey is assigned by reference, so both objects point at the same list.
         */
        public Image getNewImage(Uri uri,String imageKey) {
            Image getNewImage =new Image();
            getNewImage.sortNo = sortNo;
            getNewImage.code = code;
            getNewImage.isNeed = isNeed;
            getNewImage.fileKey = fileKey;
            getNewImage.type = type;
            getNewImage.name = name;
            getNewImage.count = count;
            getNewImage.fileUri = uri;
            getNewImage.imageKey =imageKey;
            return getNewImage;
        }

        /**
         * Uri is not Java-serializable, which is why the field is transient. The default fields
         * are written first, then one extra object: the Uri's string form, or null. readObject
         * must read in exactly this order.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeObject(fileUri == null ? null : fileUri.toString());
        }

        /**
         * Reads the default fields, then the string written by writeObject. A null string leaves
         * fileUri null; otherwise Uri.parse rebuilds it.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            String uriString = (String) in.readObject();
            fileUri = uriString == null ? null : Uri.parse(uriString);
        }

    }
    public static class IamgeFile implements Serializable {

        public String format;
        public String url;
        public String isNeed;
        public int maxSize;
        public String name;
        public String  code;
        public String path;
        public String thump;
        public String uriSting;
        public String id;
        public String fileKey;   //服务器返回的文件路径
        public String orderId;   //订单号
        /**
         * A null or empty url returns the stored format. Otherwise contains() is tested against
         * the whole url, checking ".mp4" before ".pdf". For example, "x.mp4" gives "03", "x.pdf"
         * gives "04" and "x.jpg" falls back to format.
         */
        public String getFormat(){
            if (TextUtils.isEmpty(url)){
                return format;
            }
            if (url.contains(".mp4")){
                return "03";
            }else if (url.contains(".pdf")){
                return "04";
            }
            return format;
        }
        /**
         * Copies name, code, format and maxSize from the Image, and turns isNeed into text (1
         * becomes "1"). url, path and the other fields are left unchanged. It returns this so the
         * call can be chained.
         */
        public IamgeFile fuzhi(Image image){
            name =image.name;
            code=image.code;
            isNeed=image.isNeed+"";
            format = image.format;
            maxSize =image.maxSize;
            return this;
        }
    }
}
