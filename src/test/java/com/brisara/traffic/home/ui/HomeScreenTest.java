package com.brisara.traffic.home.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brisara.basic.utils.BodyCreater;
import com.brisara.basic.view.WheelPicker;
import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.jiepledge.bean.JiePledge;
import com.brisara.traffic.main.TrafficEvent;
import com.brisara.traffic.pledge.ui.PledgeScreenTest;

import org.greenrobot.eventbus.Subscribe;

/**
 * The home page's work screens against stubs/server, zhangwei logged in (PledgeScreenTest's
 * set-up); also counts the release and receipt events the screens post, and reads list rows.
 */
public abstract class HomeScreenTest extends PledgeScreenTest {

    protected int jieStateChanges;

    @Subscribe
    public void onJieStateChange(TrafficEvent.JieOrderStateChange e) {
        jieStateChanges++;
    }

    /** The release order as the server now has it. */
    protected JiePledge jiePledge(String bn) {
        return Api.getDefaultService().getJiePledgeDetails(BodyCreater.getInstance().put("bn", bn).put("type", "release")
                .create()).blockingFirst().data;
    }

    /** The list (RecyclerView) inside a RefreshLayout, laid out so its rows exist. */
    protected static RecyclerView list(View refreshLayout) {
        RecyclerView list = find(refreshLayout);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Picks the option at position in the open picker and confirms it. */
    protected static void pick(int position) {
        Dialog picker = dialog();
        ((WheelPicker<?>) picker.findViewById(R.id.wheel_option)).setCurrentPosition(position);
        click(picker.findViewById(R.id.tv_sure));
    }
}
