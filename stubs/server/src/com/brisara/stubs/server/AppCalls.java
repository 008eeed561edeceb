// Stands in for the backend's calls behind the app's start, login, main screen, home page, order
// lists and their row actions: password reset, version check and its file, home counts, status
// tags with counts, the filter's lists, send info, pay pages and online
// contracts. Each answer is computed from the server's data and what was posted.
package com.brisara.stubs.server;

import static com.brisara.stubs.server.StubServer.KINDS;
import static com.brisara.stubs.server.StubServer.array;
import static com.brisara.stubs.server.StubServer.me;
import static com.brisara.stubs.server.StubServer.mine;
import static com.brisara.stubs.server.StubServer.now;
import static com.brisara.stubs.server.StubServer.required;
import static com.brisara.stubs.server.StubServer.str;

import com.brisara.stubs.server.StubServer.Call;
import com.brisara.stubs.server.StubServer.Raw;
import com.brisara.stubs.server.StubServer.Refused;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class AppCalls {

    /** Status codes of each kind in the order the tags show them, then their names. */
    private static final String[] MORTGAGE_TODO = {"12", "13", "14", "09", "04", "250", "05", "06", "210", "220",
            "241", "230", "240"};
    private static final String[] MORTGAGE_DONE = {"07", "242", "08"};
    private static final String[] RELEASE_TODO = {"00", "101", "01", "02", "03", "04", "05", "06"};
    private static final String[] RELEASE_DONE = {"07", "100", "110"};
    private static final String[] ONLINE_RELEASE_TODO = {"200", "201", "06", "210", "220", "230", "240"};
    private static final String[] ONLINE_RELEASE_DONE = {"07", "242"};
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        String[] release = {"00", "待电核", "101", "电核失败", "01", "待寄送", "02", "待签收", "03", "部分签收",
                "04", "待预约", "05", "已延期", "06", "待办理", "07", "已办理", "100", "客户自办", "110", "电核关闭",
                "200", "待电联", "201", "电联失败", "210", "办理中", "220", "运营审核中", "230", "车务邮寄", "240", "运营确认中",
                "242", "退办"};
        PledgeCalls.STATUS.forEach((code, name) -> NAMES.put("mortgageOrders" + code, name));
        for (int i = 0; i < release.length; i += 2) NAMES.put("releaseOrders" + release[i], release[i + 1]);
    }

    private final StubServer s;
    private final Random random = new Random();
    /** Captchas sent, by their random token: {mobile, captcha}. */
    private final Map<String, String[]> captchas = new HashMap<>();
    /** Reset keys handed out by findPw1, by key: the user. */
    private final Map<String, JsonObject> resetKeys = new HashMap<>();

    private AppCalls(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        AppCalls a = new AppCalls(s);
        // start and login side
        s.handlers.put("getCaptcha", a::getCaptcha);
        s.handlers.put("findPw1", a::findPw1);
        s.handlers.put("findPw2", a::findPw2);
        s.handlers.put("getVersion", a::version);
        s.handlers.put("download", a::download);
        // home page
        s.handlers.put("topMessage", a::topMessage);
        s.handlers.put("queryOrderTimeoutInfo", a::timeoutInfo);
        s.handlers.put("getImgRePushCount", a::imgRePushCount);
        s.handlers.put("getWaitPostOffCount", a::waitPostOffCount);
        s.handlers.put("dailySignPersonal", a::dailySignPersonal);
        s.handlers.put("getUtilToolButton", a::tools);
        s.handlers.put("getModifyMobileNotice", a::modifyMobileNotices);
        s.handlers.put("todoOrderType", a::todoOrderType);
        // status tags of the lists
        s.handlers.put("getMortgageOrderStatus", c -> a.tags(c, "mortgageOrders", false));
        s.handlers.put("onlineMortgageOrderStatus", c -> a.tags(c, "mortgageOrders", true));
        s.handlers.put("getOrderStatus", c -> a.tags(c, "releaseOrders", false));
        s.handlers.put("onlineOrderStatus", c -> a.tags(c, "releaseOrders", true));
        // the filter's dictionaries
        s.handlers.put("getStatus", a::statuses);
        s.handlers.put("getCheWus", a::cheWus);
        s.handlers.put("getSettleType", c -> s.data.get("settleTypes"));
        s.handlers.put("getAffiliatedCompanyList", c -> a.distinct("affiliatedCompany"));
        s.handlers.put("getFunderList", c -> a.distinct("funder"));
        s.handlers.put("getCompany", a::companies);
        s.handlers.put("getP", c -> a.regions(null));
        s.handlers.put("getC", c -> a.regions(c.param("id")));
        // row actions
        s.handlers.put("electronicSign", a::electronicSign);
        s.handlers.put("getPayH5", a::payPages);
        s.handlers.put("enterSendInfo", a::enterSendInfo);
        s.handlers.put("generateSignatureUrl", a::signatureUrl);
        s.handlers.put("generateOnlineMortgageContract", a::generateContract);
        for (String page : new String[]{"signContractOne", "signContractTwo", "signContractThree"}) {
            s.handlers.put("contracts/" + page, c -> a.contractPage(page));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The posted order (either kind) by bn, refused unless it is dispatched to the caller. */
    private JsonObject order(Call c) {
        return s.mine(c, required(c, "bn", "订单号不能为空"), KINDS);
    }

    private static boolean online(JsonObject o) {
        JsonElement e = o.get("isOnline");
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static boolean isToday(long time) {
        Calendar a = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(time);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Entries of a top-level list that belong to the caller (their userCode). */
    private List<JsonObject> ofUser(String key, Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(s.data, key)) {
            if (str(e.getAsJsonObject(), "userCode").equals(me(c))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    // ---------------------------------------------------------------- login side

    /** Sends a code to a registered mobile (encrypted as the login values); answers its random token. */
    private Object getCaptcha(Call c) throws Exception {
        String mobile = StubServer.decrypt(c.param("phone"));
        boolean known = false;
        for (JsonElement e : array(s.data, "users")) known |= mobile.equals(str(e.getAsJsonObject(), "mobile"));
        if (!known) throw new Refused("该手机号未注册");
        String token = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        captchas.put(token, new String[]{mobile, code});
        JsonObject captcha = new JsonObject();
        captcha.addProperty("random", token);
        captcha.addProperty("captcha", code);
        return captcha;
    }

    /** Step one: the code sent to the mobile and the user's ID number; answers the reset key. */
    private Object findPw1(Call c) {
        String[] sent = captchas.get(c.param("randomMobile"));
        String mobile = c.param("userMobile");
        if (sent == null || !sent[0].equals(mobile) || !sent[1].equals(c.param("captchaMobile"))) {
            throw new Refused("验证码错误");
        }
        for (JsonElement e : array(s.data, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (mobile.equals(str(u, "mobile")) && str(u, "idno").equalsIgnoreCase(c.param("idno"))) {
                captchas.remove(c.param("randomMobile"));
                String key = UUID.randomUUID().toString();
                resetKeys.put(key, u);
                return key;
            }
        }
        throw new Refused("证件号与手机号不匹配");
    }

    /** Step two: sets the new password (6-10 letters and digits, both present). */
    private Object findPw2(Call c) {
        JsonObject user = resetKeys.get(c.param("skey"));
        if (user == null) throw new Refused("请重新验证身份");
        String pw = c.param("newPwd");
        if (pw == null || !pw.matches("(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,10}")) {
            throw new Refused("新密码需为数字和字母组合，长度6-10位");
        }
        user.addProperty("password", pw);
        resetKeys.remove(c.param("skey"));
        return null;
    }

    private Object version(Call c) {
        JsonObject v = s.data.getAsJsonObject("appVersion");
        JsonObject answer = new JsonObject();
        answer.add("version", v.get("version"));
        answer.add("content", v.get("content"));
        answer.addProperty("forceUpdate", false);
        answer.addProperty("url", c.base + "download?name=" + str(v, "file"));
        return answer;
    }

    /** A stored file by name (the installer package the version check points to). */
    private Object download(Call c) {
        JsonObject files = s.data.getAsJsonObject("files");
        String name = c.param("name");
        if (files == null || name == null || !files.has(name)) throw new Refused("文件不存在");
        return new Raw("application/vnd.android.package-archive",
                files.get(name).getAsString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- home page

    private Object topMessage(Call c) {
        String text = "";
        for (JsonElement e : array(s.data, "notices")) {
            JsonObject n = e.getAsJsonObject();
            String to = str(n, "userCode");
            if (to.isEmpty() || to.equals(me(c))) text = str(n, "text");
        }
        return text;
    }

    /**
     * The caller's unfinished orders before / past their deadline (timeoutTime), and the feedback
     * orders on the caller's orders handled ("01") / pending.
     */
    private Object timeoutInfo(Call c) {
        int about = 0, ended = 0, handled = 0, pending = 0;
        Set<String> mine = new java.util.HashSet<>();
        for (String kind : new String[]{"mortgageOrders", "releaseOrders"}) {
            for (JsonElement e : array(s.data, kind)) {
                JsonObject o = e.getAsJsonObject();
                if (!mine(o, me(c))) continue;
                mine.add(str(o, "bn"));
                if (!o.has("timeoutTime") || "07".equals(str(o, "status"))) continue;
                if (o.get("timeoutTime").getAsLong() >= System.currentTimeMillis()) about++;
                else ended++;
            }
        }
        for (JsonElement e : array(s.data, "feedBacks")) {
            JsonObject f = e.getAsJsonObject();
            if (!mine.contains(str(f, "bn"))) continue;
            if ("01".equals(str(f, "feedBackStatus"))) handled++;
            else pending++;
        }
        JsonObject info = new JsonObject();
        info.addProperty("aboutTimeout", about);
        info.addProperty("endTimeout", ended);
        info.addProperty("endFeedBack", handled);
        info.addProperty("pendingFeedBack", pending);
        return info;
    }

    private Object imgRePushCount(Call c) {
        int count = 0;
        for (String kind : new String[]{"mortgageOrders", "releaseOrders"}) {
            for (JsonElement e : array(s.data, kind)) {
                JsonObject o = e.getAsJsonObject();
                if (mine(o, me(c)) && "0".equals(str(o, "imageToBeAdded"))) count++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", count);
        return answer;
    }

    /**
     * Certificate applications of the caller whose certificates wait to be mailed back, and those
     * of them past their days of use.
     */
    private Object waitPostOffCount(Call c) {
        int wait = 0, late = 0;
        for (JsonObject a : ofUser("cardApplies", c)) {
            if (!"0".equals(str(a, "postOffStatus"))) continue;
            wait++;
            long end = a.get("betUseDate").getAsLong() + Long.parseLong(str(a, "betUseDay")) * 24 * 3600 * 1000;
            if (end < System.currentTimeMillis()) late++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("waitPostOffCount", wait);
        answer.addProperty("timeOutSubCount", late);
        return answer;
    }

    /** Today's sign-ins and certificate clock-ins of the caller against the day's rule. */
    private Object dailySignPersonal(Call c) {
        JsonObject rule = s.data.getAsJsonObject("signRule");
        int shouldSign = rule == null ? 0 : rule.get("shouldSignCount").getAsInt();
        int shouldCard = rule == null ? 0 : rule.get("shouldCardCount").getAsInt();
        int signs = 0, cards = 0;
        for (JsonObject x : ofUser("signs", c)) if (x.has("signTime") && isToday(x.get("signTime").getAsLong())) signs++;
        for (JsonObject x : ofUser("cardSigns", c)) if (x.has("createTime") && isToday(x.get("createTime").getAsLong())) cards++;
        JsonObject answer = new JsonObject();
        answer.addProperty("authCode", str(c.user, "authCode"));
        answer.addProperty("shouldSignCount", shouldSign);
        answer.addProperty("actualSignCount", signs);
        answer.addProperty("shouldCardCount", shouldCard);
        answer.addProperty("actualCardCount", cards);
        answer.addProperty("signDesc", "当前需要签到次数" + shouldSign + "，已签到" + signs);
        answer.addProperty("cardDesc", "当前需要取环保卡数量" + shouldCard + "，已取" + cards);
        return answer;
    }

    /** The tool grid: tools open to every user, or to the caller's authCode. */
    private Object tools(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array(s.data, "tools")) {
            String auth = str(e.getAsJsonObject(), "authCode");
            if (auth.isEmpty() || auth.equals(str(c.user, "authCode"))) list.add(e);
        }
        return list;
    }

    /** One notice for each of the caller's orders whose customer changed their mobile. */
    private Object modifyMobileNotices(Call c) {
        JsonArray list = new JsonArray();
        for (String kind : new String[]{"mortgageOrders", "releaseOrders"}) {
            for (JsonElement e : array(s.data, kind)) {
                JsonObject o = e.getAsJsonObject();
                JsonObject loan = o.getAsJsonObject("loanInfo");
                if (!mine(o, me(c)) || !"1".equals(str(loan, "modifyMobile"))) continue;
                JsonObject n = new JsonObject();
                n.addProperty("bn", str(o, "bn"));
                n.addProperty("type", str(o, "type"));
                n.addProperty("orderTypeName", str(o, "orderTypeName"));
                n.addProperty("customerName", str(loan, "customerName"));
                n.addProperty("customerMobile", str(loan, "customerMobile"));
                n.addProperty("plateNumber", str(loan == null ? null : loan.getAsJsonObject("loanVehicle"), "plateNumber"));
                n.addProperty("dataFromName", str(loan, "dataFromName"));
                n.addProperty("mortgageHolderName", str(loan, "mortgageHolderName"));
                list.add(n);
            }
        }
        return list;
    }

    /** The order panel's message: how many orders of the kind ("01" release, "02" mortgage) wait. */
    private Object todoOrderType(Call c) {
        boolean release = "01".equals(c.param("orderType"));
        String kind = release ? "releaseOrders" : "mortgageOrders";
        List<String> todo = java.util.Arrays.asList(release ? RELEASE_TODO : MORTGAGE_TODO);
        int n = 0;
        for (JsonElement e : array(s.data, kind)) {
            JsonObject o = e.getAsJsonObject();
            if (mine(o, me(c)) && todo.contains(str(o, "status"))) n++;
        }
        return n == 0 ? "" : "您有" + n + "单" + (release ? "解押" : "抵押") + "订单待办理";
    }

    /** Status tags of a list tab ("00" to do, "01" done) with the caller's order count in each. */
    private Object tags(Call c, String kind, boolean online) {
        boolean done = "01".equals(c.param("tabType"));
        String[] codes = kind.equals("mortgageOrders") ? (done ? MORTGAGE_DONE : MORTGAGE_TODO)
                : online ? (done ? ONLINE_RELEASE_DONE : ONLINE_RELEASE_TODO) : (done ? RELEASE_DONE : RELEASE_TODO);
        JsonArray tags = new JsonArray();
        for (String code : codes) {
            int n = 0;
            for (JsonElement e : array(s.data, kind)) {
                JsonObject o = e.getAsJsonObject();
                if (mine(o, me(c)) && online(o) == online && code.equals(str(o, "status"))) n++;
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("code", code);
            tag.addProperty("name", NAMES.get(kind + code));
            tag.addProperty("count", String.valueOf(n));
            tags.add(tag);
        }
        return tags;
    }

    // ---------------------------------------------------------------- filter dictionaries

    /** Every status of a business type ("02" mortgage, else release), for the filter's picker. */
    private Object statuses(Call c) {
        boolean mortgage = "02".equals(c.param("orderType"));
        String kind = mortgage ? "mortgageOrders" : "releaseOrders";
        JsonArray tags = new JsonArray();
        for (String[] codes : mortgage ? new String[][]{MORTGAGE_TODO, MORTGAGE_DONE} : new String[][]{RELEASE_TODO, RELEASE_DONE}) {
            for (String code : codes) {
                JsonObject tag = new JsonObject();
                tag.addProperty("code", code);
                tag.addProperty("name", NAMES.get(kind + code));
                tags.add(tag);
            }
        }
        return tags;
    }

    /** Car-service staff (users with authCode APP_CW), for the filter's picker. */
    private Object cheWus(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array(s.data, "users")) {
            JsonObject u = e.getAsJsonObject();
            if ("APP_CW".equals(str(u, "authCode"))) list.add(StubServer.cheWu(u));
        }
        return list;
    }

    /** The distinct values of one loanInfo field over all orders (funders, affiliated companies). */
    private Object distinct(String field) {
        Set<String> values = new LinkedHashSet<>();
        for (String kind : new String[]{"mortgageOrders", "releaseOrders"}) {
            for (JsonElement e : array(s.data, kind)) {
                String v = str(e.getAsJsonObject().getAsJsonObject("loanInfo"), field);
                if (!v.isEmpty()) values.add(v);
            }
        }
        JsonArray list = new JsonArray();
        for (String v : values) list.add(v);
        return list;
    }

    /** Companies of one operation ("01" business party, "02" mortgage holder under companyCode). */
    private Object companies(Call c) {
        String operation = c.param("companyOperation");
        String parent = c.param("companyCode");
        JsonArray list = new JsonArray();
        for (JsonElement e : array(s.data, "companies")) {
            JsonObject co = e.getAsJsonObject();
            if (!str(co, "companyOperation").equals(operation)) continue;
            if ("02".equals(operation) && !str(co, "parent").equals(parent)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("companyCode", str(co, "companyCode"));
            item.addProperty("companyName", str(co, "companyName"));
            list.add(item);
        }
        return list;
    }

    /** Provinces, or the cities of the province with this id. */
    private Object regions(String provinceId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array(s.data, "regions")) {
            JsonObject p = e.getAsJsonObject();
            if (provinceId == null) {
                JsonObject item = p.deepCopy();
                item.remove("cities");
                list.add(item);
            } else if (str(p, "id").equals(provinceId)) {
                return p.get("cities");
            }
        }
        if (provinceId != null) throw new Refused("省份不存在");
        return list;
    }

    /** Whether an order passes the list filter's fields that the call carries. */
    static boolean matchesFilter(Call c, String kind, JsonObject o) {
        JsonObject loan = o.getAsJsonObject("loanInfo");
        JsonObject vehicle = loan == null ? null : loan.getAsJsonObject("loanVehicle");
        String online = c.param("isOnlineHandle");
        if (online != null && !online.isEmpty() && online(o) != "1".equals(online)) return false;
        String orderType = c.param("orderType");
        if ("releaseOrders".equals(kind) && orderType != null && !orderType.isEmpty()
                && !orderType.equals(str(o, "orderType"))) return false;
        if (!same(c, "dataFrom", str(loan, "dataFrom")) || !same(c, "mortgageHolder", str(loan, "mortgageHolder"))
                || !same(c, "funder", str(loan, "funder")) || !same(c, "affiliatedCompany", str(loan, "affiliatedCompany"))
                || !same(c, "settleType", str(loan, "settleType")) || !same(c, "sendWay", str(o, "handleType"))) {
            return false;
        }
        String city = str(vehicle, "guessCity");
        for (String p : new String[]{"guessCity", "cardProvince", "cardCity"}) {
            String v = c.param(p);
            if (v != null && !v.isEmpty() && !city.contains(v)) return false;
        }
        String modify = c.param("modifyMobile");
        if (modify != null && !modify.isEmpty() && !modify.equals("1".equals(str(loan, "modifyMobile")) ? "1" : "0")) {
            return false;
        }
        return within(c, "startDispatchDate", "endDispatchDate", o.get("sendOrdersTime"))
                && within(c, "startCompleteTime", "endCompleteTime", o.get("completeTime"))
                && within(c, "startSettleDate", "endSettleDate", loan == null ? null : loan.get("settleTime"));
    }

    private static boolean same(Call c, String param, String value) {
        String v = c.param(param);
        return v == null || v.isEmpty() || v.equals(value);
    }

    /** A time (ms) between two posted days (yyyy-MM-dd, both ends included); no bound, no check. */
    private static boolean within(Call c, String from, String to, JsonElement time) {
        String a = c.param(from), b = c.param(to);
        boolean hasA = a != null && !a.isEmpty(), hasB = b != null && !b.isEmpty();
        if (!hasA && !hasB) return true;
        if (time == null || time.isJsonNull()) return false;
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            long t = time.getAsLong();
            return (!hasA || t >= day.parse(a).getTime()) && (!hasB || t < day.parse(b).getTime() + 24L * 3600 * 1000);
        } catch (ParseException e) {
            throw new Refused("日期格式错误");
        }
    }

    // ---------------------------------------------------------------- row actions

    /** Sends the signing message to the customer's mobile (recorded on the order). */
    private Object electronicSign(Call c) {
        JsonObject order = order(c);
        String mobile = str(order.getAsJsonObject("loanInfo"), "customerMobile");
        if (mobile.isEmpty()) throw new Refused("客户手机号为空");
        order.addProperty("eSignSendTime", now());
        return null;
    }

    private Object payPages(Call c) {
        JsonObject pages = s.data.getAsJsonObject("payPages");
        JsonObject answer = new JsonObject();
        for (String k : new String[]{"indexUrl", "paylistUrl"}) {
            JsonArray urls = new JsonArray();
            for (JsonElement e : pages.getAsJsonArray(k)) urls.add(c.base + e.getAsString());
            answer.add(k, urls);
        }
        return answer;
    }

    /** Stores who at the dealer fetches the documents (name, 11-digit mobile, address). */
    private Object enterSendInfo(Call c) {
        JsonObject order = order(c);
        String name = required(c, "dealerFetchName", "请输入取件人");
        String mobile = required(c, "dealerFetchMobile", "请输入取件人电话");
        if (!mobile.matches("1\\d{10}")) throw new Refused("取件人电话格式错误");
        String address = required(c, "dealerFetchAddress", "请输入取件地址");
        JsonObject loan = order.getAsJsonObject("loanInfo");
        loan.addProperty("dealerFetchName", name);
        loan.addProperty("dealerFetchMobile", mobile);
        loan.addProperty("dealerFetchAddress", address);
        order.addProperty("hasSend", "submit".equals(c.param("operateType")) ? "1" : "0");
        return null;
    }

    /** A signing link for the customer of the order, recorded on it. */
    private Object signatureUrl(Call c) {
        JsonObject order = order(c);
        String name = required(c, "name", "客户姓名为空");
        String mobile = required(c, "mobile", "客户手机号为空");
        String url = c.base + "contracts/signContractOne?bn=" + str(order, "bn") + "&role=" + c.param("role");
        order.addProperty("signatureUrl", url);
        JsonObject answer = new JsonObject();
        answer.addProperty("url", url);
        answer.addProperty("content", "请将签字链接发送给客户" + name + "（" + mobile + "）完成签字");
        return answer;
    }

    /** Generates the online order's contracts; only online orders have them. */
    private Object generateContract(Call c) {
        JsonObject order = order(c);
        if (!online(order)) throw new Refused("非线上办理订单，不能生成合同");
        order.addProperty("generateContractStatus", "1");
        order.addProperty("contractTime", now());
        return null;
    }

    private Object contractPage(String page) {
        JsonObject contracts = s.data.getAsJsonObject("contracts");
        if (contracts == null || !contracts.has(page)) throw new Refused("合同不存在");
        JsonObject contract = contracts.getAsJsonObject(page);
        String html = "<html><head><meta charset=\"utf-8\"><title>" + str(contract, "title") + "</title></head><body><h3>"
                + str(contract, "title") + "</h3><p>" + str(contract, "text") + "</p></body></html>";
        return new Raw("text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
