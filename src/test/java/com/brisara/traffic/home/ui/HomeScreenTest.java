package com.brisara.traffic.home.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brisara.basic.utils.BodyCreater;
import com.brisara.basic.view.WheelPicker;
import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.jiepledge.bean.JiePledge;
import com.brisara.traffic.main.TrafficEvent;
import com.brisara.traffic.main.ui.UpImageFragment;
import com.brisara.traffic.main.view.ImageGridView;
import com.brisara.traffic.pledge.ui.PledgeScreenTest;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The home page's work screens against stubs/server, zhangwei logged in (PledgeScreenTest's
 * set-up); also counts the release and receipt events the screens post, and reads list rows.
 */
public abstract class HomeScreenTest extends PledgeScreenTest {

    /**
     * Counts JieOrderStateChange posts; signing for a release order is expected to post exactly
     * one.
     */
    protected int jieStateChanges;

    @Subscribe
    public void onJieStateChange(TrafficEvent.JieOrderStateChange e) {
        jieStateChanges++;
    }

    /** The release order as the server now has it. */
    protected JiePledge jiePledge(String bn) {
        // The "release" type asks for the release-order detail of bn.
        return Api.getDefaultService().getJiePledgeDetails(BodyCreater.getInstance().put("bn", bn).put("type", "release")
                .create()).blockingFirst().data;
    }

    /** The list (RecyclerView) inside a RefreshLayout, laid out so its rows exist. */
    protected static RecyclerView list(View refreshLayout) {
        RecyclerView list = find(refreshLayout);
        // 1080 wide exactly and up to 20000 tall, so every row of these short lists is laid out.
        // Without this, getChildAt returns null, and rows beyond 20000 px would still not exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static RecyclerView find(View v) {
        // Depth-first, so the first RecyclerView found wins. With none, list() fails on the null
        // at measure.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /**
     * Adds a picture to kind i of an image slot as the user does: a tap on its empty cell opens
     * the picker, whose answer comes back through the slot.
     */
    protected static void addPicture(UpImageFragment slot, int i) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Child i of ll_image is kind i's grid, so callers must first await the slot's config.
        ViewGroup grid = (ViewGroup) ((ViewGroup) slot.requireView().findViewById(R.id.ll_image)).getChildAt(i);
        // Child 0 is the kind's empty cell only while the kind has no picture.
        click(list(grid).getChildAt(0));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
        // A real 40x30 PNG so the slot can decode it. The name carries i so two kinds do not
        // overwrite one file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The answer goes straight to the slot with REQUEST_SINGLE, the grid's request code, and
        // idle() lets its handling run.
        slot.onActivityResult(ImageGridView.REQUEST_SINGLE, Activity.RESULT_OK, new Intent().putExtra("single", photo.getPath()));
        idle();
    }

    /** Picks the option at position in the open picker and confirms it. */
    protected static void pick(int position) {
        Dialog picker = dialog();
        ((WheelPicker<?>) picker.findViewById(R.id.wheel_option)).setCurrentPosition(position);
        click(picker.findViewById(R.id.tv_sure));
    }
}
