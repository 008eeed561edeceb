// Stands in for the backend's mortgage-order work calls (the order detail's actions: sign, book,
// upload results, service fee, required files, return to finance, mail the originals, progress,
// phone contact). Each answer is computed from the server's data and changes it as the action says.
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
import com.brisara.stubs.server.StubServer.Refused;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class PledgeCalls {

    /** Status code -> name, as the app's PledgeStatus lists them. */
    static final Map<String, String> STATUS = new HashMap<>();

    static {
        String[] pairs = {"12", "待电联", "13", "电联失败", "14", "确认所需材料", "09", "待取件", "04", "待预约",
                "250", "材料缺失", "05", "已延期", "06", "待办理", "210", "办理中", "220", "运营审核中",
                "241", "第三方确认中", "230", "车务邮寄", "240", "运营确认中", "07", "已完成", "242", "退办",
                "08", "退回业务方"};
        for (int i = 0; i < pairs.length; i += 2) STATUS.put(pairs[i], pairs[i + 1]);
    }

    private final StubServer s;
    private int taskSeq;

    private PledgeCalls(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        PledgeCalls p = new PledgeCalls(s);
        s.handlers.put("orderCallSave", p::orderCallSave);
        s.handlers.put("queryMaterielInfoList", c -> {
            JsonObject order = p.mine(c);
            return order.has("materielInfoList") ? order.get("materielInfoList") : new JsonArray();
        });
        s.handlers.put("appLogisticConfirm3", p::sign);
        s.handlers.put("pledgeBook", p::book);
        s.handlers.put("mortgageHandleResult", c -> p.handleResult(c, false));
        s.handlers.put("onlineMortgageHandleResult", c -> p.handleResult(c, true));
        s.handlers.put("enterServiceFee", p::enterServiceFee);
        s.handlers.put("phoneContactInfo", p::phoneContactInfo);
        s.handlers.put("mortgageEnterData", p::enterData);
        s.handlers.put("appBackFinance", p::backFinance);
        s.handlers.put("mortgageSendLogistics", p::sendLogistics);
        s.handlers.put("getPledgeProgress", p::progress);
        s.handlers.put("phoneContact", p::phoneContact);
    }

    /** The posted order, refused unless it is dispatched to the caller. */
    private JsonObject mine(Call c) {
        return s.mine(c, c.param("bn"), "mortgageOrders");
    }

    // ---------------------------------------------------------------- calls

    private Object orderCallSave(Call c) {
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

    /** Sign for the documents: pickStatus 1 signs (a pickup order then waits for booking), -1 refuses. */
    private Object sign(Call c) {
        JsonObject order = mine(c);
        boolean signed = "1".equals(c.param("pickStatus"));
        if (!signed) required(c, "remark", "请输入备注");
        if (c.body.has("materielInfoList")) order.add("materielInfoList", array(c.body, "materielInfoList"));
        order.addProperty("signStatus", signed ? "1" : "2");
        order.addProperty("signStatusName", signed ? "已签收" : "已拒收");
        if (signed && "09".equals(str(order, "status"))) setStatus(order, "04", STATUS);
        task(order, ++taskSeq, "CW-DY-RECEIVED", signed ? "资料签收" : "资料拒收", variable(c, false, "remark", "materielInfoList"));
        return null;
    }

    /** Book the registration: with all materials a date and office move it to 待办理, else 材料缺失. */
    private Object book(Call c) {
        JsonObject order = mine(c);
        need(order, "预约登记", "04", "250", "05");
        boolean complete = c.intParam("isData", 0) == 1;
        JsonObject v = variable(c, false, "remark", "bookDate");
        v.addProperty("isData", "材料齐全：" + (complete ? "是" : "否"));
        if (complete) {
            order.addProperty("hopeHandleTime", required(c, "bookDate", "请选择预约时间"));
            order.addProperty("handleType", required(c, "handleType", "请选择办理网点"));
            v.addProperty("isBookCustomer", c.intParam("isBookCustomer", 0) == 1 ? "已预约客户" : "未预约客户");
            setStatus(order, "06", STATUS);
        } else {
            required(c, "remark", "请输入备注信息");
            setStatus(order, "250", STATUS);
        }
        task(order, ++taskSeq, "CW-DY-FILL", "预约登记", v);
        return null;
    }

    /**
     * Handling result: dealResult 2 (acceptance proof) moves 待办理 to 办理中; 1 (registration
     * certificate, with its completion date) moves it on to review, or an online order's mailed
     * originals to 运营确认中. The uploaded files join the order's annexes.
     */
    private Object handleResult(Call c, boolean online) {
        // online orders of either kind mail their originals here
        JsonObject order = online ? s.mine(c, c.param("bn"), StubServer.KINDS) : mine(c);
        boolean accepted = c.intParam("dealResult", 1) == 2;
        if (online) need(order, "上传", "210", "230");
        else if (accepted) need(order, "上传受理凭证", "06");
        else need(order, "上传登记证", "06", "210");
        JsonArray files = array(c.body, "annexItem");
        if (files.size() == 0) throw new Refused("请上传附件");
        JsonObject v = variable(c, false, "remark", "materielInfoList");
        v.addProperty("dealResult", accepted ? "2" : "1");
        if (!accepted) {
            String date = required(c, "completeTime", "请选择抵押完成日期");
            try {
                long time = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
                order.addProperty("completeTime", time);
                v.addProperty("completeTime", time);
            } catch (ParseException e) {
                throw new Refused("日期格式错误：" + date);
            }
            order.addProperty("isCounty", c.intParam("isCounty", 0));
        }
        if (c.body.has("returnType")) {
            order.addProperty("returnType", c.intParam("returnType", 0));
            if (c.intParam("returnType", 0) == 1) logistic(c, order, "returnRemark");
        }
        if (c.body.has("materielInfoList")) order.add("materielInfoList", array(c.body, "materielInfoList"));
        v.add("annexItem", annexes(order, files));
        setStatus(order, online ? "240" : accepted ? "210" : "220", STATUS);
        task(order, ++taskSeq, online ? "CW-DY-UPLOAD" : "CW-DY-DEAL", accepted ? "受理凭证上传" : "登记证上传", v);
        return null;
    }

    /** Adds the uploaded files to orderAnnexs and returns them grouped by type, as a task shows them. */
    static JsonArray annexes(JsonObject order, JsonArray files) {
        if (!order.has("orderAnnexs") || order.get("orderAnnexs").isJsonNull()) order.add("orderAnnexs", new JsonArray());
        Map<String, JsonObject> groups = new HashMap<>();
        JsonArray grouped = new JsonArray();
        for (JsonElement e : files) {
            JsonObject f = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("bn", str(order, "bn"));
            item.addProperty("fileType", str(f, "fileType"));
            item.addProperty("fileSno", str(f, "fileSno"));
            item.addProperty("fileSuffix", str(f, "fileSuffix"));
            item.addProperty("fileExt", str(f, "fileSuffix"));
            order.getAsJsonArray("orderAnnexs").add(item);
            JsonObject group = groups.get(str(f, "fileType"));
            if (group == null) {
                group = new JsonObject();
                group.addProperty("code", str(f, "fileType"));
                group.addProperty("name", str(f, "fileType"));
                group.add("items", new JsonArray());
                groups.put(str(f, "fileType"), group);
                grouped.add(group);
            }
            group.getAsJsonArray("items").add(item);
        }
        return grouped;
    }

    private static void logistic(Call c, JsonObject order, String remarkKey) {
        JsonObject l = new JsonObject();
        l.addProperty("logisticName", required(c, "logisticName", "请先填写快递公司"));
        l.addProperty("logisticNo", required(c, "logisticNo", "请先填写快递单号"));
        l.addProperty("logisticTime", c.param("logisticTime"));
        l.addProperty("remark", c.param(remarkKey));
        l.addProperty("status", "2");
        if (!order.has("orderLogistic") || order.get("orderLogistic").isJsonNull()) order.add("orderLogistic", new JsonArray());
        order.getAsJsonArray("orderLogistic").add(l);
    }

    /** Service fee: a number; a changed fee needs its reason; the order records it as entered. */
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
        order.addProperty("serviceVoucherFile", c.param("serviceVoucherFile"));
        return null;
    }

    /** The customer's contact as the order holds it (name, mobile, address). */
    private Object phoneContactInfo(Call c) {
        JsonObject loan = mine(c).getAsJsonObject("loanInfo");
        JsonObject bean = new JsonObject();
        bean.addProperty("currentName", str(loan, "customerName"));
        bean.addProperty("currentPhone", str(loan, "customerMobile"));
        bean.addProperty("currentAddress", str(loan, "customerAddress"));
        return bean;
    }

    /** Required files confirmed: how they are provided (2 = mailed, with its recipient); then pickup. */
    private Object enterData(Call c) {
        JsonObject order = mine(c);
        need(order, "确认材料", "14");
        int way = c.intParam("dataOfferWay", 0);
        if (way < 1 || way > 3) throw new Refused("请选择提供方式");
        order.addProperty("dataOfferWay", way);
        if (way == 2) {
            order.addProperty("dataRecipientsName", required(c, "customerName", "请输入收件人姓名"));
            order.addProperty("dataRecipientsPhone", required(c, "customerPhone", "请输入收件人手机号"));
            order.addProperty("dataRecipientsAddress", required(c, "customerAddress", "请输入收件人地址"));
        }
        setStatus(order, "09", STATUS);
        JsonObject v = variable(c, false);
        v.addProperty("dataOfferWay", way);
        task(order, ++taskSeq, "CW-DY-QRCL", "确认所需材料", v);
        return null;
    }

    /** A finance order goes back to its business side, by courier (with the tracking) or in person. */
    private Object backFinance(Call c) {
        JsonObject order = mine(c);
        if (!"2".equals(str(order, "comeFrom"))) throw new Refused("非资方订单，不能退单");
        need(order, "退单", "09", "04", "06", "250", "05", "210");
        int backType = c.intParam("backType", 0);
        JsonObject remarkObj = new JsonObject();
        remarkObj.addProperty("backType", backType);
        if (backType == 1) {
            remarkObj.addProperty("logisticName", required(c, "logisticName", "请先填写快递公司"));
            remarkObj.addProperty("logisticNo", required(c, "logisticNo", "请先填写快递单号"));
        }
        setStatus(order, "08", STATUS);
        JsonObject v = variable(c, false, "remark");
        v.addProperty("comeFrom", str(order, "comeFrom"));
        v.add("remarkObj", remarkObj);
        task(order, ++taskSeq, "FLOW_ACTION_CANCEL", "退单", v);
        return null;
    }

    /** The originals are mailed (with tracking and archive photos) or handed over: on to 运营确认中. */
    private Object sendLogistics(Call c) {
        JsonObject order = mine(c);
        need(order, "邮寄原件", "230");
        int returnType = c.intParam("returnType", 0);
        JsonObject v = variable(c, false, "remark", "materielInfoList", "logisticName", "logisticNo");
        v.addProperty("comeFrom", str(order, "comeFrom"));
        v.addProperty("returnTypeName", returnType == 1 ? "快递邮寄" : "线下转交");
        if (returnType == 1) {
            JsonArray files = array(c.body, "annexItem");
            if (files.size() == 0) throw new Refused("请先上传归档凭证");
            logistic(c, order, "remark");
            annexes(order, files);
        }
        order.addProperty("returnType", returnType);
        if (c.body.has("materielInfoList")) order.add("materielInfoList", array(c.body, "materielInfoList"));
        setStatus(order, "240", STATUS);
        task(order, ++taskSeq, "CW-DY-SENDBACK", "原件寄回", v);
        return null;
    }

    private Object progress(Call c) {
        return progress(mine(c));
    }

    /** An order's progress (either kind): status, time since dispatch, customer, finished tasks in order. */
    static JsonObject progress(JsonObject order) {
        JsonObject p = new JsonObject();
        p.addProperty("status", str(order, "status"));
        p.addProperty("statusName", str(order, "statusName"));
        p.addProperty("customerName", str(order.getAsJsonObject("loanInfo"), "customerName"));
        String sent = str(order, "sendOrdersTime");
        if (!sent.isEmpty()) {
            long hours = (System.currentTimeMillis() - Long.parseLong(sent)) / 3_600_000L;
            p.addProperty("elapsedTime", hours / 24 + "天" + hours % 24 + "小时");
        }
        p.add("tasks", order.has("tasks") ? order.get("tasks") : new JsonArray());
        return p;
    }

    /** Phone contact result: a booked customer waits for the booking, otherwise contact failed. */
    private Object phoneContact(Call c) {
        JsonObject order = mine(c);
        need(order, "登记电联结果", "12", "13");
        boolean booked = c.intParam("isBookCustomer", 0) == 1;
        if (!booked) required(c, "remark", "备注不能为空");
        setStatus(order, booked ? "04" : "13", STATUS);
        JsonObject v = variable(c, false, "remark");
        v.addProperty("isBookCustomer", booked ? "已联系客户" : "未联系上客户");
        task(order, ++taskSeq, "CW-DY-CALL", "电联客户", v);
        return null;
    }
}
