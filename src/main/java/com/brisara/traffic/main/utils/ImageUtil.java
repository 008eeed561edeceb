/*
 * Shrinks an image file for upload and returns the path of the shrunken copy. The file is decoded
 * with a power-of-two sample size when it has more than 1440x2560 pixels. It is then written as
 * JPEG at quality 90 into a "temp" folder on external storage, under its original file name. If
 * the copy is still over the limit, it is re-encoded at lower qualities until it fits or three
 * retries are used up.
 */
package com.brisara.traffic.main.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.brisara.basic.utils.FileUtils;
import com.brisara.basic.utils.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    public static String compressImagePerfect(String path){
        // Default limit 2160, in the unit FileUtils reports for selector 2.
        return compressImagePerfect(path,2160);
    }
    public static String compressImagePerfect(String path,int rq){
        Bitmap sizeCompress= decodeFile(path);
        File oldPicFile =new File(path);
        MyLog.d("hubert zip before:" + FileUtils.getFileOrFilesSize(path,2));
        String yasuoSaveFolder=Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"temp";
        File folder=new File(yasuoSaveFolder);
        if(!folder.exists()){
            folder.mkdirs();
        }
        // The copy keeps the source file name, so a later call for a file with the same name
        // overwrites it.
        String windaoPath=yasuoSaveFolder+ File.separator+oldPicFile.getName();
        qualityCompressImage(sizeCompress,90,windaoPath);
        double ma=FileUtils.getFileOrFilesSize(windaoPath,2);
        if(ma<=rq){
            sizeCompress.recycle();
            MyLog.d("hubert zip after:"+FileUtils.getFileOrFilesSize(windaoPath,2));
            return windaoPath;
        }
         int yasuoCishu=80;
        // Retries at quality 80, 70 and 60, then stops once quality reaches 50, so the result can
        // still exceed rq.
        while ((FileUtils.getFileOrFilesSize(windaoPath,2)>rq) && yasuoCishu>50){
            qualityCompressImage(sizeCompress, yasuoCishu, windaoPath);
            yasuoCishu = yasuoCishu - 10;
        }

        sizeCompress.recycle();
        MyLog.d("hubert zip after:"+FileUtils.getFileOrFilesSize(windaoPath,2));
        return windaoPath;

    }



    private static void qualityCompressImage(Bitmap sizeCompress,int quality,String compressPath) {
        //创建字节数组B输出流。
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //压缩图片，参数说明：格式，质量，ByteArrayOutputStream。
        sizeCompress.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        //用于创建一个文件输出流对象来写入指定文件。
        //存在则进行覆盖操作，
        FileOutputStream fos = null;
        try {
            // The JPEG is built in memory first, then written over any existing file at the path.
            fos = new FileOutputStream(compressPath);
            //将baos中的字节数组写入文件。
            fos.write(baos.toByteArray());
            fos.flush();
            //关闭文件
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * 压缩图片（多倍压缩）
     *
     * @param path
     * @return
     */
    public static Bitmap decodeFile(String path) {
        //只读尺寸
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        double bitmapsize = opts.outWidth * opts.outHeight;
        int BITMAP_SCALE;
        if (bitmapsize > 1440 * 2560) {
            // The ratio to 1440*2560 pixels is square-rooted and truncated: 6000x4000 gives about
            // 6.5, root 2.55, sample size 2, while 4000x3000 gives root 1.8 and no downsampling.
            // The decoder rounds the sample size down to a power of two.
            BITMAP_SCALE = (int) Math.sqrt(bitmapsize / (1440 * 2560));
        } else {
            BITMAP_SCALE = 1;
        }
        opts.inSampleSize = BITMAP_SCALE;
        opts.inJustDecodeBounds = false;
        // A file that cannot be decoded gives null here.
        return BitmapFactory.decodeFile(path, opts);
    }

}
