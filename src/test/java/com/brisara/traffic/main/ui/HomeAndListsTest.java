/*
 * Exercises the main screen's home page, the mortgage and release order lists with their tags,
 * paging, filter, search and row actions, and the certificate and signing screens, against the
 * stub server that ToolsTestBase starts. Most tests log in, open MainActivity through main, and
 * reach a list tab's fragment by its tabType argument. List contents are read straight from the
 * adapters as order numbers or "name count" tag strings, while row actions are tapped on laid-out
 * rows. Several tests restart the server with an edited seed so the data they need exists. Screens
 * a tap starts are only queued intents, so tests drain stale intents, pop the new one and build
 * that activity themselves when they drive it.
 */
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
import com.brisara.stubs.server.ServerData;
import com.brisara.traffic.R;
import com.brisara.traffic.jiepledge.bean.DealTag;
import com.brisara.traffic.jiepledge.bean.JiePledge;
import com.brisara.traffic.jiepledge.ui.JiePledgeDetailActivity;
import com.brisara.traffic.pledge.bean.Pledge;
import com.brisara.traffic.util.ToolsTestBase;
import com.brisara.traffic.online.SignActivity;
import com.brisara.traffic.util.ui.CarOfficeActivity;
import com.brisara.traffic.util.ui.CertificateManagerActivity;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The main screen's home page and order lists, driven through their screens against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndListsTest extends ToolsTestBase {

    /**
     * Activities built by this class, destroyed in close; activities the app starts itself stay
     * queued intents and are never created.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Starts the server on the unchanged seed; tests that need other data stop it and start it
        // again with a lambda that edits the seed.
        startServer(seed -> { });
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /**
     * Logs in first, so MainActivity finds a stored user, then builds the main screen and settles
     * it.
     */
    private MainActivity main(String account, String password) throws Exception {
        logIn(account, password);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        opened.add(c);
        settle();
        return c.get();
    }

    private Class<?> drainTo(Class<?> wanted) {
        // Pops intents until one names the wanted class, discarding the ones before it and any
        // without a component; returns null if the queue runs dry. Intents queued after the match
        // stay for the next call.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(wanted.getName())) return wanted;
        }
        return null;
    }

    private void drain() {
        // Empties the started-activity queue, so the next check sees only what the following tap
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    private static View row(RecyclerView list, String text) {
        for (View r : rows(list)) {
            // Rows label themselves with either tv_name or name, so both are checked; only rows
            // already laid out are searched.
            if (r.findViewById(R.id.tv_name) != null && text.equals(text(r, R.id.tv_name))) return r;
            if (r.findViewById(R.id.name) != null && text.equals(text(r, R.id.name))) return r;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void homeShowsTheServersCountsAndRoutesTheToolsByTheirCode() throws Exception {
        MainActivity main = main("zhangwei", "Zw123456");
        View home = main.getFragmentManageHelper().getFragment(0).requireView();
        // The home counts come from the server; the lambda gives null while tv_bt_cnt is still
        // empty and true once it is filled.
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
            // Several dialogs may be shown, so any one with the reminder title counts.
            reminder |= title != null && "存在证照邮寄信息未提交！".contentEquals(title.getText());
        }
        assertTrue(reminder);

        RecyclerView tools = home.findViewById(R.id.recycle_view);
        // Tool rows appear after the server answers; this account gets five.
        waitFor(() -> tools.getAdapter() != null && tools.getAdapter().getItemCount() == 5 ? true : null);
        assertEquals("1", text(row(tools, "证照管理"), R.id.tv_count));
        // Cleared so that drainTo sees only the tool taps below.
        drain();
        row(tools, "证照管理").performClick();
        // Each tool opens its own screen: CertManageMainActivity, CarOfficeActivity and
        // WebActivity for the three taps.
        assertEquals(CertManageMainActivity.class, drainTo(CertManageMainActivity.class));
        row(tools, "车务指南").performClick();
        assertEquals(CarOfficeActivity.class, drainTo(CarOfficeActivity.class));
        row(tools, "缴费查询").performClick();
        assertEquals(WebActivity.class, drainTo(WebActivity.class));
    }

    /** The list tab ("00" to do, "01" done) of a list host fragment. */
    private static Fragment kind(Fragment host, String tabType) {
        // Searches the host's child fragments for the one whose tabType argument matches;
        // fragments without arguments are skipped.
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && tabType.equals(f.getArguments().getString("tabType"))) return f;
        }
        throw new AssertionError("no tab " + tabType);
    }

    /** The order list an activity holds (search, filter). */
    private static Fragment listIn(androidx.fragment.app.FragmentActivity a) {
        // The first fragment whose laid-out view holds refresh_layout is taken as the list.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.getView() != null && f.getView().findViewById(R.id.refresh_layout) != null) return f;
        throw new AssertionError("no list");
    }

    /** The order numbers the list shows. */
    private static List<String> bns(Fragment kind) {
        // Reads the adapter rather than the views, so every loaded order counts, including rows
        // that are not laid out.
        NAdapter<?> adapter = ((RefreshLayout) kind.requireView().findViewById(R.id.refresh_layout)).getAdapter();
        List<String> bns = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object o = adapter.getData(i);
            // Mortgage lists hold Pledge items and release lists hold JiePledge; any other item
            // type fails the cast.
            bns.add(o instanceof Pledge ? ((Pledge) o).bn : ((JiePledge) o).bn);
        }
        return bns;
    }

    /** The tags of a list tab as "name count". */
    private static List<String> tags(Fragment kind) {
        NAdapter<?> adapter = (NAdapter<?>) ((RecyclerView) kind.requireView().findViewById(R.id.recycle_view_tag)).getAdapter();
        List<String> tags = new ArrayList<>();
        // Each entry joins the tag's name and count with one space, as in "待取件 2".
        for (int i = 0; i < adapter.getItemCount(); i++) tags.add(((DealTag) adapter.getData(i)).name + " " + ((DealTag) adapter.getData(i)).count);
        return tags;
    }

    @Test
    public void anOrderPanelTagOpensItsListTabAtThatStatus() throws Exception {
        MainActivity main = main("zhangwei", "Zw123456");
        View home = main.getFragmentManageHelper().getFragment(0).requireView();
        RecyclerView panel = home.findViewById(R.id.order_list);
        // The panel's adapter must already be set when the lambda first runs; the wait ends once
        // it has rows.
        waitFor(() -> panel.getAdapter().getItemCount() > 0 ? true : null);
        // the release tab first: its message and the tags of both list tabs with their counts
        assertEquals("您有6单解押订单待办理", text(home, R.id.message));
        // The count on the home panel tag matches the two release orders listed later.
        assertEquals("2", text(row(panel, "待寄送"), R.id.cnt));
        // Tapping a release tag switches the bottom bar to tab 2, the release lists, on the to-do
        // tab.
        row(panel, "待寄送").performClick();
        settle();
        assertEquals(2, ((CommonTabLayout) main.findViewById(R.id.tab_layout)).getCurrentTab());
        Fragment release = kind(main.getFragmentManageHelper().getFragment(2), "00");
        waitFor(() -> bns(release).isEmpty() ? null : true);
        // Only the orders in the tapped status are listed.
        assertEquals(java.util.Arrays.asList("JY202405001", "JY202405002"), bns(release));

        // Back on home, the panel's second tab shows the mortgage total and tags.
        main.getFragmentManageHelper().showFragment(0);
        ((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        settle();
        assertEquals("您有14单抵押订单待办理", text(home, R.id.message));
        // A done-status tag opens tab 1, the mortgage lists, on its done tab "01".
        row(panel, "已完成").performClick();
        settle();
        assertEquals(1, ((CommonTabLayout) main.findViewById(R.id.tab_layout)).getCurrentTab());
        Fragment done = kind(main.getFragmentManageHelper().getFragment(1), "01");
        waitFor(() -> bns(done).isEmpty() ? null : true);
        assertEquals(java.util.Arrays.asList("DY202405003", "DY202405019"), bns(done));
    }

    /** The main screen on a list tab (1 mortgage, 2 release), and that tab's to-do list once loaded. */
    private Fragment listTab(MainActivity main, int tab) throws Exception {
        ((CommonTabLayout) main.findViewById(R.id.tab_layout)).setCurrentTab(tab);
        // The tab bar is set and the fragment shown, so the two agree before the list is read.
        main.getFragmentManageHelper().showFragment(tab);
        settle();
        Fragment kind = kind(main.getFragmentManageHelper().getFragment(tab), "00");
        // Waits for the to-do tab's first page, so callers need an account with a non-empty to-do
        // list.
        waitFor(() -> bns(kind).isEmpty() ? null : true);
        return kind;
    }

    private static void tapTag(Fragment kind, String name) throws Exception {
        View tag = null;
        // The loop does not stop at a match, so if names repeat the last row wins; the tag row
        // must be laid out.
        for (View r : rows(kind.requireView().findViewById(R.id.recycle_view_tag))) if (name.equals(text(r, R.id.tv_name))) tag = r;
        assertNotNull(name, tag);
        tag.performClick();
        // Settling lets the tag's request run before the caller checks the list.
        settle();
    }

    /** The laid-out row of the order with this number. */
    private static View orderRow(Fragment kind, String bn) {
        // getChildAdapterPosition maps each laid-out child to its adapter index, which is also its
        // index in bns.
        RecyclerView list = find(kind.requireView().findViewById(R.id.refresh_layout), RecyclerView.class);
        for (View r : rows(list)) {
            int at = list.getChildAdapterPosition(r);
            // Positions outside the order list, such as -1 for a row not bound to the adapter, are
            // skipped.
            if (at >= 0 && at < bns(kind).size() && bn.equals(bns(kind).get(at))) return r;
        }
        throw new AssertionError("no row " + bn);
    }

    /** Picks the item labelled so in the option picker now shown, and confirms it. */
    private static void pick(String label) {
        Dialog picker = ShadowDialog.getLatestDialog();
        com.brisara.basic.view.WheelPicker<?> wheel = picker.findViewById(R.id.wheel_option);
        // Steps the wheel from position 0 upward until its current item reads the label, so the
        // label must be one of the wheel's items.
        for (int i = 0; !label.equals(String.valueOf(wheel.getCurrentItem())); i++) wheel.setCurrentPosition(i);
        picker.findViewById(R.id.tv_sure).performClick();
    }

    /** Taps the row of the list dialog now shown whose tv_name reads so. */
    private static void pickRow(String name) {
        // The list is found anywhere in the latest dialog's window.
        RecyclerView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        row(list, name).performClick();
    }

    @Test
    public void mortgageListShowsTagCountsPagesAndSearches() throws Exception {
        stopServer();
        startServer(seed -> {
            JsonArray orders = seed.getAsJsonArray("mortgageOrders");
            for (int i = 0; i < 11; i++) {
                JsonObject copy = orders.get(0).getAsJsonObject().deepCopy();
                // Copies are numbered "DY2024059" + (10 + i), so i from 0 to 10 gives DY202405910
                // to DY202405920.
                copy.addProperty("bn", "DY2024059" + (10 + i));
                orders.add(copy);
            }
        });
        MainActivity main = main("zhangwei", "Zw123456");
        Fragment kind = listTab(main, 1);
        // The first tag counts 12: the seeded order plus its eleven copies.
        assertEquals(java.util.Arrays.asList("待电联 12", "电联失败 0", "确认所需材料 1", "待取件 2"), tags(kind).subList(0, 4));
        // The first page stops at 10 orders.
        assertEquals(10, bns(kind).size());
        ((RefreshLayout.OnRefreshLoadListener) kind).onLoadMore();
        // onLoadMore fetches the second page, bringing the list to 12; the last is the copy made
        // with i = 10.
        waitFor(() -> bns(kind).size() == 12 ? true : null);
        assertEquals("DY202405920", bns(kind).get(11));

        tapTag(kind, "待取件");
        waitFor(() -> bns(kind).size() == 2 ? true : null);
        // Only the two orders with that tag remain.
        assertEquals(java.util.Arrays.asList("DY202405011", "DY202405012"), bns(kind));
        // a reload (as a tap on the list's loading or error layout does) keeps the chosen tag
        ((com.brisara.traffic.pledge.ui.PledgeKindFragment) kind).getNetData();
        settle();
        // After the reload the list still holds the tagged pair, not the whole to-do list.
        assertEquals(java.util.Arrays.asList("DY202405011", "DY202405012"), bns(kind));

        drain();
        // The search box starts SearchActivity, built here from the queued intent.
        main.getFragmentManageHelper().getFragment(1).requireView().findViewById(R.id.tv_input).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, search).setup();
        opened.add(c);
        ((TextView) c.get().findViewById(R.id.et_input)).setText("孙悦");
        c.get().findViewById(R.id.iv_search).performClick();
        Fragment found = listIn(c.get());
        waitFor(() -> bns(found).isEmpty() ? null : true);
        // both of the customer's orders, whatever their status
        assertEquals(java.util.Arrays.asList("DY202405003", "DY202405011"), bns(found));
    }

    @Test
    public void mortgageFilterNarrowsTheListToWhatWasPicked() throws Exception {
        MainActivity main = main("zhangwei", "Zw123456");
        listTab(main, 1);
        drain();
        // The filter icon opens a popup window, read back through the application shadow.
        main.getFragmentManageHelper().getFragment(1).requireView().findViewById(R.id.iv_filter).performClick();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        // Each field opens a wheel picker dialog; settling lets it show before pick reads the
        // latest dialog.
        pop.findViewById(R.id.tv_status).performClick();
        settle();
        pick("待取件");
        pop.findViewById(R.id.tv_yeWuf).performClick();
        settle();
        pick("车务渠道");
        // Confirming the popup starts FilterActivity with the picks in its intent.
        pop.findViewById(R.id.tv_sure).performClick();
        Intent filter = shadowOf(app).getNextStartedActivity();
        ActivityController<FilterActivity> c = Robolectric.buildActivity(FilterActivity.class, filter).setup();
        opened.add(c);
        Fragment list = listIn(c.get());
        waitFor(() -> bns(list).isEmpty() ? null : true);
        // Only one order has both the picked status and the picked channel.
        assertEquals(java.util.Collections.singletonList("DY202405011"), bns(list));
    }

    @Test
    public void mortgageRowsTransferToAnotherAndReturnWhatWasTransferredIn() throws Exception {
        stopServer();
        // Marks DY202405013 as transferred in and belonging to U1003, so its row offers a return
        // button.
        startServer(seed -> {
            for (JsonElement o : seed.getAsJsonArray("mortgageOrders")) {
                if (!"DY202405013".equals(o.getAsJsonObject().get("bn").getAsString())) continue;
                JsonObject dispatch = o.getAsJsonObject().getAsJsonObject("orderDispatch");
                dispatch.addProperty("belong", "U1003");
                dispatch.addProperty("belongName", "王强");
                dispatch.addProperty("transfer", true);
            }
        });
        MainActivity main = main("zhangwei", "Zw123456");
        Fragment kind = listTab(main, 1);
        // The transfer button of DY202405001 opens a dialog.
        orderRow(kind, "DY202405001").findViewById(R.id.transform_order).performClick();
        Dialog transfer = ShadowDialog.getLatestDialog();
        // Confirming before a target is chosen is refused locally.
        transfer.findViewById(R.id.tv_sure).performClick();
        assertEquals("请选择车务", String.valueOf(ShadowToast.getTextOfLatestToast()));
        transfer.findViewById(R.id.tv_belong).performClick();
        settle();
        // The target is picked by name from the list dialog that the tv_belong tap opens.
        pickRow("王强");
        ((TextView) transfer.findViewById(R.id.et_remark)).setText("请假");
        transfer.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> "操作成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) ? true : null);
        // The server now records U1003 as the current holder, and the order leaves this user's
        // list.
        assertEquals("U1003", ServerData.mortgageOrder(server, "DY202405001").getAsJsonObject("orderDispatch").get("current").getAsString());
        waitFor(() -> bns(kind).contains("DY202405001") ? null : true);

        tapTag(kind, "待预约");
        waitFor(() -> bns(kind).contains("DY202405013") ? true : null);
        View back = orderRow(kind, "DY202405013");
        // An order that was not transferred in keeps its return button hidden.
        assertEquals(View.GONE, orderRow(kind, "DY202405002").findViewById(R.id.back_order).getVisibility());
        back.findViewById(R.id.back_order).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_remark)).setText("不在服务区");
        dialog.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> bns(kind).contains("DY202405013") ? null : true);
        // After the return the order leaves the list, and current is U1003, the belong value set
        // in the seed.
        assertEquals("U1003", ServerData.mortgageOrder(server, "DY202405013").getAsJsonObject("orderDispatch").get("current").getAsString());
    }

    @Test
    public void releaseRowsMarkKnownShowTheFeeResultAndSignFor() throws Exception {
        stopServer();
        startServer(seed -> {
            for (JsonElement o : seed.getAsJsonArray("releaseOrders")) {
                if (!"JY202405003".equals(o.getAsJsonObject().get("bn").getAsString())) continue;
                // Gives JY202405003 approval 3, a fee of 300 and a remark, which its row and fee
                // dialog display.
                o.getAsJsonObject().addProperty("serviceFeeApproval", 3);
                o.getAsJsonObject().addProperty("serviceFee", "300");
                o.getAsJsonObject().addProperty("serviceFeeApprovalRemark", "超出收费标准");
            }
        });
        MainActivity main = main("zhangwei", "Zw123456");
        Fragment kind = listTab(main, 2);
        assertEquals(java.util.Arrays.asList("待电核 1", "电核失败 0", "待寄送 2", "待签收 1"), tags(kind).subList(0, 4));
        // The default tag lists JY202405005 alone.
        assertEquals(java.util.Collections.singletonList("JY202405005"), bns(kind));
        // opening a car-service order marks it known on the server
        drain();
        // Opening the order starts its detail screen and sets knownFlag to 1 on the server; that
        // request is asynchronous, hence the wait.
        orderRow(kind, "JY202405005").performClick();
        assertEquals(JiePledgeDetailActivity.class, drainTo(JiePledgeDetailActivity.class));
        waitFor(() -> ServerData.releaseOrder(server, "JY202405005").getAsJsonObject("orderDispatch").get("knownFlag").getAsInt() == 1 ? true : null);

        tapTag(kind, "待签收");
        waitFor(() -> bns(kind).contains("JY202405003") ? true : null);
        ((com.brisara.traffic.jiepledge.ui.JiePledgeKindFragment) kind).getNetData();
        // A reload keeps the tag's filter, as in the mortgage list.
        settle();
        assertEquals(java.util.Collections.singletonList("JY202405003"), bns(kind));
        View row = orderRow(kind, "JY202405003");
        assertEquals("服务费：300", text(row, R.id.tv_region_code));
        row.findViewById(R.id.tv_region_code).performClick();
        Dialog fee = ShadowDialog.getLatestDialog();
        assertEquals("拒绝", text(fee.getWindow().getDecorView(), R.id.tv_result));
        assertEquals("超出收费标准", text(fee.getWindow().getDecorView(), R.id.tv_remark));
        // Dismissed so the next getLatestDialog returns the sign-for dialog.
        fee.dismiss();

        // a part sign-for without saying what is missing: the server's refusal shown, the order unchanged
        row.findViewById(R.id.tv_sign_part).performClick();
        // Confirming the part sign-for with nothing entered still sends the request; the server
        // refuses and the status stays 02.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> "请说明需补件材料".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) ? true : null);
        assertEquals("02", ServerData.releaseOrder(server, "JY202405003").get("status").getAsString());

        // Signing for everything moves the order to status 04 on the server, and it leaves the
        // tag's list.
        row.findViewById(R.id.tv_sign_all).performClick();
        Dialog sign = ShadowDialog.getLatestDialog();
        assertEquals("确认全部签收冯磊的解押文件？", text(sign.getWindow().getDecorView(), R.id.tv_message));
        sign.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> "签收成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) ? true : null);
        assertEquals("04", ServerData.releaseOrder(server, "JY202405003").get("status").getAsString());
        waitFor(() -> bns(kind).isEmpty() ? true : null);
    }

    @Test
    public void releaseFilterAndSearchNarrowTheList() throws Exception {
        // The second account's release list holds the orders this filter and search need.
        MainActivity main = main("lina", "Ln654321");
        listTab(main, 2);
        drain();
        View page = main.getFragmentManageHelper().getFragment(2).requireView();
        page.findViewById(R.id.iv_filter).performClick();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.tv_yeWuType).performClick();
        pick("解押");
        pop.findViewById(R.id.tv_modifyMobile).performClick();
        pick("是");
        pop.findViewById(R.id.tv_sure).performClick();
        Intent filter = shadowOf(app).getNextStartedActivity();
        // The filter intent carries type 1 for the release list.
        assertEquals(1, filter.getIntExtra("type", 0));
        ActivityController<FilterActivity> c = Robolectric.buildActivity(FilterActivity.class, filter).setup();
        opened.add(c);
        Fragment filtered = listIn(c.get());
        waitFor(() -> bns(filtered).isEmpty() ? null : true);
        assertEquals(java.util.Collections.singletonList("JY202405006"), bns(filtered));

        page.findViewById(R.id.tv_input).performClick();
        ActivityController<SearchActivity> s = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        opened.add(s);
        ((TextView) s.get().findViewById(R.id.et_input)).setText("1360000002");
        // The search text matches seven orders, and the assertion fixes the order in which they
        // are listed.
        s.get().findViewById(R.id.iv_search).performClick();
        Fragment found = listIn(s.get());
        waitFor(() -> bns(found).isEmpty() ? null : true);
        assertEquals(java.util.Arrays.asList("JY202405021", "JY202405022", "JY202405023", "JY202405024", "JY202405025",
                "JY202405026", "JY202405027"), bns(found));
    }

    @Test
    public void certificatesHubAndSignInTabsRouteToTheirScreens() throws Exception {
        MainActivity main = main("zhangwei", "Zw123456");
        View home = main.getFragmentManageHelper().getFragment(0).requireView();
        // rl_sign becomes visible only after the server's data arrives, so the test waits before
        // tapping it.
        waitFor(() -> home.findViewById(R.id.rl_sign).getVisibility() == View.VISIBLE ? true : null);
        drain();
        home.findViewById(R.id.rl_sign).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        ActivityController<CertificateManagerActivity> c = Robolectric.buildActivity(CertificateManagerActivity.class, open).setup();
        opened.add(c);
        CertificateManagerActivity tabs = c.get();
        com.flyco.tablayout.SlidingTabLayout tabBar = tabs.findViewById(R.id.sliding_tablayout);
        assertEquals("证照签到", tabBar.getTitleView(0).getText().toString());
        assertEquals("证照使用", tabBar.getTitleView(1).getText().toString());
        // Switching to tab 1 creates the certificate-use fragment, which is then found by its
        // type.
        tabBar.setCurrentTab(1);
        settle();
        Fragment use = tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.brisara.traffic.util.ui.CertUseFragment).findFirst().get();
        // Here the lambda returns the laid-out rows once there are at least three, and waitFor
        // hands them back.
        List<View> inUse = waitFor(() -> rows(use.requireView()).size() >= 3 ? rows(use.requireView()) : null);
        assertEquals("示例汽车服务有限公司", text(inUse.get(0), R.id.tv_cert_use_company));

        drain();
        // The right navigation item opens the certificate hub, built from the queued intent.
        tabs.findViewById(R.id.tv_navigation_right).performClick();
        ActivityController<CertManageMainActivity> h = Robolectric.buildActivity(CertManageMainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        opened.add(h);
        RecyclerView items = h.get().findViewById(R.id.recycle_view);
        row(items, "证照申请").performClick();
        // Each hub item starts its own screen; the mailing item passes type 1 and the sign-for
        // item passes currentStatus "2".
        assertEquals(CertApplyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        row(items, "证照邮寄").performClick();
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("type", -1));
        row(items, "证照签收").performClick();
        assertEquals("2", shadowOf(app).getNextStartedActivity().getStringExtra("currentStatus"));
    }

    @Test
    public void signPagesOpenTheServersContractsAndOnlyAnOnlineOrderGetsThem() throws Exception {
        // SignActivity is built directly, so only the stored login is needed.
        logIn("zhangwei", "Zw123456");
        ActivityController<SignActivity> c = Robolectric.buildActivity(SignActivity.class,
                new Intent().putExtra("bn", "DY202405019").putExtra("isPledge", true)).setup();
        opened.add(c);
        SignActivity sign = c.get();
        drain();
        sign.findViewById(R.id.ll_contract2).performClick();
        String url = shadowOf(app).getNextStartedActivity().getStringExtra("url");
        // The contract URL is fetched over HTTP from the stub server, and the page must contain
        // the expected heading.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h3>抵押登记委托书</h3>"));
        }

        sign.findViewById(R.id.btn_submit).performClick();
        // DY202405019 is not an online order, so generating its contract is refused and the status
        // section stays hidden.
        waitFor(() -> "非线上办理订单，不能生成合同".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) ? true : null);
        assertEquals(View.GONE, sign.findViewById(R.id.ll_status).getVisibility());

        ActivityController<SignActivity> online = Robolectric.buildActivity(SignActivity.class,
                new Intent().putExtra("bn", "DY202405020").putExtra("isPledge", true)).setup();
        opened.add(online);
        online.get().findViewById(R.id.btn_submit).performClick();
        // DY202405020 is online, so the status section appears and the server records
        // generateContractStatus 1.
        waitFor(() -> online.get().findViewById(R.id.ll_status).getVisibility() == View.VISIBLE ? true : null);
        assertEquals("1", ServerData.mortgageOrder(server, "DY202405020").get("generateContractStatus").getAsString());
        drain();
        // Going back from a mortgage signing page leads to PledgeListActivity.
        online.get().onBackPressed();
        assertEquals(com.brisara.traffic.pledge.ui.PledgeListActivity.class, drainTo(com.brisara.traffic.pledge.ui.PledgeListActivity.class));
    }

    @Test
    public void onlineReleaseListTagsItsStatusesAndItsRowsOpenTheFeeThenTheFormAndTheMailing() throws Exception {
        logIn("zhangwei", "Zw123456");
        ActivityController<com.brisara.traffic.pledge.ui.JiePledgeListActivity> c =
                Robolectric.buildActivity(com.brisara.traffic.pledge.ui.JiePledgeListActivity.class).setup();
        opened.add(c);
        settle();
        // The list sits in fragmentContainer, and its to-do tab is found by tabType.
        Fragment kind = kind(c.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer), "00");
        waitFor(() -> bns(kind).isEmpty() ? null : true);
        // Six status tags come first, each with its count.
        assertEquals(java.util.Arrays.asList("待电联 1", "电联失败 0", "待办理 1", "办理中 1", "运营审核中 0", "车务邮寄 1"),
                tags(kind).subList(0, 6));
        assertEquals(java.util.Arrays.asList("JY202405031"), bns(kind));

        tapTag(kind, "车务邮寄");
        waitFor(() -> bns(kind).contains("JY202405035") ? true : null);
        // Under the mailing tag, the row's tv_work_replenish button reads 邮寄原件 and starts a screen
        // carrying the order as an online Pledge.
        View mail = orderRow(kind, "JY202405035").findViewById(R.id.tv_work_replenish);
        assertEquals("邮寄原件", ((TextView) mail).getText().toString());
        drain();
        mail.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(((Pledge) next.getSerializableExtra("pledge")).isOnline);

        tapTag(kind, "待电联");
        waitFor(() -> bns(kind).equals(java.util.Arrays.asList("JY202405031")) ? true : null);
        // tv_input on a to-do row first opens ConfirmServiceFeeAct.
        orderRow(kind, "JY202405031").findViewById(R.id.tv_input).performClick();
        Intent fee = shadowOf(app).getNextStartedActivity();
        assertEquals(com.brisara.traffic.pledge.ui.ConfirmServiceFeeAct.class.getName(), fee.getComponent().getClassName());
        // The fee screen's answer is simulated by calling onActivityResult with request code 10013
        // and RESULT_OK; the fragment then opens InputOnlineActivity with orderType 01.
        kind.onActivityResult(10013, android.app.Activity.RESULT_OK, null);
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(com.brisara.traffic.home.ui.InputOnlineActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("01", form.getStringExtra("orderType"));
    }

    @Test
    public void homeWithoutCarServiceRightsHidesTheirSectionsAndToolsAndOffersTheOnlineLists() throws Exception {
        // This account has no car-service rights, so rl_cs and rl_clock stay hidden and only three
        // tools are listed.
        MainActivity main = main("lina", "Ln654321");
        View home = main.getFragmentManageHelper().getFragment(0).requireView();
        RecyclerView tools = home.findViewById(R.id.recycle_view);
        waitFor(() -> tools.getAdapter() != null ? true : null);
        // ll_yy appears once the account's data has loaded, so the checks below wait for it.
        waitFor(() -> home.findViewById(R.id.ll_yy).getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.GONE, home.findViewById(R.id.rl_cs).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_clock).getVisibility());
        List<String> names = new ArrayList<>();
        for (View r : rows(tools)) names.add(text(r, R.id.tv_name));
        assertEquals(java.util.Arrays.asList("车务指南", "业绩统计", "缴费查询"), names);

        ((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Home tab 2 shows panel rows that open the online lists, with no message line.
        settle();
        RecyclerView panel = home.findViewById(R.id.order_list);
        assertEquals(View.GONE, home.findViewById(R.id.ll_message).getVisibility());
        drain();
        row(panel, "解押办单").performClick();
        // The two rows open JiePledgeListActivity and PledgeListActivity.
        assertEquals(com.brisara.traffic.pledge.ui.JiePledgeListActivity.class, drainTo(com.brisara.traffic.pledge.ui.JiePledgeListActivity.class));
        row(panel, "抵押办单").performClick();
        assertEquals(com.brisara.traffic.pledge.ui.PledgeListActivity.class, drainTo(com.brisara.traffic.pledge.ui.PledgeListActivity.class));
    }
}
