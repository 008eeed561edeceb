// Stands in for the backend's order remark and transfer-record calls (RemarkDialog,
// TransferOrderRcdDialog). Data: seed "orderRemarks" [{bn, remark, createTime, createBy,
// createByName}] and "orderTransferLogs" [TransferOrder as the app reads it]; saving a remark adds
// to the first.
package com.brisara.stubs.server;

import static com.brisara.stubs.server.StubServer.KINDS;
import static com.brisara.stubs.server.StubServer.str;

import com.brisara.stubs.server.StubServer.Call;
import com.brisara.stubs.server.StubServer.Refused;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class OrderNoteCalls {

    private final StubServer s;

    private OrderNoteCalls(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        OrderNoteCalls n = new OrderNoteCalls(s);
        s.handlers.put("queryOrderRemark", n::queryOrderRemark);
        s.handlers.put("saveOrderRemark", n::saveOrderRemark);
        s.handlers.put("orderTransferLog", n::orderTransferLog);
    }

    /** The order's remarks, newest first, as a page (size from the call). */
    private Object queryOrderRemark(Call c) {
        List<JsonObject> remarks = of(known(c.param("bn")), "orderRemarks");
        remarks.sort(Comparator.comparingLong((JsonObject r) -> r.get("createTime").getAsLong()).reversed());
        return StubServer.page(c, remarks);
    }

    private Object saveOrderRemark(Call c) {
        String bn = known(c.param("bn"));
        String text = c.param("remark");
        if (text == null || text.trim().isEmpty()) throw new Refused("请输入备注内容");
        JsonObject remark = new JsonObject();
        remark.addProperty("bn", bn);
        remark.addProperty("remark", text.trim());
        remark.addProperty("createTime", System.currentTimeMillis());
        remark.addProperty("createBy", str(c.user, "userCode"));
        remark.addProperty("createByName", str(c.user, "userName"));
        s.list("orderRemarks").add(remark);
        return null;
    }

    /** The order's transfers, oldest first. */
    private Object orderTransferLog(Call c) {
        List<JsonObject> logs = of(known(c.param("bn")), "orderTransferLogs");
        logs.sort(Comparator.comparingLong(r -> r.get("createTime").getAsLong()));
        return logs;
    }

    /** bn of an order of either kind, else the call is refused. */
    private String known(String bn) {
        s.orderOf(bn, KINDS);
        return bn;
    }

    private List<JsonObject> of(String bn, String key) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list(key)) {
            if (bn.equals(str(e.getAsJsonObject(), "bn"))) found.add(e.getAsJsonObject());
        }
        return found;
    }
}
