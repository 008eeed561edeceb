/*
 * Static helpers for an Android app. They convert dp and sp to pixels, read the display size, turn
 * millisecond timestamps into date text and back, and format money amounts. They also show and
 * hide the soft keyboard, read the app version code, check passwords and input text against
 * patterns, and grab a frame from a video as a Bitmap. No state is kept between calls: each method
 * builds its own formatter, retriever or service handle, so the methods can be called in any
 * order.
 */
package com.brisara.traffic.main.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * dp转px
	 */
    public static int dp2px(Context context, float dpValue) {
        // applyDimension multiplies by the display density and the cast truncates, so 10 dp at
        // density 2.75 gives 27.5 and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }
    public static int sp2px(Context context, float spVal) {
        // Uses the scaled density, so the result also follows the user's font size setting.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
                context.getResources().getDisplayMetrics());
    }
    public static int getWindowHeight(Activity mActivity){

       // Pixel height of the default display reached through the activity's own window manager.
       return mActivity.getWindowManager().getDefaultDisplay().getHeight();
    }

    public static int getWindowWidth(Activity mActivity){
       return mActivity.getWindowManager().getDefaultDisplay().getWidth();
    }

	public static int getWindowWidth(Context context){
		// Same value as the Activity overload, but the WindowManager comes from getSystemService
		// on any Context.
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	public static int getWindowHeight(Context context){
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}

    /**
     * 毫秒为单位
     * @param time
     * @return
     */
    public static String getNYRHFTime(long time){
        // A new formatter per call keeps concurrent callers from sharing one SimpleDateFormat,
        // which is not thread-safe; output uses the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nyrhm = format.format(new Date(time));
        return nyrhm;
    }
    public static String getNYRHFTimeLong(String time1){
        // Null gives an empty string, but an empty or non-numeric string throws
        // NumberFormatException from parseLong.
        if(time1==null)return "";
        long time=Long.parseLong(time1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nyrhm = format.format(new Date(time));
        return nyrhm;
    }
    public static String getNYRTime(long time){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String nyrhm = format.format(new Date(time));
        return nyrhm;
    }
    public static String getNYTime(long time){
        // Zero is treated as "no time" and gives an empty string instead of the epoch month.
        if(time==0){
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        String nyrhm = format.format(new Date(time));
        return nyrhm;
    }
    public static String getNYRTime2(String str){
        if(str==null||str.isEmpty())return "";
        // Text containing a hyphen is taken as already formatted and returned unchanged; anything
        // else must parse as a millisecond count.
        if(str.contains("-"))return str;
        long time=Long.parseLong(str);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String nyrhm = format.format(new Date(time));
        return nyrhm;
    }

    public static String getNYRTHFime2(String str){
        if(str==null||str.isEmpty())return "";
        // Same rules as getNYRTime2, with hours and minutes added to the output.
        if(str.contains("-"))return str;
        long time=Long.parseLong(str);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nyrhm = format.format(new Date(time));
        return nyrhm;
    }

    /**
     * 转成毫秒数
     * @param strDate 格式为yyyy-MM-dd HH:mm
     * @return
     */
    public static long getDateSecond(String strDate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long second = 0L;
        try {
            // A parse failure, including a null string, is caught and printed and leaves the
            // result at 0.
            second = sdf.parse(strDate).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return second;

    }

    public static String format2(double money) {
        // String.format follows the default locale, so the separator may be a comma; 3.456 becomes
        // "3.46" with half-up rounding.
        String fund2 = String.format("%.2f", money);
        return fund2;
    }
    public static String format4(double money) {

        String fund = String.format("%.2f", money);

        return fund;
    }

    public static String format2(String moneyStr) {
        // Null or empty input gives "0.00"; other non-numeric text throws NumberFormatException.
        if (TextUtils.isEmpty(moneyStr)) return "0.00";


        // The pattern requires no integer digit, so 12.5 becomes "12.50" but 0.5 becomes ".50";
        // DecimalFormat rounds half-even by default.
        DecimalFormat df = new DecimalFormat("####.00");
       String fund2=df.format(Double.parseDouble(moneyStr));

        // Only an exact zero comes out as ".00", and it is replaced by "0.00".
        if(fund2.equals(".00"))return "0.00";
        return fund2;
    }

    public static String format22(String moneyStr) {
        // Unlike the other string formatters, empty input yields an empty string here.
        if (TextUtils.isEmpty(moneyStr)) return "";


        // The default-locale number format adds grouping, so "1234.5" becomes "1,234.50" in an
        // English locale.
        NumberFormat nf = NumberFormat.getNumberInstance();
        //保留两位小数
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        //将字符串转化为BigDecimal后格式化
        String str = nf.format(new BigDecimal(moneyStr));
        return str;
    }

    public static String format222(String moneyStr) {
        if (TextUtils.isEmpty(moneyStr)) return "0.00";


        // The 0 before the point forces one integer digit, so 0.5 formats as "0.50".
        DecimalFormat df = new DecimalFormat("###0.00");
        String fund2=df.format(Double.parseDouble(moneyStr));

        if(fund2.equals(".00"))return "0.00";

        return fund2;
    }

    public static void openKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        // toggleSoftInput switches the keyboard between shown and hidden; HIDE_IMPLICIT_ONLY
        // limits hiding to a keyboard that was shown implicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

    }

    /**
     * 关闭软键盘
     * @param mEditText 输入框
     * @param mContext 上下文
     */
    public static void closeKeybord(EditText mEditText, Context mContext) {

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(mEditText!=null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }else{
            // Without a field, only an Activity can supply a window token, through its decor view;
            // any other Context leaves the keyboard as it is.
            if (mContext instanceof Activity) {// 从Activity的DecorView获取token
                Activity mActivity = (Activity) mContext;
                View view = mActivity.getWindow().getDecorView();
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
       }
    }
    public static void closeKeybord( Context mContext) {
        // Passes a null field, so this call only acts when the Context is an Activity.
        closeKeybord(null,mContext);
    }

    /**
     * @param activity The activity.
     * @return true if the soft keyboard is showing, otherwise false.
     */
    public static boolean isSoftInputShow(Activity activity) {
        // 判断DecorView是否为空
        View view = activity.getWindow().peekDecorView();

        // peekDecorView does not create the decor view, so a window not yet built reports false.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // True needs an active input method and a focused view in the window; the keyboard's
            // on-screen area is not measured.
            if (inputmanger.isActive() && activity.getWindow().getCurrentFocus() != null) {
               return true;
            }
        }
        return false;
    }



    /**
     * 获取应用程序版本号。
     *
     * @param context
     *            上下文。
     * @return 当前应用的版本号。
     */
    public static int getAppVersionCode(Context context) {
        // A null context or package manager, or a package name that is not found, gives -1.
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    PackageInfo mPackageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                    if (mPackageInfo != null) {
                        return mPackageInfo.versionCode;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * 判断密码格式
     * @param pass
     * @return
     */
    public static boolean isPassWord(String pass) {
        // Empty text fails here. Null passes this check and then throws NullPointerException at
        // matches.
        if ("".equals(pass)) {
            return false;
        }
        else if (!pass.matches("^(?![^a-zA-Z]+$)(?!\\D+$).{6,16}$")) {
            // The lookaheads reject text with no ASCII letter or no digit, and the body allows 6
            // to 16 characters of any kind: "abc123" passes, "abcdef" and "abc12" fail.
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取视频文件截图
     *
     * @param path 视频文件的路径
     * @param width 指定输出视频缩略图的宽度
     * @param height 指定输出视频缩略图的高度度
     * @param type 参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
     *            其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
     * @return 指定大小的视频缩略图
     */
    public static Bitmap getVideoThumbnail(String path, int width, int height, int type) {
        Bitmap bitmap = null;
        // 获取视频的缩略图
        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
        try {
            // http, https and widevine paths use the overload that takes headers, with an empty
            // map. A null path throws NullPointerException, which the RuntimeException handler
            // catches, so the method returns null.
            if(path.startsWith("http://") || path.startsWith("https://") || path.startsWith("widevine://")){
                retriever.setDataSource(path,new Hashtable<String,String>());
            }else{
                retriever.setDataSource(path);
            }
            // Takes the sync frame nearest to time zero.
            bitmap = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            try {
                // Release runs after success and failure alike, freeing the native retriever;
                // errors from release itself are only printed.
                retriever.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(bitmap == null){
            return null;
        }

        if (type == MediaStore.Images.Thumbnails.MINI_KIND){
            // Both requested sides are scaled by one factor so the larger becomes 512: width 1024
            // and height 768 give scale 0.5 and 512x384. When both sides are 512 or less, the
            // frame keeps its own size.
            int max = Math.max(width,height);
            if(max > 512){
                float scale = 512f/max;
                int w = Math.round(scale*width);
                int h = Math.round(scale*height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        }else if(type == MediaStore.Images.Thumbnails.MICRO_KIND){
            // MICRO_KIND center-crops to 96x96 whatever width and height were passed, and recycles
            // the full frame. Any other type returns the frame unresized.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
    /**
     * 获取视频文件第一帧截图
     *
     * @param path 视频文件的路径
     * @return 视频截图，失败时为null
     */
    public static Bitmap getVideoThumbnail(String path) {
        // Opens, extracts and releases as in the four-argument version, but does no resizing.
        Bitmap bitmap = null;
        // 获取视频的缩略图
        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
        try {
            if(path.startsWith("http://") || path.startsWith("https://") || path.startsWith("widevine://")){
                retriever.setDataSource(path,new Hashtable<String,String>());
            }else{
                retriever.setDataSource(path);
            }
            bitmap = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }finally {
            try {
                retriever.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(bitmap == null){
            return null;
        }

        return bitmap;
    }

    /**
     * 非法字符判断
     * @param input
     * @return
     */
    public static boolean inputJudge(String input) {
        // Matches any character that is not an ASCII letter, digit, hyphen or a CJK ideograph from
        // the range written after it.
        String regEx = "[^a-zA-Z0-9\\-\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(input);
        // True means at least one disallowed character was found: "ab-12" gives false, "a_b" gives
        // true, and empty text gives false.
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 处理null,用空串处理
     *
     * @return String
     */
    public static String isNULL(String s) {
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }

}
