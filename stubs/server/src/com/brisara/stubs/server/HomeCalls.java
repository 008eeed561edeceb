// Stands in for the backend's calls behind the home page's work screens: orders about to time out
// or timed out (and their transfer and return actions), feedback orders and their
// receipts, pictures asked again, certificate clock-in, the online handling form and its
// registration result. Each answer is computed from the server's data and changes it as the
// action says. Data: seed "feedBacks", "receipts" (and "cards", "cardSigns" of the certificate
// calls); orders carry
// "timeoutTime" (epoch ms), "isCarFinance", "imageToBeAdded".
package com.brisara.stubs.server;

import static com.brisara.stubs.server.StubServer.KINDS;
import static com.brisara.stubs.server.StubServer.me;
import static com.brisara.stubs.server.StubServer.mine;
import static com.brisara.stubs.server.StubServer.setStatus;
import static com.brisara.stubs.server.StubServer.str;

import com.brisara.stubs.server.StubServer.Call;
import com.brisara.stubs.server.StubServer.Refused;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HomeCalls {

    private final StubServer s;

    private HomeCalls(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        HomeCalls h = new HomeCalls(s);
        s.handlers.put("getPledgeOrderList", c -> StubServer.page(c, h.overTime(c, "mortgageOrders")));
        s.handlers.put("getJieOrderList", c -> StubServer.page(c, h.overTime(c, "releaseOrders")));
        s.handlers.put("getValidCheWus", h::validCheWus);
        s.handlers.put("orderTransfer", h::transfer);
        s.handlers.put("orderTransferBack", h::transferBack);
        s.handlers.put("feedBackPage", h::feedBackPage);
        s.handlers.put("sendReceipt", h::sendReceipt);
        s.handlers.put("receiptRecordPage", h::receiptRecordPage);
        s.handlers.put("imgRePush", h::imgRePush);
        s.handlers.put("cardSignSubmit", h::cardSignSubmit);
        s.handlers.put("saveOrderDetail", c -> h.saveDetail(c, null));
        s.handlers.put("submitOrderDetail", c -> h.saveDetail(c, "normal"));
        s.handlers.put("submitSyOrderDetail", c -> h.saveDetail(c, "sy"));
        s.handlers.put("onlineMortgageImgUpd", h::onlineImgUpd);
    }

    // ---------------------------------------------------------------- timeouts and their actions

    /**
     * The caller's unfinished orders with a deadline: timeoutType "1" those still before it, "2"
     * those past it; countDown is the minutes left or overdue. orderType and isCarFinance filter
     * when given.
     */
    private List<JsonObject> overTime(Call c, String kind) {
        String timeoutType = c.param("timeoutType");
        String orderType = c.param("orderType");
        String carFinance = c.param("isCarFinance");
        long now = System.currentTimeMillis();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("timeoutTime") || !mine(o, me(c))) continue;
            if ("07".equals(str(o, "status"))) continue;
            if (orderType != null && !orderType.isEmpty() && !orderType.equals(str(o, "orderType"))) continue;
            if (carFinance != null && !carFinance.isEmpty() && !carFinance.equals(str(o, "isCarFinance"))) continue;
            long left = o.get("timeoutTime").getAsLong() - now;
            if (("1".equals(timeoutType) && left < 0) || ("2".equals(timeoutType) && left >= 0)) continue;
            JsonObject copy = o.deepCopy();
            copy.addProperty("countDown", Math.abs(left) / 60000);
            out.add(copy);
        }
        return out;
    }

    /** The car-service staff an order can go to: every user but the caller. */
    private Object validCheWus(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!me(c).equals(str(u, "userCode"))) out.add(StubServer.cheWu(u));
        }
        return out;
    }

    private JsonObject user(String userCode) {
        for (JsonElement e : s.data.getAsJsonArray("users")) {
            if (userCode != null && userCode.equals(str(e.getAsJsonObject(), "userCode"))) return e.getAsJsonObject();
        }
        return null;
    }

    private void log(Call c, JsonObject order, String type, String typeName, String pre, String preName) {
        JsonObject dispatch = order.getAsJsonObject("orderDispatch");
        JsonObject log = new JsonObject();
        log.addProperty("id", s.list("orderTransferLogs").size() + 1);
        log.addProperty("bn", str(order, "bn"));
        log.addProperty("type", type);
        log.addProperty("typeName", typeName);
        log.addProperty("pre", pre);
        log.addProperty("preName", preName);
        log.addProperty("current", str(dispatch, "current"));
        log.addProperty("currentName", str(dispatch, "currentName"));
        log.addProperty("createBy", me(c));
        log.addProperty("createByName", str(c.user, "userName"));
        log.addProperty("createTime", System.currentTimeMillis());
        log.addProperty("remark", c.param("remark") == null ? "" : c.param("remark"));
        s.list("orderTransferLogs").add(log);
    }

    /** Hands the caller's order to another staff member ("to"); it stays the caller's (belong). */
    private Object transfer(Call c) {
        JsonObject order = s.mine(c, c.param("bn"), KINDS);
        JsonObject dispatch = order.getAsJsonObject("orderDispatch");
        if (dispatch.get("transfer").getAsBoolean()) throw new Refused("订单已转单");
        JsonObject to = user(c.param("to"));
        if (to == null || me(c).equals(str(to, "userCode"))) throw new Refused("请选择车务");
        dispatch.addProperty("current", str(to, "userCode"));
        dispatch.addProperty("currentName", str(to, "userName"));
        dispatch.addProperty("transfer", true);
        log(c, order, "1", "订单转交", me(c), str(c.user, "userName"));
        return null;
    }

    /** Gives a transferred order back to the one it belongs to. */
    private Object transferBack(Call c) {
        JsonObject order = s.mine(c, c.param("bn"), KINDS);
        JsonObject dispatch = order.getAsJsonObject("orderDispatch");
        if (!dispatch.get("transfer").getAsBoolean() || me(c).equals(str(dispatch, "belong"))) {
            throw new Refused("订单不能退回");
        }
        dispatch.addProperty("current", str(dispatch, "belong"));
        dispatch.addProperty("currentName", str(dispatch, "belongName"));
        dispatch.addProperty("transfer", false);
        log(c, order, "2", "订单退回", me(c), str(c.user, "userName"));
        return null;
    }

    // ---------------------------------------------------------------- feedback orders

    private JsonObject feedBack(Call c, String id) {
        for (JsonElement e : s.list("feedBacks")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "feedBackId").equals(id)) {
                s.mine(c, str(f, "bn"), KINDS);
                return f;
            }
        }
        throw new Refused("反馈不存在：" + id);
    }

    /** The caller's feedback orders of one status, newest first: the order with the feedback's fields. */
    private Object feedBackPage(Call c) {
        String status = c.param("feedBackStatus");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("feedBacks")) {
            JsonObject f = e.getAsJsonObject();
            if (status != null && !status.isEmpty() && !status.equals(str(f, "feedBackStatus"))) continue;
            JsonObject order;
            try {
                order = s.mine(c, str(f, "bn"), KINDS).deepCopy();
            } catch (Refused notMine) {
                continue;
            }
            for (Map.Entry<String, JsonElement> field : f.entrySet()) order.add(field.getKey(), field.getValue());
            out.add(order);
        }
        out.sort(Comparator.comparingLong((JsonObject o) -> o.get("operateTime").getAsLong()).reversed());
        return StubServer.page(c, out);
    }

    /** Sends a receipt for a feedback: recorded with the order's customer, the feedback then counts as answered. */
    private Object sendReceipt(Call c) {
        JsonObject f = feedBack(c, c.param("feedBackId"));
        String remark = c.param("remark");
        if (remark == null || remark.trim().isEmpty()) throw new Refused("请输入回执信息");
        JsonObject loan = s.mine(c, str(f, "bn"), KINDS).getAsJsonObject("loanInfo");
        JsonObject r = new JsonObject();
        r.addProperty("feedBackId", str(f, "feedBackId"));
        r.addProperty("bn", str(f, "bn"));
        r.addProperty("customerName", str(loan, "customerName"));
        r.addProperty("customerMobile", str(loan, "customerMobile"));
        r.addProperty("loanNo", str(loan, "loanNo"));
        r.addProperty("remark", remark.trim());
        r.add("reminderTime", f.get("operateTime"));
        r.addProperty("createTime", System.currentTimeMillis());
        r.addProperty("currentName", str(c.user, "userName"));
        s.list("receipts").add(r);
        f.addProperty("feedBackStatus", "01");
        return null;
    }

    private Object receiptRecordPage(Call c) {
        String id = feedBack(c, c.param("feedBackId")).get("feedBackId").getAsString();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("receipts")) {
            if (id.equals(str(e.getAsJsonObject(), "feedBackId"))) out.add(e.getAsJsonObject());
        }
        out.sort(Comparator.comparingLong((JsonObject r) -> r.get("createTime").getAsLong()).reversed());
        return StubServer.page(c, out);
    }

    // ---------------------------------------------------------------- pictures and clock-in

    /**
     * Annex items (UpImage as the app posts them) as the order keeps them; each file must be
     * stored or already be one of the order's.
     */
    private JsonArray annexes(Call c, JsonObject order) {
        String bn = str(order, "bn");
        Set<String> had = new HashSet<>();
        if (order.has("orderAnnexs") && order.get("orderAnnexs").isJsonArray()) {
            for (JsonElement e : order.getAsJsonArray("orderAnnexs")) had.add(str(e.getAsJsonObject(), "fileSno"));
        }
        JsonElement posted = c.body.get("annexItem");
        JsonArray out = new JsonArray();
        if (posted == null || !posted.isJsonArray()) return out;
        for (JsonElement e : posted.getAsJsonArray()) {
            JsonObject i = e.getAsJsonObject();
            String sno = str(i, "fileSno");
            if (!had.contains(sno) && !s.fileCalls.files.containsKey(sno)) throw new Refused("文件不存在：" + sno);
            JsonObject a = new JsonObject();
            a.addProperty("bn", bn);
            a.addProperty("fileSno", sno);
            a.addProperty("fileType", !str(i, "fileAttrCode").isEmpty() ? str(i, "fileAttrCode") : str(i, "fileType"));
            a.addProperty("fileSuffix", str(i, "fileSuffix"));
            out.add(a);
        }
        return out;
    }

    /** The pictures an order was asked for again: they replace its annexes and it leaves the list. */
    private Object imgRePush(Call c) {
        JsonObject order = s.mine(c, c.param("bn"), KINDS);
        if (!"0".equals(str(order, "imageToBeAdded"))) throw new Refused("订单无需补推影像");
        JsonArray annexes = annexes(c, order);
        if (annexes.size() == 0) throw new Refused("请上传影像");
        order.add("orderAnnexs", annexes);
        order.addProperty("imageToBeAdded", "1");
        return null;
    }

    /**
     * A clock-in of the caller's certificates ("cards"): one "cardSigns" record whose details are
     * the posted ones, each with its certificate's data; pictures and videos must be stored files.
     */
    private Object cardSignSubmit(Call c) {
        JsonElement details = c.body.get("details");
        if (details == null || !details.isJsonArray() || details.getAsJsonArray().size() == 0) throw new Refused("请上传打卡材料");
        JsonArray recorded = new JsonArray();
        for (JsonElement e : details.getAsJsonArray()) {
            JsonObject d = e.getAsJsonObject();
            JsonObject card = null;
            for (JsonElement ce : s.list("cards")) {
                JsonObject k = ce.getAsJsonObject();
                if (str(k, "id").equals(str(d, "cardId")) && me(c).equals(str(k, "userCode"))) card = k;
            }
            if (card == null) throw new Refused("证照不存在：" + str(d, "cardId"));
            int files = 0;
            for (String key : new String[]{"busiImgs", "handleVideos"}) {
                if (!d.has(key) || !d.get(key).isJsonArray()) continue;
                for (JsonElement f : d.getAsJsonArray(key)) {
                    if (!s.fileCalls.files.containsKey(str(f.getAsJsonObject(), "imgKey"))) throw new Refused("文件不存在");
                    files++;
                }
            }
            if (files == 0) throw new Refused("请上传打卡材料");
            JsonObject detail = d.deepCopy();
            for (String k : new String[]{"companyName", "creditCode", "cardNo", "apprStatus"}) detail.add(k, card.get(k));
            recorded.add(detail);
        }
        JsonObject sign = new JsonObject();
        sign.addProperty("id", s.list("cardSigns").size() + 1000);
        sign.addProperty("userCode", me(c));
        sign.addProperty("createTime", System.currentTimeMillis());
        sign.addProperty("status", 1);
        sign.add("details", recorded);
        s.list("cardSigns").add(sign);
        return null;
    }

    // ---------------------------------------------------------------- online handling

    /**
     * Saves the posted order's form fields (all but its status and dispatch); submit (normal / sy,
     * the latter only for isMortgageSy "1") then sends it to operations' audit.
     */
    private Object saveDetail(Call c, String submit) {
        JsonObject order = s.mine(c, c.param("bn"), KINDS);
        if ("220".equals(str(order, "status"))) throw new Refused("订单已提交，不能修改");
        JsonObject loan = c.body.getAsJsonObject("loanInfo");
        boolean sy = loan != null && "1".equals(str(loan, "isMortgageSy"));
        if ("sy".equals(submit) && !sy) throw new Refused("非双押订单");
        for (Map.Entry<String, JsonElement> field : c.body.entrySet()) {
            String k = field.getKey();
            if (k.equals("status") || k.equals("statusName") || k.equals("orderDispatch") || k.equals("flowTask")) continue;
            order.add(k, field.getValue());
        }
        if (submit != null) setStatus(order, "220", "运营审核中");
        return null;
    }

    /** The registration certificate of an online order: its annexes then wait for operations. */
    private Object onlineImgUpd(Call c) {
        JsonObject order = s.mine(c, c.param("bn"), KINDS);
        JsonArray annexes = annexes(c, order);
        boolean cert = false;
        for (JsonElement e : annexes) {
            String type = str(e.getAsJsonObject(), "fileType");
            cert |= type.equals("CLBZZS") || type.equals("DY_CLBZZS");
        }
        if (!cert) throw new Refused("请先上传抵押后车辆登记证");
        order.add("orderAnnexs", annexes);
        setStatus(order, "240", "运营确认中");
        return null;
    }
}
