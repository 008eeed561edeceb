/*
 * Builds signed image download URLs from the server base URL, a size path, the image key, a daily
 * signature and the access token of the user cached under "USER".
 */
package com.brisara.traffic.main.utils;

import com.brisara.basic.BaseApplication;
import com.brisara.basic.utils.SharePrefUtil;
import com.brisara.traffic.R;
import com.brisara.traffic.main.bean.User;

import org.joda.time.LocalDate;

public class SignUtil {

    /**
     * 获取图片地址
     *
     * @return String
     */
    public static String getImageUrl(String url) {
        User user= (User) SharePrefUtil.getObj("USER");
            // Differs from getImageUrlMin only in the 0/0 size segment. If getObj yields null,
            // reading accessToken throws NullPointerException.
            return BaseApplication.application.getString(R.string.server_url) + "fileupload/image/0/0?key=" + url + "&signature=" + getImageSign(url) + "&access_token=" + user.accessToken;
    }
    /**
     * 获取图片缩略图地址
     *
     * @return String
     */
    public static String getImageUrlMin(String url) {
        User user= (User) SharePrefUtil.getObj("USER");
            return BaseApplication.application.getString(R.string.server_url) + "fileupload/image/240/180?key=" + url + "&signature=" + getImageSign(url) + "&access_token=" + user.accessToken;
    }

    /**
     * 获取图片签名
     *
     * @return String
     */
    private static String getImageSign(String key) {
        // Lowercase MD5 of the key, a fixed code and today's local date as yyyyMMdd, so the
        // signature, and every URL built from it, changes each day.
        return Md5Util.getMD5LowerCase("key=" + key + "&code=IMAGE_SIGN_CODE" + new LocalDate().toString("yyyyMMdd"));
    }
}
