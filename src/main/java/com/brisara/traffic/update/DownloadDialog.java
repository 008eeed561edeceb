/*
 * Downloads a file from a URL into the path from FileUtil.getApkPath, shows progress in a dialog,
 * then opens the system package installer on it. A tap on the button starts downloadFile on a new
 * thread. That worker reports each stage by posting message codes to a Handler, and the Handler
 * updates the progress bar and the button text and sets the isClick and downloadOk flags. Those
 * two flags decide what the next tap does. The fileSize and downloadSize counters are written by
 * the worker and read by the Handler. The dialog should be opened with show(), because show() is
 * what arms the button for the first download.
 */
package com.brisara.traffic.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brisara.traffic.R;
import com.brisara.traffic.util.tools.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadDialog extends Dialog implements View.OnClickListener {
    /**
     * Message codes run in this order: PREPARE once, WORK once per chunk read, then exactly one of
     * OK or ERROR.
     */
    private static final int DOWNLOAD_PREPARE = 0;
    private static final int DOWNLOAD_WORK = 1;
    private static final int DOWNLOAD_OK = 2;
    private static final int DOWNLOAD_ERROR = 3;
    private static final String TAG = "IndexActivity";
    private Context mContext;
    private TextView bt;
    private ProgressBar pb;
    /**
     * When true, the next button tap starts a download. It is set by show() and by the error case,
     * and cleared as soon as a download thread starts.
     */
    private boolean isClick = false;
    /**
     * Set only when the Handler sees DOWNLOAD_OK, so that later taps run the installer again
     * instead of downloading.
     */
    private boolean downloadOk = false;
    private String url = null;
    private String filePath;
    private TextView tv_update_content;
    String content = "";

    /**
     * fileSize comes from Content-Length, and downloadSize is the running byte total. Both are
     * reset to 0 on OK or ERROR, so a retry starts counting from zero.
     */
    int fileSize = 0;
    int downloadSize = 0;

    public DownloadDialog(Context context, String _url, String _content) {
        super(context, R.style.CommonDialog);
        mContext = context;
        url = _url;
        this.content = _content;
        // The target path is computed once, from the URL given here.
        filePath = FileUtil.getApkPath(context, url);
    }


    public void cancel() {
        super.cancel();
    }

    /**
     * Runs on the background thread started in onClick. Any exception, including a failed
     * connection, ends in DOWNLOAD_ERROR.
     */
    private void downloadFile() {
        try {
            // 准备下载
            sendMessage(DOWNLOAD_PREPARE);
            URL sourceUrl = new URL(url);
            URLConnection conn = sourceUrl.openConnection();
            InputStream inputStream = conn.getInputStream();
            fileSize = conn.getContentLength();
            // A Content-Length below 1 (for example -1 when the server sends none) is treated as
            // an error, because the progress bar needs a known total.
            if (fileSize < 1 || inputStream == null) {
                sendMessage(DOWNLOAD_ERROR);
            } else {
                pb.setMax(fileSize);
                FileOutputStream fos = null;
                // An old file at the path is removed first. A failed delete is ignored, since
                // FileOutputStream(String) truncates the file anyway.
                try {
                    File f = new File(filePath);
                    if (f.exists()) {
                        f.delete();
                    }
                }catch (Exception e) {
                    //ignore
                }
                fos = new FileOutputStream(filePath);

                int length = -1;
                byte[] buffer = new byte[1024];
                // Reads in 1 KB chunks and flushes and posts DOWNLOAD_WORK after each one. A
                // 5,120,000-byte file therefore posts at least 5,000 progress messages, more if
                // reads return short.
                while ((length = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                    fos.flush();
                    downloadSize += length;
                    sendMessage(DOWNLOAD_WORK);
                }
                sendMessage(DOWNLOAD_OK);

                inputStream.close();
                fos.close();
            }
        } catch (Exception e) {
            sendMessage(DOWNLOAD_ERROR);
            e.printStackTrace();
        }
    }

    public String getFilePath() {
        return filePath;
    }


    private void init() {
        bt = (TextView) findViewById(R.id.down_bt);
        bt.setOnClickListener(this);
        pb = (ProgressBar) findViewById(R.id.down_pb);
        tv_update_content = findViewById(R.id.tv_update_content);
        tv_update_content.setText(content);
    }


    /**
     * After show(), isClick is true, so a tap downloads. After OK, downloadOk is true and isClick
     * is false, so a tap installs. After ERROR, isClick is true again, so a tap retries.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.down_bt:
                if (isClick) {    //如果还未下载，执行下载
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadFile();
                        }
                    }).start();
                    // Cleared right away so that repeated taps during a download do not start a
                    // second thread.
                    isClick = false;
                }
                if (downloadOk) {
                    //如果已经下载，安装
                    installApk(mContext, getFilePath());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download_layout);

        // The dialog fills the screen width, wraps its content in height and sits centered.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);

        init();
    }

    /**
     * Built without an explicit Looper, so it runs on the thread that constructs the dialog. That
     * thread must be the UI thread for the view updates to be valid.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case DOWNLOAD_PREPARE:
                    //下载前
                    bt.setText("准备下载中...");
                    pb.setVisibility(View.VISIBLE);
                    Log.e(TAG, "文件大小:" + fileSize);
                    break;
                case DOWNLOAD_WORK:
                    //下载中
                    Log.e(TAG, "已经下载:" + downloadSize);
                    pb.setProgress(downloadSize);
                    int dd = (downloadSize * 100) / fileSize;
                    // Shows bytes done over the total, both formatted by FileUtil.FormetFileSize.
                    bt.setText(FileUtil.FormetFileSize(downloadSize) + "/" + FileUtil.FormetFileSize(fileSize));
                    break;
                case DOWNLOAD_OK:
                    //下载完成
                    downloadOk = true;
                    bt.setText("点击安装");
                    downloadSize = 0;
                    fileSize = 0;
                    Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
                    //下载完成后直接安装
                    installApk(mContext, getFilePath());
                    break;
                case DOWNLOAD_ERROR:
                    //下载出错
                    downloadSize = 0;
                    fileSize = 0;
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    // Re-arms the button so the next tap starts a fresh download.
                    isClick = true;
                    bt.setText("点击重试");
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Wraps a code in a Message so the Handler, not the worker thread, handles it.
     */
    private void sendMessage(int msg) {
        Message m = new Message();
        m.what = msg;
        handler.sendMessage(m);
    }

    @Override
    public void show() {
        // Flags are reset on every show, so reopening the dialog always starts from the download
        // step. Cancelable is turned off so back or an outside tap cannot dismiss it.
        isClick = true;
        downloadOk = false;
        super.show();
        this.setCancelable(false);
    }

    /**
     * 安装apk
     *
     * @param filePath
     */
    public static void installApk(Context context, String filePath) {
        // Static, and does nothing if the context is null or the path is empty.
        if (context == null || TextUtils.isEmpty(filePath))
            return;

        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= 24) {
            // 第二个参数为清单文件中配置的authorities
            Uri contentUri = FileProvider.getUriForFile(context, "com.brisara.traffic.FileProvider", file);
            // 授予临时读取权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // File对象转换成Uri对象
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Older versions of the operating system before android 7.0
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        context.startActivity(intent);
    }
}
