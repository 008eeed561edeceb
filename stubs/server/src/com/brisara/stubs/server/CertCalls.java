// Stands in for the backend's certificate, car-office and statistics calls (the tool screens of
// util/ui). Seed data: "signs" (daily sign-ins), "cards" (certificates in a user's custody, with
// their custody pictures), "cardSigns" (certificate clock-ins with their details), "cardApplies"
// (certificate apply records), "certificate" (the business licence), "companies", "enums",
// "dictionaries", "carOffices" (policies by business type and company type), "kpiRecords".
package com.brisara.stubs.server;

import static com.brisara.stubs.server.StubServer.me;
import static com.brisara.stubs.server.StubServer.str;

import com.brisara.stubs.server.StubServer.Call;
import com.brisara.stubs.server.StubServer.Refused;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CertCalls {

    private final StubServer s;

    private CertCalls(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        CertCalls n = new CertCalls(s);
        s.handlers.put("dailySign", n::dailySign);
        s.handlers.put("signHis", n::signHis);
        s.handlers.put("cardHis", n::cardHis);
        s.handlers.put("signCardDetail", n::signCardDetail);
        s.handlers.put("cardShowMy", n::cardShowMy);
        s.handlers.put("cardMyCard", n::cardMyCard);
        s.handlers.put("linkimgSelf", c -> n.linkImg(c, "selfImgs"));
        s.handlers.put("linkimgCardConfirm", c -> n.linkImg(c, "confirmImgs"));
        s.handlers.put("linkimg", n::unlinkImg);
        s.handlers.put("getDictionaryList", c -> n.list("dictionaries", c.param("type")));
        s.handlers.put("loadEnum", c -> n.list("enums", c.param("name")));
        s.handlers.put("getPageCarOffices", n::getPageCarOffices);
        s.handlers.put("getOfficeDetail", n::getOfficeDetail);
        s.handlers.put("upCarOffice", n::upCarOffice);
        s.handlers.put("kpi", n::kpi);
        s.handlers.put("queryCardApplyRecord", c -> n.applies(c, "applyStatus", false));
        s.handlers.put("queryCardPostOffRecord", c -> n.applies(c, "postOffStatus", true));
        s.handlers.put("infoByUserCode", n::infoByUserCode);
        s.handlers.put("cardApply", n::cardApply);
        s.handlers.put("submitPostOffInfo", n::submitPostOffInfo);
        s.handlers.put("signForCardApply", n::signForCardApply);
        s.handlers.put("getYeWuF", n::getYeWuF);
        s.handlers.put("getCertificateImage", c -> s.data.getAsJsonObject("certificate"));
        s.handlers.put("upCertificateImage", n::upCertificateImage);
    }

    // ------------------------------------------------------------ daily sign-in and clock-ins

    private static void mayUseCert(Call c) {
        if (!"APP_CW".equals(str(c.user, "authCode"))) throw new Refused("该用户无权限使用此功能");
    }

    private Object dailySign(Call c) {
        mayUseCert(c);
        JsonObject sign = new JsonObject();
        sign.addProperty("id", nextId("signs"));
        sign.addProperty("userCode", me(c));
        sign.addProperty("signTime", System.currentTimeMillis());
        sign.addProperty("locAddress", c.param("locAddress"));
        sign.addProperty("lng", c.param("lng"));
        sign.addProperty("lat", c.param("lat"));
        s.list("signs").add(sign);
        return String.valueOf(sign.get("id").getAsInt());
    }

    /** The caller's sign-ins of one day ("yyyy/MM/dd") or month ("yyyy/MM"), by day, oldest first. */
    private Object signHis(Call c) throws ParseException {
        JsonObject result = byDay(c.param("date"), mine(c, "signs", "signTime", c.param("date")), "signTime", "signs", sign -> {
            JsonObject h = new JsonObject();
            h.addProperty("signTime", new SimpleDateFormat("HH:mm:ss").format(new Date(sign.get("signTime").getAsLong())));
            h.addProperty("createTime", sign.get("signTime").getAsLong());
            for (String k : new String[]{"locAddress", "lng", "lat"}) h.add(k, sign.get(k));
            return h;
        });
        result.addProperty("authCode", str(c.user, "authCode"));
        return result;
    }

    /** The caller's certificate clock-ins of a month, by day; each names its first certificate. */
    private Object cardHis(Call c) throws ParseException {
        return byDay(c.param("date"), mine(c, "cardSigns", "createTime", c.param("date")), "createTime", "cards", sign -> {
            JsonObject h = new JsonObject();
            h.add("createTime", sign.get("createTime"));
            h.add("status", sign.get("status"));
            h.add("cardSignId", sign.get("id"));
            JsonArray details = sign.getAsJsonArray("details");
            if (details.size() > 0) h.add("cardNo", details.get(0).getAsJsonObject().get("cardNo"));
            for (String k : new String[]{"locAddress", "lng", "lat"}) h.add(k, sign.get(k));
            return h;
        });
    }

    private Object signCardDetail(Call c) {
        return find("cardSigns", "id", c.param("cardId"), "打卡记录不存在").getAsJsonArray("details");
    }

    private Object cardShowMy(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject card : mine(c, "cards")) {
            JsonObject info = new JsonObject();
            info.add("id", card.get("id"));
            info.add("cardId", card.get("id"));
            for (String k : new String[]{"companyName", "creditCode", "cardNo", "gpsId", "apprStatus", "apprRemark"}) {
                info.add(k, card.get(k));
            }
            out.add(info);
        }
        return out;
    }

    private Object cardMyCard(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject card : mine(c, "cards")) {
            JsonObject use = new JsonObject();
            for (String k : new String[]{"id", "companyName", "cardNo", "cardRangeTime", "selfImgs", "confirmImgs"}) {
                use.add(k, card.get(k));
            }
            out.add(use);
        }
        return out;
    }

    /** Links an uploaded picture (linkimgs.imgKey) to one of the caller's cards (subNo). */
    private Object linkImg(Call c, String list) {
        JsonObject card = find("cards", "id", c.param("subNo"), "证照不存在");
        if (!me(c).equals(str(card, "userCode"))) throw new Refused("证照不在您的保管中");
        JsonElement link = c.body.get("linkimgs");
        String key = link == null || !link.isJsonObject() ? "" : str(link.getAsJsonObject(), "imgKey");
        if (key.isEmpty()) throw new Refused("请先上传图片");
        JsonObject img = new JsonObject();
        img.addProperty("id", nextImgId());
        img.addProperty("imgKey", key);
        img.addProperty("imgCode", str(link.getAsJsonObject(), "imgCode"));
        img.addProperty("fileExt", key.contains(".") ? key.substring(key.lastIndexOf('.') + 1) : "png");
        card.getAsJsonArray(list).add(img);
        JsonArray out = new JsonArray();
        out.add(img);
        return out;
    }

    private Object unlinkImg(Call c) {
        String id = c.param("id");
        for (JsonObject card : mine(c, "cards")) {
            for (String list : new String[]{"selfImgs", "confirmImgs"}) {
                JsonArray imgs = card.getAsJsonArray(list);
                for (int i = 0; i < imgs.size(); i++) {
                    if (str(imgs.get(i).getAsJsonObject(), "id").equals(id)) {
                        imgs.remove(i);
                        return null;
                    }
                }
            }
        }
        throw new Refused("图片不存在");
    }

    // ------------------------------------------------------------ car offices

    private static final String[] RULES = {"dealerRuleBeians", "dealerRuleDiyas", "dealerRuleJiediyas"};
    private static final String[] TYPES = {"record", "pledge", "redeem"};
    private static final String[] MATERIALS = {"CW_RECORD_MATERIAL", "CW_PLEDGE_MATERIAL", "CW_REDEEM_MATERIAL"};
    private static final String[][] MATERIAL_FIELDS = {{"recordMaterial"}, {"pledgeMaterial"}, {"redeemMaterial"}};
    /** Yes/no/unknown fields of each business type: code field -> name field. */
    private static final String[][] CHOICES = {
            {"trusteeFinicalRecords", "recordAssistCommission"},
            {"pledgeRecordHandle", "pledgeSelf", "pledgeArchive", "pledgerPresent", "pledgeCommission", "pledgeRelocationCommission"},
            {"mortgagerHandle", "mortgagerPresent", "mortgagerCommission"}};

    /** Car offices whose name holds dealerName, paged; each rule's materials as their names. */
    private Object getPageCarOffices(Call c) {
        String name = c.param("dealerName");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.list("carOffices")) {
            JsonObject office = e.getAsJsonObject();
            if (name != null && !name.isEmpty() && !str(office, "dealerName").contains(name)) continue;
            JsonObject shown = office.deepCopy();
            for (int t = 0; t < RULES.length; t++) {
                for (JsonElement rule : shown.getAsJsonArray(RULES[t])) {
                    JsonObject r = rule.getAsJsonObject();
                    String field = MATERIAL_FIELDS[t][0];
                    List<String> names = new ArrayList<>();
                    for (JsonObject m : materials(t, str(r, field))) if (m.get("isCheck").getAsBoolean()) names.add(str(m, "display"));
                    r.addProperty(field, String.join("、", names));
                }
            }
            all.add(shown);
        }
        return StubServer.page(c, all);
    }

    /** One office's rule for a business type and company type; materials as the type's list, checked as saved. */
    private Object getOfficeDetail(Call c) {
        int t = type(c.param("typeCode"));
        JsonObject rule = rule(c.param("dealerCode"), t, c.param("dicValue"));
        JsonObject detail = rule == null ? new JsonObject() : rule.deepCopy();
        String field = MATERIAL_FIELDS[t][0];
        JsonArray checked = new JsonArray();
        for (JsonObject m : materials(t, rule == null ? "" : str(rule, field))) if (m.get("isCheck").getAsBoolean()) checked.add(m);
        detail.add(field, checked);
        return detail;
    }

    /** Saves the posted rule of a business type for its companyType, with the names of its choices. */
    private Object upCarOffice(Call c) {
        int t = type(c.param("typeCode"));
        String companyType = c.param("companyType");
        if (companyType == null || companyType.isEmpty()) throw new Refused("请选择公司类型");
        JsonObject office = find("carOffices", "dealerCode", c.param("dealerCode"), "车管所不存在");
        JsonObject rule = rule(c.param("dealerCode"), t, companyType);
        if (rule == null) {
            rule = new JsonObject();
            office.getAsJsonArray(RULES[t]).add(rule);
        }
        for (Map.Entry<String, JsonElement> e : c.body.entrySet()) rule.add(e.getKey(), e.getValue());
        rule.addProperty("dealerCode", str(office, "dealerCode"));
        for (JsonElement d : arr("dictionaries", "CW_COMPANY_TYPE")) {
            if (str(d.getAsJsonObject(), "dicValue").equals(companyType)) rule.add("companyTypeName", d.getAsJsonObject().get("display"));
        }
        for (String choice : CHOICES[t]) {
            String code = str(rule, choice);
            rule.addProperty(choice + "Name", "1".equals(code) ? "是" : "0".equals(code) ? "否" : "2".equals(code) ? "不清楚" : "");
        }
        rule.addProperty("updateBy", me(c));
        rule.addProperty("updateTime", System.currentTimeMillis());
        return null;
    }

    private JsonObject rule(String dealerCode, int t, String companyType) {
        JsonObject office = find("carOffices", "dealerCode", dealerCode, "车管所不存在");
        for (JsonElement e : office.getAsJsonArray(RULES[t])) {
            if (str(e.getAsJsonObject(), "companyType").equals(companyType)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The business type's material dictionary as {display, value, isCheck}, checked where codes holds it. */
    private List<JsonObject> materials(int t, String codes) {
        List<String> chosen = java.util.Arrays.asList(codes.split(","));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement d : arr("dictionaries", MATERIALS[t])) {
            JsonObject m = new JsonObject();
            m.add("display", d.getAsJsonObject().get("display"));
            m.add("value", d.getAsJsonObject().get("dicValue"));
            m.addProperty("isCheck", chosen.contains(str(d.getAsJsonObject(), "dicValue")));
            out.add(m);
        }
        return out;
    }

    private static int type(String typeCode) {
        for (int i = 0; i < TYPES.length; i++) if (TYPES[i].equals(typeCode)) return i;
        throw new Refused("未知业务类型：" + typeCode);
    }

    // ------------------------------------------------------------ statistics

    /**
     * Per staff member over [start, end] ("yyyy/MM/dd") for orderType 01 (release) or 02 (mortgage):
     * average seconds to the first step (release only) and to the end, finished orders, and
     * (release) the rank by finished orders.
     */
    private Object kpi(Call c) throws ParseException {
        String type = c.param("orderType");
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        long from = day.parse(c.param("start")).getTime();
        long to = day.parse(c.param("end")).getTime() + 24 * 3600_000L;
        Map<String, long[]> byUser = new LinkedHashMap<>(); // count, first sum, total sum, finished
        for (JsonElement e : s.list("kpiRecords")) {
            JsonObject r = e.getAsJsonObject();
            long at = r.get("date").getAsLong();
            if (!str(r, "orderType").equals(type) || at < from || at >= to) continue;
            long[] sums = byUser.computeIfAbsent(str(r, "userName"), k -> new long[4]);
            sums[0]++;
            sums[1] += r.get("firstSeconds").getAsLong();
            sums[2] += r.get("totalSeconds").getAsLong();
            if (r.get("finished").getAsBoolean()) sums[3]++;
        }
        List<Map.Entry<String, long[]>> rows = new ArrayList<>(byUser.entrySet());
        rows.sort(Comparator.comparingLong((Map.Entry<String, long[]> en) -> en.getValue()[3]).reversed());
        boolean release = "01".equals(type);
        JsonObject table = new JsonObject();
        JsonArray heads = new JsonArray();
        for (String h : release ? new String[]{"姓名", "解押首次用时", "解押累计用时", "完成情况", "总排名"}
                : new String[]{"姓名", "抵押累计用时", "完成情况"}) heads.add(h);
        table.add("heads", heads);
        JsonArray list = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            long[] v = rows.get(i).getValue();
            JsonArray row = new JsonArray();
            row.add(rows.get(i).getKey());
            if (release) row.add(String.valueOf(v[1] / v[0]));
            row.add(String.valueOf(v[2] / v[0]));
            row.add(v[3]);
            if (release) row.add(i + 1);
            list.add(row);
        }
        table.add("list", list);
        return table;
    }

    // ------------------------------------------------------------ certificate applies

    /** The caller's apply records (post-off: those that must be mailed back), by status, newest first. */
    private Object applies(Call c, String statusField, boolean postOff) {
        String status = c.param(statusField);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : mine(c, "cardApplies")) {
            if (postOff && !a.has("postOffStatus")) continue;
            if (status != null && !status.isEmpty() && !status.equals(str(a, statusField))) continue;
            out.add(a);
        }
        out.sort(Comparator.comparingLong((JsonObject a) -> a.get("createTime").getAsLong()).reversed());
        return StubServer.page(c, out);
    }

    private Object infoByUserCode(Call c) {
        JsonObject user = find("users", "userCode", c.param("userCode"), "用户不存在");
        JsonObject info = new JsonObject();
        info.add("name", user.get("userName"));
        info.add("address", user.get("address"));
        JsonObject sysUser = new JsonObject();
        sysUser.add("userMobile", user.get("mobile"));
        info.add("sysUser", sysUser);
        return info;
    }

    /** A new apply record, waiting for review; dates posted as "yyyy-MM-dd" or "yyyy.MM.dd" are kept as epoch ms. */
    private Object cardApply(Call c) throws ParseException {
        if (str(c.body, "companyName").trim().isEmpty()) throw new Refused("请输入公司名称");
        String mobile = c.param("toMobile");
        if (mobile != null && !mobile.matches("1\\d{10}")) throw new Refused("收件人手机号有误");
        JsonObject apply = c.body.deepCopy();
        for (String k : new String[]{"betUseDate", "startPeriod", "endPeriod"}) {
            String v = c.param(k);
            if (v != null && !v.isEmpty()) apply.addProperty(k, new SimpleDateFormat("yyyy-MM-dd").parse(v.replace('.', '-')).getTime());
        }
        apply.addProperty("id", String.valueOf(nextId("cardApplies")));
        apply.addProperty("userCode", me(c));
        apply.addProperty("applyStatus", 0);
        apply.addProperty("createTime", System.currentTimeMillis());
        s.list("cardApplies").add(apply);
        return null;
    }

    private Object submitPostOffInfo(Call c) throws ParseException {
        JsonObject apply = myApply(c);
        if (!apply.has("postOffStatus") || apply.get("postOffStatus").getAsInt() != 0) throw new Refused("该证照无需邮寄");
        String date = c.param("postOffDate");
        String number = c.param("trackingNumber");
        if (date == null || date.isEmpty() || number == null || number.trim().isEmpty()) throw new Refused("请填写邮寄日期和快递单号");
        apply.addProperty("postOffDate", String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime()));
        apply.addProperty("trackingNumber", number.trim());
        apply.addProperty("postOffStatus", 1);
        return null;
    }

    /** Signs for the card and/or GPS of a record waiting for it; both signed ends the wait. */
    private Object signForCardApply(Call c) {
        JsonObject apply = myApply(c);
        if (apply.get("applyStatus").getAsInt() != 2) throw new Refused("该申请不是待签收状态");
        if (c.intParam("hasSignForCard", 0) == 1) apply.addProperty("hasSignForCard", "1");
        if (c.intParam("hasSignForGps", 0) == 1) apply.addProperty("hasSignForGps", "1");
        if ("1".equals(str(apply, "hasSignForCard")) && "1".equals(str(apply, "hasSignForGps"))) {
            apply.addProperty("applyStatus", 3);
        }
        return null;
    }

    private JsonObject myApply(Call c) {
        JsonObject apply = find("cardApplies", "id", c.param("id"), "申请记录不存在");
        if (!me(c).equals(str(apply, "userCode"))) throw new Refused("申请记录不存在");
        return apply;
    }

    private Object getYeWuF(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("companies")) {
            if (str(e.getAsJsonObject(), "companyOperation").equals(c.param("companyOperation"))) out.add(e);
        }
        return out;
    }

    /** The uploaded pictures (business: [{fileType = attribute code, fileSno}]) replace those of the same code. */
    private Object upCertificateImage(Call c) {
        JsonElement business = c.body.get("business");
        if (business == null || !business.isJsonArray() || business.getAsJsonArray().size() == 0) throw new Refused("请上传图片");
        JsonArray files = s.data.getAsJsonObject("certificate").getAsJsonArray("files");
        for (JsonElement e : business.getAsJsonArray()) {
            JsonObject up = e.getAsJsonObject();
            String code = str(up, "fileType");
            for (int i = files.size() - 1; i >= 0; i--) {
                if (str(files.get(i).getAsJsonObject(), "fileAttrCode").equals(code)) files.remove(i);
            }
            JsonObject file = new JsonObject();
            file.addProperty("fileAttrCode", code);
            file.add("fileSno", up.get("fileSno"));
            files.add(file);
        }
        s.data.getAsJsonObject("certificate").addProperty("lastTime", System.currentTimeMillis());
        return null;
    }

    // ------------------------------------------------------------ helpers

    private interface Row {
        JsonObject of(JsonObject item);
    }

    /**
     * Every day of the period ("yyyy/MM/dd" or "yyyy/MM") as [{signDate, his: [...]}], oldest
     * first, his holding the items of that day (field: epoch ms) in time order; count: all items.
     */
    private static JsonObject byDay(String period, List<JsonObject> items, String field, String listName, Row row) throws ParseException {
        items.sort(Comparator.comparingLong(i -> i.get(field).getAsLong()));
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        boolean oneDay = period.length() > 7;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new SimpleDateFormat(oneDay ? "yyyy/MM/dd" : "yyyy/MM").parse(period));
        Map<String, JsonObject> days = new LinkedHashMap<>();
        int month = cal.get(Calendar.MONTH);
        do {
            JsonObject d = new JsonObject();
            d.addProperty("signDate", cal.getTimeInMillis());
            d.add("his", new JsonArray());
            days.put(day.format(cal.getTime()), d);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        } while (!oneDay && cal.get(Calendar.MONTH) == month);
        for (JsonObject item : items) {
            days.get(day.format(new Date(item.get(field).getAsLong()))).getAsJsonArray("his").add(row.of(item));
        }
        JsonArray list = new JsonArray();
        days.values().forEach(list::add);
        JsonObject result = new JsonObject();
        result.addProperty("count", items.size());
        result.add(listName, list);
        return result;
    }

    /** The caller's items whose time field falls in the day or month that period names. */
    private List<JsonObject> mine(Call c, String name, String field, String period) {
        String pattern = period != null && period.length() > 7 ? "yyyy/MM/dd" : "yyyy/MM";
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : mine(c, name)) {
            if (period == null || f.format(new Date(o.get(field).getAsLong())).equals(period)) out.add(o);
        }
        return out;
    }

    private List<JsonObject> mine(Call c, String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list(name)) {
            if (me(c).equals(str(e.getAsJsonObject(), "userCode"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonArray arr(String group, String name) {
        JsonObject g = s.data.getAsJsonObject(group);
        return g != null && g.has(name) ? g.getAsJsonArray(name) : new JsonArray();
    }

    private Object list(String group, String name) {
        return arr(group, name);
    }

    private JsonObject find(String name, String key, String value, String missing) {
        for (JsonElement e : s.list(name)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        throw new Refused(missing);
    }

    private int nextId(String name) {
        int max = 0;
        for (JsonElement e : s.list(name)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    private int nextImgId() {
        int max = 0;
        for (JsonElement card : s.list("cards")) {
            for (String list : new String[]{"selfImgs", "confirmImgs"}) {
                for (JsonElement img : card.getAsJsonObject().getAsJsonArray(list)) max = Math.max(max, img.getAsJsonObject().get("id").getAsInt());
            }
        }
        return max + 1;
    }
}
