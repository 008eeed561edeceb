/*
 * Plays one video URL in a JzvdStd player beneath a black navigation bar titled from the intent.
 * startActivity puts the URL and title into the intent, and onCreatee reads them back and sets up
 * the player. It also fetches a thumbnail on an IO thread and sets it as the cover on the main
 * thread. Back presses go to the player first, and all players are released when the activity
 * pauses.
 */
package com.brisara.basic.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.brisara.basic.R;
import com.brisara.basic.ui.BaseActivity;
import com.brisara.basic.utils.CommonUtils;
import com.brisara.basic.utils.MyLog;
import com.brisara.basic.view.Navigation;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Describe:播放视频
 */
public class VideoPlayActivity2 extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_video2;
    }

    /**
     * Returns without launching when url is null or empty, so the activity never opens with
     * nothing to play; title may still be null.
     */
    public static void startActivity(Context context, String url, String title) {
        if (TextUtils.isEmpty(url))
            return;

        Intent intent = new Intent(context, VideoPlayActivity2.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreatee(Bundle savedInstanceState) {


        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        Navigation navigation = findViewById(R.id.navigation);
        navigation.title(title).left(true).backgroundColor(Color.BLACK,true);
        JzvdStd jzvdStd = findViewById(R.id.jz_video);

        try {
            jzvdStd.setUp(url, "", 0);
            // 在后台线程取视频缩略图，取到后在主线程设为封面
            Observable.create(emitter -> {
                Bitmap videoThumbnail = CommonUtils.getVideoThumbnail(url);
                // Emits only when a thumbnail was obtained; a null result emits nothing, so the
                // cover image is left as the player set it.
                if (videoThumbnail != null) {
                    emitter.onNext(videoThumbnail);
                    emitter.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> jzvdStd.thumbImageView.setImageBitmap((Bitmap) o));

        } catch (Exception e) {
            MyLog.d("eeeeeeeeeeeeeeee::VideoPlayActivity2:::" + e.getMessage());
        }


    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress() returns true when the player handled the press itself, for example by
        // leaving full screen, and then the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void getNetData() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause stops playback once the activity leaves the foreground, instead of
        // letting the video keep running behind other screens.
        Jzvd.releaseAllVideos();
    }
}
