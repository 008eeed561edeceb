/*
 * Drives the certificate clock-in screen, which receives a CertInfo under the "bean" extra. The
 * test checks which upload slot the screen shows and that a submit with nothing uploaded is
 * refused. It then checks that a successful clock-in finishes the screen, posts one HomeFresh and
 * adds a record to signCardDetail. The picture case fills the image slot through addPicture. The
 * video case goes through the video slot's add cell and a choice dialog, then delivers a picker
 * result to the screen. Each case ends by expecting the new certificate number first in the
 * returned details.
 */
package com.brisara.traffic.home.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.home.eventbus.HomeFresh;
import com.brisara.traffic.main.ui.UpImageFragment;
import com.brisara.traffic.main.ui.UpVideoFragment;
import com.brisara.traffic.util.bean.CardDetail;
import com.brisara.traffic.util.bean.CertInfo;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Certificate clock-in: its pictures or its video (the video slot) required, then uploaded and recorded against the certificate. */
@RunWith(RobolectricTestRunner.class)
public class CertClockActivityTest extends HomeScreenTest {

    /**
     * Counts the HomeFresh events onHomeFresh receives. JUnit makes a new instance for each test,
     * so this starts at zero, and one clock-in that posts the event once gives exactly 1.
     */
    private int homeFreshes;

    @Subscribe
    public void onHomeFresh(HomeFresh e) {
        homeFreshes++;
    }

    @Test
    public void needsThePicturesThenClocksInTheCertificate() throws Exception {
        // cardSignType "0" gives the image layout, with ll_image visible and ll_video gone, as the
        // asserts below check. cardTemp is empty here, and a tap on tv_modelScan shows the
        // no-template toast.
        CertInfo cert = new Gson().fromJson("{\"id\": 11, \"companyName\": \"示例汽车服务有限公司\", \"cardNo\": \"ZZ20240011\","
                + " \"gpsId\": \"GPS0011\", \"cardSignType\": \"0\", \"cardTemp\": \"\"}", CertInfo.class);
        CertClockActivity screen = launch(CertClockActivity.class, new Intent().putExtra("bean", cert));
        assertEquals("ZZ20240011", ((TextView) screen.findViewById(R.id.cert_no_content)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_image).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_video).getVisibility());
        click(screen.findViewById(R.id.tv_modelScan));
        assertEquals("暂无模版可以查看", toast());

        // The image slot sits in the fl_ container. Its kind rows appear only after the image
        // config loads, so the test waits for exactly one row before it touches the slot.
        UpImageFragment slot = (UpImageFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_);
        await("image config", () -> slot.requireView().<ViewGroup>findViewById(R.id.ll_image).getChildCount() == 1);
        // A submit with an empty slot must be refused with a toast, and the screen stays open.
        click(screen.findViewById(R.id.btn_submit));
        assertEquals("请先上传影像件", toast());

        // Grants permissions, taps the empty cell of kind 0 and feeds a 40×30 PNG back through the
        // slot's onActivityResult.
        addPicture(slot, 0);
        click(screen.findViewById(R.id.btn_submit));
        // The success path finishes the activity asynchronously, so every later check first waits
        // for isFinishing.
        await("clocked in", screen::isFinishing);
        assertEquals("证照打卡成功！", toast());
        assertEquals(1, homeFreshes);
        // the seed holds two clock-ins: this one is recorded after them, against the certificate
        List<CardDetail> details = Api.getDefaultService().signCardDetail(1002).blockingFirst().data;
        assertEquals("ZZ20240011", details.get(0).cardNo);
    }

    @Test
    public void recordsAVideoAndClocksInWithIt() throws Exception {
        // cardSignType "1" switches the screen to the video slot. The company and GPS fields of
        // the first case are left out of this JSON.
        CertInfo cert = new Gson().fromJson("{\"id\": 12, \"cardNo\": \"ZZ20240012\", \"cardSignType\": \"1\"}", CertInfo.class);
        CertClockActivity screen = launch(CertClockActivity.class, new Intent().putExtra("bean", cert));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_video).getVisibility());
        click(screen.findViewById(R.id.btn_submit));
        assertEquals("请先上传证照打卡视频", toast());

        // the slot's add cell: permissions, then "上传视频" opens the picker; its answer goes to the host
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        UpVideoFragment slot = (UpVideoFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_video);
        // Child 0 of the slot's list is the add cell. Its iv opens a choice dialog, and the entry
        // at index 1 in ll_content opens the picker.
        click(list(slot.requireView()).getChildAt(0).findViewById(R.id.iv));
        click(((ViewGroup) dialog().findViewById(com.brisara.basic.R.id.ll_content)).getChildAt(1));
        // The for-result record is kept so receiveResult can answer that same request.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clock.mp4");
        // Writes a small file so the picker's answer points at a file that exists.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The path goes under "single", the same key addPicture uses for photos.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("single", video.getPath()));
        // copied by the VideoProcessor stand-in, then ossPre, uploadAli2 and filePlatformOssFile
        await("video uploaded", () -> slot.getImageKeys().size() == 1);

        // Submit is accepted only after the slot holds one uploaded key, which the wait above
        // ensures.
        click(screen.findViewById(R.id.btn_submit));
        await("clocked in", screen::isFinishing);
        assertEquals("证照打卡成功！", toast());
        // The newest clock-in is expected first in signCardDetail's list.
        assertEquals("ZZ20240012", Api.getDefaultService().signCardDetail(1002).blockingFirst().data.get(0).cardNo);
    }
}
