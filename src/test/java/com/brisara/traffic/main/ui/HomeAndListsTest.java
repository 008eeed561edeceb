package com.brisara.traffic.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brisara.basic.adapter.NAdapter;
import com.brisara.basic.view.RefreshLayout;
import com.brisara.traffic.R;
import com.brisara.traffic.jiepledge.bean.DealTag;
import com.brisara.traffic.jiepledge.bean.JiePledge;
import com.brisara.traffic.pledge.bean.Pledge;
import com.brisara.traffic.util.ToolsTestBase;
import com.brisara.traffic.util.ui.CarOfficeActivity;
import com.flyco.tablayout.CommonTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The main screen's home page and order lists, driven through their screens against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndListsTest extends ToolsTestBase {

    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        startServer(seed -> { });
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private MainActivity main(String account, String password) throws Exception {
        logIn(account, password);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        opened.add(c);
        settle();
        return c.get();
    }

    private Class<?> drainTo(Class<?> wanted) {
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(wanted.getName())) return wanted;
        }
        return null;
    }

    private void drain() {
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    private static View row(RecyclerView list, String text) {
        for (View r : rows(list)) {
            if (r.findViewById(R.id.tv_name) != null && text.equals(text(r, R.id.tv_name))) return r;
            if (r.findViewById(R.id.name) != null && text.equals(text(r, R.id.name))) return r;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void homeShowsTheServersCountsAndRoutesTheToolsByTheirCode() throws Exception {
        MainActivity main = main("zhangwei", "Zw123456");
        View home = main.getFragmentManageHelper().getFragment(0).requireView();
        waitFor(() -> text(home, R.id.tv_bt_cnt).isEmpty() ? null : true);
        assertEquals("今日22:00至23:00系统维护，请提前处理订单", text(home, R.id.top_message));
        assertEquals("即将超时2单，已超时2单", text(home, R.id.tv_cs_cnt));
        assertEquals("已反馈1单，待处理1单", text(home, R.id.tv_fk_cnt));
        assertEquals("待补推1单", text(home, R.id.tv_bt_cnt));
        assertEquals("张伟", text(home, R.id.name));
        // the certificate waiting to be mailed back, past its days of use: the reminder and the tool's badge
        boolean reminder = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.tv_title);
            reminder |= title != null && "存在证照邮寄信息未提交！".contentEquals(title.getText());
        }
        assertTrue(reminder);

        RecyclerView tools = home.findViewById(R.id.recycle_view);
        waitFor(() -> tools.getAdapter() != null && tools.getAdapter().getItemCount() == 5 ? true : null);
        assertEquals("1", text(row(tools, "证照管理"), R.id.tv_count));
        drain();
        row(tools, "证照管理").performClick();
        assertEquals(CertManageMainActivity.class, drainTo(CertManageMainActivity.class));
        row(tools, "车务指南").performClick();
        assertEquals(CarOfficeActivity.class, drainTo(CarOfficeActivity.class));
        row(tools, "缴费查询").performClick();
        assertEquals(WebActivity.class, drainTo(WebActivity.class));
    }

    /** The list tab ("00" to do, "01" done) of a list host fragment. */
    private static Fragment kind(Fragment host, String tabType) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && tabType.equals(f.getArguments().getString("tabType"))) return f;
        }
        throw new AssertionError("no tab " + tabType);
    }

    /** The order numbers the list shows. */
    private static List<String> bns(Fragment kind) {
        NAdapter<?> adapter = ((RefreshLayout) kind.requireView().findViewById(R.id.refresh_layout)).getAdapter();
        List<String> bns = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object o = adapter.getData(i);
            bns.add(o instanceof Pledge ? ((Pledge) o).bn : ((JiePledge) o).bn);
        }
        return bns;
    }

    /** The tags of a list tab as "name count". */
    private static List<String> tags(Fragment kind) {
        NAdapter<?> adapter = (NAdapter<?>) ((RecyclerView) kind.requireView().findViewById(R.id.recycle_view_tag)).getAdapter();
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) tags.add(((DealTag) adapter.getData(i)).name + " " + ((DealTag) adapter.getData(i)).count);
        return tags;
    }

    @Test
    public void anOrderPanelTagOpensItsListTabAtThatStatus() throws Exception {
        MainActivity main = main("zhangwei", "Zw123456");
        View home = main.getFragmentManageHelper().getFragment(0).requireView();
        RecyclerView panel = home.findViewById(R.id.order_list);
        waitFor(() -> panel.getAdapter().getItemCount() > 0 ? true : null);
        // the release tab first: its message and the tags of both list tabs with their counts
        assertEquals("您有4单解押订单待办理", text(home, R.id.message));
        assertEquals("2", text(row(panel, "待寄送"), R.id.cnt));
        row(panel, "待寄送").performClick();
        settle();
        assertEquals(2, ((CommonTabLayout) main.findViewById(R.id.tab_layout)).getCurrentTab());
        Fragment release = kind(main.getFragmentManageHelper().getFragment(2), "00");
        waitFor(() -> bns(release).isEmpty() ? null : true);
        assertEquals(java.util.Arrays.asList("JY202405001", "JY202405002"), bns(release));

        main.getFragmentManageHelper().showFragment(0);
        ((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        settle();
        assertEquals("您有11单抵押订单待办理", text(home, R.id.message));
        row(panel, "已完成").performClick();
        settle();
        assertEquals(1, ((CommonTabLayout) main.findViewById(R.id.tab_layout)).getCurrentTab());
        Fragment done = kind(main.getFragmentManageHelper().getFragment(1), "01");
        waitFor(() -> bns(done).isEmpty() ? null : true);
        assertEquals(java.util.Arrays.asList("DY202405003", "DY202405019"), bns(done));
    }
}
