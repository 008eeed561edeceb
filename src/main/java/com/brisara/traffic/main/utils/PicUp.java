/*
 * Uploads images and PDFs to storage in two stages. The app API first hands out one slot per item,
 * each with a file serial number and a target URL. Each image is then shrunk and its bytes are
 * sent to its slot's URL. Observable.zip emits only after every upload finishes, and it emits the
 * caller's own UpImage list with fileSno filled in. init must come first, because the Context it
 * stores is used for compression and for resolving PDF Uris.
 */
package com.brisara.traffic.main.utils;

import android.content.Context;
import android.net.Uri;

import com.brisara.basic.entity.UpLoadResult;
import com.brisara.basic.luban.LZLuban;
import com.brisara.basic.network.Requestt;
import com.brisara.basic.utils.BodyCreater;
import com.brisara.basic.utils.FileUtils;
import com.brisara.basic.utils.MyLog;
import com.brisara.basic.utils.UriUtils;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.util.bean.OssFile;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class PicUp {
    private static Context sContext;
    public static void init(Context context){
        // Stored statically; every later upload reads this context.
        sContext=context;
    }

    public static Observable<List<UpImage>> up(List<UpImage> upImages){
        // Default limit 2048, compared against the result of both compression steps.
        return up(upImages,2048);
    }
    public static Observable<List<UpImage>> up(List<UpImage> upImages, final int rq){

        // Null or empty input emits an empty list without any network call.
        if (upImages == null || upImages.size() == 0) {
            return Observable.just(new ArrayList<UpImage>());
        }
        final List<Observable<String>> list = new ArrayList<Observable<String>>();
        BodyCreater bodyCreater = BodyCreater.getInstance();
        List<Map<String, String>> childs = new ArrayList<>();
        for (int i = 0; i < upImages.size(); i++) {
            Map<String, String> map = new HashMap<>();
            // Every item asks for a png slot, whatever its real type.
            map.put("fileExt", "png");
            childs.add(map);
        }
        bodyCreater.put("childs", childs);
        return Requestt.request((Api.getDefaultService().upPicPre(bodyCreater.create()))).flatMap
                (new Function<List<OssFile>, Observable<List<UpImage>>>() {
                    @Override
                    public Observable<List<UpImage>> apply(List<OssFile> datas) throws Exception {

                        // Slot i is paired with image i, so the response must hold at least as
                        // many slots as there are images, or get(i) throws.
                        for (int i = 0; i < upImages.size(); i++) {
                            UpImage upImage=upImages.get(i);
                            upImage.fileSno = datas.get(i).fileSno;
                            // Compression runs synchronously inside flatMap, on the thread that
                            // delivers the slot response.
                            String newPath = ImageUtil.compressImagePerfect(upImage.imagePath,rq);
                            final File file = new File(newPath);
                            double size = FileUtils.getFileOrFilesSize(file.getAbsolutePath(), 2);
                            MyLog.d("上传图片大小：" + size);
                            Boolean needCompress=false;
                           // If ImageUtil could not get under rq, the upload step compresses once
                           // more.
                           if( size > rq){
                               needCompress=true;
                           }
                            list.add(getUpObservable(sContext,file, datas.get(i).ossUrl, datas.get
                                    (i).fileSno, needCompress));
                        }
                        // zip waits for every upload, and an error in any one of them fails the
                        // whole result; the collected serial numbers are ignored.
                        return Observable.zip(list, new Function<Object[], List<UpImage>>() {
                            @Override
                            public List<UpImage> apply(Object[] strings) throws Exception {
                                return upImages;
                            }
                        });
                    }
                });

    }


    public static Observable<List<UpImage>> upPdf(final Uri pdfUri,final String pdfPath,  List<UpImage> upImages){

        if (upImages == null || upImages.size() == 0) {
            return Observable.just(new ArrayList<UpImage>());
        }
        final List<Observable<String>> list = new ArrayList<Observable<String>>();
        BodyCreater bodyCreater = BodyCreater.getInstance();
        List<Map<String, String>> childs = new ArrayList<>();
        for (int i = 0; i < upImages.size(); i++) {
            Map<String, String> map = new HashMap<>();
            // One pdf slot is requested for each entry, but only the first slot is used below.
            map.put("fileExt", "pdf");
            childs.add(map);
        }
        bodyCreater.put("childs", childs);
        return Requestt.request((Api.getDefaultService().upPicPre(bodyCreater.create()))).flatMap
                (new Function<List<OssFile>, Observable<List<UpImage>>>() {
                    @Override
                    public Observable<List<UpImage>> apply(List<OssFile> datas) throws Exception {

                        File originalPdf;
                        // A Uri takes priority and is copied to a file through UriUtils; otherwise
                        // pdfPath is read directly.
                        if(pdfUri!=null){
                            originalPdf= UriUtils.getFileByUri(sContext,pdfUri,".pdf");
                        }else{
                            originalPdf=new File(pdfPath);
                        }
                        // PDFs are sent without compression.
                        list.add(getUpObservable(sContext,originalPdf, datas.get(0).ossUrl, datas.get
                                (0).fileSno, false));
                        upImages.get(0).fileSno = datas.get(0).fileSno;
                        return Observable.zip(list, new Function<Object[], List<UpImage>>() {
                            @Override
                            public List<UpImage> apply(Object[] strings) throws Exception {
                                return upImages;
                            }
                        });
                    }
                });

    }





    public static Observable<UpLoadResult> getFileObservable(File file, String sno) {
        String fileName = file.getAbsolutePath();
        // The MIME subtype is the text after the last dot: "/x/a.jpg" gives image/jpg. A path with
        // no dot uses the whole path.
        String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

        // The multipart parts are the file under field "file", a fixed "carservice" text part, and
        // the serial number.
        RequestBody fileType = RequestBody.create(MediaType.parse("text/plain"), "carservice");
        RequestBody imageType = RequestBody.create(MediaType.parse("image/" + type), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(),
                imageType);
        RequestBody random = RequestBody.create(MediaType.parse("text/plain"), sno);

        return Requestt.request((Api.getDefaultService().upPic(filePart, fileType, random)));
    }


    /**
     * 上传文件，需要时先压缩
     */
    private static Observable<String> getUpObservable(Context context, File oldFile, String url,
                                                      final String fileSno,boolean needCompress) throws IOException {

        MyLog.d("filefilefilefile::压缩前::" + FileUtils.getFileOrFilesSize(oldFile.getAbsolutePath(), 3));
        if(needCompress){

            // oldFile is replaced by LZLuban's output, with 6144 passed as its size setting.
            oldFile= LZLuban.with(context).compressSize(6144).get(oldFile.getAbsolutePath());
        }



        MyLog.d("filefilefilefile::压缩后::" + FileUtils.getFileOrFilesSize(oldFile.getAbsolutePath(), 3));

        // Raw bytes are sent as application/octet-stream to the slot URL, not as multipart.
        RequestBody zipPicFile = RequestBody.create(MediaType.parse("application/octet-stream"), oldFile);

        return Requestt.requestHttpResult((Api.getDefaultService().uploadAli(url, "lz", zipPicFile)))
                .map(new Function<ResponseBody, String>() {
            @Override
            public String apply(ResponseBody responseBody) throws Exception {
                // The response body is dropped and the slot's serial number is emitted, so zip
                // gets one value per upload.
                return fileSno;
            }
        });
    }


    /**
     * uri转file
     * @param context
     * @param uri
     * @return
     */
    public static File convertFile(Context context, Uri uri) {
        File outputDir = context.getExternalFilesDir("image");

        if (!outputDir.exists()) {
            outputDir.mkdir();
        }
        File file = null;
        try {
            // The name is the current millisecond time, so two copies made in the same millisecond
            // share a file.
            file = new File(outputDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");

            InputStream is = context.getContentResolver().openInputStream(uri);
            FileOutputStream fos = new FileOutputStream(file);

            byte[] buffer = new byte[1024];

            int len = 0;

            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while (-1 != (len = is.read(buffer))) {
                fos.write(buffer, 0, len);
            }

            is.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // Errors are only printed and the File is still returned, so it may be missing or
            // partly written.
            e.printStackTrace();
        }
        return file;
    }
}
