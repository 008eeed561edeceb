// Stands in for the backend's release-order work calls (the release order detail's actions: sign
// for the papers, book or delay, verify and register, phone contact, handling result, replenish,
// apply to return, progress). Each answer is computed from the server's data and changes it as the
// action says.
package com.brisara.stubs.server;

import static com.brisara.stubs.server.StubServer.array;
import static com.brisara.stubs.server.StubServer.need;
import static com.brisara.stubs.server.StubServer.now;
import static com.brisara.stubs.server.StubServer.required;
import static com.brisara.stubs.server.StubServer.setStatus;
import static com.brisara.stubs.server.StubServer.str;
import static com.brisara.stubs.server.StubServer.task;
import static com.brisara.stubs.server.StubServer.variable;

import com.brisara.stubs.server.StubServer.Call;
import com.brisara.stubs.server.StubServer.Handler;
import com.brisara.stubs.server.StubServer.Refused;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class JiePledgeCalls {

    /** Status code -> name, as the app's OrderStatus describes them. */
    private static final Map<String, String> STATUS = new HashMap<>();

    static {
        String[] pairs = {"01", "待寄送", "02", "待签收", "03", "待补件", "04", "待预约", "05", "已延期", "06", "待办理",
                "07", "已完成", "00", "待电核", "101", "电核失败", "100", "客户自办", "11", "预约失败", "200", "待电联",
                "201", "电联失败"};
        for (int i = 0; i < pairs.length; i += 2) STATUS.put(pairs[i], pairs[i + 1]);
    }

    private final StubServer s;
    private int taskSeq;

    private JiePledgeCalls(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        JiePledgeCalls j = new JiePledgeCalls(s);
        s.handlers.put("signFor", j::signFor);
        s.handlers.put("notifySave", j::notifySave);
        s.handlers.put("jieBook", j::book);
        s.handlers.put("agentPart", j::agents);
        s.handlers.put("agentByUserCode", j::agents);
        s.handlers.put("checkRegister", j::checkRegister);
        s.handlers.put("handleResult", j::handleResult);
        s.handlers.put("supplement", j::supplement);
        s.handlers.put("getJieProgress", j::progress);
        s.handlers.put("getBackStatus", c -> backStatus(j.mine(c)));
        s.handlers.put("backPhoneReview", c -> j.applyBack(c, false));
        s.handlers.put("phoneContactBack", c -> j.applyBack(c, true));
        s.handlers.put("orderDispatchKnown", c -> {
            j.mine(c).getAsJsonObject("orderDispatch").addProperty("knownFlag", 1);
            return null;
        });
        // Calls both kinds of order make: a release order's bn is answered here, any other by the
        // mortgage-order handler already registered.
        j.either("orderCallSave", j::callSave);
        j.either("phoneContactInfo", j::phoneContactInfo);
        j.either("phoneContact", j::phoneContact);
        j.either("enterServiceFee", j::enterServiceFee);
    }

    private void either(String path, Handler release) {
        Handler other = s.handlers.get(path);
        s.handlers.put(path, c -> isRelease(c.param("bn")) || other == null ? release.handle(c) : other.handle(c));
    }

    private boolean isRelease(String bn) {
        for (JsonElement e : s.data.getAsJsonArray("releaseOrders")) {
            if (str(e.getAsJsonObject(), "bn").equals(bn)) return true;
        }
        return false;
    }

    /** The posted release order, refused unless it is dispatched to the caller. */
    private JsonObject mine(Call c) {
        return s.mine(c, c.param("bn"), "releaseOrders");
    }

    /** A submit must name the order's open task. */
    private static void sameTask(Call c, JsonObject order) {
        String taskId = c.param("taskId");
        if (taskId != null && !taskId.equals(str(order.getAsJsonObject("flowTask"), "id"))) {
            throw new Refused("任务已处理，请刷新");
        }
    }

    // ---------------------------------------------------------------- calls

    /** Sign for the papers: signType 0 all (then booking), 1 part (waits for the rest; needs a remark). */
    private Object signFor(Call c) {
        JsonObject order = mine(c);
        need(order, "签收", "02", "03");
        sameTask(c, order);
        boolean part = c.intParam("signType", 0) == 1;
        if (part) required(c, "remark", "请说明需补件材料");
        JsonObject v = variable(c, true, "remark");
        v.addProperty("receiveUser", str(c.user, "userName"));
        setStatus(order, part ? "03" : "04", STATUS);
        task(order, ++taskSeq, "CW-JDY_TO_RECEIVE", part ? "部分签收" : "全部签收", v);
        return null;
    }

    /** Save without submitting: the remark (and what else was posted) stays on the order as its draft. */
    private Object notifySave(Call c) {
        JsonObject order = mine(c);
        sameTask(c, order);
        required(c, "remark", "请填写备注");
        JsonObject draft = c.body.deepCopy();
        draft.addProperty("saveTime", now());
        order.add("draft", draft);
        return null;
    }

    /**
     * Book or delay: a customer not reached fails the booking (remark needed); a self-handling
     * customer (with proof pictures) closes it as 客户自办; otherwise the date and place are booked.
     */
    private Object book(Call c) {
        JsonObject order = mine(c);
        need(order, "预约登记", "04", "05", "11");
        sameTask(c, order);
        JsonObject v = variable(c, true, "remark", "isSelf", "bookDate");
        if (c.intParam("isBookCustomer", 0) == 0) {
            required(c, "remark", "请输入备注");
            setStatus(order, "11", STATUS);
        } else if (c.intParam("isSelf", 0) == 1) {
            JsonArray files = array(c.body, "annexItem");
            if (files.size() == 0) throw new Refused("请上传自办凭证");
            v.add("annexItem", PledgeCalls.annexes(order, files));
            setStatus(order, "100", STATUS);
        } else {
            order.addProperty("hopeHandleTime", required(c, "bookDate", "请选择预计办理时间"));
            order.addProperty("handleType", required(c, "handleType", "请选择办理方式"));
            setStatus(order, "06", STATUS);
        }
        task(order, ++taskSeq, "CW-JDY_TO_BOOK", "预约登记", v);
        return null;
    }

    /** The agents (代办人) who work with the given user. */
    private Object agents(Call c) {
        String userCode = required(c, "userCode", "用户不能为空");
        JsonArray list = new JsonArray();
        JsonArray all = s.data.has("agents") ? s.data.getAsJsonArray("agents") : new JsonArray();
        for (JsonElement e : all) {
            if (userCode.equals(str(e.getAsJsonObject(), "userCode"))) list.add(e);
        }
        return list;
    }

    /**
     * Verify and register: not reached -> 电核失败; reached -> handled by the car service (to be
     * sent), by the customer (its address recorded, 客户自办) or by an agent (the agent recorded).
     */
    private Object checkRegister(Call c) {
        JsonObject order = mine(c);
        need(order, "核实登记", "00", "101");
        sameTask(c, order);
        JsonObject v = variable(c, true, "remark", "isSelf", "customerName", "customerPhone", "customerAddress");
        if (c.intParam("isBookCustomer", 0) != 1) {
            setStatus(order, "101", STATUS);
        } else {
            int self = c.intParam("isSelf", -1);
            if (self == 1) {
                required(c, "customerName", "请输入收件人");
                required(c, "customerPhone", "请输入收件手机");
                required(c, "customerAddress", "请输入收件地址");
                setStatus(order, "100", STATUS);
            } else if (self == 2) {
                String agentId = required(c, "agentId", "请选择代办人");
                JsonObject agent = null;
                for (JsonElement e : s.data.getAsJsonArray("agents")) {
                    if (agentId.equals(str(e.getAsJsonObject(), "id"))) agent = e.getAsJsonObject();
                }
                if (agent == null) throw new Refused("代办人不存在");
                order.add("agentDTO", agent);
                v.add("agent", agent);
                v.addProperty("isSelf", "3");
                setStatus(order, "01", STATUS);
            } else if (self == 0) {
                setStatus(order, "01", STATUS);
            } else {
                throw new Refused("请选择办理方式");
            }
        }
        task(order, ++taskSeq, "CW-DH-DEAL", "核实登记", v);
        return null;
    }

    /** Upload the handling result (pictures required): the order is done. */
    private Object handleResult(Call c) {
        JsonObject order = mine(c);
        need(order, "上传办理结果", "06");
        sameTask(c, order);
        JsonArray files = array(c.body, "annexItem");
        if (files.size() == 0) throw new Refused("请先上传车辆登记证变更证明");
        JsonObject v = variable(c, true, "remark");
        v.add("annexItem", PledgeCalls.annexes(order, files));
        order.addProperty("isCounty", c.intParam("isCounty", 0));
        order.addProperty("jyApprovalRes", 1);
        setStatus(order, "07", STATUS);
        task(order, ++taskSeq, "CW-JDY_TO_DEAL", "办理结果上传", v);
        return null;
    }

    /** Replenish a done order's result: more pictures and/or a remark. */
    private Object supplement(Call c) {
        JsonObject order = mine(c);
        need(order, "补件", "07");
        JsonArray files = array(c.body, "annexItem");
        String remark = c.param("remark");
        if (files.size() == 0 && (remark == null || remark.trim().isEmpty())) throw new Refused("请补传材料");
        JsonObject v = variable(c, true, "remark");
        v.add("annexItem", PledgeCalls.annexes(order, files));
        task(order, ++taskSeq, "CW-JDY_TO_DEAL", "办理结果补传", v);
        return null;
    }

    private Object progress(Call c) {
        return PledgeCalls.progress(mine(c));
    }

    /** 0: the order may be sent back; 1: a return was applied for; 2: neither. */
    private static int backStatus(JsonObject order) {
        if (order.has("backApply")) return 1;
        return Arrays.asList("00", "101", "200", "201", "04", "05", "11").contains(str(order, "status")) ? 0 : 2;
    }

    /** Apply to send the order back (phone-contact orders by their own call), with the reason. */
    private Object applyBack(Call c, boolean phoneContact) {
        JsonObject order = mine(c);
        if (backStatus(order) != 0) throw new Refused("订单" + str(order, "statusName") + "，不能申请退回");
        boolean contactOrder = Arrays.asList("200", "201").contains(str(order, "status"));
        if (contactOrder != phoneContact) throw new Refused("订单" + str(order, "statusName") + "，不能申请退回");
        JsonObject back = new JsonObject();
        back.addProperty("remark", required(c, "remark", "请填写申请退回原因"));
        back.addProperty("time", now());
        order.add("backApply", back);
        JsonObject v = variable(c, true, "remark");
        v.addProperty("saleRemark", back.get("remark").getAsString());
        task(order, ++taskSeq, "FLOW_ACTION_RETURN", "申请退回", v);
        return null;
    }

    private Object callSave(Call c) {
        JsonObject order = mine(c);
        JsonObject log = new JsonObject();
        log.addProperty("customerName", c.param("customerName"));
        log.addProperty("customerMobile", required(c, "customerMobile", "号码不能为空"));
        log.addProperty("userCode", str(c.user, "userCode"));
        log.addProperty("time", now());
        if (!order.has("callLogs")) order.add("callLogs", new JsonArray());
        order.getAsJsonArray("callLogs").add(log);
        return null;
    }

    /** Who the papers go to: the receiver recorded on the order, else the customer. */
    private Object phoneContactInfo(Call c) {
        JsonObject order = mine(c);
        JsonObject loan = order.getAsJsonObject("loanInfo");
        JsonObject bean = new JsonObject();
        bean.addProperty("currentName", order.has("receiverName") ? str(order, "receiverName") : str(loan, "customerName"));
        bean.addProperty("currentPhone", order.has("receiverPhone") ? str(order, "receiverPhone") : str(loan, "customerMobile"));
        bean.addProperty("currentAddress", order.has("receiverAddress") ? str(order, "receiverAddress") : str(loan, "customerAddress"));
        return bean;
    }

    /** Phone contact result: not reached -> 电联失败 (remark needed); reached -> the receiver is recorded and the papers wait to be sent. */
    private Object phoneContact(Call c) {
        JsonObject order = mine(c);
        need(order, "登记电联结果", "200", "201");
        sameTask(c, order);
        JsonObject v = variable(c, true, "remark", "isSelf", "customerName", "customerPhone", "customerAddress");
        if (c.intParam("isBookCustomer", 0) != 1) {
            required(c, "remark", "备注不能为空");
            setStatus(order, "201", STATUS);
        } else {
            String phone = required(c, "customerPhone", "收件人手机号格式错误");
            if (!phone.matches("1\\d{10}")) throw new Refused("收件人手机号格式错误");
            order.addProperty("receiverName", required(c, "customerName", "请输入收件人姓名"));
            order.addProperty("receiverPhone", phone);
            order.addProperty("receiverAddress", required(c, "customerAddress", "请输入收件人地址"));
            setStatus(order, "01", STATUS);
        }
        task(order, ++taskSeq, "CW-DH-DEAL", "电联客户", v);
        return null;
    }

    /** Service fee of a release order: a number; a changed fee needs its reason; recorded as entered. */
    private Object enterServiceFee(Call c) {
        JsonObject order = mine(c);
        String fee = required(c, "serviceFee", "服务费不能为空");
        double value;
        try {
            value = Double.parseDouble(fee);
        } catch (NumberFormatException e) {
            throw new Refused("服务费格式错误");
        }
        if (value < 0) throw new Refused("服务费不能为负数");
        String old = str(order, "serviceFee");
        if (!old.isEmpty() && Double.parseDouble(old) != value) required(c, "modifyReason", "请在备注栏输入修改原因");
        order.addProperty("serviceFee", fee);
        order.addProperty("isEnterServiceFee", 1);
        order.addProperty("modifyServiceFee", c.param("modifyReason"));
        return null;
    }
}
